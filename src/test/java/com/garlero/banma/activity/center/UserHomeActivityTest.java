/*
 * Tests UserHomeActivity for one's own page and for other users' pages, and the profile editors
 * reached from one's own page, all against the reset TestServer. Its static helpers are
 * package-visible: openOwnHome walks from HomeActivity's "mine" tab to the page, list() finds the
 * RecyclerView of a fragment of a given type, and row(), clickRow() and rows() lay the list out
 * and read its rows. Editors started for a result are built with editor() and their result is
 * passed back by hand with save(), because Robolectric does not deliver activity results by
 * itself. The avatar test chains the album pick, the UCrop screen and the upload the same way.
 */
package com.garlero.banma.activity.center;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.review.ReviewDetailActivity;
import com.garlero.banma.activity.gamelib.review.pic.Item;
import com.garlero.banma.activity.gamelib.review.pic.PhotoAlbumActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.view.ucrop.UCrop;
import com.garlero.banma.view.ucrop.UCropActivity;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.openMine;
import static com.garlero.banma.testing.Screens.started;
import static com.garlero.banma.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's home page (user/info, the played and reviews tabs) and the profile edit reached from one's own. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {

    private Application app;
    private UserHomeActivity page;

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** HomeActivity -> "mine" -> one's own home page. */
    static UserHomeActivity openOwnHome(HomeActivity home) {
        // The login state must already be set, since the user-info row is only shown for a
        // signed-in user.
        click(openMine(home).findViewById(R.id.layout_user_info));
        UserHomeActivity page = next(home, UserHomeActivity.class);
        // The page loads the profile asynchronously; a non-empty name shows the load has finished.
        Loop.until(() -> text(page, R.id.name).length() > 0);
        return page;
    }

    /** The list of the page fragment of a type. */
    static LoadMoreRecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        // Takes the first attached fragment of the type; fragments are only present once the pager
        // has created them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return find(fragment.getView());
            }
        }
        // Fails the test if no fragment of that type has been created yet.
        throw new AssertionError(type + " not shown");
    }

    /**
     * Depth-first search that returns the first LoadMoreRecyclerView in child order, or null if
     * the subtree has none.
     */
    private static LoadMoreRecyclerView find(View view) {
        if (view instanceof LoadMoreRecyclerView) {
            return (LoadMoreRecyclerView) view;
        }
        // The instanceof test in the condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LoadMoreRecyclerView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The row at a position, laid out in a tall list. */
    static View row(LoadMoreRecyclerView list, int position) {
        // Without an exact measure and layout the RecyclerView binds no rows; 1080 by 4000 pixels
        // is tall enough for the positions these tests ask for, so
        // findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(LoadMoreRecyclerView list, int position) {
        click(row(list, position));
    }

    static int rows(LoadMoreRecyclerView list) {
        // Treats the last adapter item as not a data row, so ten loaded reviews read as an item
        // count of 11 minus 1.
        return list.getAdapter().getItemCount() - 1;
    }

    private UserBean openOwnPage() {
        UserBean user = TestServer.login(app);
        page = openOwnHome(Robolectric.buildActivity(HomeActivity.class).setup().get());
        return user;
    }

    /** Runs an editor started for a result by {@code from} and hands its result back. */
    private static <T extends Activity> T editor(Activity from, Class<T> type) {
        // Takes the next result-bound intent from `from` and checks it targets the expected editor
        // before building that editor with the same intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void save(Activity from, Activity editor, String value) {
        ((EditText) editor.findViewById(R.id.edit_text)).setText(value);
        click(editor.findViewById(R.id.right_textview));
        // The result code is only final once the editor is finishing, so the wait must come before
        // the result is read.
        Loop.until(editor::isFinishing);
        // Hands the editor's result code back to the caller with no data intent.
        shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void ownPageShowsProfilePlayedGamesAndReviews() {
        // Signs in a seeded account by phone number, whose profile text and VIP mark the
        // assertions below expect.
        TestServer.signIn(app, "13800000001");
        page = openOwnHome(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals("小明", text(page, R.id.name));
        assertEquals("喜欢角色扮演和策略游戏。", text(page, R.id.summary));
        assertEquals(View.VISIBLE, page.findViewById(R.id.vip).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.right_textview).getVisibility());

        LoadMoreRecyclerView played = list(page, UserPlayedFragment.class);
        // Four played games are expected, and the first row opens GameDetailActivity with game id
        // 1.
        Loop.until(() -> rows(played) == 4);
        clickRow(played, 0);
        Intent game = started(page, GameDetailActivity.class);
        assertEquals(1, game.getIntExtra("game_id", 0));

        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idling the main looper lets the pager create the reviews fragment before list() looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        LoadMoreRecyclerView reviews = list(page, UserReviewFragment.class);
        Loop.until(() -> rows(reviews) == 10);
        clickRow(reviews, 0);
        Intent review = started(page, ReviewDetailActivity.class);
        // The first review belongs to the signed-in user, whose id is "1".
        assertEquals("1", ((ReviewBean) review.getSerializableExtra("review")).getAuthor().getId());
    }

    @Test
    public void othersPageHasNoEditingShowsVipTitleAndPagesReviewsToTheEnd() {
        UserManager.getInstance(app).clearUser();
        // Opens user "3" directly, with no one signed in, so the page must hide editing.
        page = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.getIntent(app, "3")).setup().get();
        Loop.until(() -> "游戏老猫".equals(text(page, R.id.name)));
        assertEquals(View.GONE, page.findViewById(R.id.right_textview).getVisibility());
        click(page.findViewById(R.id.avatar));
        UserAvatarActivity avatar = next(page, UserAvatarActivity.class);
        // Another user's avatar screen hides the finish button used to change one's own avatar.
        assertEquals(View.GONE, avatar.findViewById(R.id.text_finish).getVisibility());
        click(page.findViewById(R.id.vip));
        assertEquals("评测达人", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vip_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        LoadMoreRecyclerView reviews = list(page, UserReviewFragment.class);
        Loop.until(() -> rows(reviews) == 10);
        // The first load gives 10 reviews and one more page brings 14; a further load must leave
        // 14, showing the list stops at the end.
        reviews.loadMore();
        Loop.until(() -> rows(reviews) == 14);
        reviews.loadMore();
        Loop.settle();
        assertEquals(14, rows(reviews));
    }

    @Test
    public void unknownUserShowsTheServersMessage() {
        UserManager.getInstance(app).clearUser();
        // An id the server does not know ends in its error message shown as a toast.
        Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.getIntent(app, "99999")).setup();
        Loop.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nicknameAndIntroAreSavedAndShownOnTheHomePage() {
        UserBean user = openOwnPage();
        // A second page for another user must keep its own name after the edit, so only one's own
        // page is updated.
        UserHomeActivity other = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.getIntent(app, "3")).setup().get();
        Loop.until(() -> "游戏老猫".equals(text(other, R.id.name)));
        click(page.findViewById(R.id.right_textview));
        UserEditActivity edit = next(page, UserEditActivity.class);
        assertEquals(user.getName(), text(edit, R.id.nick_name));
        assertEquals(user.getId(), text(edit, R.id.id));

        click(edit.findViewById(R.id.nick_name_layout));
        UserEditNameActivity name = editor(edit, UserEditNameActivity.class);
        assertEquals(user.getName(), ((EditText) name.findViewById(R.id.edit_text)).getText().toString());
        save(edit, name, "新昵称");
        assertEquals("新昵称", text(edit, R.id.nick_name));
        assertEquals("新昵称", text(page, R.id.name));
        assertEquals("游戏老猫", text(other, R.id.name));

        click(edit.findViewById(R.id.intro_layout));
        // The intro is saved with leading and trailing spaces, and both screens must show it
        // trimmed.
        save(edit, editor(edit, UserEditIntroActivity.class), "  爱玩策略  ");
        assertEquals("爱玩策略", text(edit, R.id.intro));
        assertEquals("爱玩策略", text(page, R.id.summary));
        // Reads the profile back from the server to check the new name was stored there and not
        // only shown.
        assertTrue(TestServer.post("user/info", "", "user_id", user.getId()).contains("\"name\":\"新昵称\""));
    }

    @Test
    public void blankNicknameIsRefusedWithoutARequest() {
        openOwnPage();
        UserEditNameActivity name = Robolectric.buildActivity(UserEditNameActivity.class,
                UserEditNameActivity.getIntent(app)).setup().get();
        ((EditText) name.findViewById(R.id.edit_text)).setText("   ");
        // A name of only spaces must be refused with a toast while the editor stays open.
        click(name.findViewById(R.id.right_textview));
        assertEquals(app.getString(R.string.edit_name_empty_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void ownAvatarIsPickedCroppedAndUploaded() throws Exception {
        UserBean user = openOwnPage();
        click(page.findViewById(R.id.avatar));
        UserAvatarActivity avatar = next(page, UserAvatarActivity.class);
        click(avatar.findViewById(R.id.text_finish));

        ShadowActivity.IntentForResult album = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // The first result carries only a request code; the second, below, carries the picked
        // photo list.
        shadowOf(avatar).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("request_code", 1));
        File picture = new File(app.getFilesDir(), "picked.png");
        // Downloads a sample image from the test server into the app's files folder so the cropper
        // has a real bitmap to load.
        try (InputStream in = new URL(TestServer.start() + "files/img/avatar_1.png").openStream()) {
            Files.write(picture.toPath(), in.readAllBytes());
        }
        Item item = new Item();
        item.setPhotoPath(picture.getPath());
        ArrayList<Item> picked = new ArrayList<>();
        picked.add(item);
        shadowOf(avatar).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", picked));

        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The confirm button is only enabled once the cropper has loaded the image.
        Loop.until(() -> cropper.findViewById(R.id.ucrop_confirm).isEnabled());
        click(cropper.findViewById(R.id.ucrop_confirm));
        Loop.until(cropper::isFinishing);
        // Passes the cropper's result code and intent back to the avatar screen, which then
        // uploads the cropped file.
        shadowOf(avatar).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The stored user's avatar pointing at an uploaded file path shows the upload finished and
        // the local user was updated.
        Loop.until(() -> UserManager.getInstance(app).getUser().getAvatar().contains("/files/upload/"));
        assertTrue(TestServer.post("user/info", "", "user_id", user.getId()).contains("/files/upload/"));
    }
}
