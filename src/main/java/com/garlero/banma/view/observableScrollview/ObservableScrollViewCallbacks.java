/*
 * Callback contract that a scrolling view uses to report its vertical offset, touch-down, and
 * touch release or cancel with a ScrollState.
 */
package com.garlero.banma.view.observableScrollview;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    void onDownMotionEvent();
    void onUpOrCancleMotionEvent(ScrollState scrollState);
}
