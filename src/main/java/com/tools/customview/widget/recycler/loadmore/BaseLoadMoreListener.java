/*
 * Implements every LoadMoreListener callback as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package com.tools.customview.widget.recycler.loadmore;

public class BaseLoadMoreListener implements LoadMoreListener {

    @Override
    public void loadMore() {

    }

    @Override
    public void loadMoreError() {

    }

    @Override
    public void loadComplete() {

    }

    @Override
    public void setNoMore(boolean hasNoMore) {

    }
}
