/*
 * Adds paging at the bottom of a RecyclerView. The adapter passed to setAdapter is wrapped in
 * WrapAdapter, which puts header views before its items and the footer's view after them. When
 * scrolling settles with the footer fully inside the list and the footer in its normal state,
 * loadMore moves the footer to loading and calls the LoadMoreListener. The caller ends the round
 * with loadMoreComplete or setNoMore, each of which updates both the footer and the listener. The
 * footer's state is what blocks repeated requests, so one of those calls must come before the next
 * round can start.
 */
package com.tools.customview.widget.recycler.loadmore;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that asks for more data when a scroll settles at the bottom. The adapter it is
 * given is wrapped so that a {@link DefaultLoadMoreFooter} follows its items; no header is added,
 * so adapter positions of the items equal their positions in the given adapter.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private LoadMoreFooter mFooter;
    private LoadMoreListener mLoadMoreListener;
    private boolean mLoadingMoreEnabled = true;
    private WrapAdapter mWrapAdapter;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor chains to this one, so the footer exists before setAdapter asks for
        // its view.
        mFooter = new DefaultLoadMoreFooter(context);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Each call builds a new wrapper around the same footer view; FixedViewHolder detaches
        // that view from its old parent, so reusing it works.
        mWrapAdapter = new WrapAdapter(adapter, mFooter.getView());
        super.setAdapter(mWrapAdapter);
    }

    protected WrapAdapter getWrapAdapter() {
        // Null until setAdapter has been called; subclasses can use it to add header views.
        return mWrapAdapter;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Turning loading off also hides the footer and returns it to its normal state.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            mFooter.loadComplete();
        }
    }

    /**
     * Starts loading (footer shows loading, listener's loadMore) when enabled and not already
     * loading or at the end.
     */
    public void loadMore() {
        // The error state also passes, so an explicit call retries after a failure, while the
        // loading and no-more states drop the call, which prevents duplicate requests.
        if (mLoadingMoreEnabled && (mFooter.isNormal() || mFooter.isError())) {
            mFooter.loadMore();
            if (null != mLoadMoreListener) {
                mLoadMoreListener.loadMore();
            }
        }
    }

    public void loadMoreComplete() {
        mFooter.loadComplete();
        if (null != mLoadMoreListener) {
            mLoadMoreListener.loadComplete();
        }
    }

    public void setNoMore(boolean noMore) {
        mFooter.setNoMore(noMore);
        if (null != mLoadMoreListener) {
            mLoadMoreListener.setNoMore(noMore);
        }
    }

    public boolean isAtTop() {
        // canScrollVertically(-1) is false when nothing lies above the visible content.
        return !canScrollVertically(-1);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the normal state triggers a load here, so a footer in its error state is not
        // retried by scrolling; that needs a direct loadMore call.
        if (state == SCROLL_STATE_IDLE && mFooter.isNormal() && isAtBottom()) {
            loadMore();
        }
    }

    /**
     * Whether the last item (the footer) is laid out and ends inside the list.
     */
    private boolean isAtBottom() {
        LayoutManager manager = getLayoutManager();
        // With no layout manager, or before any child has been laid out, the list is never at the
        // bottom.
        if (manager == null || getChildCount() == 0) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last child in layout order is checked for the adapter's final position, which is the
        // footer. It counts only when its bottom edge is inside the padded list height, so a
        // partly shown footer does not trigger loading.
        return manager.getPosition(last) == manager.getItemCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    /**
     * The given adapter's items between header views and the footer view. Header and footer
     * views sit in a wrap_content frame, so a gone view takes no room; in a grid they span the
     * full width.
     */
    public static class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each header gets the type TYPE_HEADER plus its index, so each header has its own holder.
         * These types stay apart from TYPE_FOOTER while there are fewer than 1000 headers.
         */
        private static final int TYPE_HEADER = Integer.MIN_VALUE + 1000;
        private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2000;

        private RecyclerView.Adapter mAdapter;
        private List<View> mHeaderViews = new ArrayList<>();
        private View mFooterView;

        WrapAdapter(RecyclerView.Adapter adapter, View footerView) {
            mAdapter = adapter;
            mFooterView = footerView;
            // Forwards the inner adapter's changes shifted by the current header count, so that
            // they land on the wrapped positions.
            mAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // RecyclerView move notifications describe one item, so only the two shifted
                    // positions are passed on.
                    notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
                }
            });
        }

        public void addHeaderView(View view) {
            mHeaderViews.add(view);
            notifyDataSetChanged();
        }

        private boolean isFixed(int position) {
            // Example: with 2 headers and 5 items, positions 0–1 are headers, 2–6 are items and 7
            // is the footer; getItemCount gives 2 + 5 + 1 = 8.
            return position < mHeaderViews.size() || position >= mHeaderViews.size() + mAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaderViews.size()) {
                return TYPE_HEADER + position;
            } else if (isFixed(position)) {
                return TYPE_FOOTER;
            }
            return mAdapter.getItemViewType(position - mHeaderViews.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(mFooterView);
            } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
                return new FixedViewHolder(mHeaderViews.get(viewType - TYPE_HEADER));
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Fixed holders already hold their view and need no binding; the inner adapter sees
            // positions without the header offset.
            if (!(holder instanceof FixedViewHolder)) {
                mAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof FixedViewHolder)) {
                mAdapter.onBindViewHolder(holder, position - mHeaderViews.size(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // Only a GridLayoutManager that is set before the adapter is attached gets this
            // lookup. It replaces any lookup set earlier, giving headers and the footer the full
            // row and every item 1 span.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isFixed(position) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        private static class FixedViewHolder extends RecyclerView.ViewHolder {
            FixedViewHolder(View view) {
                // The given view is placed inside a new FrameLayout, so the holder's itemView is
                // never the header or footer view itself.
                super(new FrameLayout(view.getContext()));
                // A view can have only one parent, so it is taken out of the frame of an earlier
                // holder or wrapper before being added here.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Full width with wrap_content height lets a gone footer collapse the frame to
                // zero height.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((FrameLayout) itemView).addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
