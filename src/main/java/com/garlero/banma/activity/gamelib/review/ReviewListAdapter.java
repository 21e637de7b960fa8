/*
 * Binds a list of review records into RecyclerView rows inflated from item_review_list, filling in
 * the author, rating, time, text, images, client and counters for each row. Each ViewHolder sends
 * clicks on the author name, avatar, counters, delete and edit buttons, and the whole row, to one
 * shared listener along with the adapter position, so the caller tells the targets apart by the
 * clicked view. Long text is cut with a toggle that switches between the cut and full text, and
 * image taps open an image viewer.
 */
package com.garlero.banma.activity.gamelib.review;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.ImageActivity;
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

public class ReviewListAdapter extends RecyclerView.Adapter {

    private List<ReviewBean> reviewBeanList;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private Context mContext;

    public ReviewListAdapter(Context context, List<ReviewBean> list, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mContext = context;
        // A null list becomes an empty one, so getItem and getItemCount never work on null; a
        // non-null list is kept as the same object.
        if (list == null) {
            reviewBeanList = new ArrayList<>();
        } else {
            this.reviewBeanList = list;
        }
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * There is no bounds check, so a position outside 0 to size-1 throws from List.get.
     */
    public ReviewBean getItem(int position) {
        return reviewBeanList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_list, parent, false);
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReviewBean reviewBean = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Without an author, the avatar is loaded with null and the name is cleared, so a recycled
        // row does not keep the previous author's picture or name.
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
            // The rating text is parsed as a float and halved for the star bar, so "8.0" gives 4
            // stars; text that does not parse throws NumberFormatException here.
            viewHolder.star.setStarMark(Float.parseFloat(reviewBean.getRating()) / 2);
            viewHolder.star.setShow(true);
        } else {
            // INVISIBLE keeps the space of the stars and rating, so rows without a rating line up
            // with rated ones.
            viewHolder.star.setVisibility(View.INVISIBLE);
            viewHolder.rating.setVisibility(View.INVISIBLE);
        }
        if (reviewBean.getAuthor() != null && !TextUtils.isEmpty(reviewBean.getAuthor().getVipTitle())) {
            viewHolder.vip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vip.setVisibility(View.GONE);
        }
        viewHolder.postTime.setText(TimeUtil.getFormatTime(reviewBean.getPostTime()));

        // The length from SbcStringUtils.getLength is compared with 160, and getPatStr cuts the
        // text to that same limit, so only text over the limit gets the toggle.
        if (SbcStringUtils.getLength(reviewBean.getContent()) > 160) {
            viewHolder.postContent.setText(SbcStringUtils.getPatStr(reviewBean.getContent(), 160));
            viewHolder.openAllContent.setText(R.string.open_all);
            viewHolder.openAllContent.setVisibility(View.VISIBLE);
            // A new listener is set on every bind and captures this row's bean, so a recycled
            // holder always toggles the review it currently shows.
            viewHolder.openAllContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle's state lives only in the button text: if it reads the close
                    // string, the full text is showing and the row goes back to the cut text.
                    if (viewHolder.openAllContent.getText().equals(mContext.getString(R.string.close))) {
                        viewHolder.openAllContent.setText(R.string.open_all);
                        viewHolder.postContent.setText(SbcStringUtils.getPatStr(reviewBean.getContent(), 160));
                    } else {
                        viewHolder.openAllContent.setText(R.string.close);
                        viewHolder.postContent.setText(reviewBean.getContent());
                    }
                }
            });

        } else {
            viewHolder.postContent.setText(reviewBean.getContent());
            // INVISIBLE rather than GONE keeps the toggle's space, so short and long reviews keep
            // the same row layout.
            viewHolder.openAllContent.setVisibility(View.INVISIBLE);
        }


        // A fresh grid adapter is built on every bind. The tapped position is passed to
        // ImageActivity as an index into this review's image list. DoubleClickDefender drops fast
        // repeat taps so the viewer is not opened twice.
        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(mContext, reviewBean.getImageInfos(), new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    mContext.startActivity(ImageActivity.getStartIntent(mContext, position, reviewBean.getImageInfos()));
                }
            }
        });
        // The 100dp height is applied only when there is at least one image. A null or empty list
        // puts the grid back to wrapping its content.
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
        // Joining with an empty string passes the count to setText as text.
        viewHolder.likeCount.setText("" + reviewBean.getLikeCount());
        // Only the value 1 marks the like counter as selected; any other value clears it, which
        // resets recycled rows.
        if (reviewBean.getIsLike() == 1) {
            viewHolder.likeCount.setSelected(true);
        } else {
            viewHolder.likeCount.setSelected(false);
        }
        viewHolder.commentCount.setText("" + reviewBean.getCommentCount());
        // Delete and edit show only when the author's id equals the current user's id. This needs
        // a non-null author id and a logged-in user object from UserManager.
        if (reviewBean.getAuthor() != null
                && reviewBean.getAuthor().getId().equals(UserManager.getInstance(mContext).getUser().getId())) {
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.editReview.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.editReview.setVisibility(View.GONE);

        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids change whenever items shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return reviewBeanList.size();
    }


    /**
     * Converts 100 dp to pixels for this context's display and sets it again as the layout params,
     * so the grid picks up the new height.
     */
    public void setGridHeight(NoScrollGridView gridview) {
        ViewGroup.LayoutParams layoutParams = gridview.getLayoutParams();
        // 图片高度
        layoutParams.height = LayoutUtil.getPixelByDIP(mContext, 100);
        gridview.setLayoutParams(layoutParams);
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;

        /**
         * ButterKnife.bind must run before the listeners are set, since the bound view fields stay
         * null until then.
         */
        public ViewHolder(View itemView, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.recyclerViewItemClickListener = onRecyclerViewItemClickListener;
            authorName.setOnClickListener(this);
            avatar.setOnClickListener(this);
            likeCount.setOnClickListener(this);
            commentCount.setOnClickListener(this);
            delete.setOnClickListener(this);
            editReview.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }

        /**
         * getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an adapter change is
         * pending, and that value is passed to the listener unchanged.
         */
        @Override
        public void onClick(View v) {
            if (recyclerViewItemClickListener != null) {
                recyclerViewItemClickListener.onItemClick(v, this.getAdapterPosition());
            }
        }
    }

}
