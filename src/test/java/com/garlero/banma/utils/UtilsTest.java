/*
 * Checks two utilities directly: ProgressUtils, whose second cancelable progress closes the first,
 * and ProgressButton, which takes an android:onClick layout attribute; it also checks that
 * TimeUtil.isOneDay splits days at local midnight.
 */
package com.garlero.banma.utils;

import android.app.Activity;
import android.app.Dialog;

import com.tools.customview.widget.switchprogress.ProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Utils and widgets that no screen reaches, on input their docs allow. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void cancelableProgressClosesTheLastAndAButtonTakesALayoutClick() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressUtils.showProgress(a, "1", true);
        Dialog first = ShadowDialog.getLatestDialog();
        ProgressUtils.showProgress(a, "2", true);
        // Showing a second progress must close the first dialog, not stack them.
        assertFalse(first.isShowing());
        ProgressUtils.dismissProgress();
        // The onClick attribute alone, with no code setting a listener, must give the button a
        // click listener.
        assertTrue(new ProgressButton(a, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.onClick, "f").build()).hasOnClickListeners());
    }

    @Test
    public void oneDaySplitsAtLocalMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is set for the check and restored in finally, so other tests keep the JVM's
        // default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            long t = 1704126600000L; // 2024-01-02 00:30 at GMT+8
            // t + 9 h is 09:30 on 2 January, still the same local day; t - 1 h is 23:30 on 1
            // January, the previous day.
            assertTrue(TimeUtil.isOneDay(t, t + 9 * 3600000));
            assertFalse(TimeUtil.isOneDay(t, t - 3600000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
