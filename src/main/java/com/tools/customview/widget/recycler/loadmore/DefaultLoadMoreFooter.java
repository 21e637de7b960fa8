/*
 * Inflates a footer view with a text, a progress indicator and an error image, and switches
 * between them as statue moves through Loading, Error, NoMore and Normal. The footer starts
 * hidden, appears on loadMore or setNoMore(true), and is hidden again by loadComplete or hide. A
 * click retries through the registered listener only when the last load failed.
 */
package com.tools.customview.widget.recycler.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.customview.R;

public class DefaultLoadMoreFooter extends AbstractLoadMoreFooter {


    protected View footView;
    protected TextView text;
    protected View progress;
    protected ImageView error;

    private LoadMoreListener listener;


    public DefaultLoadMoreFooter(Context ctx) {
        // Inflated with a null parent, so whatever later adds this view supplies its layout
        // parameters.
        footView = LayoutInflater.from(ctx).inflate(R.layout.ptr_default_footer, null);
        text = (TextView) footView.findViewById(R.id.ptr_footer_textview);
        progress = footView.findViewById(R.id.ptr_footer_progressbar);
        error = (ImageView) footView.findViewById(R.id.ptr_footer_error_img);
        footView.setVisibility(View.GONE);

        //点击之后需要重新加载数据
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks in any other state are ignored, so tapping during loading or after
                // no-more does not start a second request.
                if (isError() && null != listener) {
                    listener.loadMore();
                }
            }
        });
    }

    @Override
    public void loadMore() {
        statue = Loading;
        if (footView.getVisibility() != View.VISIBLE) {
            footView.setVisibility(View.VISIBLE);
        }
        text.setText(R.string.ptr_load_more_loading);
        progress.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
    }

    @Override
    public void loadComplete() {
        statue = Normal;
        footView.setVisibility(View.GONE);
    }

    @Override
    public void loadMoreError() {
        // Visibility is left as it is, so the error row appears only if the footer is already
        // shown, for example after loadMore.
        statue = Error;
        text.setText(R.string.ptr_load_more_error);
        progress.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNoMore(boolean hasNoMore) {
        if (hasNoMore) {
            if (footView.getVisibility() != View.VISIBLE) {
                footView.setVisibility(View.VISIBLE);
            }
            // NoMore is a separate status, so isNormal() turns false and callers that require
            // Normal stop starting loads.
            statue = NoMore;
            text.setText(R.string.ptr_load_more_no_more);
            progress.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
        } else {
            // loadComplete already resets statue to Normal and hides the view.
            loadComplete();
            statue = Normal;
        }
    }

    @Override
    public View getView() {
        return footView;
    }

    @Override
    public void hide() {
        // Only hides the view; statue keeps its value, so the is-queries report the same state as
        // before.
        footView.setVisibility(View.GONE);
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.listener = loadMoreListener;
    }
}
