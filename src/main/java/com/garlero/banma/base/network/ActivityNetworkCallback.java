/*
 * Forwards NetworkCallback results to onNetSuccess or onNetFailed only while the weakly held
 * activity still exists and is not finishing; otherwise the result is dropped. The weak reference
 * keeps a pending request from holding the activity in memory.
 */
package com.garlero.banma.base.network;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class ActivityNetworkCallback<T> implements NetworkCallback<T> {
    WeakReference<Activity> activityWeakReference;

    public ActivityNetworkCallback(Activity activity) {
        super();
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onSuccess(T t) {
        if (activityWeakReference.get() != null && !activityWeakReference.get().isFinishing()) {
            onNetSuccess(t);
        }
    }

    @Override
    public void onFail(String msg) {
        if (activityWeakReference.get() != null && !activityWeakReference.get().isFinishing()) {
            onNetFailed(msg);
        }
    }

    public abstract void onNetFailed(String msg);

    public abstract void onNetSuccess(T t);
}
