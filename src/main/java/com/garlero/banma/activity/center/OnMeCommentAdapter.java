/*
 * Binds a list of MessageCommentBean replies into item_message_comment rows for a RecyclerView.
 * The constructor keeps the caller's list, or a new empty one when given null, so a caller that
 * edits that list and then calls a notify method changes what is shown. onCreateViewHolder passes
 * the click listener to each ViewHolder, which reports taps by adapter position. onBindViewHolder
 * fills in the avatar, author, time, highlighted reply text, an optional quoted reply, and the
 * reviewed item's icon and text.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.garlero.banma.model.MessageCommentBean;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.TimeUtil;
import com.garlero.banma.view.BoldStyleSpan;

import java.util.ArrayList;
import java.util.List;

public class OnMeCommentAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, assigned by reference in the constructor, so getItemCount and getItem follow
     * any change the caller makes to the same list.
     */
    private List<MessageCommentBean> comments;
    private Context mContext;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;


    public OnMeCommentAdapter(Context mContext, List<MessageCommentBean> comments, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mContext = mContext;
        if (comments == null) {
            this.comments = new ArrayList<>();
        } else {
            this.comments = comments;
        }
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }


    /**
     * Reads the bean straight from the list; a position outside 0 to size-1 makes List.get throw
     * IndexOutOfBoundsException.
     */
    public MessageCommentBean getItem(int position) {
        return comments.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it, since RecyclerView adds rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_comment, parent, false);
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageCommentBean comment = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // An empty avatar URL loads nothing and shows the default avatar.
        if (!TextUtils.isEmpty(comment.getAuthor().getAvatar())) {
            ImageLoader.getInstance().loadAvatar(mContext, comment.getAuthor().getAvatar(), viewHolder.image_author);
        } else {
            ImageLoader.getInstance().loadAvatar(mContext, null, viewHolder.image_author);
        }
        viewHolder.text_author.setText(comment.getAuthor().getName());
        viewHolder.post_time.setText(TimeUtil.getFullDataFormat(comment.getPostTime()));
        // The color span covers indexes 2 to 4 of the fixed prefix, which are the '@' and the
        // character after it; the appended content stays uncolored.
        SpannableString spannableString = new SpannableString("回复@我：" + comment.getContent());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0A911")), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.text_content.setText(spannableString);

        // A quoted reply is shown only when reply_to_id is non-empty and not "0". Both branches
        // set visibility because a recycled holder keeps whatever its previous row left.
        if (!TextUtils.isEmpty(comment.getReply_to_id()) && !comment.getReply_to_id().equals("0")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder("@我：" + comment.getReply_to_content());
            // Indexes 0 to 3 cover exactly the three-character prefix placed before the quoted
            // content.
            ssb.setSpan(new BoldStyleSpan(Typeface.NORMAL), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.text_reply_content.setText(ssb);
            viewHolder.text_reply_content.setVisibility(View.VISIBLE);
            viewHolder.image_line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text_reply_content.setVisibility(View.GONE);
            viewHolder.image_line.setVisibility(View.GONE);
        }

        // The corner radius passed is LayoutUtil.getPixelByDIP of 9, so it scales with screen
        // density.
        ImageLoader.getInstance().loadRoundImage(
                mContext, comment.getGame_icon(), viewHolder.image_icon,
                LayoutUtil.getPixelByDIP(mContext, 9));
        // Builds "@name: review" from the reviewed item's author name and review content.
        viewHolder.text_review.setText("@"+comment.getReview_author().getName()+": " + comment.getReview_content());

    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id shifts when rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    /**
     * Holds the row views bound by ButterKnife and forwards taps on the whole row to the adapter's
     * listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.image_author)
        ImageView image_author;
        @BindView(R.id.text_author)
        TextView text_author;
        @BindView(R.id.post_time)
        TextView post_time;
        @BindView(R.id.text_content)
        TextView text_content;
        @BindView(R.id.text_reply_content)
        TextView text_reply_content;
        @BindView(R.id.image_line)
        ImageView image_line;
        @BindView(R.id.image_icon)
        ImageView image_icon;
        @BindView(R.id.text_review)
        TextView text_review;


        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;


        public ViewHolder(View itemView, OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.recyclerViewItemClickListener = recyclerViewItemClickListener;
            // The holder itself is the row's listener and looks up the position only at tap time,
            // so a recycled row reports its current position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION while a change is pending; such a tap
            // is dropped.
            if (recyclerViewItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
