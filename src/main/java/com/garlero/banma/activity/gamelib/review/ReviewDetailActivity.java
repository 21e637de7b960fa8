/*
 * Shows one review with a paged list of its comments, and lets the user like it, comment on it,
 * reply to a comment, and delete their own comments or review. The screen opens in one of two
 * ways. With a ReviewBean, it draws the header at once and loads the comment list. With a
 * MessageCommentBean, it first fetches the review by id and then loads the page of comments around
 * the target comment, scrolling to it. The shared state ties the flows together: reviewBean, the
 * commentBeanList behind the adapter, the lastId paging cursor, the commentTo reply target and the
 * isOpen keyboard flag. Each successful request updates the local counters and posts an EventBus
 * event.
 */
package com.garlero.banma.activity.gamelib.review;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.activity.center.UserHomeActivity;
import com.garlero.banma.activity.gamelib.detail.ImageActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.CommentBean;
import com.garlero.banma.model.CommentListWrapper;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.MessageCommentBean;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.SoftKeyboardUtil;
import com.garlero.banma.utils.TimeUtil;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.LoadingHelper;
import com.garlero.banma.view.NoScrollGridView;
import com.garlero.banma.view.StarBar;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Network callbacks run through ActivityNetworkCallback bound to this activity. Every success path
 * writes straight into the views and into reviewBean.
 */
public class ReviewDetailActivity extends BaseActivity {
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.comment_list)
    LoadMoreRecyclerView commentListView;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Null on the message path until review/detail succeeds. Header and bottom-bar setup skip
     * their work while it is null.
     */
    ReviewBean reviewBean;
    /**
     * Backs commentListAdapter and is mutated in place, never replaced. The recycler shows the
     * header at position 0, so comment i sits at adapter position i + 1.
     */
    List<CommentBean> commentBeanList;
    CommentListAdapter commentListAdapter;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.comment_edittext)
    EditText commentEdittext;
    @BindView(R.id.send)
    TextView send;
    @BindView(R.id.layer)
    View layer;
    /**
     * Set when Reply is tapped on a comment, so that send() adds reply_to_id. It is cleared when
     * the keyboard closes, so the next comment is not silently sent as a reply.
     */
    private CommentBean commentTo;
    /**
     * Paging cursor taken from the last page. Null means no page is loaded yet, or a reload is in
     * flight, and loadMoreData then sends nothing.
     */
    private String lastId;
    /**
     * Always set by initIntent, from the review's id or from the message's review id. It is a
     * string so it can be posted as a form field directly.
     */
    private String reviewId;
    /**
     * Minimum height, in dp, that the window must lose before the layout listener treats the soft
     * keyboard as open.
     */
    private static final int THRESHOLD = 210;
    /**
     * Remembers the last keyboard state so that the close-time reset in onGlobalLayoutChange runs
     * once per close, not on every layout pass.
     */
    private boolean isOpen;
    @BindView(R.id.like_count)
    TextView likeCount;
    @BindView(R.id.comment_count)
    TextView commentCount;
    private View footerview;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;
    /**
     * Non-null only when the screen was opened from a message. It supplies both the review id and
     * the id of the comment to scroll to.
     */
    private MessageCommentBean messageCommentBean;
    TextView authorName;
    TextView postContent;
    TextView postTime;
    TextView client;
    TextView headCommentCount;
    TextView allComment;
    LinearLayout allCommentLayout;
    ImageView avatar;
    ImageView vip;
    TextView delete;
    TextView editReview;
    StarBar star;
    TextView rating;
    /**
     * Single header row inflated once and kept for the activity's life. setHeaderViewData rewrites
     * its child views each time the review loads.
     */
    View headerview;
    NoScrollGridView imageGrid;
    TextView reviewEmptyLayout;

    /**
     * Puts the review under the "review" key read by initIntent. The comment list then loads
     * straight away in onCreate.
     */
    public static Intent newIntent(Context context, ReviewBean reviewBean) {
        Intent intent = new Intent(context, ReviewDetailActivity.class);
        intent.putExtra("review", reviewBean);
        return intent;
    }

    /**
     * Puts the message under the "MessageCommentBean" key. onCreate then fetches the review first,
     * and the comments only after it arrives.
     */
    public static Intent newIntent(Context context, MessageCommentBean messageCommentBean) {
        Intent intent = new Intent(context, ReviewDetailActivity.class);
        intent.putExtra("MessageCommentBean", messageCommentBean);
        return intent;
    }

    /**
     * Order matters: initIntent must fill reviewBean and reviewId before initView builds the
     * header and bottom bar from them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);
        ButterKnife.bind(this);
        initIntent();
        initView();
        // No message means the review is already known, so only comments are needed. Otherwise
        // getReview loads the review and then chains into findComment.
        if (messageCommentBean == null) {
            getCommentList();
        } else {
            getReview(reviewId);
        }
    }

    private void initIntent() {
        reviewBean = (ReviewBean) getIntent().getSerializableExtra("review");
        messageCommentBean = (MessageCommentBean) getIntent().getSerializableExtra("MessageCommentBean");
        // Exactly one of the two extras is expected. If reviewBean is absent the id comes from the
        // message, otherwise from the review, so id 42 becomes "42".
        if (reviewBean == null) {
            reviewId = messageCommentBean.getReview_id();
        } else {
            reviewId = "" + reviewBean.getId();
        }
    }

    /**
     * The global layout listener is the only keyboard detector here. Every layout of the view tree
     * calls onGlobalLayoutChange.
     */
    private void initView() {
        initLoadHelper();
        initToolBar();
        initSwipeRefresh();
        initBottomView();
        initCommentList();
        // 添加键盘的隐藏和显示监听
        swipeRefresh.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onGlobalLayoutChange();
                    }
                });
    }

    private void initLoadHelper() {
        // The retry view appears when getReview fails. Tapping it hides the retry view and
        // requests the review again with the same reviewId.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getReview(reviewId);
            }
        });
        // The loading helper's views are attached over swipeRefresh, so a retry message covers the
        // list area.
        mLoadingHelper.onCreateView(LayoutInflater.from(this), swipeRefresh);
    }

    /**
     * Skipped on the message path until the review arrives. getReview's success calls it again to
     * fill the bar.
     */
    private void initBottomView() {
        if (reviewBean != null) {
            setLikeCount();
            commentCount.setText("" + reviewBean.getCommentCount());
        }
    }

    /**
     * Shows the liked state by selecting the view. Counts above 999 are capped as text, so 1000
     * shows "999+" while 999 shows "999".
     */
    private void setLikeCount() {
        if (reviewBean.getIsLike() == 1) {
            likeCount.setSelected(true);
        } else {
            likeCount.setSelected(false);
        }
        if (reviewBean.getLikeCount() > 999) {
            likeCount.setText("999+");
        } else {
            likeCount.setText("" + reviewBean.getLikeCount());
        }
    }

    /**
     * Detects the soft keyboard by how much shorter swipeRefresh is than the root view, and
     * switches the bottom bar between counter mode and input mode.
     */
    private void onGlobalLayoutChange() {
        // The root height minus the refresh layout's height equals the space taken by the other
        // screen parts plus the keyboard. For example, 1920 − 1000 gives 920.
        int heightDif = swipeRefresh.getRootView().getHeight() - swipeRefresh.getHeight();
        // The 210 dp threshold is converted to pixels. If it comes to 630, a difference of 920
        // counts as open and 300 counts as closed.
        if (heightDif < LayoutUtil.getPixelByDIP(this, THRESHOLD)) {
            // The reset runs only on an open-to-closed change. It drops the reply target, restores
            // the default hint and swaps Send back for the like and comment counters.
            if (isOpen) {
                commentTo = null;
                layer.setVisibility(View.GONE);
                likeCount.setVisibility(View.VISIBLE);
                commentCount.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);
                commentEdittext.setHint(R.string.comment_hint);
            }
            isOpen = false;
        } else {
            // While the keyboard is open, the layer overlay is shown. Tapping it calls
            // onViewClicked(), which hides the keyboard, and the next layout pass then takes the
            // closed branch.
            isOpen = true;
            likeCount.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
            layer.setVisibility(View.VISIBLE);
            send.setVisibility(View.VISIBLE);
        }
    }

    private void initToolBar() {
        titleView.setText(getString(R.string.review_detail));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Pull to refresh always reloads comments from the first page. It reads reviewBean, so it
        // relies on the review being loaded.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCommentList();
            }
        });
    }

    /**
     * Builds the header and footer before the adapter so that both can be attached. Load-more
     * stays off until isHasMore sees a usable cursor.
     */
    private void initCommentList() {
        initHeaderView();
        initFooterView();
        commentBeanList = new ArrayList<>();
        commentListAdapter = new CommentListAdapter(this, commentBeanList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                onCommentRecyclerClick(view, position);
            }
        });
        // The wrapper adds the header and footer rows around the comment rows. This is why click
        // positions are offset by one.
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(commentListAdapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false);
        commentListView.setLayoutManager(linearLayoutManager);
        // With a single header, comment i is at position i + 1. The position - 1 in
        // onCommentRecyclerClick and the i + 1 in findComment depend on this.
        headerAndFooterRecyclerViewAdapter.addHeaderView(headerview);
        headerAndFooterRecyclerViewAdapter.addFooterView(footerview);
        // Does nothing on the message path, because reviewBean is still null. contentLayout then
        // stays hidden until getReview succeeds.
        setHeaderViewData();
        // 设置适配器
        commentListView.setAdapter(headerAndFooterRecyclerViewAdapter);
        // 关闭滑动到底部自动加载的功能
        commentListView.setLoadingMoreEnabled(false);
        // 添加加载更多的监听
        commentListView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
    }

    /**
     * The footer holds the empty-list message, which is toggled by the list loads and by delete.
     */
    private void initFooterView() {
        footerview = LayoutInflater.from(this).inflate(R.layout.footer_review_detail, null);
        reviewEmptyLayout = (TextView) footerview.findViewById(R.id.review_empty_layout);
    }

    /**
     * Routes taps on the parts of a comment row. position counts the header row, so each lookup
     * uses position - 1 to index commentBeanList.
     */
    private void onCommentRecyclerClick(View view, final int position) {
        switch (view.getId()) {
            case R.id.avatar:
            case R.id.author_name:
                // The double-click guard keeps quick repeated taps from opening the profile screen
                // more than once.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(UserHomeActivity.getIntent(ReviewDetailActivity.this, commentBeanList.get(position - 1).getAuthor().getId()));
                }
                break;
            case R.id.to_author_name:
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(UserHomeActivity.getIntent(ReviewDetailActivity.this, commentBeanList.get(position - 1).getToAuthor().getId()));
                }
                break;
            // Reply flow. The tapped row is scrolled to the top, the comment becomes the reply
            // target, and the hint shows its author's name before the keyboard opens.
            case R.id.comment:
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                // Set before the keyboard opens. The layout listener clears commentTo only when
                // the keyboard closes, so this target survives the opening.
                commentTo = commentBeanList.get(position - 1);
                commentEdittext.setHint("回复：" + commentBeanList.get(position - 1).getAuthor().getName());
                commentEdittext.requestFocus();
                SoftKeyboardUtil.getInstance(this).showImm();
                break;
            // Deletion needs confirmation in a dialog. The positive button looks up the comment by
            // the same position - 1 offset.
            case R.id.delete:
                CommonCustomDialog commonCustomDialog = new CommonCustomDialog.Builder(this)
                        .setTitle(" ")
                        .setMessage(R.string.delete_comment_hint)
                        .setPositiveButton(R.string.submit,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delete(commentBeanList.get(position - 1));
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                commonCustomDialog.setCanceledOnTouchOutside(true);
                commonCustomDialog.setCancelable(true);
                commonCustomDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes one comment on the server, and on success removes it locally and syncs both comment
     * counters.
     */
    public void delete(final CommentBean commentBean) {
        RequestBody params = new FormBody.Builder()
                .add("comment_ids", "" + commentBean.getId())
                .build();
        NetWorkHelper.getInstance(this).getResponse("comment/delete", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                // Removes the captured bean from the list rather than an index, so the row goes
                // even if other rows have shifted since the dialog opened.
                commentBeanList.remove(commentBean);
                if (commentBeanList.size() == 0) {
                    reviewEmptyLayout.setVisibility(View.VISIBLE);
                }
                // The count is adjusted locally instead of refetched. The footer also shows again
                // once the last loaded comment is gone.
                reviewBean.setCommentCount(reviewBean.getCommentCount() - 1);
                commentListAdapter.notifyDataSetChanged();
                // Posts the updated reviewBean so that other listeners of COMMENT_COUNT_CHANGE can
                // update their copy of the count.
                EventBus.getDefault().post(new ActionEvent<>(ActionType.COMMENT_COUNT_CHANGE, reviewBean));
                commentCount.setText("" + reviewBean.getCommentCount());
                headCommentCount.setText(reviewBean.getCommentCount() + "条回复");
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Caches the header's child views in fields so that setHeaderViewData can refill them each
     * time the review reloads.
     */
    private void initHeaderView() {
        headerview = LayoutInflater.from(this).inflate(R.layout.header_comment_list, null);
        avatar = (ImageView) headerview.findViewById(R.id.avatar);
        vip = (ImageView) headerview.findViewById(R.id.vip);
        authorName = (TextView) headerview.findViewById(R.id.author_name);
        rating = (TextView) headerview.findViewById(R.id.rating);
        star = (StarBar) headerview.findViewById(R.id.star);
        postTime = (TextView) headerview.findViewById(R.id.post_time);
        postContent = (TextView) headerview.findViewById(R.id.post_content);
        imageGrid = (NoScrollGridView) headerview.findViewById(R.id.image_grid);
        client = (TextView) headerview.findViewById(R.id.client);
        headCommentCount = (TextView) headerview.findViewById(R.id.comment_count);
        allComment = (TextView) headerview.findViewById(R.id.all_comment);
        allCommentLayout = (LinearLayout) headerview.findViewById(R.id.all_comment_layout);
        delete = (TextView) headerview.findViewById(R.id.delete);
        editReview = (TextView) headerview.findViewById(R.id.edit_review);
    }

    /**
     * Fills the header from reviewBean and wires its click handlers. It is called once at setup
     * and again after every successful getReview, so it must tolerate being run repeatedly.
     */
    private void setHeaderViewData() {
        if (reviewBean != null) {
            if (reviewBean.getAuthor() != null) {
                ImageLoader.getInstance().loadAvatar(this, reviewBean.getAuthor().getAvatar(), avatar);
                authorName.setText(reviewBean.getAuthor().getName());
            }
            // The rating is a numeric string. It is shown as text and halved for the star bar, so
            // "8" shows 4 stars. With no rating, both views are hidden but keep their space.
            if (reviewBean.getRating() != null) {
                star.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                rating.setText(reviewBean.getRating());
                // Float.parseFloat needs a numeric rating string in this branch.
                star.setStarMark(Float.parseFloat(reviewBean.getRating()) / 2);
                star.setShow(true);
            } else {
                star.setVisibility(View.INVISIBLE);
                rating.setVisibility(View.INVISIBLE);
            }
            // Vip用户才会显示
            if (reviewBean.getAuthor() != null && !TextUtils.isEmpty(reviewBean.getAuthor().getVipTitle())) {
                vip.setVisibility(View.VISIBLE);
            } else {
                vip.setVisibility(View.GONE);
            }
            postContent.setText(reviewBean.getContent());
            postTime.setText(TimeUtil.getFormatTime(reviewBean.getPostTime()));
            // Tapping an image opens the image viewer at that index over the review's full image
            // list.
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this, reviewBean.getImageInfos(), new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!DoubleClickDefender.isFastDoubleClick()) {
                        startActivity(ImageActivity.getStartIntent(ReviewDetailActivity.this, position, reviewBean.getImageInfos()));
                    }
                }
            });
            // Fixes the grid height at 100 dp before the adapter is set. The height does not
            // depend on how many images there are.
            setGridHeight(imageGrid);
            imageGrid.setAdapter(imageGridAdapter);
            // 避免图片网格抢占焦点
            imageGrid.setFocusable(false);
            // Prefixes the client name with the localized "from" label.
            client.setText(getString(R.string.from) + reviewBean.getClient());
            headCommentCount.setText(reviewBean.getCommentCount() + "条回复");
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickDefender.isFastDoubleClick() && reviewBean.getAuthor() != null) {
                        startActivity(UserHomeActivity.getIntent(ReviewDetailActivity.this, reviewBean.getAuthor().getId()));
                    }
                }
            });
            authorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickDefender.isFastDoubleClick() && reviewBean.getAuthor() != null) {
                        startActivity(UserHomeActivity.getIntent(ReviewDetailActivity.this, reviewBean.getAuthor().getId()));
                    }
                }
            });
            // The "all comments" link appears only after findComment jumped into the middle of the
            // list. It reloads from the first page, and that load hides the link again.
            allComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickDefender.isFastDoubleClick()) {
                        getCommentList();
                    }
                }
            });
            // 仅作者本人显示删除和编辑
            if (reviewBean.getAuthor() != null && reviewBean.getAuthor().getId().equals(UserManager.getInstance(this).getUser().getId())) {
                delete.setVisibility(View.VISIBLE);
                editReview.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
                editReview.setVisibility(View.GONE);
            }
            // Review deletion also asks for confirmation first. It sends reviewBean's numeric id,
            // not the reviewId string.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonCustomDialog commonCustomDialog = new CommonCustomDialog.Builder(ReviewDetailActivity.this)
                            .setTitle(" ")
                            .setMessage(R.string.delete_review_hint)
                            .setPositiveButton(R.string.submit,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteReview(reviewBean.getId());
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    commonCustomDialog.setCanceledOnTouchOutside(true);
                    commonCustomDialog.setCancelable(true);
                    commonCustomDialog.show();
                }
            });
            // Editing opens the review form with this review and its game. After an edit, a
            // REVIEW_CHANGE event makes onEvent refetch this screen.
            editReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!DoubleClickDefender.isFastDoubleClick()) {
                        startActivity(ReviewPostActivity.newIntent(ReviewDetailActivity.this, reviewBean.getGameBean(), reviewBean));
                    }
                }
            });
            // Reveals the content only once there is a review to show. This keeps the empty layout
            // hidden on the message path during loading.
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success the screen closes and a REVIEW_DELETE event is posted so other screens can drop
     * the review. Its message, -1, is no page index, so the pages that read it as one start no
     * delete.
     */
    public void deleteReview(int reviewId) {
        // The form field takes the id as a string, built by concatenation, so 42 is sent as "42".
        RequestBody params = new FormBody.Builder()
                .add("review_ids", "" + reviewId)
                .build();
        NetWorkHelper.getInstance(this).getResponse("review/delete", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                // The activity is finished before the event is posted. onDestroy will then post
                // REVIEW_DETAIL_QUIT as well.
                finish();
                EventBus.getDefault().post(new ActionEvent<>(ActionType.REVIEW_DELETE, -1));
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    // 设置GridView的高度
    public void setGridHeight(NoScrollGridView gridview) {
        // Adjusts the grid's existing layout params and reapplies them so that the new height
        // takes effect.
        ViewGroup.LayoutParams layoutParams = gridview.getLayoutParams();
        layoutParams.height = LayoutUtil.getPixelByDIP(this, 100);
        gridview.setLayoutParams(layoutParams);
    }

    /**
     * Loads the first page of comments and replaces whatever is in the list. It is used by setup,
     * pull to refresh, the "all comments" link and after sending.
     */
    private void getCommentList() {
        // Clearing the cursor first makes any load-more triggered before this page returns a
        // no-op, since loadMoreData requires a non-null lastId.
        lastId = null;
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("review_id", "" + reviewBean.getId())
                .build();
        NetWorkHelper.getInstance(this).getResponse("comment/list", params, new TypeToken<Result<CommentListWrapper>>() {
        }, new ActivityNetworkCallback<CommentListWrapper>(this) {
            @Override
            public void onNetSuccess(CommentListWrapper commentListWrapper) {
                // A first-page load is the full list from the start, so the jump-back link is no
                // longer needed.
                allCommentLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // Clears and refills the same list instance so the adapter sees the new data. A
                // null list from the server is treated the same as an empty one.
                commentBeanList.clear();
                if (commentListWrapper.getCommentList() != null)
                    commentBeanList.addAll(commentListWrapper.getCommentList());
                commentListAdapter.notifyDataSetChanged();
                // On an empty result, the footer message shows and paging is disabled. Otherwise
                // the returned cursor decides whether more pages exist.
                if (commentListWrapper.getCommentList() == null || commentListWrapper.getCommentList().size() == 0) {
                    reviewEmptyLayout.setVisibility(View.VISIBLE);
                    commentListView.setLoadingMoreEnabled(false);
                } else {
                    reviewEmptyLayout.setVisibility(View.GONE);
                    lastId = commentListWrapper.getLastId();
                    isHasMore(lastId);
                }
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                toast(msg);
            }
        });
    }

    // 是否还有更多数据的处理
    private void isHasMore(String lastId) {
        // A null, empty or "0" cursor means there are no more pages. For example, "0" disables
        // load-more and "57" enables it.
        if (!TextUtils.isEmpty(lastId) && !lastId.equals("0")) {
            commentListView.setLoadingMoreEnabled(true);
        } else {
            commentListView.setLoadingMoreEnabled(false);
        }
    }

    /**
     * Appends the next page after lastId. It is triggered only by the load-more listener, which
     * isHasMore turns on and off.
     */
    private void loadMoreData() {
        // lastId stays null between the start of a reload and its response, so no page can be
        // appended onto a list that is about to be replaced.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("review_id", "" + reviewBean.getId())
                    .add("last_id", lastId)
                    .build();
            NetWorkHelper.getInstance(this).getResponse("comment/list", params, new TypeToken<Result<CommentListWrapper>>() {
            }, new ActivityNetworkCallback<CommentListWrapper>(this) {
                @Override
                public void onNetSuccess(CommentListWrapper commentListWrapper) {
                    if (commentListWrapper.getCommentList() != null)
                        commentBeanList.addAll(commentListWrapper.getCommentList());
                    commentListAdapter.notifyDataSetChanged();
                    // Called on success and on failure alike, so that the load-more widget leaves
                    // its loading state either way.
                    commentListView.loadMoreComplete();
                    if (commentListWrapper.getCommentList() == null || commentListWrapper.getCommentList().size() == 0) {
                        commentListView.setLoadingMoreEnabled(false);
                    } else {
                        lastId = commentListWrapper.getLastId();
                        isHasMore(lastId);
                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    // Ends the loading state even when the request fails, so the user can try
                    // loading more again.
                    commentListView.loadMoreComplete();
                    toast(msg);
                }
            });
        }
    }

    // 查找评论并滚动到指定的评论
    private void findComment(String commentId) {
        // Loads the page of comments that contains a given comment, using the "goto" field, and
        // scrolls to it. Only getReview's message path calls it.
        lastId = null;
        swipeRefresh.setRefreshing(true);
        // Uses the string reviewId, because reviewBean may not be set yet when getReview calls
        // this.
        RequestBody params = new FormBody.Builder()
                .add("review_id", reviewId)
                .add("goto", commentId)
                .build();
        NetWorkHelper.getInstance(this).getResponse("comment/list", params, new TypeToken<Result<CommentListWrapper>>() {
        }, new ActivityNetworkCallback<CommentListWrapper>(this) {
            @Override
            public void onNetSuccess(CommentListWrapper commentListWrapper) {
                swipeRefresh.setRefreshing(false);
                commentBeanList.clear();
                if (commentListWrapper.getCommentList() != null)
                    commentBeanList.addAll(commentListWrapper.getCommentList());
                commentListAdapter.notifyDataSetChanged();
                if (commentListWrapper.getCommentList() == null || commentListWrapper.getCommentList().size() == 0) {
                    reviewEmptyLayout.setVisibility(View.VISIBLE);
                    commentListView.setLoadingMoreEnabled(false);
                } else {
                    reviewEmptyLayout.setVisibility(View.GONE);
                    lastId = commentListWrapper.getLastId();
                    isHasMore(lastId);
                    // getIndex is read as the comment's position in the whole list. If the first
                    // returned comment is past 10, for example 25, earlier comments exist and the
                    // link to all comments is shown.
                    if (commentListWrapper.getCommentList().get(0).getIndex() > 10) {
                        allCommentLayout.setVisibility(View.VISIBLE);
                    }
                    // Looks for the row whose id equals the message's comment id, which is the
                    // same id getReview passes in as commentId.
                    for (int i = 0; i < commentBeanList.size(); i++) {
                        if (commentBeanList.get(i).getId() == Integer.parseInt(messageCommentBean.getId())) {
                            // Adds one for the header row, so a match at index 3 scrolls to
                            // position 4 and the comment lands at the top.
                            linearLayoutManager.scrollToPositionWithOffset(i + 1, 0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                toast(msg);
            }
        });
    }

    /**
     * Handles the bottom bar and the back button. Liking and sending both send logged-out users to
     * the login screen first.
     */
    @OnClick({R.id.like_count, R.id.comment_count, R.id.send, R.id.left_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.like_count:
                if (!UserManager.getInstance(this).isLogin()) {
                    toast(getString(R.string.login_hint));
                    startActivity(LoginActivity.getIntent(this));
                    return;
                }
                // Toggles according to the current liked flag. Both calls pass the field itself,
                // so the callbacks' updates and the check refer to the same object.
                if (reviewBean.getIsLike() == 1) {
                    dislike(reviewBean);
                } else {
                    like(reviewBean);
                }
                break;
            // Scrolls back to the header and opens the keyboard without a reply target, so the
            // next comment goes to the review itself.
            case R.id.comment_count:
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                commentEdittext.requestFocus();
                SoftKeyboardUtil.getInstance(this).showImm();
                break;
            case R.id.send:
                if (!UserManager.getInstance(this).isLogin()) {
                    toast(getString(R.string.login_hint));
                    startActivity(LoginActivity.getIntent(this));
                    return;
                }
                // Whitespace-only input is rejected. Accepted text is sent untrimmed.
                if (TextUtils.isEmpty(commentEdittext.getText().toString().trim())) {
                    toast(R.string.post_comment_empty_hint);
                } else {
                    // send() builds its form synchronously from the edit text, so it must run
                    // before the field is cleared. Hiding the keyboard afterwards leads the layout
                    // listener to clear commentTo only after the reply target has been used.
                    send();
                    commentEdittext.setText("");
                    SoftKeyboardUtil.getInstance(this).hideImmImplicit(commentEdittext);
                }
                break;
            case R.id.left_view:
                finish();
                break;
        }
    }

    /**
     * On success, marks the review liked, adds one to the local count, posts LIKE_CHANGE and
     * refreshes the like view. Nothing is refetched from the server.
     */
    public void like(final ReviewBean reviewBean) {
        RequestBody params = new FormBody.Builder()
                .add("review_id", "" + reviewBean.getId())
                .build();
        NetWorkHelper.getInstance(this).getResponse("review/like", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                // Writes to the activity's field rather than the parameter of the same name, so
                // setLikeCount, which reads the field, sees the change.
                ReviewDetailActivity.this.reviewBean.setIsLike(1);
                ReviewDetailActivity.this.reviewBean.setLikeCount(ReviewDetailActivity.this.reviewBean.getLikeCount() + 1);
                EventBus.getDefault().post(new ActionEvent<>(ActionType.LIKE_CHANGE, ReviewDetailActivity.this.reviewBean));
                setLikeCount();
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * The mirror of like. Success clears the flag and removes one from the local count before the
     * same event and view refresh.
     */
    public void dislike(final ReviewBean reviewBean) {
        RequestBody params = new FormBody.Builder()
                .add("review_id", "" + reviewBean.getId())
                .build();
        NetWorkHelper.getInstance(this).getResponse("review/dislike", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                ReviewDetailActivity.this.reviewBean.setIsLike(0);
                ReviewDetailActivity.this.reviewBean.setLikeCount(ReviewDetailActivity.this.reviewBean.getLikeCount() - 1);
                EventBus.getDefault().post(new ActionEvent<>(ActionType.LIKE_CHANGE, ReviewDetailActivity.this.reviewBean));
                setLikeCount();
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Posts a new comment, as a reply when commentTo was set by the Reply action.
     */
    public void send() {
        RequestBody params;
        // With a reply target, reply_to_id carries that comment's id. Otherwise only the review id
        // and the text are sent.
        if (commentTo != null) {
            params = new FormBody.Builder()
                    .add("review_id", "" + reviewBean.getId())
                    .add("content", commentEdittext.getText().toString())
                    .add("reply_to_id", "" + commentTo.getId())
                    .build();
        } else {
            params = new FormBody.Builder()
                    .add("review_id", "" + reviewBean.getId())
                    .add("content", commentEdittext.getText().toString())
                    .build();
        }
        NetWorkHelper.getInstance(this).getResponse("comment/commit", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                // Reloads from the first page so that the new comment appears in the order the
                // server gives, then adds one to the local count and reports it.
                getCommentList();
                reviewBean.setCommentCount(reviewBean.getCommentCount() + 1);
                EventBus.getDefault().post(new ActionEvent<>(ActionType.COMMENT_COUNT_CHANGE, reviewBean));
                commentCount.setText("" + reviewBean.getCommentCount());
                headCommentCount.setText(reviewBean.getCommentCount() + "条回复");
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Tapping the overlay shown while typing hides the keyboard. The layout listener then resets
     * the bottom bar.
     */
    @OnClick(R.id.layer)
    public void onViewClicked() {
        SoftKeyboardUtil.getInstance(this).hideImmImplicit(commentEdittext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts the review as it stands when the screen is destroyed. On the message path this may
        // carry null if the review never loaded.
        EventBus.getDefault().post(new ActionEvent<>(ActionType.REVIEW_DETAIL_QUIT, reviewBean));
    }

    /**
     * A REVIEW_CHANGE event refetches the review, which redraws the header and the bottom bar. All
     * other events are ignored.
     */
    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case REVIEW_CHANGE:
                getReview(reviewId);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the review itself. The first success on the message path hands off to findComment,
     * which clears the refresh spinner itself.
     */
    private void getReview(String reviewId) {
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("review_id", reviewId)
                .build();
        NetWorkHelper.getInstance(this).getResponse("review/detail", params, new TypeToken<Result<ReviewBean>>() {
        }, new ActivityNetworkCallback<ReviewBean>(this) {
            @Override
            public void onNetSuccess(ReviewBean reviewBean) {
                // 表示是通过消息页面启动的该页面
                if (ReviewDetailActivity.this.reviewBean == null) {
                    // The null check must happen before the field is assigned below. Once the
                    // review is stored, later refetches take the else branch.
                    findComment(messageCommentBean.getId());
                } else {
                    swipeRefresh.setRefreshing(false);
                }
                // Replaces the field with the fresh copy, then redraws the header and the bottom
                // counters from it.
                ReviewDetailActivity.this.reviewBean = reviewBean;
                setHeaderViewData();
                initBottomView();
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                // The server's "no record" message is replaced with a "review deleted" message
                // before it appears on the retry view.
                if (msg.equals(getString(R.string.no_record_hint))) {
                    msg = getString(R.string.review_has_been_delete_hint);
                }
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    /**
     * Hides the keyboard whenever the screen returns to the foreground, so it starts in counter
     * mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        SoftKeyboardUtil.getInstance(this).hideImmImplicit(commentEdittext);
    }
}
