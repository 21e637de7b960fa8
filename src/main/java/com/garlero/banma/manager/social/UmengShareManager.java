package com.garlero.banma.manager.social;

import android.app.Activity;
import android.app.Dialog;

import com.garlero.banma.R;
import com.garlero.banma.constant.UserConstant;
import com.garlero.banma.model.AuthUser;
import com.garlero.banma.utils.ProgressUtils;
import com.garlero.banma.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

/**
 * Third-party sign-in and sharing through the Umeng share SDK. Sign-in authorizes the app, reads
 * the platform's user and hands it on as an AuthUser. While a share runs a loading dialog shows;
 * it closes when the share ends or when the sharing screen resumes (closeDialog).
 */
public class UmengShareManager {

    private static UmengShareManager instance;

    private Dialog mShareDialog;

    private UmengShareManager() {
    }

    public static synchronized UmengShareManager getInstance() {
        if (instance == null) {
            instance = new UmengShareManager();
        }
        return instance;
    }

    public boolean isClientInstalled(Activity activity, SHARE_MEDIA platform) {
        return UMShareAPI.get(activity).isInstall(activity, platform);
    }

    /**
     * Signs in on the platform, then reads its user (uid, name, avatar, gender) and passes it to
     * listener.onDoLoginToThird. A failure shows a toast.
     */
    public void doOauthVerify(final Activity activity, final SHARE_MEDIA platform, final ThirdLoginListener listener) {
        final UMShareAPI shareAPI = UMShareAPI.get(activity);
        shareAPI.doOauthVerify(activity, platform, new AuthListener(activity) {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                shareAPI.getPlatformInfo(activity, platform, new AuthListener(activity) {
                    @Override
                    public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                        AuthUser user = new AuthUser();
                        user.setUid(data.get("uid"));
                        user.setAvatar(data.get("iconurl"));
                        user.setGender(data.get("gender"));
                        user.setNickName(data.get("name"));
                        user.setPlatformType(getPlatformType(media));
                        listener.onDoLoginToThird(user);
                    }
                });
            }
        });
    }

    /**
     * Withdraws the app's authorization on the platform; listener may be null.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        UMShareAPI.get(activity).deleteOauth(activity, platform, listener);
    }

    /**
     * Shares a link with a title, a description and an icon, and tells the result in a toast.
     */
    public void doShareContent(final Activity activity, SHARE_MEDIA platform, String title, String description,
                               String url, int iconResId) {
        closeDialog();
        mShareDialog = ProgressUtils.getDefault(activity, R.string.task_loading);
        mShareDialog.show();
        new ShareAction(activity).setPlatform(platform)
                .withTitle(title)
                .withText(description)
                .withTargetUrl(url)
                .withMedia(new UMImage(activity, iconResId))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        closeDialog();
                        ToastUtils.getInstance(activity).showToast(R.string.share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        closeDialog();
                        ToastUtils.getInstance(activity).showToast(R.string.share_failed);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        closeDialog();
                    }
                })
                .share();
    }

    public void closeDialog() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        mShareDialog = null;
    }

    private static int getPlatformType(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return UserConstant.PlatformType.QQ;
            case SINA:
                return UserConstant.PlatformType.WEIBO;
            case WEIXIN:
                return UserConstant.PlatformType.WEIXIN;
            default:
                return -1;
        }
    }

    /**
     * Sign-in steps: a failure shows a toast, a cancel ends quietly.
     */
    private abstract static class AuthListener implements UMAuthListener {

        private final Activity mActivity;

        AuthListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils.getInstance(mActivity).showToast(R.string.auth_failed);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    }
}
