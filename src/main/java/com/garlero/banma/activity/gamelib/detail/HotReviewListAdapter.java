/*
 * Binds a list of game reviews to RecyclerView rows for a detail screen: each row shows the
 * author, a numeric rating as stars, a post time, text that can be expanded and collapsed, an
 * image grid, and like and comment counts. The adapter owns the review list, and a ViewHolder per
 * row caches its child views through ButterKnife. Taps on the author, avatar, counts, edit, delete
 * or whole row all go to one caller-supplied listener. Taps on grid images are handled here and
 * open ImageActivity instead.
 */
package com.garlero.banma.activity.gamelib.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.review.ImageGridAdapter;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.SbcStringUtils;
import com.garlero.banma.utils.TimeUtil;
import com.garlero.banma.view.NoScrollGridView;
import com.garlero.banma.view.StarBar;

import java.util.ArrayList;
import java.util.List;

public class HotReviewListAdapter extends RecyclerView.Adapter {
    /**
     * Never null after construction, so getItem and getItemCount need no null checks.
     */
    private List<ReviewBean> reviewBeanList;//评论
    private Context mContext;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public HotReviewListAdapter(Context context, List<ReviewBean> reviewBeanList, OnRecyclerViewItemClickListener listener) {
        mContext = context;
        // A null list becomes an empty one, so the adapter shows zero rows. A non-null list is
        // kept by reference, so the caller's later changes appear after a notify call.
        if (reviewBeanList == null) {
            this.reviewBeanList = new ArrayList<>();
        } else {
            this.reviewBeanList = reviewBeanList;
        }
        onRecyclerViewItemClickListener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public ReviewBean getItem(int position) {
        return reviewBeanList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hot_review_list, parent, false);
        // The same click listener is handed to every holder, so the receiver must tell taps apart
        // by the view it is given.
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReviewBean reviewBean = getItem(position);
        final HotReviewListAdapter.ViewHolder viewHolder = ((HotReviewListAdapter.ViewHolder) holder);
        if (reviewBean.getAuthor() != null) {
            ImageLoader.getInstance().loadAvatar(mContext, reviewBean.getAuthor().getAvatar(), viewHolder.avatar);
            viewHolder.authorName.setText(reviewBean.getAuthor().getName());
        } else {
            ImageLoader.getInstance().loadAvatar(mContext, null, viewHolder.avatar);
            viewHolder.authorName.setText("");
        }
        if (reviewBean.getRating() != null) {
            viewHolder.star.setVisibility(View.VISIBLE);
            viewHolder.rating.setVisibility(View.VISIBLE);
            viewHolder.rating.setText(reviewBean.getRating());
            // The rating text must parse as a float, and the star bar gets half of it; for example
            // "8.0" gives 4.0 stars.
            viewHolder.star.setStarMark(Float.parseFloat(reviewBean.getRating())/2);
            viewHolder.star.setShow(true);
        } else {
            viewHolder.star.setVisibility(View.INVISIBLE);
            viewHolder.rating.setVisibility(View.INVISIBLE);
        }
        if (reviewBean.getAuthor() != null && !TextUtils.isEmpty(reviewBean.getAuthor().getVipTitle())) {
            viewHolder.vip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vip.setVisibility(View.GONE);
        }
        viewHolder.postTime.setText(TimeUtil.getFormatTime(reviewBean.getPostTime()));
        // long reviews are shown shortened to 160 characters with a toggle to expand
        if (SbcStringUtils.getLength(reviewBean.getContent()) > 160) {
            viewHolder.postContent.setText(SbcStringUtils.getPatStr((reviewBean.getContent()), 160));
            viewHolder.openAllContent.setVisibility(View.VISIBLE);
            // Reset to the collapsed label on every bind, since a recycled holder may still show
            // the expanded label.
            viewHolder.openAllContent.setText(R.string.open_all);
            viewHolder.openAllContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's current label is the only record of whether the text is
                    // expanded: a "close" label means it is open, so a tap collapses it to the
                    // same 160-character cut as above.
                    if (viewHolder.openAllContent.getText().equals(mContext.getString(R.string.close))) {
                        viewHolder.openAllContent.setText(R.string.open_all);
                        viewHolder.postContent.setText(SbcStringUtils.getPatStr((reviewBean.getContent()), 160));
                    } else {
                        viewHolder.openAllContent.setText(R.string.close);
                        viewHolder.postContent.setText(reviewBean.getContent());
                    }
                }
            });
        } else {
            viewHolder.postContent.setText(reviewBean.getContent());
            viewHolder.openAllContent.setVisibility(View.INVISIBLE);
        }
        // A new grid adapter is built on each bind, and its click listener captures this row's
        // review. Each image tap opens the viewer at the tapped index unless DoubleClickDefender
        // reports a fast repeat tap.
        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(mContext, reviewBean.getImageInfos(), new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    mContext.startActivity(ImageActivity.getStartIntent(mContext, position, reviewBean.getImageInfos()));
                }
            }
        });
        // The grid gets a fixed 100dp height only when the review has images, and wraps its
        // (empty) content otherwise.
        if (reviewBean.getImageInfos() != null && reviewBean.getImageInfos().size() != 0) {
            setGridHeight(viewHolder.imageGrid);
        } else {
            viewHolder.imageGrid.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        viewHolder.imageGrid.setAdapter(imageGridAdapter);
        if (TextUtils.isEmpty(reviewBean.getClient())) {
            viewHolder.client.setVisibility(View.GONE);
        } else {
            viewHolder.client.setVisibility(View.VISIBLE);
            viewHolder.client.setText(reviewBean.getClient());
        }
        // The count is concatenated into a String, because TextView.setText(int) would treat a
        // bare int as a string resource id.
        viewHolder.likeCount.setText(""+reviewBean.getLikeCount());
        // The selected state drives the liked look, and only a value of exactly 1 counts as liked.
        if (reviewBean.getIsLike() == 1) {
            viewHolder.likeCount.setSelected(true);
        } else {
            viewHolder.likeCount.setSelected(false);
        }
        viewHolder.commentCount.setText(""+reviewBean.getCommentCount());
        // Compares the author's id with the signed-in user's id. Only the user's own review gets
        // the delete and edit controls, and the hot-review header appears only when that own
        // review is in the first row.
        if (reviewBean.getAuthor() != null
                && reviewBean.getAuthor().getId().equals(UserManager.getInstance(mContext).getUser().getId())) {
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.editReview.setVisibility(View.VISIBLE);
            if (position == 0) {
                viewHolder.hotReviewTitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hotReviewTitle.setVisibility(View.GONE);
            }
        } else {
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.editReview.setVisibility(View.GONE);
            viewHolder.hotReviewTitle.setVisibility(View.GONE);
            viewHolder.hotReviewTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the slot and not the review within it.
        return position;
    }

    @Override
    public int getItemCount() {
        return reviewBeanList.size();
    }

    /**
     * Routes taps on every wired child view, and on the row itself, to one listener together with
     * the row's current adapter position.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;

        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.author_name)
        TextView authorName;
        @BindView(R.id.rating)
        TextView rating;
        @BindView(R.id.star)
        StarBar star;
        @BindView(R.id.post_time)
        TextView postTime;
        @BindView(R.id.post_content)
        TextView postContent;
        @BindView(R.id.open_all_content)
        TextView openAllContent;
        @BindView(R.id.image_grid)
        NoScrollGridView imageGrid;
        @BindView(R.id.client)
        TextView client;
        @BindView(R.id.comment_count)
        TextView commentCount;
        @BindView(R.id.like_count)
        TextView likeCount;
        @BindView(R.id.vip)
        ImageView vip;
        @BindView(R.id.delete)
        TextView delete;
        @BindView(R.id.edit_review)
        TextView editReview;
        @BindView(R.id.hot_review_title)
        LinearLayout hotReviewTitle;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            recyclerViewItemClickListener = onRecyclerViewItemClickListener;

            authorName.setOnClickListener(this);
            avatar.setOnClickListener(this);
            likeCount.setOnClickListener(this);
            commentCount.setOnClickListener(this);
            delete.setOnClickListener(this);
            editReview.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (recyclerViewItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                // changing, so the receiver should check for it before indexing the list.
                recyclerViewItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Converts 100 dp to pixels for the current screen density. It then reassigns the layout
     * params so that the grid requests a new layout with the fixed height.
     */
    public void setGridHeight(NoScrollGridView gridview) {
        ViewGroup.LayoutParams params = gridview.getLayoutParams();
        params.height = LayoutUtil.getPixelByDIP(mContext, 100.0F);
        gridview.setLayoutParams(params);
    }
}
