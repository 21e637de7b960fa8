package com.garlero.banma.view.ucrop.util;

public final class CubicEasing {

    /**
     * Easing equation function for a cubic (t^3) easing out: decelerating from zero velocity.
     *三次缓动公式函数（t^3）easing：减速从零速度开始。
     *
     *
     * @param time     Current time (in any unit measure).
     * @param start    Starting position.
     * @param end      Final position.
     * @param duration Duration of animation.
     * @return The correct value.
     */
    public static float easeOut(float time, float start, float end, float duration) {
        // Shifts time into [-1, 0]. At time 0 this gives start, and at time = duration it gives
        // start + end, so end acts as the distance moved. For example, start 10 and end 20
        // finishes at 30.
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    /**
     * Easing equation function for a cubic (t^3) easing in: accelerating from zero velocity.
     *立方（t^3）缓入的缓动方程函数：从零速开始加速。
     *
     * @param time     Current time (in any unit measure).
     * @param start    Starting position.
     * @param end      Final position.
     * @param duration Duration of animation.
     * @return The correct value.
     */
    public static float easeIn(float time, float start, float end, float duration) {
        // A duration of zero divides by zero and yields NaN or infinity.
        return end * (time /= duration) * time * time + start;
    }

    /**
     * Easing equation function for a cubic (t^3) easing in/out: acceleration until halfway, then deceleration.
     *立方（t^3）缓动方程函数：加速到一半，然后减速。
     *
     * @param time     Current time (in any unit measure).
     * @param start    Starting position.
     * @param end      Final position.
     * @param duration Duration of animation.
     * @return The correct value.
     */
    public static float easeInOut(float time, float start, float end, float duration) {
        // Time is measured in half-durations. Below 1 the accelerating cubic applies; otherwise
        // the shift by 2 gives the decelerating half. Both meet at start + end/2.
        if ((time /= duration / 2) < 1) {
            return end / 2 * time * time * time + start;
        }
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }

}
