package com.garlero.banma.activity.gamelib.detail;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Moves through the screens of the game detail area as a user does (test helper). */
public final class DetailScreens {

    private DetailScreens() {
    }

    /** Opens a game through the app's game link. */
    public static GameDetailActivity openLink(int gameId) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("daxiang://game?id=" + gameId));
        view.setClass(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
        return Robolectric.buildActivity(GameDetailActivity.class, view).setup().get();
    }

    /** Confirms the dialog shown last (the delete questions). */
    public static void confirm() {
        Loop.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
    }

    /** Home screen -> recommend grid cell {@code index} -> the game's detail, loaded. */
    public static GameDetailActivity openFromHome(int index) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        Loop.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > index);
        Loop.clickItem(grid, index);
        return loaded(Screens.next(home, GameDetailActivity.class));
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
