package com.garlero.banma.testing;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.garlero.banma.utils.DoubleClickDefender;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's background work (server calls, Glide, threads) by running the paused main
 * looper until a condition holds, and taps and slides views as a user does.
 */
public final class Loop {

    private Loop() {
    }

    /** Runs the main looper until {@code condition} is true; fails after fifteen seconds. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within 15 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for half a second, for checks that nothing more arrives. */
    public static void settle() {
        try {
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view as a user who didn't just tap another (the app's double-tap guard is reset) and
     * runs the main looper, so butterknife's click debounce is released.
     */
    public static void click(View view) {
        DoubleClickDefender.resetLastClickTime();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with that id on a screen, as {@link #click(View)} does. */
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Slides a finger over a view from its point (1, 1) to (x, 1), as over a switch. */
    public static void slide(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Taps the item at {@code position} of a grid or list (its view made by the adapter), as {@link #click(View)} does. */
    public static void clickItem(AdapterView<?> list, int position) {
        DoubleClickDefender.resetLastClickTime();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
