/*
 * Shows one game's detail screen. The game id comes from the "id" query parameter of a link URI
 * or, failing that, from intent extras, and is sent to "game/details". The fetched GameBean fills
 * the header (icon, names, release date, rating, tags, favourite icon) and then a two-page
 * ViewPager of info and review fragments. Toolbar actions favour or unfavour the game, open an
 * animated share sheet over a backdrop, and leave the screen, optionally via HomeActivity. The
 * game field stays null until the first fetch succeeds, and EventBus review or login events
 * trigger a fresh fetch.
 */
package com.garlero.banma.activity.gamelib.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.activity.gamelib.review.ReviewPostActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.manager.social.UmengShareManager;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameTagBean;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.TimeUtil;
import com.garlero.banma.view.LoadingHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.ParseException;
import java.util.List;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 游戏详情页
 */

public class GameDetailActivity extends BaseActivity {

    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.right_second_view)
    ImageView rightSecondView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.english_name)
    TextView englishName;
    @BindView(R.id.rating)
    TextView rating;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.review_button)
    TextView reviewButton;
    @BindView(R.id.release_date)
    TextView releaseDate;
    @BindView(R.id.header_content)
    LinearLayout headerContent;
    @BindView(R.id.close_dialog_layout)
    FrameLayout closeDialogLayout;
    @BindView(R.id.share_layout)
    LinearLayout shareLayout;
    @BindView(R.id.appbar)
    SmoothAppBarLayout appbar;
    @BindView(R.id.tag_layout)
    LinearLayout tagLayout;
    @BindView(R.id.open)
    ImageView open;

    /**
     * When true, both back paths (arrow and system back) start HomeActivity before finishing; it
     * is only read from extras, never from a link.
     */
    private boolean isBackToHome;

    /**
     * Link data from the launching intent; non-null means the screen was opened by a link, which
     * also makes back navigation go to HomeActivity.
     */
    Uri uri;
    /**
     * Sent as the game_id form field in every request (details, favor, disfavor), so it must be
     * set before initView and getGame run.
     */
    int gameId;
    /**
     * Replaced by each successful getGame; the favour and share buttons check it for null, the tag
     * toggle, review button and page listener read it directly.
     */
    GameBean game;
    /**
     * Last selected page; initViewPager reapplies it so a refetch that rebuilds the pager keeps
     * the user on the same tab.
     */
    int currentIndex = 0;
    private GameDetailPagerAdapter gameDetailPagerAdapter;
    /**
     * True while tags are laid out in full rows; setFullTag sets it, setTag clears it only when
     * the tags overflow one row, and the open button reads it to pick which layout to show next.
     */
    private boolean isOpen;

    /**
     * Without the boolean extra, initIntent reads isBackToHome as false.
     */
    public static Intent newIntent(Context context, int gameId) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.putExtra("game_id", gameId);
        return intent;
    }

    /**
     * @param isBackToHome 返回到首页
     */
    public static Intent newIntent(Context context, int gameId, boolean isBackToHome) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("isBackToHome", isBackToHome);
        return intent;
    }

    /**
     * Views are bound before anything touches them, and initView runs before getGame because the
     * request drives swipeRefresh and its failure path needs mLoadingHelper.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        ButterKnife.bind(this);
        uri = getIntent().getData();
        if (uri != null) {
            // The link must carry a numeric id query parameter; this branch leaves isBackToHome
            // false, and the non-null uri alone triggers the return to HomeActivity.
            gameId = Integer.parseInt(uri.getQueryParameter("id"));
        } else {
            initIntent();
        }
        initView();
        getGame();
    }

    private void initIntent() {
        // A missing extra yields game id 0, which is still sent to the server.
        gameId = getIntent().getIntExtra("game_id", 0);
        isBackToHome = getIntent().getBooleanExtra("isBackToHome", false);
    }

    private void initView() {
        initLoadingHelper();
        initToolBar();
        initSwipeRefresh();
    }

    private void initLoadingHelper() {
        // The retry view's click switches back to content and refetches, so failure and retry loop
        // through getGame until a success.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getGame();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(this), swipeRefresh);
    }

    /**
     * The second right icon is the favourite toggle; it starts with the normal icon until setData
     * knows the real favoured state.
     */
    private void initToolBar() {
        rightSecondView.setVisibility(View.VISIBLE);
        rightSecondView.setImageDrawable(getResources().getDrawable(R.drawable.collection_normal_icon));
        rightView.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
        titleView.setText(getString(R.string.game_detail));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Disabled so the pull gesture cannot start a refresh; the spinner is only shown and
        // hidden by the request methods themselves.
        swipeRefresh.setEnabled(false);
    }

    @OnClick({R.id.left_view, R.id.right_second_view, R.id.right_view, R.id.weixin_share, R.id.weixin_circle_share, R.id.qq_share, R.id.qzone_share, R.id.weibo_share, R.id.cancel, R.id.review_button, R.id.close_dialog_layout, R.id.open})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Toggles between the single collapsed tag row and the full wrapped rows. The post
            // waits for the next layout pass so headerContent's height includes the new rows
            // before it is broadcast with TAG_SHOW_CHANGE.
            case R.id.open:
                if (isOpen) {
                    setTag(game.getTagList());
                } else {
                    setFullTag(game.getTagList());
                }
                tagLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ActionEvent(ActionType.TAG_SHOW_CHANGE, headerContent.getHeight()));
                    }
                });
                break;
            // Posting a review needs a login; an existing review of the user is opened for
            // editing, otherwise a new one starts with rating 0.0f.
            case R.id.review_button:
                if (!UserManager.getInstance(this).isLogin()) {
                    toast(getString(R.string.login_hint));
                    startActivity(LoginActivity.getIntent(this));
                    return;
                }
                if (game.getMyReview() != null) {
                    startActivity(ReviewPostActivity.newIntent(this, game, game.getMyReview()));
                } else {
                    startActivity(ReviewPostActivity.newIntent(this, game, 0.0f));
                }
                break;
            // A tap on the backdrop and on cancel both hide the sheet and backdrop together.
            case R.id.close_dialog_layout:
            case R.id.cancel:
                dismissCloseLayout();
                dismissShareContent();
                break;
            // Each share target first checks its client app; when missing it toasts and returns,
            // leaving the sheet open. The sheet closes only after a share call is made.
            case R.id.weixin_share:
                if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.WEIXIN)) {
                    toast(R.string.weixin_has_not_installed);
                    return;
                }
                // Shares the app name as title, the truncated description, the game's share URL
                // and the round app icon.
                UmengShareManager.getInstance().doShareContent(this, SHARE_MEDIA.WEIXIN, getString(R.string.app_name), getShareDescription(), game.getShareUrl(), R.drawable.round_app_icon);
                dismissCloseLayout();
                dismissShareContent();
                break;
            case R.id.weixin_circle_share:
                if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.WEIXIN)) {
                    toast(R.string.weixin_has_not_installed);
                    return;
                }
                UmengShareManager.getInstance().doShareContent(this, SHARE_MEDIA.WEIXIN_CIRCLE, getString(R.string.app_name), getShareDescription(), game.getShareUrl(), R.drawable.round_app_icon);
                dismissCloseLayout();
                dismissShareContent();
                break;
            case R.id.qq_share:
                if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.QQ)) {
                    toast(R.string.qq_has_not_installed);
                    return;
                }
                UmengShareManager.getInstance().doShareContent(this, SHARE_MEDIA.QQ, getString(R.string.app_name), getShareDescription(), game.getShareUrl(), R.drawable.round_app_icon);
                dismissCloseLayout();
                dismissShareContent();
                break;
            case R.id.qzone_share:
                // The QZone target checks for the QQ client, as the weixin circle target checks
                // for WEIXIN.
                if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.QQ)) {
                    toast(R.string.qq_has_not_installed);
                    return;
                }
                UmengShareManager.getInstance().doShareContent(this, SHARE_MEDIA.QZONE, getString(R.string.app_name), getShareDescription(), game.getShareUrl(), R.drawable.round_app_icon);
                dismissCloseLayout();
                dismissShareContent();
                break;
            case R.id.weibo_share:
                if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.SINA)) {
                    toast(R.string.weibo_has_not_installed);
                    return;
                }
                UmengShareManager.getInstance().doShareContent(this, SHARE_MEDIA.SINA, getString(R.string.app_name), getShareDescription(), game.getShareUrl(), R.drawable.round_app_icon);
                dismissCloseLayout();
                dismissShareContent();
                break;
            // Same rule as onBackPressed: link-launched or flagged screens open HomeActivity, then
            // this one finishes either way.
            case R.id.left_view:
                if (isBackToHome || uri != null)
                    startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            case R.id.right_second_view:
                // When isFastDoubleClick returns true, the login prompt and login screen are
                // skipped for that tap.
                if (!UserManager.getInstance(this).isLogin()) {
                    if (!DoubleClickDefender.isFastDoubleClick()) {
                        toast(getString(R.string.login_hint));
                        startActivity(LoginActivity.getIntent(this));
                    }
                    return;
                }
                // The icon only toggles after the server call succeeds; until then game.isFavored
                // decides which request to send.
                if (game != null) {
                    if (game.isFavored()) {//已收藏
                        disfavor();
                    } else {
                        favor();
                    }
                }
                break;
            case R.id.right_view:
                // The share sheet needs game for its URL and description, so nothing opens before
                // the first fetch succeeds.
                if (game != null) {
                    showShareContent();
                    showCloseLayout();
                }
                break;
        }
    }

    /**
     * Joins name and intro with a colon, cutting the intro to its first 100 characters plus "..."
     * when longer; e.g. a 150-character intro gives 100 characters and "...", while one of exactly
     * 100 stays whole.
     */
    @NonNull
    private String getShareDescription() {
        return game.getName() + ":" + (game.getIntro().length() > 100 ? game.getIntro().substring(0, 100) + "..." : game.getIntro());
    }

    /**
     * Sends gameId rather than a field of game. On success it updates the local flag and icon and
     * posts UPDATE_PLAYED_AND_COLLECT_COUNT for other screens; on failure only the server message
     * is shown and the state is unchanged.
     */
    public void favor() {
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("game_id", gameId + "")
                .build();
        NetWorkHelper.getInstance(this).getResponse("game/favor", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                swipeRefresh.setRefreshing(false);
                toast(getString(R.string.favor_success));
                game.setFavored(true);
                rightSecondView.setImageDrawable(getResources().getDrawable(R.drawable.collection_focus_icon));
                EventBus.getDefault().post(new ActionEvent(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                toast(msg);
            }
        });
    }

    /**
     * Mirror of favor against "game/disfavor": clears the flag, restores the normal icon and posts
     * the same count-update event.
     */
    public void disfavor() {
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("game_id", gameId + "")
                .build();
        NetWorkHelper.getInstance(this).getResponse("game/disfavor", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                swipeRefresh.setRefreshing(false);
                toast(getString(R.string.disfavor_success));
                game.setFavored(false);
                rightSecondView.setImageDrawable(getResources().getDrawable(R.drawable.collection_normal_icon));
                EventBus.getDefault().post(new ActionEvent(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                toast(msg);
            }
        });
    }

    /**
     * On success the new game replaces the field and setData rebuilds the header and pager; on
     * failure the retry view takes over, and its click calls this method again.
     */
    public void getGame() {
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("game_id", gameId + "")
                .build();
        NetWorkHelper.getInstance(this).getResponse("game/details", params, new TypeToken<Result<GameBean>>() {
        }, new ActivityNetworkCallback<GameBean>(this) {
            @Override
            public void onNetSuccess(GameBean game) {
                mLoadingHelper.showContentView();
                swipeRefresh.setRefreshing(false);
                GameDetailActivity.this.game = game;
                setData();
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    private void setData() {
        // The cover is loaded with 20dp rounded corners.
        ImageLoader.getInstance().loadRoundImage(this, game.getIcon(), cover, LayoutUtil.getPixelByDIP(this, 20));
        name.setText(game.getName());
        // The release date row is hidden both when the date is empty and when TimeUtil cannot
        // parse it.
        if (TextUtils.isEmpty(game.getReleaseDate())) {
            releaseDate.setVisibility(View.GONE);
        } else {
            releaseDate.setVisibility(View.VISIBLE);
            try {
                releaseDate.setText(String.format(getString(R.string.release_date), TimeUtil.getDayFormat(game.getReleaseDate())));
            } catch (ParseException e) {
                releaseDate.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(game.getEnglishName())) {
            englishName.setVisibility(View.GONE);
        } else {
            englishName.setText(game.getEnglishName());
            englishName.setVisibility(View.VISIBLE);
        }
        // A rating equal to the zero-rating string resource is replaced by placeholder text in
        // bold at 15sp with no margins; any other rating is bold italic at 24sp with a -5dp bottom
        // margin, pulling it down by 5dp.
        if (game.getRating().equals(getString(R.string.empty_rating_zero))) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.empty_rating_text));
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.empty_rating_text).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rating.setText(ssb);
            rating.setTextSize(15);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rating.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            rating.setLayoutParams(layoutParams);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(game.getRating());
            ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, game.getRating().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rating.setText(ssb);
            rating.setTextSize(24);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rating.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, -LayoutUtil.getPixelByDIP(this, 5));
            rating.setLayoutParams(layoutParams);
        }
        // Rechecked on every fetch, so a login or review event that refetches also refreshes the
        // favourite icon.
        if (game.isFavored()) {
            rightSecondView.setImageDrawable(getResources().getDrawable(R.drawable.collection_focus_icon));
        } else {
            rightSecondView.setImageDrawable(getResources().getDrawable(R.drawable.collection_normal_icon));
        }
        // Tags are laid out only when the list is non-empty; the collapsed single row is always
        // the first layout after a fetch.
        if (game.getTagList() != null && game.getTagList().size() != 0)
            setTag(game.getTagList());
        // Runs on every successful fetch, so the pager and both fragments are rebuilt each time.
        initViewPager();
    }

    /**
     * Lays tags in one row and stops at the first that would overflow. Width starts at 158dp and
     * each tag adds its 8dp right margin, 2×8dp padding and text width (measured after the 12sp
     * size is set). E.g. at density 3 on a 1080px screen: start 474px, each 100px-wide tag adds
     * 172px, giving 646, 818, 990, then 1162 > 1080, so three tags show and the down arrow
     * appears.
     */
    private void setTag(List<GameTagBean> gameTags) {
        // Hidden first, so it only reappears when a tag overflows below.
        open.setVisibility(View.GONE);
        tagLayout.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float width = LayoutUtil.getPixelByDIP(this, 158);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, LayoutUtil.getPixelByDIP(this, 6), 0, 0);
        linearLayoutParams.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams textviewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textviewLayoutParams.gravity = Gravity.CENTER;
        textviewLayoutParams.setMargins(0, 0, LayoutUtil.getPixelByDIP(this, 8), 0);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(linearLayoutParams);
        for (GameTagBean gameTag : gameTags) {
            TextView textView = new TextView(this);
            textView.setText(gameTag.getName());
            textView.setTextColor(getResources().getColor(R.color.color_f0a911));
            textView.setLayoutParams(textviewLayoutParams);
            textView.setTextSize(12);
            textView.setIncludeFontPadding(false);
            textView.setPadding(LayoutUtil.getPixelByDIP(this, 8), LayoutUtil.getPixelByDIP(this, 2), LayoutUtil.getPixelByDIP(this, 8), LayoutUtil.getPixelByDIP(this, 1));
            textView.setBackgroundResource(R.drawable.bg_tag);
            width += LayoutUtil.getPixelByDIP(this, 8);
            width += LayoutUtil.getPixelByDIP(this, 8) * 2;
            width += textView.getPaint().measureText(gameTag.getName());
            if (width > screenWidth) {
                open.setImageResource(R.drawable.triangle_down);
                open.setVisibility(View.VISIBLE);
                isOpen = false;
                break;
            }
            linearLayout.addView(textView);
        }
        tagLayout.addView(linearLayout);
    }

    /**
     * Wraps all tags into rows using the same width arithmetic as setTag. When a tag overflows,
     * the current row is attached and a new row starts whose counter is reset to 158dp plus this
     * tag's margin, padding and text. With the numbers from setTag, tags one to three fill row one
     * and the fourth opens row two at 646px.
     */
    private void setFullTag(List<GameTagBean> gameTags) {
        tagLayout.removeAllViews();
        open.setImageResource(R.drawable.triangle_up);
        open.setVisibility(View.VISIBLE);
        isOpen = true;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float width = LayoutUtil.getPixelByDIP(this, 158);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows here get an 8dp top margin, against 6dp in the collapsed row; the one params object
        // is shared by every row.
        linearLayoutParams.setMargins(0, LayoutUtil.getPixelByDIP(this, 8), 0, 0);
        linearLayoutParams.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams textviewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textviewLayoutParams.gravity = Gravity.CENTER;
        textviewLayoutParams.setMargins(0, 0, LayoutUtil.getPixelByDIP(this, 8), 0);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(linearLayoutParams);
        for (GameTagBean gameTag : gameTags) {
            TextView textView = new TextView(this);
            textView.setText(gameTag.getName());
            textView.setTextColor(getResources().getColor(R.color.color_f0a911));
            textView.setLayoutParams(textviewLayoutParams);
            textView.setTextSize(12);
            textView.setIncludeFontPadding(false);
            textView.setPadding(LayoutUtil.getPixelByDIP(this, 8), LayoutUtil.getPixelByDIP(this, 2), LayoutUtil.getPixelByDIP(this, 8), LayoutUtil.getPixelByDIP(this, 1));
            textView.setBackgroundResource(R.drawable.bg_tag);
            width += LayoutUtil.getPixelByDIP(this, 8);
            width += LayoutUtil.getPixelByDIP(this, 8) * 2;
            width += textView.getPaint().measureText(gameTag.getName());
            if (width > screenWidth) {
                // If the very first tag already overflows, the empty current row is attached
                // before it moves to a new one.
                tagLayout.addView(linearLayout);
                width = LayoutUtil.getPixelByDIP(this, 158) + LayoutUtil.getPixelByDIP(this, 8) + LayoutUtil.getPixelByDIP(this, 8) * 2;
                width += textView.getPaint().measureText(gameTag.getName());
                linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(linearLayoutParams);
            }
            linearLayout.addView(textView);
        }
        // The last, partly filled row is attached after the loop, since only overflow attaches
        // rows inside it.
        tagLayout.addView(linearLayout);
    }

    /**
     * Builds a fresh adapter each time. Both fragments receive the game and headerContent's height
     * at this moment, and an offscreen limit of 2 keeps both pages alive.
     */
    private void initViewPager() {
        gameDetailPagerAdapter = new GameDetailPagerAdapter(getSupportFragmentManager());
        gameDetailPagerAdapter.addFragment(getString(R.string.info), GameInfoFragment.newInstance(game, headerContent.getHeight()));
        gameDetailPagerAdapter.addFragment(getString(R.string.review), GameReviewFragment.newInstance(game, headerContent.getHeight()));
        viewPager.setAdapter(gameDetailPagerAdapter);
        tabs.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // The review button shows only on the review page, and only when the user has no
                // review yet; the info page always hides it.
                if (position == 0) {
                    reviewButton.setVisibility(View.GONE);
                } else {
                    if (game.getMyReview() == null) {
                        reviewButton.setVisibility(View.VISIBLE);
                    } else {
                        reviewButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Restores the page remembered in currentIndex after a rebuild; the value is 0 on the
        // first fetch.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Public page switch; the page change listener then updates currentIndex and the review
     * button.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    private void showShareContent() {
        shareLayout.setVisibility(View.VISIBLE);
        // Slides the sheet up from one full own height below to its place over 300ms; it is made
        // visible first so the animation is drawn.
        TranslateAnimation inTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inTranslateAnimation.setDuration(300);
        shareLayout.startAnimation(inTranslateAnimation);
    }

    private void showCloseLayout() {
        // The fade-in runs only when the backdrop is hidden, so repeated share taps do not replay
        // it.
        if (closeDialogLayout.getVisibility() == View.GONE) {
            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAlphaAnimation.setDuration(300);
            closeDialogLayout.startAnimation(inAlphaAnimation);
            closeDialogLayout.setVisibility(View.VISIBLE);
        }
    }

    private void dismissShareContent() {
        // Slides the sheet down by its own height; the end listener, not this method, hides the
        // views.
        TranslateAnimation outTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        outTranslateAnimation.setDuration(300);
        outTranslateAnimation.setAnimationListener(new MyAnimationListener());
        shareLayout.startAnimation(outTranslateAnimation);
    }

    private void dismissCloseLayout() {
        // Both dismiss animations carry their own listener, and each end hides both sheet and
        // backdrop, so whichever finishes first hides both.
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAlphaAnimation.setDuration(300);
        outAlphaAnimation.setAnimationListener(new MyAnimationListener());
        closeDialogLayout.startAnimation(outAlphaAnimation);
    }

    /**
     * After a review is deleted or changed, or the user logs in, the app bar is expanded and the
     * game refetched, so rating, favour state, my review and the pager reflect the change.
     */
    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case REVIEW_DELETE:
            case REVIEW_CHANGE:
            case LOGIN_NOTICE:
                appbar.setExpanded(true);
                getGame();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A link-launched or flagged screen has HomeActivity started before the normal back
        // handling finishes this one.
        if (uri != null || isBackToHome)
            startActivity(new Intent(this, HomeActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the Umeng share API so share callbacks started from this screen
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks UmengShareManager to close its dialog each time the screen resumes, including when
        // returning from a share client.
        UmengShareManager.getInstance().closeDialog();
    }

    /**
     * Only the end callback matters: it hides both the share sheet and the backdrop once a dismiss
     * animation finishes.
     */
    private class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            shareLayout.setVisibility(View.GONE);
            closeDialogLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
