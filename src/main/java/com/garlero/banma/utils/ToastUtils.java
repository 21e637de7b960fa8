/*
 * Shows toasts through one reused Toast held by a synchronized singleton tied to the application
 * context. The first showToast creates the Toast. Later calls swap its text and duration and show
 * it again, so a new message replaces the visible one instead of queueing behind it. cancelToast
 * hides it but keeps the object for the next call.
 */
package com.garlero.banma.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private Toast mSingleToast = null;
    private static ToastUtils INSTANCE;
    private Context mContext;

    private ToastUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls build just one instance; later context arguments are
     * ignored.
     */
    public synchronized static ToastUtils getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ToastUtils(context);
        }
        return INSTANCE;
    }

    public void showToast(int textId) {
        // Resource-id overloads resolve text through the application context.
        showToast(mContext.getString(textId), Toast.LENGTH_SHORT);
    }

    public void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(int textId, int duration) {
        showToast(mContext.getString(textId), duration);
    }

    public void showToast(CharSequence text, int duration) {
        if (mContext != null) {
            if (mSingleToast == null) {
                mSingleToast = Toast.makeText(mContext, text, duration);
            } else {
                mSingleToast.setText(text);
                mSingleToast.setDuration(duration);
            }
            mSingleToast.show();
        }
    }

    public void cancelToast() {
        if (mSingleToast != null) {
            // The field is not cleared, so the next showToast reuses this same Toast.
            mSingleToast.cancel();
        }
    }
}
