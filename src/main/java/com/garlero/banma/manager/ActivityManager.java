/*
 * Keeps a process-wide list of activities in the order they were added. Code can use it to find
 * the newest one, check membership, remove one or finish all at once. Callers must add each
 * activity and remove it themselves; nothing here tracks lifecycles automatically.
 */
package com.garlero.banma.manager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : Activity管理器
 * </pre>
 */
public class ActivityManager {
    private static ActivityManager mInstance = null;
    /**
     * Insertion order is the only ordering kept; the last element is treated as the current
     * activity.
     */
    private ArrayList<Activity> mActivityList = null;

    private ActivityManager() {
        mActivityList = new ArrayList<Activity>();
    }

    /**
     * 唯一实例
     *
     * @return 唯一实例
     */
    public static synchronized ActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityManager();
        }
        return mInstance;
    }

    /**
     * 添加Activity
     *
     * @param activity Activity
     */
    public void add(Activity activity) {
        // Duplicates are not checked, so adding the same activity twice leaves two entries.
        mActivityList.add(activity);
    }


    /**
     * 是否存在
     *
     * @param a_pActivity 指定Activity
     * @return 是否存在
     */
    public boolean isExist(Activity a_pActivity) {
        return mActivityList.contains(a_pActivity);
    }

    /**
     * remove指定对象的Activity
     *
     * @param a_pActivity 指定Activity
     */
    public void removeAt(Activity a_pActivity) {
        try {
            // remove(Object) drops only the first matching entry and returns false when there is
            // no match.
            mActivityList.remove(a_pActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁全部Activity
     */
    public void destroyAll() {
        int nLength = mActivityList.size();
        // Each activity is finished in insertion order, and the list is then emptied in one step.
        for (int nIndex=0; nIndex<nLength; nIndex++) {
            Activity act = mActivityList.get(nIndex);
            act.finish();
        }
        mActivityList.clear();
    }

    /**
     * 得到Activity数量
     *
     * @return Activity数量
     */
    public int getSize() {
        return mActivityList.size();
    }

    public Activity getCurrentActivity() {
        // Returns null when the list is empty.
        return mActivityList.size() > 0 ? mActivityList.get(mActivityList.size() - 1) : null;
    }

    public boolean ifNeedToSendUnZip() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        // Matches by substring of the fully qualified class name, so any class whose name contains
        // either text also counts.
        if (activity.getClass().getName().contains("GameDetailActivity")||activity.getClass().getName().contains("DownloadListActivity")) {
            return true;
        }
        return false;
    }
}
