/*
 * Adds loading of earlier content at the top of a LoadMoreRecyclerView, using a LoadMoreFooter
 * placed as a header to show progress. A load starts either when scrolling goes idle and
 * prepareLoadPre allows it, or when the header is clicked after an error; loadPre puts the header
 * in Loading and notifies mLoadPreListener. The caller must then call loadPreComplete,
 * loadPreError or setNoPre to move the header out of Loading, since only Normal or Error lets
 * another load begin. mHeader is set only by setHeader, which setAdapter calls, so the load
 * methods need an adapter set first.
 */
package com.tools.customview.widget.recycler.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LoadPreAndMoreRecyclerView extends LoadMoreRecyclerView {
	private LoadMoreListener mLoadPreListener;
	private CheckLoadPreListener mCheckLoadPreListener;
	private LoadMoreFooter mHeader;
	private boolean mLoadPreEnable = true;

	private Context mContext;

	public LoadPreAndMoreRecyclerView(Context context) {
		super(context);
		mContext = context;
	}

	public LoadPreAndMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LoadPreAndMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		super.setAdapter(adapter);
		// Creates a new default header on every setAdapter call and attaches it as a header view.
		setHeader(getDefaultHeader());
	}

	private LoadMoreFooter getDefaultHeader(){
		final LoadMoreFooter header = new DefaultLoadMoreFooter(mContext);
		header.setLoadMoreListener(new LoadMoreFooter.LoadMoreListener() {
			@Override
			public void loadMore() {
				// Routes the header's error-click retry into the same loadPre path used by
				// scrolling.
				loadPre();
			}
		});
		return header;
	}

	/**
	 * 滑动改变触发
	 * @param state
	 */
	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// Checks only when scrolling stops, so a single fling that reaches the top starts at most
		// one load.
		if(state == SCROLL_STATE_IDLE && prepareLoadPre()) {
			loadPre();
		}
	}

	public void setCheckLoadPreListener(CheckLoadPreListener l) {
		this.mCheckLoadPreListener = l;
	}

	public boolean prepareLoadPre(){
		boolean canLoadPre = true;
		if(null != mCheckLoadPreListener){
			// With no checker registered, the check defaults to allowing a load.
			canLoadPre = mCheckLoadPreListener.canLoadPre();
		}
		// Requiring isNormal() keeps idle scrolls from restarting a load while the header is
		// Loading, Error or NoMore; from Error, only a click retries.
		return canLoadPre && mLoadPreEnable&& mHeader.isNormal() && isAtTop();
	}

	public void setLoadPreListener(LoadMoreListener listener) {
		this.mLoadPreListener = listener;
	}

	/**
	 * 是否允许加载预加载
	 * @param enable
	 */
	public void setLoadPreEnabled(boolean enable){
		mLoadPreEnable = enable;
	}

	/**
	 * 设置自定义预加载视图
	 * @param foot - 更多布局
	 */
	public void setHeader(LoadMoreFooter foot){
		if(null == foot){
			throw new IllegalArgumentException("foot can not be null");
		}
		this.mHeader = foot;
		// Each call adds another header view through getWrapAdapter().
		getWrapAdapter().addHeaderView(foot.getView());
	}

	/**
	 * Synchronized on this view; returns true only when a load actually began, which requires the
	 * header to be Normal or Error.
	 */
	public synchronized boolean loadPre(){
		boolean beging = false;
		if(mLoadPreEnable && (mHeader.isNormal() || mHeader.isError())){
			// The header moves to Loading before the listener runs, so a nested loadPre call from
			// the listener returns false.
			mHeader.loadMore();
			if(null != mLoadPreListener){
				mLoadPreListener.loadMore();
			}
			beging = true;
		}
		return beging;
	}

	/**
	 * 预加载失败
	 */
	public synchronized void loadPreError(){
		// When loading is disabled this does nothing, so a header already in Loading stays there.
		if(mLoadPreEnable){
			mHeader.loadMoreError();
			if(null != mLoadPreListener){
				mLoadPreListener.loadMoreError();
			}
		}
	}

	/**
	 * 预加载完成
	 */
	public synchronized void loadPreComplete(){
		if(mLoadPreEnable){
			mHeader.loadComplete();
			if(null != mLoadPreListener){
				mLoadPreListener.loadComplete();
			}
		}
	}
	/**
	 * 没有更多预加载了
	 * @param noMore
	 */
	public synchronized void setNoPre(boolean noMore){
		if(mLoadPreEnable){
			// true puts the header in NoMore, which blocks both prepareLoadPre and loadPre until
			// setNoPre(false) returns it to Normal.
			mHeader.setNoMore(noMore);
			if(null != mLoadPreListener){
				mLoadPreListener.setNoMore(noMore);
			}
		}
	}

	public interface CheckLoadPreListener {
		boolean canLoadPre();
	}
}
