/*
 * Renders the user's own comments as RecyclerView rows and tracks which ones are ticked for
 * deletion. onBindViewHolder fills in the avatar, author, time, body, an optional quoted reply and
 * the reviewed post. It shows a toggle icon only while the static ByMeMessageActivity.isEdit flag
 * is set. Tapping that icon adds or removes the comment id in deleteList, which the owning screen
 * reads through getDeleteList and resets with clearDeleteList; tapping anywhere else on the row
 * goes to the click listener with its adapter position.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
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

public class ByMeCommentAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Held by reference, so when the owner edits this same list the rows update after a notify
     * call.
     */
    private List<MessageCommentBean> comments;

    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * Stores comment ids, not positions, so a selection still names the same comments after the
     * list reloads or the rows are recycled.
     */
    private List<String> deleteList = new ArrayList<>();


    public ByMeCommentAdapter(Context context, List<MessageCommentBean> comments,
                              OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mContext = context;
        // A null list becomes an empty one so getItemCount returns 0 instead of failing.
        if (comments == null) {
            this.comments = new ArrayList<>();
        } else {
            this.comments = comments;
        }
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public MessageCommentBean getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a comment and shift when rows
        // move.
        return position;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the list without attaching, so layout_ attributes on the item root apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_comment, parent, false);
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageCommentBean comment = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (!TextUtils.isEmpty(comment.getAuthor().getAvatar())) {
            ImageLoader.getInstance().loadAvatar(mContext, comment.getAuthor().getAvatar(), viewHolder.image_author);
        }
        viewHolder.text_author.setText(comment.getAuthor().getName());
        viewHolder.post_time.setText(TimeUtil.getFullDataFormat(comment.getPostTime()));

        // The flag is static and read only here, so a change of edit mode reaches rows already on
        // screen only after the adapter is notified.
        if (ByMeMessageActivity.isEdit) {
            viewHolder.image_delete.setVisibility(View.VISIBLE);
            if (isSelected(comment.getId())) {
                viewHolder.image_delete.setImageResource(R.drawable.icon_delete_selected);
            } else {
                viewHolder.image_delete.setImageResource(R.drawable.icon_delete_unselect);
            }

        } else {
            viewHolder.image_delete.setVisibility(View.GONE);
        }

        // Set on every bind so a recycled holder toggles the comment now shown in it; the icon is
        // swapped directly, without a rebind.
        viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(comment.getId())) {
                    viewHolder.image_delete.setImageResource(R.drawable.icon_delete_unselect);
                    deleteSelected(comment.getId());
                } else {
                    viewHolder.image_delete.setImageResource(R.drawable.icon_delete_selected);
                    // Only reached when the id is absent, so a toggle does not add a duplicate.
                    deleteList.add(comment.getId());
                }
            }
        });

        // A reply_to_id that is empty or "0" is treated as a top-level comment; anything else gets
        // the reply prefix and the quoted text.
        if (!TextUtils.isEmpty(comment.getReply_to_id()) && !comment.getReply_to_id().equals("0")) {
            String replyName = comment.getReply_to_author().getName();
            SpannableString spannableString = new SpannableString("回复@" + replyName + ": " + comment.getContent());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F0A911"));
            // Colours "@name:" after the two-character prefix: for name "Ann" the @ is at index 2
            // and the exclusive end 3+2+2=7 stops just after the colon, so indices 2 to 6 are
            // coloured.
            spannableString.setSpan(colorSpan, 2, replyName.length() + 2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.text_content.setText(spannableString);
            SpannableStringBuilder ssb = new SpannableStringBuilder("@" + replyName + ": " + comment.getReply_to_content());
            // The same kind of span over the quote: for "Ann" the end 3+2=5 covers "@Ann:" at
            // indices 0 to 4.
            ssb.setSpan(new BoldStyleSpan(Typeface.NORMAL), 0, replyName.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.text_reply_content.setText(ssb);
            viewHolder.text_reply_content.setVisibility(View.VISIBLE);
            viewHolder.image_line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text_content.setText(comment.getContent());
            viewHolder.text_reply_content.setVisibility(View.GONE);
            viewHolder.image_line.setVisibility(View.GONE);
        }
        // The game icon gets rounded corners of 9dp, converted to pixels for this screen's
        // density.
        ImageLoader.getInstance().loadRoundImage(mContext, comment.getGame_icon(), viewHolder.image_icon, LayoutUtil.getPixelByDIP(mContext, 9));
        viewHolder.text_review.setText("@" + comment.getReview_author().getName() + ": " + comment.getReview_content());
    }

    private boolean isSelected(String id) {
        // A linear scan by string equality, so the cost grows with the number of ticked rows.
        for (String item : deleteList) {
            if (item.equals(id))
                return true;
        }
        return false;
    }

    private void deleteSelected(String id) {
        // Removes the first equal string, which matches how isSelected compares.
        deleteList.remove(id);
    }

    public List<String> getDeleteList() {

        // Returns the live list itself, so later toggles or clearDeleteList change what the caller
        // holds.
        return deleteList;
    }

    public void clearDeleteList() {
        deleteList.clear();
    }

    /**
     * Binds the row's views once per holder and makes the whole row view clickable.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.image_author)
        ImageView image_author;
        @BindView(R.id.text_author)
        TextView text_author;
        @BindView(R.id.post_time)
        TextView post_time;
        @BindView(R.id.image_delete)
        ImageView image_delete;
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

        public ViewHolder(View view, OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
            super(view);
            ButterKnife.bind(this, view);
            this.recyclerViewItemClickListener = recyclerViewItemClickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener may be absent. getAdapterPosition returns RecyclerView.NO_POSITION (-1)
            // while the row is being removed or the data is changing; such a tap is dropped.
            if (recyclerViewItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


}
