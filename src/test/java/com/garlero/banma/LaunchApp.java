/*
 * Drives the app from a cold start on Robolectric's main looper. LoadingActivity is built from a
 * launcher intent, and the intent it starts is captured from its shadow and used to build
 * HomeActivity. The home view tree is then measured and printed. Each step relies on the one
 * before it, so the order of calls matters.
 */
package com.garlero.banma;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.LoadingActivity;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the host: starts the replacement server,
 * points the app at it, launches LoadingActivity as the launcher does, lets the splash pass to
 * HomeActivity and prints what the home screen shows. Not a test (surefire runs it only when asked:
 * {@code mvn -B -ntp test -Dtest=LaunchApp}).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        System.out.println("replacement server: " + TestServer.start());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // Runs the main-looper tasks that fall within the next second, which is when the splash is
        // expected to have started its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(loading).getNextStartedActivity();
        System.out.println("splash passed to " + next.getComponent().getShortClassName());

        // Built from the captured intent, so any extras that the splash put on it reach
        // HomeActivity.
        View home = Robolectric.buildActivity(HomeActivity.class, next).setup().get().getWindow().getDecorView();
        GridView grid = home.findViewById(R.id.gridview);
        // Waits until the grid's adapter exists and has at least one entry, so the printed screen
        // includes the loaded content.
        Loop.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // An exact 480-pixel width and a height of at most 5000 give every view a real size before
        // printing.
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        home.layout(0, 0, 480, home.getMeasuredHeight());
        System.out.println("home screen: a looping banner of " + ((ViewGroup) home.findViewById(R.id.view_pager_dot))
                .getChildCount() + " games (one dot each), then the texts and tab buttons shown:");
        print(home, "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view that shows text is printed as that text; otherwise its content description is
        // printed, marked when the view is selected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + (view.isSelected() ? ", selected]" : "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indentation grows only beneath views that have an id, so unnamed wrapper layouts
                // do not add depth.
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
            }
        }
    }
}
