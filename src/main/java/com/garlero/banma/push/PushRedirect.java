package com.garlero.banma.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlero.banma.activity.CommonWebViewActivity;
import com.garlero.banma.activity.center.NoticeDetailActivity;
import com.garlero.banma.activity.center.OnMeMessageActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.constant.PushConstants;

/**
 * Decides whether a push is shown, by the switches in settings, and opens the screen that a
 * tapped notification's url points to.
 */
public class PushRedirect {

    /**
     * Whether pushes of this type are wanted: each type has its switch in settings, on unless
     * the user turned it off. Other types are always shown.
     */
    public static boolean isNeedPush(Context context, int type) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        switch (type) {
            case PushConstants.USER_MESSAGE:
                return util.getBoolean("push_game_notice", true);
            case PushConstants.SYSTEM_MESSAGE:
                return util.getBoolean("push_sys_notice", true);
            case PushConstants.RECOMMEND_MESSAGE:
                return util.getBoolean("push_recommend", true);
            default:
                return true;
        }
    }

    /**
     * Opens the url's target in a new task, so that it works from a receiver: the game, the
     * notice, the messages about me or a web page, each returning to the home screen when left.
     * An empty or unknown url opens the app as the launcher does; a malformed link opens nothing.
     */
    public static void redirect(Context context, String url) {
        try {
            Intent intent = null;
            String action = url == null ? "" : url.replaceAll(" ", "");
            if (action.startsWith(PushConstants.GAME_REDIRECT)) {
                int id = Integer.valueOf(Uri.parse(action).getQueryParameter("id"));
                intent = GameDetailActivity.newIntent(context, id, true);
            } else if (action.contains(PushConstants.MESSAGE_REDIRECT)) {
                intent = NoticeDetailActivity.getIntent(context, Uri.parse(action).getQueryParameter("id"), true);
            } else if (action.contains(PushConstants.COMMENT_REDIRECT)) {
                intent = OnMeMessageActivity.getIntent(context, true);
            } else if (action.startsWith(PushConstants.HTTP_REDIRECT) || action.startsWith(PushConstants.HTTPS_REDIRECT)) {
                CommonWebViewActivity.start(context, action, null, true);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
