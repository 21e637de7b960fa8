package com.garlero.banma.view;

import android.content.Context;

/**
 * The app's progress dialog (the platform one under the app's name).
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
