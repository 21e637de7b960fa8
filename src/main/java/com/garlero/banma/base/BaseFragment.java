package com.garlero.banma.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.utils.ToastUtils;
import com.garlero.banma.view.LoadingHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments. From onCreate to onDestroy the fragment is registered on the
 * default EventBus; subclasses override onEvent to receive ActionEvents on the main thread.
 */
public class BaseFragment extends Fragment {

    protected LoadingHelper mLoadingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvent event) {

    }

    /**
     * Both toasts are shown only while the fragment is attached to an activity.
     */
    protected void toast(int resId) {
        if (getActivity() != null) {
            ToastUtils.getInstance(getActivity()).showToast(resId);
        }
    }

    protected void toast(String text) {
        if (getActivity() != null) {
            ToastUtils.getInstance(getActivity()).showToast(text);
        }
    }
}
