package com.garlero.banma.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.LoadingActivity;
import com.garlero.banma.activity.center.PersonalFragment;
import com.garlero.banma.activity.center.SettingActivity;
import com.garlero.banma.activity.gamelib.GameLibFragment;
import com.garlero.banma.utils.DoubleClickDefender;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Moves through the app's screens as a user does: the start from the launcher and the screens a tap opens. */
public final class Screens {

    private Screens() {
    }

    /** Starts the app as the launcher does and lets the splash pass to home; returns the home screen. */
    public static HomeActivity startHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        DoubleClickDefender.resetLastClickTime();
        return next(loading, HomeActivity.class);
    }

    /** Home -> the "mine" tab; returns its view. */
    public static View openMine(HomeActivity home) {
        Loop.click(home, R.id.personal_button);
        return home.getSupportFragmentManager().findFragmentByTag(PersonalFragment.class.getName()).getView();
    }

    /** Home -> the game library tab; returns its view. */
    public static View openLibrary(HomeActivity home) {
        Loop.click(home, R.id.gamelib_button);
        return home.getSupportFragmentManager().findFragmentByTag(GameLibFragment.class.getName()).getView();
    }

    /** Home -> "mine" -> its settings icon; returns the settings screen. */
    public static SettingActivity openSettings(HomeActivity home) {
        Loop.click(openMine(home).findViewById(R.id.left_view));
        return next(home, SettingActivity.class);
    }

    /** The screen {@code from} started last, checked to be a {@code type}. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen {@code from} started last, after checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }
}
