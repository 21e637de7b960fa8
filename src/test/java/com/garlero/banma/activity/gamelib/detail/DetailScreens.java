package com.garlero.banma.activity.gamelib.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.EncryptUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Moves through the screens of the game detail area as a user does (test helper). */
public final class DetailScreens {

    private DetailScreens() {
    }

    /**
     * Clicks as a user who doesn't tap twice in a row (the app's double-tap guard is reset) and
     * lets the main looper run, so butterknife's click debounce is released.
     */
    public static void click(View view) {
        DoubleClickDefender.resetLastClickTime();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Signs the app in as a seed user of the server's data file (its password is one of these). */
    public static UserBean signIn(String mobile) {
        Result<UserBean> result = null;
        for (String password : new String[]{"12345678", "123456"}) {
            String json = TestServer.post("auth/login", "", "mobile", mobile, "password", EncryptUtil.passwordEncrypt(password));
            result = new Gson().fromJson(json, new TypeToken<Result<UserBean>>() {
            }.getType());
            if (result.getCode() == 1) {
                break;
            }
        }
        UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(result.getResult());
        return result.getResult();
    }

    /** Opens a game through the app's game link. */
    public static GameDetailActivity openLink(int gameId) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("daxiang://game?id=" + gameId));
        view.setClass(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
        return Robolectric.buildActivity(GameDetailActivity.class, view).setup().get();
    }

    /** Confirms the dialog shown last (the delete questions). */
    public static void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
    }

    /** Builds the activity that {@code from} started last, after checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home screen -> recommend grid cell {@code index} -> the game's detail, loaded. */
    public static GameDetailActivity openFromHome(int index) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        Loop.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > index);
        DoubleClickDefender.resetLastClickTime();
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, 0);
        return loaded(next(home, GameDetailActivity.class));
    }

    /** Waits until the detail shows its game and both tabs have built their lists. */
    public static GameDetailActivity loaded(GameDetailActivity detail) {
        Loop.until(() -> detail.game != null && info(detail) != null && info(detail).reviewListAdapter != null
                && review(detail) != null && review(detail).reviewListAdapter != null);
        return detail;
    }

    public static GameBean gameOf(GameDetailActivity detail) {
        return detail.game;
    }

    public static GameInfoFragment info(GameDetailActivity detail) {
        return fragment(detail, GameInfoFragment.class);
    }

    public static GameReviewFragment review(GameDetailActivity detail) {
        return fragment(detail, GameReviewFragment.class);
    }

    private static <T extends Fragment> T fragment(GameDetailActivity detail, Class<T> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The row shown at adapter {@code position} (header included), scrolled into view. */
    public static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) != null) {
            return list.findViewHolderForAdapterPosition(position).itemView;
        }
        list.scrollToPosition(position);
        Loop.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
