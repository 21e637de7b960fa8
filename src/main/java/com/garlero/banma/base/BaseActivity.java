package com.garlero.banma.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.manager.ActivityManager;
import com.garlero.banma.utils.ToastUtils;
import com.garlero.banma.view.LoadingHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen. From onCreate to onDestroy the activity is kept in ActivityManager and
 * registered on the default EventBus; subclasses override onEvent to receive ActionEvents on the
 * main thread.
 */
public class BaseActivity extends AppCompatActivity {

    protected LoadingHelper mLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().add(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ActivityManager.getInstance().removeAt(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvent event) {

    }

    protected void toast(final int resId) {
        toast(getString(resId));
    }

    /**
     * Safe to call from any thread: the toast is shown on the main thread.
     */
    protected void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance(BaseActivity.this).showToast(text);
            }
        });
    }
}
