/*
 * Sets up process-wide services when the app starts and turns custom push messages into system
 * notifications. onCreate stores the application in a static field for getInstance, starts the
 * download manager and the share and analytics libraries, registers for Umeng push and installs
 * messageHandler. Crash capture and debug output are added only in debug mode. messageHandler
 * parses each custom payload into a NotificationBean and, if PushRedirect allows its type, shows a
 * notification whose tap and dismissal are both sent to NotificationBroadcastReceiver. finish
 * closes the app in a way that depends on the OS version and on the kind of context it is given.
 */
package com.garlero.banma.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garlero.banma.R;
import com.garlero.banma.activity.LoadingActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.manager.download.DownloadManager;
import com.garlero.banma.manager.social.UmengShareManager;
import com.garlero.banma.model.NotificationBean;
import com.garlero.banma.push.NotificationBroadcastReceiver;
import com.garlero.banma.push.PushRedirect;
import com.garlero.banma.utils.CrashUtils;
import com.garlero.banma.utils.LogUtils;
import com.garlero.banma.utils.SystemUtil;
import com.garlero.banma.utils.other.OsVersionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class BanmaApplication extends Application {

    /**
     * Set in onCreate; any read before that sees null.
     */
    public static Application instance;

    UmengMessageHandler messageHandler = new UmengMessageHandler() {
        /**
         * 自定义消息的回调方法
         * */
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // Posts the work to the main looper, so building the notification, showing it and
            // posting the event run on the main thread, whatever thread delivers the callback.
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // 对自定义消息的处理方式，点击或者忽略
                    // 创建自定义通知栏样式
                    // 1.get an instance of NotificationManager
                    NotificationManager mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // 创建一个NotificationCompat.Builder对象
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context);
                    // Set aLL the properties

                    Gson gson = new Gson();
                    NotificationBean bean = null;
                    // A payload that is not valid JSON for NotificationBean leaves bean null, and
                    // the message is then dropped without a notice.
                    try {
                        bean = gson.fromJson(msg.custom, NotificationBean.class);
                    } catch (JsonSyntaxException e) {
                        // bean stays null
                    }
                    // PushRedirect decides from the bean type whether this kind of notice is
                    // wanted; if it is not, nothing is shown.
                    if (bean == null || !PushRedirect.isNeedPush(context, bean.getType())) {
                        return;
                    }
                    int smallIconId = R.drawable.push_app_icon;
                    String message = msg.getRaw().toString();
                    Intent intentLongClicked = new Intent(context, NotificationBroadcastReceiver.class);
                    // Both intents go to the same receiver with the same request code,
                    // bean.getId(). Their different actions make Android treat them as separate
                    // PendingIntents, so the delete intent does not replace the click intent.
                    intentLongClicked.setAction("notification_cancelled");
                    intentLongClicked.putExtra("url", bean.getUrl());
                    intentLongClicked.putExtra("message", message);
                    intentLongClicked.putExtra("id", bean.getId());
                    // FLAG_ONE_SHOT lets each PendingIntent fire only once.
                    PendingIntent deleteIntent = PendingIntent.getBroadcast(context, bean.getId(),
                            intentLongClicked, PendingIntent.FLAG_ONE_SHOT);

                    Intent intentClicked = new Intent(context, NotificationBroadcastReceiver.class);
                    intentClicked.setAction("notification_clicked");
                    intentClicked.putExtra("url", bean.getUrl());
                    intentClicked.putExtra("message", message);
                    intentClicked.putExtra("id", bean.getId());
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, bean.getId(), intentClicked, PendingIntent.FLAG_ONE_SHOT);

                    mBuilder.setSmallIcon(smallIconId)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.round_app_icon, null))
                            .setContentTitle(bean.getTitle())
                            .setContentText(bean.getContent())
                            .setTicker(bean.getTicker())
                            .setAutoCancel(true)
                            .setContentIntent(pIntent)
                            .setDeleteIntent(deleteIntent);

                    // bean.getId() is the notification id, so a later message with the same id
                    // replaces this notification instead of adding another.
                    Notification n = mBuilder.getNotification();
                    mNm.notify(bean.getId(), n);
                    // Posts a LOGIN_NOTICE event on the default EventBus after the notification is
                    // shown.
                    EventBus.getDefault().post(new ActionEvent<>(ActionType.LOGIN_NOTICE));
                }
            });

        }
    };

    /**
     * NewApi is suppressed because getAppTasks is reached only behind the hasLollipop check.
     */
    @SuppressLint("NewApi")
    public static void finish(Context activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        /**
         * 构建一个包含了所有app的task的list
         */
        if (OsVersionUtils.hasLollipop()) {
            // On Lollipop and later, each of the app's tasks is finished and removed from recents.
            List<ActivityManager.AppTask> list = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : list) {
                appTask.finishAndRemoveTask();
            }
        } else {
            // On older versions, an Activity context starts LoadingActivity with its exit intent;
            // any other context kills the process outright.
            if (activity instanceof Activity) {
                activity.startActivity(LoadingActivity.getExitIntent(activity));
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        }
    }

    /**
     * Returns the instance stored in onCreate, or null before onCreate runs.
     */
    public static Application getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //init parameters
        instance = BanmaApplication.this;
        //init xUtils
        x.Ext.init(this);
        // From the start, so that installing or removing a game is heard (APK_CHANGED).
        DownloadManager.getInstance(this);
        //init umeng config
        UMShareAPI.get(this);
        UmengShareManager.getInstance();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e("push", "deviceToken registered");
                // Keeps the latest device token under "device_token"; a failed registration stores
                // nothing.
                SharedPreferencesUtil.getInstance(getApplicationContext()).saveStringParam("device_token", deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        });
        // Sends custom push messages to messageHandler above.
        mPushAgent.setMessageHandler(messageHandler);
        MobclickAgent.openActivityDurationTrack(false);
        // Starts analytics with the app key from resources and the fixed channel name "official".
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getString(R.string.umeng_appkey),
                "official"));


        // Crash capture and the Umeng debug modes are turned on only when LogUtils reports debug
        // mode.
        if (LogUtils.isDebugMode()) {
            //catch the program crash info
            CrashUtils crashHandler = CrashUtils.getInstance();
            crashHandler.init(this);
            //set xUtils DEBUG flag
            x.Ext.setDebug(false);
            //set umeng DEBUG MODE
            mPushAgent.setDebugMode(true);
            MobclickAgent.setDebugMode(true);
        }
    }

    /**
     * Whether the process of application is main process.
     *
     * @return true: Yes, 否则false
     */
    public boolean inMainProcess() {
        // Android names the default process after the package, so any process declared under
        // another name returns false here.
        String packageName = getPackageName();
        String processName = SystemUtil.getProcessName(this);
        return packageName.equals(processName);
    }

}
