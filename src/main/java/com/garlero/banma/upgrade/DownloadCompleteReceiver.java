/*
 * Reacts to a finished system download by looking up the downloaded file's path for the download
 * id. It installs the file only when the download succeeded and the APK has this app's package
 * name and the same signing certificates as the installed app.
 */
package com.garlero.banma.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.garlero.banma.utils.LogUtils;
import com.garlero.banma.utils.other.ApkUtils;

import java.util.Arrays;
import java.util.HashSet;

public class DownloadCompleteReceiver extends BroadcastReceiver {


    private static final String TAG = "DownloadCompleteReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        // -1 is returned when the broadcast has no download id extra.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String apkFilePath = DownloadManagerHelper.getInstance(context).getFileName(downloadId);
        LogUtils.e(TAG, "onReceive() [intent][" + intent + "], [apkFilePath][" + apkFilePath + "]");
        if(!TextUtils.isEmpty(apkFilePath) && downloadId != 0) {
            int status = DownloadManagerHelper.getInstance(context).getStatusById(downloadId);
            // Both conditions must hold; a failed or unfinished download, or a file signed
            // differently, is left uninstalled without any message.
            if(status == DownloadManager.STATUS_SUCCESSFUL && isSignedAsThisApp(context, apkFilePath)) {

                ApkUtils.installApk(context, apkFilePath);
            }
        }
    }

    private static boolean isSignedAsThisApp(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package, which rejects it.
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order doesn't matter, but any extra or missing
            // certificate on either side makes the result false.
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
