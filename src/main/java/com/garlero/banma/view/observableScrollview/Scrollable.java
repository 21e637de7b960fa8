/*
 * Contract for a view that reports scrolling through ObservableScrollViewCallbacks, accepts a
 * ViewGroup for touch interception and exposes its vertical offset.
 */
package com.garlero.banma.view.observableScrollview;

import android.view.ViewGroup;

public interface Scrollable {
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
    int getCurrentScrollY();
}
