/*
 * The three values passed to onUpOrCancleMotionEvent when a gesture ends.
 */
package com.garlero.banma.view.observableScrollview;

/**
 * 标记scroll是STOP还是只是移动了
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
