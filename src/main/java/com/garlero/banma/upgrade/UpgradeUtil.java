/*
 * Saves the latest upgrade info in the private "upgrade" SharedPreferences file and rebuilds an
 * Upgrade from it. This lets UpgradeService fall back to the last saved result when a new check
 * yields nothing.
 */
package com.garlero.banma.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garlero.banma.utils.SystemUtil;

/**
 *关于软件升级的工具
 *
 */
public class UpgradeUtil {
    /**
     * 更新软件升级信息
     */
    public static void updateUpgradeInfo(Context context, Upgrade upgrade) {
        SharedPreferences preference = context.getSharedPreferences("upgrade",
                Activity.MODE_PRIVATE);
        // commit writes synchronously. upgradeTime records when the info was saved, in epoch
        // milliseconds.
        preference.edit().putInt("minVersionCode", upgrade.getMinVersionCode())
                .putInt("newVersionCode", upgrade.getNewVersionCode())
                .putString("description", upgrade.getDescription())
                .putString("badVersion", upgrade.getBadVersion())
                .putString("newVersionName", upgrade.getNewVersionName())
                .putLong("time", upgrade.getReleaseTime())
                .putString("apkUrl", upgrade.getApkUrl())
                .putLong("upgradeTime", System.currentTimeMillis()).commit();
    }

    /**
     * 获取软件升级信息
     */
    public static Upgrade getUpgradeInfo(Context context) {
        SharedPreferences preference = context.getSharedPreferences("upgrade",
                Activity.MODE_PRIVATE);
        Upgrade upgrade = null;
        // The newVersionCode key marks that info was saved at least once. Without it, null is
        // returned.
        if (preference.contains("newVersionCode")) {
            upgrade = new Upgrade();
            upgrade.setApkUrl(preference.getString("apkUrl", ""));
            upgrade.setBadVersion(preference.getString("badVersion", ""));
            upgrade.setDescription(preference.getString("description", ""));
            upgrade.setMinVersionCode(preference.getInt("minVersionCode", 0));
            // A missing version code or version name falls back to what SystemUtil reports for
            // this context. Missing numeric fields default to 0.
            upgrade.setNewVersionCode(preference.getInt("newVersionCode",
                    SystemUtil.getVersionCode(context)));
            upgrade.setNewVersionName(preference.getString("newVersionName",
                    SystemUtil.getVersionName(context)));
            upgrade.setReleaseTime(preference.getLong("time", 0));
        }
        return upgrade;
    }
}
