/*
 * Shows the information tab of a game's detail screen: developer, download count, media strip,
 * intro text, download entries, a star bar for starting a review, and a list of the user's own
 * review plus hot reviews. The game and a header height arrive as fragment arguments, initData
 * reads them, then initView builds a review RecyclerView whose header view carries all
 * ButterKnife-bound widgets and whose footer shows either an empty hint or a link to the review
 * tab. Clicks start login, review posting, review detail, user home or the installed app, and
 * like, dislike and delete go to the server through NetWorkHelper. EventBus events keep install
 * state, unzip progress, like and comment counts and the header height in step with other screens.
 */
package com.garlero.banma.activity.gamelib.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.activity.center.UserHomeActivity;
import com.garlero.banma.activity.center.my.PlayedHistoryHelper;
import com.garlero.banma.activity.gamelib.review.ReviewDetailActivity;
import com.garlero.banma.activity.gamelib.review.ReviewPostActivity;
import com.garlero.banma.base.BaseFragment;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.InstalledManager;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.model.UnzipInfo;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.SbcStringUtils;
import com.garlero.banma.utils.other.ApkUtils;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.NoScrollListView;
import com.garlero.banma.view.StarBar;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;
import me.henrytao.smoothappbarlayout.base.ObservableFragment;
import me.henrytao.smoothappbarlayout.base.Utils;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The host activity is cast to GameDetailActivity for tab switching, so this fragment only works
 * inside that activity.
 */
public class GameInfoFragment extends BaseFragment implements ObservableFragment {

    @BindView(R.id.space)
    View space;

    /**
     * Request code shared by the login and review-post launches; onActivityResult uses it to reset
     * the star bar.
     */
    private final static int REQUEST_CODE_GAME_INFO = 100;
    @BindView(R.id.media_recyclerview)
    RecyclerView mediaRecyclerview;
    @BindView(R.id.developer)
    TextView developer;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.download_list)
    NoScrollListView downloadList;
    @BindView(R.id.starbar)
    StarBar starbar;

    @BindView(R.id.open_all_content)
    TextView openAllContent;
    @BindView(R.id.download_count)
    TextView downloadCount;
    @BindView(R.id.all_review)
    TextView allReview;
    @BindView(R.id.goto_review_layout)
    RelativeLayout gotoReviewLayout;
    @BindView(R.id.hot_review_title)
    LinearLayout hotReviewTitle;
    /**
     * Height in pixels of the activity's collapsing header, applied to the space view so the first
     * row of the list starts below it.
     */
    int height;
    MediaRecycleAdapter mediaRecycleAdapter;
    DownloadListAdapter downloadListAdapter;
    LoadMoreRecyclerView hotReviewList;
    HotReviewListAdapter reviewListAdapter;
    GameBean game;
    @BindView(R.id.run)
    TextView run;
    /**
     * Backing list of the review adapter; when the game has the user's own review it sits at index
     * 0, followed by the hot reviews, and delete relies on that order.
     */
    List<ReviewBean> reviewBeanList;
    TextView reviewEmptyLayout;
    private TextView checkMore;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    private View headerview;
    private View footerview;
    Unbinder unbinder;

    /**
     * Packs the game and the header height into the arguments so they survive fragment
     * re-creation; initData reads them back under the same keys.
     */
    public static Fragment newInstance(GameBean game, int height) {
        GameInfoFragment fragment = new GameInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("game", game);
        bundle.putSerializable("game_header_height", height);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the container layout comes from here; the bound widgets live in the header view
        // inflated in initHeaderView, and the review list is looked up through the activity.
        return inflater.inflate(R.layout.fragment_game_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first because every step of initView reads game or height.
        initData();
        initView();
    }

    private void initData() {
        game = (GameBean) getArguments().getSerializable("game");
        height = getArguments().getInt("game_header_height");
    }

    private void initView() {
        initHeaderView();
        initFooterView();
        starbar.setIntegerMark(true);
        //处理如果在select中，横向滑动会将select一起上下移动的事件
        starbar.setOnTouchListener(new StarBarTouchListener());
        developer.setText(getString(R.string.developer) + "：" + game.getDevelopers());
        downloadCount.setText(getString(R.string.download) + "：" + game.getDownloadCount() + "次");
        // The run button shows only while the game's package is installed; APK_CHANGED repeats
        // this check later.
        if (ApkUtils.isInstalled(getActivity(), game.getPackageName())) {
            run.setVisibility(View.VISIBLE);
        } else {
            run.setVisibility(View.GONE);
        }
        // Without download entries downloadListAdapter stays null, which is why the unzip events
        // test it before use.
        if (game.getDownLoadInfoList() != null && game.getDownLoadInfoList().size() != 0) {
            downloadListAdapter = new DownloadListAdapter(getActivity(), game, game.getDownLoadInfoList());
            downloadList.setAdapter(downloadListAdapter);
            downloadList.setFocusable(false);
        }

        if (!TextUtils.isEmpty(game.getIntro())) {
            // Intros longer than 160 by SbcStringUtils.getLength are shown through getPatStr with
            // a cap of 160 and reveal the toggle; shorter ones are shown whole and the toggle is
            // hidden but keeps its space.
            if (SbcStringUtils.getLength(game.getIntro()) > 160) {
                content.setText(SbcStringUtils.getPatStr(game.getIntro(), 160));
                openAllContent.setVisibility(View.VISIBLE);
            } else {
                content.setText(game.getIntro());
                openAllContent.setVisibility(View.INVISIBLE);
            }
        }
        initMediaRecyclerView();
        allReview.setText(String.format(getString(R.string.all_review), game.getReviewCount()));
        reviewBeanList = new ArrayList<>();
        // A user who already reviewed the game sees their review first and loses both the prompt
        // to write one and the hot-review title.
        if (game.getMyReview() != null) {
            gotoReviewLayout.setVisibility(View.GONE);
            hotReviewTitle.setVisibility(View.GONE);
            reviewBeanList.add(game.getMyReview());
        } else {
            gotoReviewLayout.setVisibility(View.VISIBLE);
            hotReviewTitle.setVisibility(View.VISIBLE);
        }
        // A null hot list leaves only the user's own review, or nothing, in which case setFooter
        // shows the empty hint.
        if (game.getHotReviewList() != null)
            for (ReviewBean reviewBean : game.getHotReviewList()) {
                reviewBeanList.add(reviewBean);
            }
        reviewListAdapter = new HotReviewListAdapter(getContext(), reviewBeanList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onReviewRecyclerClick(view, position);
            }
        });
        // Wrapping adds one header at position 0 and a footer at the end, so adapter positions for
        // reviews are one higher than list indexes.
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(reviewListAdapter);
        headerAndFooterRecyclerViewAdapter.addHeaderView(headerview);
        headerAndFooterRecyclerViewAdapter.addFooterView(footerview);
        // The list is found through the activity rather than this fragment's view, and loading
        // more is switched off since the reviews come whole with the game.
        hotReviewList = (LoadMoreRecyclerView) getActivity().findViewById(R.id.hot_review_list);
        hotReviewList.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        hotReviewList.setLayoutManager(layoutManager);
        hotReviewList.setHasFixedSize(true);
        hotReviewList.setAdapter(headerAndFooterRecyclerViewAdapter);
        setFooter();
    }

    /**
     * Shows the empty hint when there are no reviews and the "check more" link otherwise; called
     * again after a deletion may empty the list.
     */
    private void setFooter() {
        if (reviewBeanList == null || reviewBeanList.size() == 0) {
            reviewEmptyLayout.setVisibility(View.VISIBLE);
            checkMore.setVisibility(View.GONE);
        } else {
            reviewEmptyLayout.setVisibility(View.GONE);
            checkMore.setVisibility(View.VISIBLE);
        }
    }

    private void initHeaderView() {
        headerview = LayoutInflater.from(getActivity()).inflate(R.layout.header_game_info, null);
        // Binds the @BindView fields and @OnClick handler against the header view, so those
        // widgets scroll as the list's first row; the Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, headerview);
        setHeaderHeight(height);
    }

    private void initFooterView() {
        // Inflated without a parent because the wrapping adapter attaches it as the list footer.
        footerview = LayoutInflater.from(getActivity()).inflate(R.layout.footer_game_info, null);
        reviewEmptyLayout = (TextView) footerview.findViewById(R.id.review_empty_layout);
        checkMore = (TextView) footerview.findViewById(R.id.check_more);
        // Switches the host's pager to page 1, the same target as the all-review label.
        checkMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameDetailActivity) getActivity()).setCurrentItem(1);
            }
        });
    }

    /**
     * Builds the horizontal strip of video and images and sizes it from the first image.
     */
    private void initMediaRecyclerView() {
        mediaRecycleAdapter = new MediaRecycleAdapter(getActivity(), game, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When the game has video info the adapter's item 0 is the video and is ignored,
                // so image indexes are shifted by one: tapping position 3 opens the viewer at
                // image 2.
                if (!DoubleClickDefender.isFastDoubleClick())
                    if (game.getVideoInfo() != null) {
                        if (position != 0) {
                            getContext().startActivity(ImageActivity.getStartIntent(getContext(), position - 1, game.getFileBean().getImages()));
                        }
                    } else {
                        getContext().startActivity(ImageActivity.getStartIntent(getContext(), position, game.getFileBean().getImages()));
                    }

            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mediaRecyclerview.setLayoutManager(linearLayoutManager);
        mediaRecyclerview.setHasFixedSize(true);
        mediaRecyclerview.setNestedScrollingEnabled(false);
        mediaRecyclerview.addOnItemTouchListener(new MyTouchListener());
        mediaRecyclerview.setAdapter(mediaRecycleAdapter);
        mediaRecyclerview.setFocusable(false);
        // Portrait first images scale the strip height to keep a 120 width: a 1080 by 1920 image
        // gives 1920 * 120 / 1080 = 213 after integer division; landscape or square images use
        // 120.
        if (mediaRecycleAdapter.getItemCount() != 0)
            if (game.getFileBean().getImages().get(0).getHeight() > game.getFileBean().getImages().get(0).getWidth())
                setRecyclerHeight(mediaRecyclerview, game.getFileBean().getImages().get(0).getHeight() * 120 / game.getFileBean().getImages().get(0).getWidth());
            else
                setRecyclerHeight(mediaRecyclerview, 120);
    }

    /**
     * Keeps horizontal swipes in the media strip: once the finger has moved sideways beyond the
     * touch slop the parent is told not to intercept, so the vertical list does not take the
     * gesture.
     */
    private class MyTouchListener implements RecyclerView.OnItemTouchListener {
        private float mDownX = 0;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture first lets the parent intercept again, clearing any block
                    // left from the previous swipe.
                    rv.getParent().requestDisallowInterceptTouchEvent(false);
                    mDownX = e.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(e.getX() - mDownX) > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            // Returning false never consumes the event, so the RecyclerView still scrolls and
            // clicks normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * The requested value goes through LayoutUtil.getPixelByDIP before it becomes the layout
     * height, unlike setHeaderHeight, which applies its value as given.
     */
    private void setRecyclerHeight(RecyclerView recyclerView, int height) {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = LayoutUtil.getPixelByDIP(getActivity(), height);
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Same slop check as MyTouchListener, applied to the star bar so dragging across the stars is
     * not taken over by the vertically scrolling list.
     */
    private class StarBarTouchListener implements View.OnTouchListener {
        private float mDownX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    mDownX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the header bindings made in initHeaderView; the bound fields must not be used
        // after this.
        unbinder.unbind();
    }

    /**
     * Handler bound against the header view; the star bar and the write-review row share one path
     * that needs a logged-in user.
     */
    @OnClick({R.id.starbar, R.id.content, R.id.run, R.id.open_all_content, R.id.goto_review, R.id.all_review})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.all_review:
                ((GameDetailActivity) getActivity()).setCurrentItem(1);
                break;
            case R.id.goto_review:
            case R.id.starbar:
                // The current star mark is passed to the post screen so the rating picked here
                // carries over; a logged-out user goes to login instead with the same request
                // code.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    if (!UserManager.getInstance(getActivity()).isLogin()) {
                        toast(getString(R.string.login_hint));
                        startActivityForResult(LoginActivity.getIntent(getActivity()), REQUEST_CODE_GAME_INFO);
                    } else {
                        startActivityForResult(ReviewPostActivity.newIntent(getActivity(), game, starbar.getStarMark()), REQUEST_CODE_GAME_INFO);
                    }
                }
                break;
            case R.id.content:
                // Tapping the text only expands it, and only while the toggle is shown and still
                // reads "open all"; collapsing is left to the toggle itself.
                if (openAllContent.getVisibility() == View.VISIBLE && openAllContent.getText().equals(getString(R.string.open_all))) {
                    openAllContent.setText(R.string.close);
                    content.setText(game.getIntro());
                }
                break;
            case R.id.run:
                // Launches the installed game and records it in the played history.
                InstalledManager.getInstance(getActivity()).startAPK(game.getPackageName());
                PlayedHistoryHelper.getInstance(getActivity()).syncPlayedGame(getActivity(), game);
                break;
            case R.id.open_all_content:
                // The toggle's label is the state: "close" means the full intro is showing, so it
                // collapses back to the 160 cut; anything else expands.
                if (openAllContent.getText().equals(getString(R.string.close))) {
                    openAllContent.setText(R.string.open_all);
                    content.setText(SbcStringUtils.getPatStr(game.getIntro(), 160));
                } else {
                    openAllContent.setText(R.string.close);
                    content.setText(game.getIntro());
                }
                break;
        }
    }

    /**
     * Item clicks arrive with adapter positions; subtracting one skips the header, so tapping the
     * first review gives pos 1 and index 0.
     */
    private void onReviewRecyclerClick(View view, int pos) {
        int position = pos - 1;
        switch (view.getId()) {
            case R.id.comment_count:
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    ReviewBean reviewBean = reviewBeanList.get(position);
                    reviewBean.setGameBean(game);
                    startActivity(ReviewDetailActivity.newIntent(getActivity(), reviewBean));
                }
                break;
            case R.id.like_count:
                // Liking needs login; the current isLike flag of the item picks which request is
                // sent, so a second tap undoes the first.
                if (!UserManager.getInstance(getActivity()).isLogin()) {
                    toast(getString(R.string.login_hint));
                    startActivity(LoginActivity.getIntent(getActivity()));
                } else {
                    if (reviewListAdapter.getItem(position).getIsLike() == 1)
                        dislike(reviewListAdapter.getItem(position));
                    else
                        like(reviewListAdapter.getItem(position));
                }
                break;
            case R.id.avatar:
            case R.id.author_name:
                // Reviews without an author object do not open a user home page.
                if (!DoubleClickDefender.isFastDoubleClick() && reviewBeanList.get(position).getAuthor() != null)
                    startActivity(UserHomeActivity.getIntent(getActivity(), reviewBeanList.get(position).getAuthor().getId()));
                break;
            case R.id.edit_review:
                if (!DoubleClickDefender.isFastDoubleClick())
                    startActivity(ReviewPostActivity.newIntent(getActivity(), game, game.getMyReview()));
                break;
            case R.id.delete:
                CommonCustomDialog commonCustomDialog = new CommonCustomDialog.Builder(getActivity())
                        .setTitle(" ")
                        .setMessage(R.string.delete_review_hint)
                        .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The id is read when the confirm button is pressed, from the list
                                // as it is at that moment.
                                delete(reviewBeanList.get(position).getId());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                commonCustomDialog.setCanceledOnTouchOutside(true);
                commonCustomDialog.setCancelable(true);
                commonCustomDialog.show();
                break;
            // Any other view in a row, including the row itself, opens the review detail with the
            // game attached.
            default:
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    ReviewBean review = reviewBeanList.get(position);
                    review.setGameBean(game);
                    startActivity(ReviewDetailActivity.newIntent(getActivity(), review));
                }
        }
    }

    /**
     * Asks the server to delete one review by id; on success the screen goes back to the state of
     * a user with no review of this game.
     */
    public void delete(int reviewId) {
        RequestBody params = new FormBody.Builder()
                .add("review_ids", "" + reviewId)
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("review/delete", params, new TypeToken<Result<EmptyBean>>() {
        }, new FragmentNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                game.setMyReview(null);
                // Drops the user's own review from index 0, then removes the first hot review
                // written by the current user, since the hot list can hold the same review; the
                // break right after remove stops the loop before it touches the changed list.
                reviewBeanList.remove(0);
                for (ReviewBean reviewBean : reviewBeanList)
                    if (reviewBean.getAuthor() != null && reviewBean.getAuthor().getId().equals(UserManager.getInstance(getContext()).getUser().getId())) {
                        reviewBeanList.remove(reviewBean);
                        break;
                    }
                reviewListAdapter.notifyDataSetChanged();
                setFooter();
                gotoReviewLayout.setVisibility(View.VISIBLE);
                hotReviewTitle.setVisibility(View.VISIBLE);
                // Counts the deletion locally and tells other screens through
                // INFO_MY_REVIEW_DELETE with the game as payload.
                game.setReviewCount(game.getReviewCount() - 1);
                allReview.setText(String.format(getString(R.string.all_review), game.getReviewCount()));
                EventBus.getDefault().post(new ActionEvent<>(ActionType.INFO_MY_REVIEW_DELETE, game));
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Sends a like for one review; on success the review's flag and count change in place and
     * LIKE_CHANGE carries the same object to other screens.
     */
    public void like(final ReviewBean reviewBean) {
        RequestBody params = new FormBody.Builder()
                .add("review_id", "" + reviewBean.getId())
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("review/like", params, new TypeToken<Result<EmptyBean>>() {
        }, new FragmentNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                reviewBean.setIsLike(1);
                // The count moves by one on the client instead of being read back; the server
                // reply carries no data.
                reviewBean.setLikeCount(reviewBean.getLikeCount() + 1);
                EventBus.getDefault().post(new ActionEvent<>(ActionType.LIKE_CHANGE, reviewBean));
                reviewListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }


    /**
     * Mirror of like: clears the flag, lowers the count by one and posts the same LIKE_CHANGE
     * event.
     */
    public void dislike(final ReviewBean reviewBean) {
        RequestBody params = new FormBody.Builder()
                .add("review_id", "" + reviewBean.getId())
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("review/dislike", params, new TypeToken<Result<EmptyBean>>() {
        }, new FragmentNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                reviewBean.setIsLike(0);
                reviewBean.setLikeCount(reviewBean.getLikeCount() - 1);
                EventBus.getDefault().post(new ActionEvent<>(ActionType.LIKE_CHANGE, reviewBean));
                reviewListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the stars after login or review posting whatever the result code, so a
        // half-chosen rating does not linger.
        if (requestCode == REQUEST_CODE_GAME_INFO) {
            starbar.setStarMark(0);
        }
    }

    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case UNZIPING:
                // A game without download entries has no list to update.
                if (downloadListAdapter == null) break;
                UnzipInfo unzipInfo = (UnzipInfo) event.getMessage();
                // The first progress report of an unzip refreshes the whole download list before
                // the adapter's per-item update.
                if (unzipInfo.getProgress() == 0)
                    downloadListAdapter.notifyDataSetChanged();
                downloadListAdapter.updateUnzipInfo(unzipInfo);
                break;
            case UNZIP_FINISH:
                if (downloadListAdapter == null) break;
                downloadListAdapter.notifyDataSetChanged();
                break;
            case APK_CHANGED:
                if (ApkUtils.isInstalled(getActivity(), game.getPackageName())) {
                    run.setVisibility(View.VISIBLE);
                } else {
                    run.setVisibility(View.GONE);
                }
                break;
            case REVIEW_MY_REVIEW_DELETE:
                // Only the review of this screen's game; another game's screen may have posted it.
                if (((GameBean) event.getMessage()).getId() != game.getId()) break;
                game.setMyReview(null);
                reviewBeanList.remove(0);
                for (ReviewBean reviewBean : reviewBeanList)
                    if (reviewBean.getAuthor() != null && reviewBean.getAuthor().getId().equals(UserManager.getInstance(getContext()).getUser().getId())) {
                        reviewBeanList.remove(reviewBean);
                        break;
                    }
                reviewListAdapter.notifyDataSetChanged();
                setFooter();
                gotoReviewLayout.setVisibility(View.VISIBLE);
                hotReviewTitle.setVisibility(View.VISIBLE);
                allReview.setText(String.format(getString(R.string.all_review), game.getReviewCount()));
                break;
            case LIKE_CHANGE:
                ReviewBean likeChangedReviewBean = (ReviewBean) event.getMessage();
                // Copies like state into every review with a matching id, which can update both
                // the user's own entry and its copy among the hot reviews.
                for (ReviewBean reviewBean : reviewBeanList)
                    if (reviewBean.getId() == likeChangedReviewBean.getId()) {
                        reviewBean.setIsLike(likeChangedReviewBean.getIsLike());
                        reviewBean.setLikeCount(likeChangedReviewBean.getLikeCount());
                    }
                reviewListAdapter.notifyDataSetChanged();
                break;
            case COMMENT_COUNT_CHANGE:
                ReviewBean commentChangedReviewBean = (ReviewBean) event.getMessage();
                for (ReviewBean reviewBean : reviewBeanList)
                    if (reviewBean.getId() == commentChangedReviewBean.getId()) {
                        reviewBean.setCommentCount(commentChangedReviewBean.getCommentCount());
                    }
                reviewListAdapter.notifyDataSetChanged();
                break;
            case REVIEW_DETAIL_QUIT:
                ReviewBean modifyedReviewBean = (ReviewBean) event.getMessage();
                // Applies like and comment counts from a closed detail screen to the first review
                // with that id only.
                for (ReviewBean reviewBean : reviewBeanList) {
                    if (reviewBean.getId() == modifyedReviewBean.getId()) {
                        reviewBean.setIsLike(modifyedReviewBean.getIsLike());
                        reviewBean.setLikeCount(modifyedReviewBean.getLikeCount());
                        reviewBean.setCommentCount(modifyedReviewBean.getCommentCount());
                        break;
                    }
                }
                reviewListAdapter.notifyDataSetChanged();
                break;
            case TAG_SHOW_CHANGE:
                // Header height changes from the activity are applied to the space view so the
                // list keeps starting below the header.
                int height = (Integer) event.getMessage();
                setHeaderHeight(height);
                break;
        }
    }

    /**
     * Exposes the review list as the scroll view that SmoothAppBarLayout follows.
     */
    @Override
    public View getScrollTarget() {
        return hotReviewList;
    }

    @Override
    public boolean onOffsetChanged(SmoothAppBarLayout smoothAppBarLayout, View target, int verticalOffset) {
        // Lets the app bar library move the review list to match the bar's offset, keeping the two
        // aligned when tabs switch.
        return Utils.syncOffset(smoothAppBarLayout, target, verticalOffset, getScrollTarget());
    }

    /**
     * Sets the space view's height to the value as given, with no unit conversion.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
        layoutParams.height = height;
        space.setLayoutParams(layoutParams);
    }
}
