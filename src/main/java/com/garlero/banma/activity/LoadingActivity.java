/*
 * A splash screen that waits one second and then opens HomeActivity, finishing itself. It also
 * acts as an exit target: an intent with the "exit" action and CLEAR_TOP brings it to the front
 * and makes it finish. A launcher start while the task is already running just closes it, and a
 * logged-in user's played games are synced on creation.
 */
package com.garlero.banma.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garlero.banma.R;
import com.garlero.banma.activity.center.my.PlayedHistoryHelper;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.manager.UserManager;

public class LoadingActivity extends BaseActivity {

    private final int DELAY_TIME = 1000;

    private static final String INTENT_EXIT = "exit";
    private static String TAG = LoadingActivity.class.getSimpleName();

    /**
     * CLEAR_TOP finishes the activities above an existing instance in the task. Depending on
     * launch mode the intent arrives in onCreate or onNewIntent, so both of them check for exit.
     */
    public static Intent getExitIntent(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setAction(INTENT_EXIT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started again from the launcher while the task is already running: just return to it
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        UserManager userManager = UserManager.getInstance(this);
        if (userManager.isLogin()) {
            PlayedHistoryHelper.getInstance(this).syncAllPlayedGame(this);
        }
        // An exit intent skips the layout and the delayed jump to home.
        if (!exit(getIntent())) {
            setContentView(R.layout.activity_loading);
            handler.sendMessageDelayed(handler.obtainMessage(0), DELAY_TIME);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        exit(intent);
    }

    private boolean exit(Intent intent) {
        if (intent != null && INTENT_EXIT.equals(intent.getAction())) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Left before the splash ends (e.g. by back), the pending jump to home is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created with the looper of the thread that builds the activity. Any message it receives
     * opens HomeActivity and finishes the splash.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
            finish();
        }
    };
}
