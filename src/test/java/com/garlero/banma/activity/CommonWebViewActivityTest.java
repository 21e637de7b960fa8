/*
 * Exercises the in-app web page screen: how its title is chosen, the share panel actions, the
 * fallback page after a load error and where back leads. Each test opens the screen through its
 * static start method on the application context and builds the activity from the intent that call
 * queued. The page URL points at the test server's agreement path, set in setUp. Robolectric runs
 * no page, so the engine's callbacks are invoked by hand through the clients stored on the shadow.
 */
package com.garlero.banma.activity;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.utils.AssetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app web page (issue 11, part 3). Robolectric has no web engine, so the page's own title
 * and a failed load are handed to the screen's clients as the engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The agreement page on the test server; assigned in setUp before any call to open.
     */
    private String url;
    /**
     * screen and web are replaced on each open call, so a test that opens twice only checks the
     * latest screen.
     */
    private CommonWebViewActivity screen;
    private WebView web;

    @Before
    public void setUp() {
        // TestServer.start yields the base address used as a prefix, so the agreement page sits at
        // base plus "agreement".
        url = TestServer.start() + "agreement";
    }

    /** Starts the page as a caller outside any screen does (a notice, say) and builds what it starts. */
    private void open(String title, boolean backToHome) {
        CommonWebViewActivity.start(app, url, title, backToHome);
        // Starting from the application context records the intent on the application's shadow
        // rather than on an activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        web = screen.findViewById(R.id.webView);
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.title_view)).getText().toString();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Idles the main looper for 400 ms after the click so any delayed panel change or action
        // completes before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void titleComesFromTheCallerElseFromThePage() {
        open("用户协议", false);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A page title that arrives after the caller supplied one must not replace it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        assertEquals("用户协议", title());

        // With no caller title the bar starts empty and takes the page's title once it is
        // reported.
        open(null, false);
        assertEquals("", title());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        assertEquals("页面标题", title());
    }

    @Test
    public void sharePanelCopiesTheLinkOpensTheBrowserAndReloads() {
        open("用户协议", false);
        View panel = screen.findViewById(R.id.share_layout);
        // right_view opens the share panel; it is reopened before each action because link and
        // refresh both hide it again.
        tap(R.id.right_view);
        assertTrue(panel.isShown());
        tap(R.id.link);
        assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());

        tap(R.id.right_view);
        tap(R.id.browser);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        tap(R.id.right_view);
        tap(R.id.refresh);
        // Refresh reloads the current page exactly once rather than loading the URL afresh.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void failedLoadShowsTheEmptyPageAndRetryLoadsTheLinkAgain() {
        open("用户协议", false);
        // Reports a failed load of the main URL the way the engine would; the screen then loads
        // the bundled empty.html asset as data, clears the title and shows the retry text.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
        assertEquals(AssetUtils.getAssetFile2Str(screen, "empty.html"), page.data);
        assertEquals("", title());
        TextView retry = screen.findViewById(R.id.common_retry_tv);
        assertTrue(retry.isShown());

        ((View) retry.getParent()).performClick();
        assertEquals("用户协议", title());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());
    }

    @Test
    public void backGoesHomeOnlyWhenAsked() {
        open("用户协议", true);
        // Opened with backToHome true, back starts home before finishing.
        screen.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        open("用户协议", false);
        // Opened with backToHome false, the left title button only finishes the screen and starts
        // nothing.
        tap(R.id.left_view);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
