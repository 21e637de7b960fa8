/*
 * Shows one shared, indeterminate progress dialog at a time through static methods. Every show
 * call first dismisses any dialog still held in the static field, then builds a new one for the
 * given context and shows it. dismissProgress closes the dialog and clears the field. getDefault
 * instead returns a separate styled dialog that the caller must show and dismiss itself.
 */
package com.garlero.banma.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.garlero.banma.R;

/**
 * 进度条的工具类
 */
public class ProgressUtils {

    /**
     * The only dialog tracked. It keeps the context it was built with until dismissProgress or the
     * next show call replaces it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Resolves the string resource and delegates, so the result is a non-cancelable dialog.
     */
    public static void showProgress(Context context, int messageId){
        showProgress(context,context.getString(messageId));
    }
    public static void showProgress(Context context, String message) {
        if (progressDialog != null) {
            dismissProgress();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        // With cancelable false, the back key does not close the dialog; it stays up until
        // dismissProgress runs.
        progressDialog.setCancelable(false);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public static void showProgress(Context context, int messageId, boolean cancelable){
        showProgress(context,context.getString(messageId), cancelable);
    }
    public static void showProgress(Context context, String message, boolean cancelable) {
        if (progressDialog != null) {
            dismissProgress();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        // When cancelable is true the user may close the dialog, but the field still refers to it
        // until the next show or dismissProgress.
        progressDialog.setCancelable(cancelable);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public static void dismissProgress() {
        // The field is cleared even if the user already closed the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static Dialog getDefault(Context context, int msgId) {
        // Not stored in the static field, so dismissProgress and the show methods never touch this
        // dialog.
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.LoaderMarkorLoading);
        progressDialog.setMessage(context.getString(msgId));
        return progressDialog;
    }

    /**
     * 进度条旋转提示
     */
    public static void showLoadingProgress(Context context) {
        // Same as showProgress with the task_loading text.
        showProgress(context, context.getString(R.string.task_loading));
    }

    public static void showDeleteProgress(Context context) {
        showProgress(context, context.getString(R.string.task_delete));
    }
}
