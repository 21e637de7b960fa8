/*
 * Binds ReviewBean objects to rows from item_user_review. Each bind takes the game icon and name
 * from the review's game, shows the rating only when there is one, and formats the post time
 * through TimeUtil. The holder also binds an imageDelete view that this class never sets.
 * ByMeReviewAdapter, which extends this class, shows and toggles it. As in the other lists, taps
 * on the whole row reach the shared listener with the holder's adapter position.
 */
package com.garlero.banma.activity.center;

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
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a user's reviews: the reviewed game's icon and name, the rating, the time and the text.
 */
public class UserReviewAdapter extends RecyclerView.Adapter {
    protected Context mContext;
    private List<ReviewBean> reviews;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * The caller's list is kept by reference, so its later changes show after notifyDataSetChanged.
     */
    public UserReviewAdapter(Context context, List<ReviewBean> reviews, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mContext = context;
        // A null list becomes an empty one, so the list shows no rows instead of throwing.
        if (reviews == null) {
            this.reviews = new ArrayList<>();
        } else {
            this.reviews = reviews;
        }
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * No bounds check: the list throws IndexOutOfBoundsException for a position outside its range.
     */
    public ReviewBean getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_review, parent, false);
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReviewBean review = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Both branches set the icon and the name because holders are recycled. Without the else,
        // a review with no game would keep the icon and name of the row the holder showed before.
        if (review.getGameBean() != null) {
            ImageLoader.getInstance().loadRoundImage(mContext, review.getGameBean().getIcon(), viewHolder.gameIcon,
                    LayoutUtil.getPixelByDIP(mContext, 9));
            viewHolder.gameName.setText(review.getGameBean().getName());
        } else {
            viewHolder.gameIcon.setImageResource(R.drawable.default_image_icon);
            viewHolder.gameName.setText("");
        }
        // Visibility is set on both paths for the same recycling reason: a hidden rating stays
        // hidden on reuse unless it is made visible again.
        if (review.getRating() != null) {
            viewHolder.rating.setVisibility(View.VISIBLE);
            // The rating is passed as the format argument of the user_review_rating string
            // resource.
            viewHolder.rating.setText(mContext.getString(R.string.user_review_rating, review.getRating()));
        } else {
            viewHolder.rating.setVisibility(View.GONE);
        }
        // The raw post time goes through TimeUtil.getFormatTime, and the content is set as it is,
        // with no null fallback.
        viewHolder.postTime.setText(TimeUtil.getFormatTime(review.getPostTime()));
        viewHolder.postContent.setText(review.getContent());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * Package-visible so that ByMeReviewAdapter in the same package can cast to this holder and
     * reach imageDelete.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.game_icon)
        ImageView gameIcon;
        @BindView(R.id.game_name)
        TextView gameName;
        @BindView(R.id.rating)
        TextView rating;
        @BindView(R.id.post_time)
        TextView postTime;
        @BindView(R.id.post_content)
        TextView postContent;
        @BindView(R.id.image_delete)
        ImageView imageDelete;

        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
            super(itemView);
            // Binds all six views, including imageDelete, so the layout must contain every listed
            // id or the bind fails.
            ButterKnife.bind(this, itemView);
            this.recyclerViewItemClickListener = recyclerViewItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps while the row has no adapter position, for example during its removal
            // animation, so the listener never gets NO_POSITION.
            if (recyclerViewItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
