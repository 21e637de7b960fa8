/*
 * Holds the footer's status as one of the LoadMoreFooter constants, starting at Normal, and
 * answers the four is-queries by equality with it. Subclasses change statue inside their load,
 * complete, error and no-more methods.
 */
package com.tools.customview.widget.recycler.loadmore;

public abstract class AbstractLoadMoreFooter implements LoadMoreFooter {

    protected int statue = Normal;

    @Override
    public boolean isNormal() {
        return Normal == statue;
    }

    @Override
    public boolean isLoading() {
        return Loading == statue;
    }

    @Override
    public boolean isError() {
        return Error == statue;
    }

    @Override
    public boolean isNoMore() {
        return NoMore == statue;
    }
}
