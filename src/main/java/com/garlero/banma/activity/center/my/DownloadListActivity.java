/*
 * Lists the download tasks of DownloadManager in a ListView. The adapter reads the manager's task
 * list directly, and LoadingHelper shows an empty hint when there are no tasks. The activity
 * registers as a download listener in onCreate and also handles the UNZIPING and UNZIP_FINISH
 * action events. Each of these only calls showList, which notifies the adapter and picks the empty
 * view or the content view. Drawing a task's progress and handling its control button are left to
 * the static showTask and onControlClick of DownloadListAdapter. A tap on a row opens the detail
 * page of that task's game.
 */
package com.garlero.banma.activity.center.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.DownloadListAdapter;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.manager.download.DownloadManager;
import com.garlero.banma.manager.download.DownloadTask;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.view.LoadingHelper;

import java.util.List;

/**
 * 下载管理页面: every download task of DownloadManager, newest first, with its state and progress.
 */
public class DownloadListActivity extends BaseActivity implements DownloadManager.OnDownloadListener {

    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.download_list)
    ListView downloadListView;

    List<DownloadTask> taskList;
    TaskListAdapter taskListAdapter;

    /**
     * An explicit intent for this activity; it carries no extras, since the screen takes its data
     * from DownloadManager.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadListActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        ButterKnife.bind(this);

        titleView.setText(getString(R.string.download_manager));
        // mLoadingHelper is inherited from BaseActivity and is set up around downloadListView
        // here, before showList needs it to switch views.
        mLoadingHelper = new LoadingHelper(null);
        mLoadingHelper.onCreateView(LayoutInflater.from(this), downloadListView);

        // The manager's own list, so the rows always show its tasks as they are.
        taskList = DownloadManager.getInstance(this).getTasks();
        taskListAdapter = new TaskListAdapter();
        downloadListView.setAdapter(taskListAdapter);
        // A row position indexes taskList directly. This holds because the adapter's getItem reads
        // the same list.
        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Quick repeated taps are dropped by DoubleClickDefender, so one tap opens only
                // one detail page.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(DownloadListActivity.this, taskList.get(position).getGame().getId()));
                }
            }
        });
        // Registering before the first showList means any task change after this point redraws the
        // list.
        DownloadManager.getInstance(this).addListener(this);
        // This call must come after both taskListAdapter and mLoadingHelper are created, since
        // showList uses both.
        showList();
    }

    /**
     * Redraws all rows and then picks the view. With 0 tasks the download_empty_hint text shows;
     * with 3 tasks the content view shows the three rows.
     */
    private void showList() {
        taskListAdapter.notifyDataSetChanged();
        if (taskList.size() == 0) {
            mLoadingHelper.showEmptyView(getString(R.string.download_empty_hint));
        } else {
            mLoadingHelper.showContentView();
        }
    }

    /**
     * The changed task is not used. Every change redraws the whole list through showList.
     */
    @Override
    public void onDownloadChanged(DownloadTask task) {
        showList();
    }

    @OnClick(R.id.left_view)
    public void onViewClicked() {
        finish();
    }

    /**
     * Only the two unzip events redraw the list, so unzip state shown in rows stays current; other
     * event types are ignored.
     */
    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case UNZIPING:
            case UNZIP_FINISH:
                showList();
                break;
            default:
                break;
        }
    }

    class TaskListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public DownloadTask getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A view is inflated only when there is none to recycle; otherwise the holder stored in
         * the view's tag is reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(DownloadListActivity.this).inflate(R.layout.item_download_task, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DownloadTask task = getItem(position);
            ImageLoader.getInstance().loadRoundImage(DownloadListActivity.this, task.getGame().getIcon(), viewHolder.gameIcon,
                    LayoutUtil.getPixelByDIP(DownloadListActivity.this, 9));
            viewHolder.gameName.setText(task.getGame().getName());
            viewHolder.downloadName.setText(task.getInfo().getName());
            // The task's state and progress go into the progress bar and the control text through
            // the shared helper, so this screen and the game detail list draw tasks the same way.
            DownloadListAdapter.showTask(DownloadListActivity.this, task, viewHolder.downloadProgress, viewHolder.downloadControl);
            // The listener is set again on each getView so that a recycled row acts on the task it
            // now shows. task is final so the inner class can capture it.
            viewHolder.downloadControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadListAdapter.onControlClick(DownloadListActivity.this, task.getGame(), task.getInfo());
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the five row views that ButterKnife binds once per inflated row and keeps in the
     * view's tag.
     */
    static class ViewHolder {
        @BindView(R.id.game_icon)
        ImageView gameIcon;
        @BindView(R.id.game_name)
        TextView gameName;
        @BindView(R.id.download_name)
        TextView downloadName;
        @BindView(R.id.download_progress)
        ProgressBar downloadProgress;
        @BindView(R.id.download_control)
        TextView downloadControl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
