package com.tools.customview.widget.recycler.loadmore;

/**
 * 加载更多接口
 */
public interface LoadMoreListener {
    /**
     * 加载更多
     */
    void loadMore();

    /**
     * 加载失败
     */
    void loadMoreError();

    /**
     * 加载成功
     */
    void loadComplete();

    /**
     * 显示禁止更多
     */
    void setNoMore(boolean hasNoMore);
}
