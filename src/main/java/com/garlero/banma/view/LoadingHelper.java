/*
 * Switches one screen area between its own content and loading, retry and empty overlays.
 * onCreateView inserts a loading layout and a retry layout into the content view's parent, both
 * hidden, and must run before any show method, since those use the views it creates. Each show
 * method sets the visibility of the views and records a state value; the empty state reuses the
 * retry layout with the no-data image instead of the retry image. The retry callback fires only on
 * clicks while the state is retry.
 */
package com.garlero.banma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.banma.R;

public class LoadingHelper {
    /**
     * State values returned by getState; they are instance fields, read through an instance.
     */
    public final int state_showContent = 0;
    public final int state_showRetry = 1;
    public final int state_showLoading = 2;
    public final int state_showEmpty = 3;
    private View mContentView;
    private LinearLayout mLoadingLayout;
    private LinearLayout mRetryLayout;
    private ImageView mRetryImg;
    private ImageView mNoDataImg;
    private View.OnClickListener mRetryClick;
    private int state_show = state_showContent;
    private TextView mRetryTextView;

    /**
     * 创建loading、retry等逻辑辅助对象
     *
     * @param retryClick 点击重新加载的事件，如果为null，则不响应点击事件
     */
    public LoadingHelper(View.OnClickListener retryClick) {
        this.mRetryClick = retryClick;

    }

    public void onCreateView(LayoutInflater inflater, View view) {
        // The view must already have a ViewGroup parent, since the overlays become its siblings;
        // without one, parent is null and the next line fails.
        final ViewGroup parent = (ViewGroup) view.getParent();
        addViews(inflater, parent, parent.indexOfChild(view));
    }

    private void addViews(LayoutInflater inflater, ViewGroup parent, int index) {
        // Captured before the overlays go in. Both are added at the same index, pushing later
        // children down: with content at 2, loading takes 2 and content moves to 3, then retry
        // takes 2, loading 3 and content 4.
        mContentView = parent.getChildAt(index);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mLoadingLayout = (LinearLayout) inflater.inflate(
                R.layout.common_loading_layout, null, false);
        parent.addView(mLoadingLayout, index, layoutParams);
        mLoadingLayout.setVisibility(View.GONE);

        mRetryLayout = (LinearLayout) inflater.inflate(
                R.layout.common_retry_layout, null, false);
        mRetryTextView = (TextView) mRetryLayout.findViewById(R.id.common_retry_tv);
        mRetryImg = (ImageView) mRetryLayout.findViewById(R.id.common_retry_img);
        mNoDataImg = (ImageView) mRetryLayout.findViewById(R.id.common_no_data_img);
        parent.addView(mRetryLayout, index, layoutParams);
        mRetryLayout.setVisibility(View.GONE);
        mRetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the empty state the same layout is visible but clicks are ignored, because
                // state_show is then state_showEmpty.
                if (state_show == state_showRetry && mRetryClick != null) {
                    mRetryClick.onClick(mRetryLayout);
                }
            }
        });
    }

    public void showContentView() {
        // Does nothing while the content view is already visible, leaving overlays and state as
        // they are.
        if (mContentView.getVisibility() != View.VISIBLE) {
            mContentView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.GONE);
            state_show = state_showContent;
        }
    }

    public void showLoadingView() {
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
        state_show = state_showLoading;
    }

    public void showRetryView() {
        mRetryTextView.setText(R.string.task_retry);
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
        mRetryImg.setVisibility(View.VISIBLE);
        mNoDataImg.setVisibility(View.GONE);
        state_show = state_showRetry;
    }

    public void showRetryView(String errorTips) {
        mRetryTextView.setText(errorTips);
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
        mRetryImg.setVisibility(View.VISIBLE);
        mNoDataImg.setVisibility(View.GONE);
        state_show = state_showRetry;
    }

    /**
     * 重试
     *
     * @param errorTips
     */
    @Deprecated
    public void showRetryView(int errorTips) {
        mRetryTextView.setText(errorTips);
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
        mRetryImg.setVisibility(View.VISIBLE);
        mNoDataImg.setVisibility(View.GONE);
        state_show = state_showRetry;
    }

    /**
     * 显示无数据的空View
     *
     * @param context
     */
    public void showEmptyView(Context context) {
        // showRetryView sets the text and visibility first; the images are then swapped and its
        // state overwritten.
        showRetryView(context.getString(R.string.result_empty));
        mNoDataImg.setVisibility(View.VISIBLE);
        mRetryImg.setVisibility(View.GONE);
        state_show = state_showEmpty;
    }

    public void showEmptyView(String emptyTip) {
        showRetryView(emptyTip);
        mNoDataImg.setVisibility(View.VISIBLE);
        mRetryImg.setVisibility(View.GONE);
        state_show = state_showEmpty;
    }

    public int getState() {
        return state_show;
    }

    public boolean isShowLoading() {
        return state_show == state_showLoading;
    }

    /**
     * 显示重试的布局
     *
     * @param resId
     * @param string
     */
    public void showRetryView(int resId, String string) {
        showRetryView(string);
        // The image stays on mRetryImg for later retry views, since the other showRetryView
        // overloads only toggle its visibility.
        mRetryImg.setImageResource(resId);
    }

    public void hide() {
        // Leaves the content view and state_show untouched, so getState and isShowLoading still
        // report the last shown state.
        mRetryLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
    }
}
