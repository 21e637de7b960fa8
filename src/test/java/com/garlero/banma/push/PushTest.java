/*
 * Checks the push path inside Robolectric. setUp turns all three push-type settings on. push()
 * builds a custom JSON message, delivers it through PushAgent and reads the notification posted
 * under the message id. tap() fires that notification's content intent and returns the activity
 * started. Tests check the notification's title, text, ticker and auto-cancel, and the target
 * activity and its extras for each redirect. They also check that a switched-off type, a plain
 * text message or a dismissal posts or opens nothing. The main looper is idled after each delivery
 * or tap so queued work runs before the checks.
 */
package com.garlero.banma.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.CommonWebViewActivity;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.LoadingActivity;
import com.garlero.banma.activity.center.NoticeDetailActivity;
import com.garlero.banma.activity.center.OnMeMessageActivity;
import com.garlero.banma.activity.center.SettingActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.constant.PushConstants;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notices: the device token kept at start, a custom message shown as a notification when the
 * settings allow its type, and a tap opening its target from the notification receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test starts logged out.
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        UserManager.getInstance(app).clearUser();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
        // All three types are switched on first, so a notice is shown unless a test turns its type
        // off.
        prefs.saveBooleanParam("push_game_notice", true);
        prefs.saveBooleanParam("push_sys_notice", true);
        prefs.saveBooleanParam("push_recommend", true);
    }

    /** A custom message arrives from the push service; returns the notification shown, or null. */
    private Notification push(int id, int type, String url) throws Exception {
        // The payload is a JSON string nested inside the message, so it is parsed a second time.
        // The number is put into title, content and ticker so messages can be told apart.
        JSONObject custom = new JSONObject().put("id", id).put("type", type).put("url", url)
                .put("title", "标题" + id).put("content", "内容" + id).put("ticker", "提示" + id);
        PushAgent.getInstance(app).deliverMessage(new UMessage(new JSONObject().put("custom", custom.toString())));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was posted under that id, as for a switched-off type.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the notification; returns the activity it started, checked to be started as from a receiver. */
    private Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent reaches the notification receiver. The activity that receiver
        // starts is read from the app's started queue.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so every
        // target is checked for it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void startKeepsTheDeviceToken() {
        // Lets registration at start finish and store the token before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String stored = SharedPreferencesUtil.getInstance(app).getStringParam("device_token");
        String[] token = new String[1];
        // Registering again gets the token from PushAgent so it can be compared with the stored
        // one.
        PushAgent.getInstance(app).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                token[0] = deviceToken;
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token[0], stored);
    }

    @Test
    public void gameNoticeBecomesNotificationAndTapOpensTheGame() throws Exception {
        // A recommend message whose url is GAME_REDIRECT with id=1.
        Notification shown = push(7, PushConstants.RECOMMEND_MESSAGE, PushConstants.GAME_REDIRECT + "?id=1");
        assertEquals("标题7", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("内容7", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("提示7", shown.tickerText.toString());
        // Auto-cancel removes the notice once it is tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent started = tap(shown);
        assertEquals(GameDetailActivity.class.getName(), started.getComponent().getClassName());
        // isBackToHome is what makes back from this screen start home, as checked below.
        assertTrue(started.getBooleanExtra("isBackToHome", false));
        // Builds the detail screen from the started intent. The name appears only once game 1 is
        // loaded, which proves id=1 was read.
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, started).setup().get();
        Loop.until(() -> "星海远征".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));

        // Back from a pushed screen lands on home.
        detail.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensNoticeMessagesWebPageOrApp() throws Exception {
        // Logs in first, so the notice and message screens open with a user saved.
        TestServer.login(app);
        Intent notice = tap(push(1, PushConstants.SYSTEM_MESSAGE, PushConstants.MESSAGE_REDIRECT + "?id=2"));
        assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        // The id from the url query arrives as the String extra "2".
        assertEquals("2", notice.getStringExtra("id"));
        assertTrue(notice.getBooleanExtra("isBackToHome", false));
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, notice).setup().get();
        Loop.until(() -> ((TextView) detail.findViewById(R.id.text_content)).getText().toString().startsWith("本周推荐"));

        // COMMENT_REDIRECT needs no id and opens OnMeMessageActivity.
        Intent messages = tap(push(2, PushConstants.USER_MESSAGE, PushConstants.COMMENT_REDIRECT));
        assertEquals(OnMeMessageActivity.class.getName(), messages.getComponent().getClassName());
        assertTrue(messages.getBooleanExtra("isBackToHome", false));

        // A plain page url goes to the web view, with the url passed unchanged.
        String page = TestServer.start() + "agreement";
        Intent web = tap(push(3, PushConstants.SYSTEM_MESSAGE, page));
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("web_url"));
        assertTrue(web.getBooleanExtra("isBackToHome", false));

        // An empty url opens the app at LoadingActivity.
        Intent app = tap(push(4, PushConstants.SYSTEM_MESSAGE, ""));
        assertEquals(LoadingActivity.class.getName(), app.getComponent().getClassName());
    }

    @Test
    public void plainTextMessageShowsNothing() throws Exception {
        // "custom" is plain text, not JSON, so nothing is posted.
        PushAgent.getInstance(app).deliverMessage(new UMessage(new JSONObject().put("custom", "hello")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void dismissingOpensNothing() throws Exception {
        // deleteIntent fires when the notice is swiped away, and it must start no activity.
        push(5, PushConstants.USER_MESSAGE, PushConstants.COMMENT_REDIRECT).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchOffInSettingsSuppressesOnlyThatType() throws Exception {
        // The settings screen is reached from a started home screen.
        SettingActivity settings = Screens.openSettings(Screens.startHome());

        // Sliding the system-notice switch to its left end turns it off.
        Loop.slide(settings.findViewById(R.id.switch_system), 1);

        // Only the system type is off: ids 12 and 13, of the other types, still post.
        assertNull(push(11, PushConstants.SYSTEM_MESSAGE, ""));
        assertNotNull(push(12, PushConstants.USER_MESSAGE, ""));
        assertNotNull(push(13, PushConstants.RECOMMEND_MESSAGE, ""));
    }
}
