/*
 * Shows a web page in a WebView under a title bar, with a progress bar and a share panel that
 * slides up from the bottom. Callers go through one of the start overloads, which put the url, the
 * title and a back-to-home flag into intent extras. onCreate reads those extras, sets up the
 * WebView and loads the page with custom headers. The two inner client classes report progress,
 * page titles and load errors back into this activity through the shared titleStr and isError
 * fields. On an error, a local empty page and a retry view replace the content, and a retry
 * reloads the same url. The share panel and its dimming overlay open and close with 300 ms
 * animations, and a shared end listener hides both views.
 */
package com.garlero.banma.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.network.AppParams;
import com.garlero.banma.utils.AssetUtils;
import com.garlero.banma.utils.ClipboardUtil;
import com.garlero.banma.view.LoadingHelper;

import java.util.HashMap;
import java.util.Map;

public class CommonWebViewActivity extends BaseActivity {
    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.right_second_view)
    ImageView rightSecondView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.right_textview)
    TextView rightTextview;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.news_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.share_layout)
    LinearLayout shareLayout;
    @BindView(R.id.close_dialog_layout)
    FrameLayout closeDialogLayout;

    /**
     * With no title given, the bar title is taken later from the loaded page's own title (see
     * onReceivedTitle).
     */
    public static void start(Context context, String url) {
        start(context, url, null, false);
    }

    public static void start(Context context, String url, String title) {
        start(context, url, title, false);
    }

    /**
     * A true isBackToHome makes leaving this screen open HomeActivity before finishing (see
     * checkBack).
     */
    public static void start(Context context, String url, String title, boolean isBackToHome) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        intent.putExtra("isBackToHome", isBackToHome);
        // A non-Activity context, such as an application or service context, cannot start an
        // activity without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The url from the intent. It is never updated when the WebView navigates, so copy,
     * open-in-browser and retry all use this first address.
     */
    private String url;
    /**
     * A null or empty value means the bar title is taken from the first page title received.
     */
    private String titleStr;
    private boolean isBackToHome;
    /**
     * Set when a load fails, so the page that replaces it cannot put its title in the bar; loadUrl
     * clears it for every new load.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("web_url");
        titleStr = getIntent().getStringExtra("web_title");
        isBackToHome = getIntent().getBooleanExtra("isBackToHome", false);
        setTitleStr(titleStr);
        init();
    }

    private void setTitleStr(String title) {
        titleView.setText(title);
    }

    protected void init() {
        initView();
        loadUrl(url);
    }

    private void initView() {
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBack();
            }
        });
        rightView.setImageResource(R.drawable.more_share_icon);
        rightTextview.setVisibility(View.GONE);
        rightSecondView.setVisibility(View.GONE);

        webView.setFocusable(true);
        WebSettings webSetting = webView.getSettings();
        // The app cache is capped at 1024*1024*8 = 8,388,608 bytes.
        webSetting.setAppCacheEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        // Both clients are inner classes, so their callbacks update this activity's views and
        // fields directly.
        webView.setWebChromeClient(new CWebChromeClient());
        webView.setWebViewClient(new CWebViewClient());
    }


    /**
     * Clearing isError first lets a retried load set the title again. The app's user agent string
     * is sent both as the standard User-Agent header and under an "Esport" header.
     */
    private void loadUrl(String web_url) {
        isError = false;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Esport", AppParams.getUserAgent(this));
        headers.put("User-Agent", AppParams.getUserAgent(this));
        webView.loadUrl(web_url, headers);
    }

    @OnClick({R.id.browser, R.id.link, R.id.refresh, R.id.right_view, R.id.close_dialog_layout, R.id.cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Opens the panel and fades in the overlay. showCloseLayout only fades when the
            // overlay is GONE, so repeated taps do not restart the fade.
            case R.id.right_view:
                showShareContent();
                showCloseLayout();
                break;
            case R.id.link:
                // Copies the starting url, not the address of any page the user has since
                // navigated to.
                ClipboardUtil.copyText2Clipboard(this, url);
                toast(R.string.link_copied);
                dismissCloseLayout();
                dismissShareContent();
                break;
            case R.id.browser:
                openBrowser();
                dismissCloseLayout();
                dismissShareContent();
                break;
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                dismissCloseLayout();
                dismissShareContent();
                break;
            case R.id.close_dialog_layout:
            // Only the panel slide-out is started here, but its end listener hides the overlay as
            // well.
            case R.id.cancel:
                dismissShareContent();
                break;
        }
    }

    /**
     * A null or empty url only shows a toast. Otherwise an ACTION_VIEW intent is sent, and the
     * exception thrown when no app can handle it is caught and reported.
     */
    private void openBrowser() {
        if (TextUtils.isEmpty(url)) {
            toast("空链接,不能打开系统浏览器");
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                toast("未找到浏览器");
            }
        }
    }

    private void showShareContent() {
        shareLayout.setVisibility(View.VISIBLE);
        // Moves the panel from one full height of itself below its place (Y fraction 1) up to its
        // place (0) over 300 ms.
        TranslateAnimation inTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        inTranslateAnimation.setDuration(300);
        shareLayout.startAnimation(inTranslateAnimation);

    }

    private void showCloseLayout() {
        if (closeDialogLayout.getVisibility() == View.GONE) {
            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
            inAlphaAnimation.setDuration(300);
            closeDialogLayout.startAnimation(inAlphaAnimation);
            closeDialogLayout.setVisibility(View.VISIBLE);
        }
    }

    private void dismissShareContent() {
        // The reverse slide, from 0 to 1 of its own height. The panel stays VISIBLE while it
        // moves, and MyAnimationListener sets it GONE at the end.
        TranslateAnimation outTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        outTranslateAnimation.setDuration(300);
        outTranslateAnimation
                .setAnimationListener(new MyAnimationListener());
        shareLayout.startAnimation(outTranslateAnimation);
    }

    /**
     * Visibility becomes GONE only when the listener runs, which is what showCloseLayout checks
     * for before it fades in again.
     */
    private void dismissCloseLayout() {
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAlphaAnimation.setDuration(300);
        outAlphaAnimation
                .setAnimationListener(new MyAnimationListener());
        closeDialogLayout.startAnimation(outAlphaAnimation);
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and child views are removed before the WebView is destroyed, all
        // before the activity's own teardown.
        if (webView != null) {
            CookieManager.getInstance();
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView timer pausing and resuming applies to every WebView in the process, not only
        // this one.
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    private LoadingHelper mLoadingHelper;

    /**
     * Created on the first load error and wrapped around the WebView. Its retry handler puts back
     * the title, reloads url and asks the helper to show the content view again.
     */
    private LoadingHelper getLoadingHelper() {
        if (mLoadingHelper == null) {
            mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTitleStr(titleStr);
                    loadUrl(url);
                    mLoadingHelper.showContentView();
                }
            });
            mLoadingHelper.onCreateView(LayoutInflater.from(this), webView);
        }
        return mLoadingHelper;
    }


    private class CWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {

            // The JS alert appears as a toast and is confirmed at once; returning true tells the
            // WebView the alert was handled, so it shows no dialog of its own.
            toast(message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when no title was given and no error is set. Once it is
            // adopted, titleStr is no longer empty, so later pages keep it. Example: start(ctx,
            // url) followed by a page titled "News" sets "News", and a link to a page titled
            // "Article" still shows "News".
            if (!isError && TextUtils.isEmpty(titleStr)) {
                titleStr = title;
                setTitleStr(title);
            }

        }
    }

    private class CWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is visible only between page start and page finish.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed content with assets/empty.html, sets isError so that page's
            // title is not adopted, clears the bar title and shows the retry view.
            String htmlData = AssetUtils.getAssetFile2Str(CommonWebViewActivity.this, "empty.html");
            view.loadData(htmlData, "text/html", "UTF-8");
            isError = true;
            setTitleStr("");
            getLoadingHelper().showRetryView();
        }
    }

    /**
     * Shared by both dismiss animations. Whichever one ends, it hides both the panel and the
     * overlay.
     */
    private class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {

            shareLayout.setVisibility(View.GONE);
            closeDialogLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }


    /**
     * Used by the left bar button and by the system back key, so both paths behave the same way.
     */
    private void checkBack() {
        if (isBackToHome) {
            startActivity(new Intent(CommonWebViewActivity.this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        checkBack();
    }
}
