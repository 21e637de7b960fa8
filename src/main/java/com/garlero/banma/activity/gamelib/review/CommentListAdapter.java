/*
 * Binds CommentBean items to item_comment_list rows. Each row routes its five controls through one
 * click handler on its holder. The listener receives the clicked view itself, so it tells the
 * controls apart by the view, while the position picks the comment. Each bind sets both the reply
 * line's visibility and the delete control's visibility, because holders are recycled between
 * comments.
 */
package com.garlero.banma.activity.gamelib.review;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.CommentBean;
import com.garlero.banma.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per comment of a review. A reply names the author it answers; the delete control shows
 * only on the signed-in user's own comments. Taps on the author, the answered author, the reply
 * control and delete go to the listener with the view and the adapter position.
 */
public class CommentListAdapter extends RecyclerView.Adapter {
    private List<CommentBean> commentBeanList;
    private Context mContext;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * The caller's list is kept by reference, so its later changes show after a notify call. A
     * null list becomes an empty one.
     */
    public CommentListAdapter(Context context, List<CommentBean> list, OnRecyclerViewItemClickListener listener) {
        mContext = context;
        if (list == null) {
            commentBeanList = new ArrayList<>();
        } else {
            commentBeanList = list;
        }
        onRecyclerViewItemClickListener = listener;
    }

    public CommentBean getItem(int position) {
        return commentBeanList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list, parent, false);
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentBean comment = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The avatar and the name both come from the comment's author, which binding reads with no
        // null check, so every comment needs an author.
        ImageLoader.getInstance().loadAvatar(mContext, comment.getAuthor().getAvatar(), viewHolder.avatar);
        viewHolder.authorName.setText(comment.getAuthor().getName());
        viewHolder.postTime.setText(TimeUtil.getFormatTime(comment.getPostTime()));
        viewHolder.content.setText(comment.getContent());
        // A comment with a toAuthor is a reply, and its row shows detail_reply_to filled with that
        // author's name. Otherwise the line is GONE, so it also takes no space in the layout.
        if (comment.getToAuthor() != null) {
            viewHolder.toAuthorName.setText(String.format(mContext.getString(R.string.detail_reply_to), comment.getToAuthor().getName()));
            viewHolder.toAuthorName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.toAuthorName.setVisibility(View.GONE);
        }
        // Ownership is an id match between the comment's author and UserManager's current user,
        // checked on every bind. The control therefore follows whoever is signed in when the row
        // is drawn.
        if (comment.getAuthor().getId().equals(UserManager.getInstance(mContext).getUser().getId())) {
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it stays with the slot and not with the comment when the list
        // changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return commentBeanList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.author_name)
        TextView authorName;
        @BindView(R.id.post_time)
        TextView postTime;
        @BindView(R.id.to_author_name)
        TextView toAuthorName;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.delete)
        TextView delete;
        @BindView(R.id.comment)
        TextView comment;
        /**
         * The holder is static and cannot reach the adapter's field, so it keeps its own reference
         * to the listener; a null reference turns taps into no-ops.
         */
        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            recyclerViewItemClickListener = onRecyclerViewItemClickListener;
            // All five controls share this holder as their click handler. No click handler is set
            // on the row itself here, so a tap outside these controls does nothing.
            avatar.setOnClickListener(this);
            authorName.setOnClickListener(this);
            toAuthorName.setOnClickListener(this);
            comment.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (recyclerViewItemClickListener != null) {
                // getAdapterPosition is read at tap time and passed as it is, including
                // RecyclerView.NO_POSITION for a row that is being removed.
                recyclerViewItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
