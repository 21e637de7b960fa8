package com.garlero.banma.activity.gamelib.detail;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.manager.download.DownloadManager;
import com.garlero.banma.manager.download.DownloadTask;
import com.garlero.banma.model.DownLoadInfoBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.UnzipInfo;
import com.garlero.banma.utils.other.ApkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The download entries of one game on its info tab: a row per entry with its name, its size, a
 * progress bar and a control that downloads the entry, shows how far it has got and installs the
 * finished package. The rows follow DownloadManager as they change.
 */
public class DownloadListAdapter extends BaseAdapter implements DownloadManager.OnDownloadListener {
    private Context mContext;
    private GameBean game;
    private List<DownLoadInfoBean> downLoadInfoList;
    // Every row made so far, to update one row without laying out the whole list.
    private List<ViewHolder> holders = new ArrayList<>();

    public DownloadListAdapter(Context context, GameBean game, List<DownLoadInfoBean> downLoadInfoList) {
        this.mContext = context;
        this.game = game;
        this.downLoadInfoList = downLoadInfoList;
        DownloadManager.getInstance(context).addListener(this);
    }

    @Override
    public int getCount() {
        return downLoadInfoList.size();
    }

    @Override
    public DownLoadInfoBean getItem(int position) {
        return downLoadInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_info, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
            holders.add(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DownLoadInfoBean info = getItem(position);
        viewHolder.url = info.getUrl();
        viewHolder.downloadName.setText(info.getName());
        viewHolder.downloadSize.setText(Formatter.formatFileSize(mContext, info.getSize()));
        showTask(mContext, DownloadManager.getInstance(mContext).getTask(info.getUrl()), viewHolder.downloadProgress, viewHolder.downloadControl);
        viewHolder.downloadControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlClick(mContext, game, info);
            }
        });
        return convertView;
    }

    /**
     * 解压进度: shows it on the row of that entry.
     */
    public void updateUnzipInfo(UnzipInfo unzipInfo) {
        update(unzipInfo.getUrl());
    }

    @Override
    public void onDownloadChanged(DownloadTask task) {
        update(task.getInfo().getUrl());
    }

    private void update(String url) {
        for (ViewHolder viewHolder : holders) {
            if (url.equals(viewHolder.url)) {
                showTask(mContext, DownloadManager.getInstance(mContext).getTask(url), viewHolder.downloadProgress, viewHolder.downloadControl);
            }
        }
    }

    /**
     * Shows a task on a row's progress bar and control; a null task is an entry not downloaded yet.
     */
    public static void showTask(Context context, DownloadTask task, ProgressBar progressBar, TextView control) {
        if (task == null) {
            progressBar.setVisibility(View.INVISIBLE);
            control.setText(R.string.download_state_start);
            return;
        }
        progressBar.setVisibility(task.getState() == DownloadTask.STATE_FINISHED ? View.INVISIBLE : View.VISIBLE);
        switch (task.getState()) {
            case DownloadTask.STATE_DOWNLOADING:
                progressBar.setProgress(task.getProgress());
                control.setText(context.getString(R.string.download_state_progress, task.getProgress()));
                break;
            case DownloadTask.STATE_FAILED:
                progressBar.setProgress(task.getProgress());
                control.setText(R.string.download_state_retry);
                break;
            case DownloadTask.STATE_UNZIPING:
                progressBar.setProgress(task.getUnzipProgress());
                control.setText(context.getString(R.string.download_state_unzip, task.getUnzipProgress()));
                break;
            default:
                control.setText(task.getApkFilePath() != null ? R.string.download_state_install : R.string.download_state_unzipped);
                break;
        }
    }

    /**
     * The control of a row: downloads an entry not downloaded or failed, installs a finished APK,
     * and does nothing while the entry is downloading or unpacking.
     */
    public static void onControlClick(Context context, GameBean game, DownLoadInfoBean info) {
        DownloadTask task = DownloadManager.getInstance(context).getTask(info.getUrl());
        if (task == null || task.getState() == DownloadTask.STATE_FAILED) {
            DownloadManager.getInstance(context).download(game, info);
        } else if (task.getState() == DownloadTask.STATE_FINISHED && task.getApkFilePath() != null) {
            ApkUtils.installApk(context, task.getApkFilePath());
        }
    }

    static class ViewHolder {
        @BindView(R.id.download_name)
        TextView downloadName;
        @BindView(R.id.download_size)
        TextView downloadSize;
        @BindView(R.id.download_progress)
        ProgressBar downloadProgress;
        @BindView(R.id.download_control)
        TextView downloadControl;
        // The url of the entry the row shows now.
        String url;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
