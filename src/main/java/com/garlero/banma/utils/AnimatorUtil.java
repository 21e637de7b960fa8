/*
 * Slides a toast view down by 30 dp, holds it there, then slides it back up. This runs as three
 * one-second animations of its Y property played in sequence. The running set is kept in a static
 * field so that getAnimatorSet can hand it out.
 */
package com.garlero.banma.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimatorUtil {
    /**
     * This is the length of each phase, so a full toast animation lasts 3000 ms.
     */
    private static long DURATION = 1000;

    /**
     * The offset in dp, converted to pixels on each call.
     */
    private static int viewH = 30;

    private static AnimatorSet animatorSet;

    /**
     * Lazily creates an empty set if no animation has run yet. After toastAnimation, it returns
     * the set that was last started.
     */
    public static AnimatorSet getAnimatorSet() {
        if (animatorSet == null)
            animatorSet = new AnimatorSet();
        return animatorSet;
    }

    public static void toastAnimation(Context context, View toastCustomView) {
        int viewPixelsH = LayoutUtil.getPixelByDIP(context, viewH);
        // Positions are read from getY() once, at call time, so all three phases are measured from
        // the same starting point.
        ObjectAnimator pullDown = ObjectAnimator.ofFloat(
                toastCustomView,
                "Y",
                new float[]{toastCustomView.getY(),
                        toastCustomView.getY() + viewPixelsH});
        pullDown.setInterpolator(new DecelerateInterpolator());
        pullDown.setDuration(DURATION);

        // Start and end are equal, so this phase only holds the view in its lowered position for
        // DURATION.
        ObjectAnimator pullStay = ObjectAnimator.ofFloat(
                toastCustomView,
                "Y",
                new float[]{toastCustomView.getY() + viewPixelsH, toastCustomView.getY() + viewPixelsH});
        pullStay.setInterpolator(new DecelerateInterpolator());
        pullStay.setDuration(DURATION);

        ObjectAnimator pushUp = ObjectAnimator.ofFloat(
                toastCustomView,
                "Y",
                new float[]{toastCustomView.getY() + viewPixelsH, toastCustomView.getY()});
        pushUp.setInterpolator(new DecelerateInterpolator());
        pushUp.setDuration(DURATION);

        // Replaces any earlier set without canceling it.
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(pullDown, pullStay, pushUp);
        animatorSet.start();
    }

}
