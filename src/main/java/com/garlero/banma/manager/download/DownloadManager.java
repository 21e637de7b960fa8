package com.garlero.banma.manager.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlero.banma.R;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.constant.GameConstant;
import com.garlero.banma.constant.SystemConstant;
import com.garlero.banma.manager.ActivityManager;
import com.garlero.banma.model.DownLoadInfoBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.UnzipInfo;
import com.garlero.banma.utils.GsonUtil;
import com.garlero.banma.utils.ToastUtils;
import com.garlero.banma.utils.other.ApkUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   : 游戏下载管理器
 * </pre>
 * Downloads a game's package over HTTP into the app's download folder, one task per url, newest
 * first. A finished APK is handed to the installer; a zip package is unpacked next to it first and
 * the APK inside is installed. The tasks are kept in the preferences file "download", so the list
 * outlives the process. Tasks change only on the main thread; the work runs on its own threads.
 */
public class DownloadManager {
    private static final String DOWNLOAD = "download";
    private static final String DOWNLOAD_TASKS = "download_tasks";

    private static final int MSG_PROGRESS = 0;
    private static final int MSG_UNZIPING = 1;
    private static final int MSG_FAILED = 2;
    private static final int MSG_FINISHED = 3;

    private static DownloadManager instance;

    private Context mContext;
    private SharedPreferences mShare;
    private List<DownloadTask> mTasks;
    private List<WeakReference<OnDownloadListener>> mListeners = new ArrayList<>();
    private OkHttpClient mClient = new OkHttpClient();

    /**
     * 下载任务变化监听: progress, state, or the task was removed.
     */
    public interface OnDownloadListener {
        void onDownloadChanged(DownloadTask task);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DownloadTask task = (DownloadTask) msg.obj;
            switch (msg.what) {
                case MSG_PROGRESS:
                    task.progress = msg.arg1;
                    break;
                case MSG_UNZIPING:
                    task.state = DownloadTask.STATE_UNZIPING;
                    task.unzipProgress = msg.arg1;
                    if (ActivityManager.getInstance().ifNeedToSendUnZip()) {
                        EventBus.getDefault().post(new ActionEvent<>(ActionType.UNZIPING, new UnzipInfo(task.info.getUrl(), msg.arg1)));
                    }
                    break;
                case MSG_FAILED:
                    task.state = DownloadTask.STATE_FAILED;
                    save();
                    ToastUtils.getInstance(mContext).showToast(mContext.getString(R.string.download_failed, task.game.getName()));
                    break;
                case MSG_FINISHED:
                    boolean unzipped = task.state == DownloadTask.STATE_UNZIPING;
                    task.state = DownloadTask.STATE_FINISHED;
                    task.apkFilePath = msg.getData().getString(GameConstant.APK_FILE_PATH);
                    save();
                    if (unzipped && ActivityManager.getInstance().ifNeedToSendUnZip()) {
                        EventBus.getDefault().post(new ActionEvent<>(ActionType.UNZIP_FINISH));
                    }
                    if (task.apkFilePath != null) {
                        // The installer is started from the screen in front when there is one.
                        Activity activity = ActivityManager.getInstance().getCurrentActivity();
                        ApkUtils.installApk(activity != null ? activity : mContext, task.apkFilePath);
                    }
                    break;
                default:
                    break;
            }
            notifyChanged(task);
        }
    };

    private DownloadManager(Context context) {
        mContext = context;
        mShare = context.getSharedPreferences(DOWNLOAD, Context.MODE_PRIVATE);
        mTasks = GsonUtil.getResult(mShare.getString(DOWNLOAD_TASKS, ""), new TypeToken<List<DownloadTask>>() {
        });
        if (mTasks == null) {
            mTasks = new ArrayList<>();
        }
        // Work cut off by the end of the last process counts as failed; a finished task whose file
        // is gone is dropped.
        Iterator<DownloadTask> iterator = mTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (task.state == DownloadTask.STATE_DOWNLOADING || task.state == DownloadTask.STATE_UNZIPING) {
                task.state = DownloadTask.STATE_FAILED;
            } else if (task.state == DownloadTask.STATE_FINISHED && !getFile(task).exists()) {
                iterator.remove();
            }
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    deleteInstalled(intent.getData().getSchemeSpecificPart());
                }
                EventBus.getDefault().post(new ActionEvent<>(ActionType.APK_CHANGED));
            }
        }, filter);
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (null == instance)
                    instance = new DownloadManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * The live list, newest first.
     */
    public List<DownloadTask> getTasks() {
        return mTasks;
    }

    /**
     * @return the task of this url, or null when it was never downloaded
     */
    public DownloadTask getTask(String url) {
        for (DownloadTask task : mTasks) {
            if (task.info.getUrl().equals(url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Listeners are held weakly, so a screen or adapter need not remove itself; keep a reference
     * to the listener for as long as it should hear.
     */
    public void addListener(OnDownloadListener listener) {
        mListeners.add(new WeakReference<>(listener));
    }

    /**
     * Starts the download of one entry, or starts it again after a failure. An entry already
     * downloading or unpacking is left alone.
     */
    public void download(GameBean game, DownLoadInfoBean info) {
        DownloadTask task = getTask(info.getUrl());
        if (task == null) {
            task = new DownloadTask(game, info);
            mTasks.add(0, task);
        } else if (task.state == DownloadTask.STATE_DOWNLOADING || task.state == DownloadTask.STATE_UNZIPING) {
            return;
        }
        task.state = DownloadTask.STATE_DOWNLOADING;
        task.progress = 0;
        task.unzipProgress = 0;
        task.apkFilePath = null;
        save();
        notifyChanged(task);

        final DownloadTask downloadTask = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTask(downloadTask);
            }
        }).start();
    }

    private void runTask(DownloadTask task) {
        File file = getFile(task);
        try {
            file.getParentFile().mkdirs();
            Response response = mClient.newCall(new Request.Builder().url(task.info.getUrl()).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                long total = body.contentLength() > 0 ? body.contentLength() : task.info.getSize();
                copy(body.byteStream(), file, task, MSG_PROGRESS, 0, total);
            } finally {
                response.close();
            }

            String apkFilePath = file.getPath();
            if (isZip(file)) {
                apkFilePath = unzip(task, file);
            }
            Message msg = mHandler.obtainMessage(MSG_FINISHED, task);
            Bundle data = new Bundle();
            data.putString(GameConstant.APK_FILE_PATH, apkFilePath);
            msg.setData(data);
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            deleteFiles(file);
            mHandler.obtainMessage(MSG_FAILED, task).sendToTarget();
        }
    }

    /**
     * Unpacks the zip into a folder of the same name without ".zip".
     *
     * @return the first APK found in it, or null
     */
    private String unzip(DownloadTask task, File zip) throws IOException {
        File dir = getUnzipDir(zip);
        String dirPath = dir.getCanonicalPath() + File.separator;
        String apkFilePath = null;
        ZipFile zipFile = new ZipFile(zip);
        try {
            long total = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                total += Math.max(entries.nextElement().getSize(), 0);
            }
            mHandler.obtainMessage(MSG_UNZIPING, 0, 0, task).sendToTarget();

            long done = 0;
            entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // An entry that would land outside the folder ("../x") is skipped.
                if (!out.getCanonicalPath().startsWith(dirPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                done = copy(zipFile.getInputStream(entry), out, task, MSG_UNZIPING, done, total);
                if (apkFilePath == null && out.getName().toLowerCase().endsWith(".apk")) {
                    apkFilePath = out.getPath();
                }
            }
        } finally {
            zipFile.close();
        }
        return apkFilePath;
    }

    /**
     * Copies in to out and sends `what` with the percentage of done/total each time it grows.
     *
     * @return done plus the bytes copied
     */
    private long copy(InputStream in, File out, DownloadTask task, int what, long done, long total) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int progress = total > 0 ? (int) (done * 100 / total) : 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                done += len;
                int newProgress = total > 0 ? (int) (Math.min(done, total) * 100 / total) : 0;
                if (newProgress != progress) {
                    progress = newProgress;
                    mHandler.obtainMessage(what, progress, 0, task).sendToTarget();
                }
            }
        } finally {
            os.close();
            in.close();
        }
        return done;
    }

    /**
     * 安装后删除: once the game of a finished task is installed, its files and the task go, if the
     * setting "delete_after_install" (on by default) says so.
     */
    private void deleteInstalled(String packageName) {
        if (!SharedPreferencesUtil.getInstance(mContext).getBoolean(SystemConstant.DELETE_AFTER_INSTALL, true)) {
            return;
        }
        Iterator<DownloadTask> iterator = mTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (task.state == DownloadTask.STATE_FINISHED && packageName.equals(task.game.getPackageName())) {
                deleteFiles(getFile(task));
                iterator.remove();
                save();
                notifyChanged(task);
            }
        }
    }

    private void deleteFiles(File file) {
        if (isZip(file)) {
            deleteRecursively(getUnzipDir(file));
        }
        file.delete();
    }

    private void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * The file of a task in the download folder: the game id and the last part of the url, e.g.
     * "12_game.apk", so that equal file names of two games don't meet.
     */
    private File getFile(DownloadTask task) {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, task.game.getId() + "_" + Uri.parse(task.info.getUrl()).getLastPathSegment());
    }

    private boolean isZip(File file) {
        return file.getName().toLowerCase().endsWith(".zip");
    }

    private File getUnzipDir(File zip) {
        return new File(zip.getParentFile(), zip.getName().substring(0, zip.getName().length() - ".zip".length()));
    }

    private void save() {
        mShare.edit().putString(DOWNLOAD_TASKS, GsonUtil.toJson(mTasks, new TypeToken<List<DownloadTask>>() {
        })).apply();
    }

    private void notifyChanged(DownloadTask task) {
        Iterator<WeakReference<OnDownloadListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            OnDownloadListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                listener.onDownloadChanged(task);
            }
        }
    }
}
