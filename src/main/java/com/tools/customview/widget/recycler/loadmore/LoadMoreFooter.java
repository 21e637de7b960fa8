/*
 * Shared contract for a load-more view: four status codes, calls that move between them, queries
 * for the current one, and the view to attach.
 */
package com.tools.customview.widget.recycler.loadmore;

import android.view.View;

public interface LoadMoreFooter {
    /**
     * Distinct powers of two, though the shown implementations compare them only by equality.
     */
    int Normal = 1;
    int Loading = 2;
    int Error = 4;
    int NoMore = 8;

    void loadMore();

    void loadComplete();

    void loadMoreError();

    void setNoMore(boolean hasNoMore);

    boolean isNormal();

    boolean isLoading();

    boolean isError();

    boolean isNoMore();

    void hide();

    View getView();

    void setLoadMoreListener(LoadMoreListener loadMoreListener);

    /**
     * A single-method listener separate from the top-level LoadMoreListener; DefaultLoadMoreFooter
     * calls it when an error row is clicked.
     */
    interface LoadMoreListener {
        void loadMore();
    }
}
