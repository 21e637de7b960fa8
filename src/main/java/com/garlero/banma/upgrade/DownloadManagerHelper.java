package com.garlero.banma.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Downloads the new installer through the system DownloadManager into the app's external
 * Download folder, and remembers the download id so that DownloadCompleteReceiver can find the
 * file when the download completes (also after the process was restarted).
 */
public class DownloadManagerHelper {

    private static final String PREFERENCE = "upgrade_download";
    private static final String KEY_DOWNLOAD_ID = "download_id";

    private static DownloadManagerHelper sInstance;

    private Context mContext;
    private DownloadManager mDownloadManager;

    private DownloadManagerHelper(Context context) {
        mContext = context.getApplicationContext();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized DownloadManagerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManagerHelper(context);
        }
        return sInstance;
    }

    /**
     * Enqueues the download of url as fileName (an older file of that name is removed first),
     * shown with the given title; returns the download id.
     */
    public long startDownload(Context context, String title, String url, String fileName) {
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = mDownloadManager.enqueue(request);
        getPreferences().edit().putLong(KEY_DOWNLOAD_ID, id).commit();
        return id;
    }

    /**
     * The local file path (a plain path, no scheme) of the download with this id, or null when
     * the id is not the upgrade download or has no file.
     */
    public String getFileName(long downloadId) {
        if (downloadId != getPreferences().getLong(KEY_DOWNLOAD_ID, -1)) {
            return null;
        }
        String localUri = queryString(downloadId, DownloadManager.COLUMN_LOCAL_URI);
        return localUri == null ? null : Uri.parse(localUri).getPath();
    }

    /**
     * The DownloadManager.STATUS_* of the download, or -1 when it is unknown.
     */
    public int getStatusById(long downloadId) {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            cursor.close();
        }
    }

    private String queryString(long downloadId, String column) {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        } finally {
            cursor.close();
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }
}
