package com.garlero.banma.manager.download;

import com.garlero.banma.model.DownLoadInfoBean;
import com.garlero.banma.model.GameBean;

/**
 * <pre>
 *     desc   : 下载任务: one download entry of a game, its file and how far it has got
 * </pre>
 * Only DownloadManager changes a task, and only on the main thread.
 */
public class DownloadTask {
    public static final int STATE_DOWNLOADING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_UNZIPING = 2;
    public static final int STATE_FINISHED = 3;

    GameBean game;
    DownLoadInfoBean info;
    int state;
    // 下载进度 0-100
    int progress;
    // 解压进度 0-100
    int unzipProgress;
    // The APK to install: the downloaded file itself, or the one unpacked from the zip (null if
    // the zip holds none).
    String apkFilePath;

    DownloadTask(GameBean game, DownLoadInfoBean info) {
        this.game = game;
        this.info = info;
    }

    public GameBean getGame() {
        return game;
    }

    public DownLoadInfoBean getInfo() {
        return info;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public int getUnzipProgress() {
        return unzipProgress;
    }

    public String getApkFilePath() {
        return apkFilePath;
    }
}
