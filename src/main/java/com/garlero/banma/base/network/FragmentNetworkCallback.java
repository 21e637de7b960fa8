/*
 * Filters NetworkCallback results for a Fragment. A result reaches onNetSuccess or onNetFailed
 * only while the weakly held fragment exists and is not detached, and its host activity exists and
 * is not finishing; otherwise it is dropped. The weak reference lets the fragment be collected
 * while a request is pending.
 */
package com.garlero.banma.base.network;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class FragmentNetworkCallback<T> implements NetworkCallback<T> {
    WeakReference<Fragment> fragmentWeakReference;

    public FragmentNetworkCallback(Fragment fragment) {
        super();
        fragmentWeakReference = new WeakReference<Fragment>(fragment);
    }

    @Override
    public void onSuccess(T t) {
        if (fragmentWeakReference.get() != null && !fragmentWeakReference.get().isDetached()
                && fragmentWeakReference.get().getActivity() != null &&!fragmentWeakReference.get().getActivity().isFinishing()) {
            onNetSuccess(t);
        }
    }

    @Override
    public void onFail(String msg) {
        if (fragmentWeakReference.get() != null && !fragmentWeakReference.get().isDetached()
                && fragmentWeakReference.get().getActivity() != null &&!fragmentWeakReference.get().getActivity().isFinishing()) {
            onNetFailed(msg);
        }
    }

    public abstract void onNetFailed(String msg);

    public abstract void onNetSuccess(T t);
}
