/*
 * Leaves only loadMore abstract and makes the other three LoadMoreListener callbacks no-ops, so an
 * anonymous subclass supplies just the load action.
 */
package com.tools.customview.widget.recycler.loadmore;

public abstract class SimpleLoadMoreListener implements LoadMoreListener {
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
