/*
 * Checks LoadingHelper against a content view placed in a frame: the helper adds loading and retry
 * views next to the content and shows one state at a time, and retry taps reach the listener only
 * in the retry state.
 */
package com.garlero.banma.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlero.banma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The loading, retry, empty and content states the screens show around their first load. */
@RunWith(RobolectricTestRunner.class)
public class LoadingHelperTest {

    @Test
    public void oneStateShowsAtATimeAndOnlyRetryTakesTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View content = new View(activity);
        parent.addView(content);
        activity.setContentView(parent);
        int[] retries = {0};
        // A one-element array lets the lambda count retries.
        LoadingHelper helper = new LoadingHelper(v -> retries[0]++);
        helper.onCreateView(LayoutInflater.from(activity), content);
        TextView retryText = parent.findViewById(R.id.common_retry_tv);
        // The tappable retry view is the parent of its text, which the helper inflated into the
        // frame.
        View retry = (View) retryText.getParent();
        // The content is child 0, so child 1 is the loading view added by onCreateView.
        View loading = parent.getChildAt(1);

        helper.showLoadingView();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(helper.state_showLoading, helper.getState());

        helper.showRetryView("网络连接失败");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("网络连接失败", retryText.getText().toString());
        // In the retry state, a tap calls the listener once.
        retry.performClick();
        assertEquals(1, retries[0]);

        helper.showEmptyView(activity);
        assertEquals("暂无数据", retryText.getText().toString());
        // The empty state reuses the retry layout with the no-data image in place of the retry
        // image.
        assertEquals(View.VISIBLE, parent.findViewById(R.id.common_no_data_img).getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.common_retry_img).getVisibility());
        // The count stays 1: in the empty state, taps do not reach the retry listener.
        retry.performClick();
        assertEquals(1, retries[0]);

        helper.showContentView();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(helper.state_showContent, helper.getState());
    }
}
