/*
 * Wraps InputMethodManager to show or hide the soft keyboard through a singleton built from the
 * first caller's context. The two view-based methods post their work to a Handler and run it 50 ms
 * later on that Handler's thread.
 */
package com.garlero.banma.utils;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtil {
    private InputMethodManager mImm;
    static SoftKeyboardUtil mInputManager;
    /**
     * Bound to the Looper of the thread that creates the singleton, so that thread needs a Looper,
     * such as the main thread.
     */
    private Handler mHandler = new Handler();


    private SoftKeyboardUtil(Context context) {
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * After the first call, the context argument is ignored.
     */
    public static SoftKeyboardUtil getInstance(Context context) {
        if (mInputManager != null) {
            return mInputManager;
        } else {
            mInputManager = new SoftKeyboardUtil(context);

            return mInputManager;
        }
    }

    public void hideImm(IBinder windowToken, int flags) {
        mImm.hideSoftInputFromWindow(windowToken, flags);
    }

    public void showImm() {
        // toggleSoftInput flips the current state, so this hides the keyboard if it is already
        // showing.
        mImm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showImmForced(final View view) {
        // The view stays referenced until the posted task runs 50 ms later.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mImm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 50L);
    }

    public void hideImmImplicit(final View view) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 50L);
    }

}
