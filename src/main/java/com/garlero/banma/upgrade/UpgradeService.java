/*
 * Runs upgrade work in a background intent service. A check-version request records the
 * ResultClient receiver and looks up upgrade info. A perform-upgrade request downloads an APK from
 * a URL to local storage. onPreHandleIntent sees each intent first, then onHandleIntent does the
 * work and reports through send, which only reaches the receiver recorded by an earlier check.
 * While a download runs, a Timer thread shares mHasRead and the result Bundle with the download
 * loop to post progress once a second, and stop() ends the service's work, disposes of the timer
 * and stops the service.
 */
package com.garlero.banma.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.androidplus.os.ConcurrentIntentService;
import com.androidplus.os.ResultClient;
import com.garlero.banma.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpgradeService extends ConcurrentIntentService {

    /**
     * Bytes written so far in the current download. It is reset at the start of each download and
     * read by the progress timer task on the Timer's own thread.
     */
    private int mHasRead = 0;

    /**
     * Receiver for all results. It stays null until a check-version intent supplies one in
     * onPreHandleIntent.
     */
    private ResultClient mClient;

    /**
     * stop() and the end of each download cancel this timer and set it to null, because a canceled
     * Timer can't schedule again. downloadFile makes a new one when it finds null.
     */
    private Timer mTimer = new Timer();

    public UpgradeService() {
        super("UpgradeManager", false);
    }

    @Override
    protected boolean onPreHandleIntent(Intent intent) {
        // A missing "action" extra reads as 0, which matches neither case and falls through to
        // return true.
        int action = intent.getIntExtra("action", 0);
        switch (action) {
            // start: remember where results are sent to
            case UpgradeManager.ACTION_CHECK_VERSION:
                mClient = intent.getParcelableExtra("receiver");
                return true;
            // stop
            case UpgradeManager.ACTION_STOP:
                stop();
                return false;
        }

        return true;
    }

    /**
     * Prefers a fresh result from Downloader and saves it through UpgradeUtil. When that yields
     * null, it falls back to the info saved by an earlier check. It returns false only when
     * neither source has an Upgrade, and then the bundle stays empty.
     */
    private boolean checkVersion(Bundle bundle) {
        Downloader downloader = new Downloader(getApplicationContext());
        Upgrade upgrade = downloader.checkSoftUpdate();
        if (upgrade != null) {
            UpgradeUtil.updateUpgradeInfo(this, upgrade);
        } else {
            upgrade = UpgradeUtil.getUpgradeInfo(this);
        }

        if (upgrade != null) {
            bundle.putParcelable("upgrade", upgrade);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int action = intent.getIntExtra("action", 0);
        switch (action) {
            // check version: result 1 on success, 2 with error 1 otherwise
            case UpgradeManager.ACTION_CHECK_VERSION:
                boolean result = false;
                Bundle bundle = new Bundle();
                try {
                    result = checkVersion(bundle);
                    if (result) {
                        send(UpgradeManager.RESULT_VERSION_FOUND, bundle);
                    } else {
                        bundle.putInt("error", UpgradeManager.ERROR_CHECK_VERSION);
                        send(UpgradeManager.RESULT_ERROR, bundle);
                    }
                } catch (Exception e) {
                    bundle.putInt("error", UpgradeManager.ERROR_CHECK_VERSION);
                    send(UpgradeManager.RESULT_ERROR, bundle);
                    LogUtils.e("ConcurrentIntentService", e.getMessage() + "");
                    // Only an exception stops the service in this branch. A check that returns
                    // normally, found or not, leaves the service running for later intents.
                    stop();
                }
                break;

            // download upgrade: result 3 when finished, 2 with error 2 otherwise
            case UpgradeManager.ACTION_PERFORM_UPGRADE:
                Bundle bundle_download = new Bundle();
                try {
                    String path = intent.getStringExtra("url");
                    // The same bundle collects apkPath, total and the last progress count, so the
                    // final downloaded result carries them too.
                    boolean return_value = downloadFile(path, bundle_download);
                    if (return_value == true) {
                        send(UpgradeManager.RESULT_FILE_DOWNLOADED, bundle_download);
                    } else {
                        bundle_download.putInt("error", UpgradeManager.ERROR_UPGRADE);
                        send(UpgradeManager.RESULT_ERROR, bundle_download);
                    }
                } catch (IOException e) {
                    bundle_download.putInt("error", UpgradeManager.ERROR_UPGRADE);
                    send(UpgradeManager.RESULT_ERROR, bundle_download);
                    LogUtils.e("ConcurrentIntentService", e.getMessage() + "");
                } finally {
                    stop();
                }
                break;
            default:
                LogUtils.e("ConcurrentIntentService", "Unsupported action");
                stop();
                break;
        }
    }

    /**
     * Also cancels the progress timer, so no more progress results go out once the service stops.
     */
    private void stop() {
        cancel();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        stopSelf();
    }

    /**
     * Results are dropped silently when no receiver was recorded, for example when a
     * perform-upgrade intent arrives before any check-version intent in this service instance.
     */
    private void send(int code, Bundle bundle) {
        if (mClient != null) {
            mClient.send(code, bundle);
        }
    }

    /**
     * Returns true only for a 200 response whose body was fully written. Any other status gives
     * false, and I/O failures surface as IOException from execute.
     */
    private boolean downloadFile(String url, final Bundle bundle) throws IOException {
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParameters = httpclient.getParams();
        // The read timeout is 20 s and the connect timeout is 10 s, both given in milliseconds.
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

        HttpGet request = new HttpGet(url);

        ResponseHandler<Boolean> responseHandler = new ResponseHandler<Boolean>() {
            @Override
            public Boolean handleResponse(HttpResponse response)
                    throws IOException {
                boolean result = false;
                if (response.getStatusLine().getStatusCode() == 200) {
                    BufferedOutputStream outputFile = null;
                    InputStream mInputStream = null;
                    // This is -1 when the server sends no content length.
                    final long fileSize = response.getEntity()
                            .getContentLength();
                    String APKPATH = null;

                    try {

                        mInputStream = response.getEntity().getContent();

                        // With external storage mounted, the file goes under FileManager.APK_PATH,
                        // and the directory is created first. Otherwise it goes to the app's
                        // private files directory, and APKPATH names the same file that
                        // openFileOutput creates.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            APKPATH = FileManager.APK_PATH + "nga_phone_base_3.0.apk";
                            FileManager.makeDirs(FileManager.APK_PATH);
                            outputFile = new BufferedOutputStream(
                                    new FileOutputStream(APKPATH));
                        } else {
                            APKPATH = getFilesDir() + "/nga_phone_base_3.0.apk";
                            outputFile = new BufferedOutputStream(
                                    openFileOutput("nga_phone_base_3.0.apk",
                                            MODE_PRIVATE));
                        }
                        // The path is recorded before any bytes are written, so progress results
                        // carry it too.
                        bundle.putString("apkPath", APKPATH);

                        byte[] buffer = new byte[8192];

                        int read = 0;
                        // The count is reset so that a previous download's total doesn't carry
                        // over.
                        mHasRead = 0;
                        // The cast keeps an unknown length as -1.
                        bundle.putInt("total", (int) fileSize);
                        // report progress (result 4) every second
                        if (mTimer == null) {
                            mTimer = new Timer();
                        }
                        // With a delay of 0, a first progress result with read 0 goes out at once,
                        // then one every 1000 ms until the finally block cancels the timer.
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                bundle.putInt("read", mHasRead);
                                send(UpgradeManager.RESULT_PROGRESS, bundle);
                            }
                        }, 0, 1000);

                        // Thread.interrupted clears the interrupt flag. An interrupt ends the loop
                        // early with read not equal to -1, which fails the completeness check
                        // unless the count already equals the length.
                        while (!Thread.interrupted() && (read = mInputStream.read(buffer)) != -1) {
                            outputFile.write(buffer, 0, read);
                            // For example, a 20000-byte body read as 8192, 8192 and 3616 bytes
                            // ends with mHasRead at 20000, which matches fileSize, so the download
                            // counts as complete.
                            mHasRead += read;
                        }

                        // without a content length (-1) the whole file is read when the stream ends
                        result = mHasRead == fileSize || (fileSize == -1 && read == -1);
                    } finally {
                        // The streams are closed and the timer is stopped whether the copy
                        // finished or threw, so no progress result follows a finished or failed
                        // download.
                        if (mInputStream != null) {
                            mInputStream.close();
                        }

                        if (outputFile != null) {
                            outputFile.close();
                        }

                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
                return result;
            }
        };

        try {
            return httpclient.execute(request, responseHandler);
        } finally {
            // Shutting down the connection manager releases this client's connections after
            // execute returns or throws. Each download makes its own client.
            httpclient.getConnectionManager().shutdown();
        }
    }


}
