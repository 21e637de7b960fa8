/*
 * Covers ReviewPostActivity: writing, editing, and attaching photos through PhotoAlbumActivity and
 * PhotoActivity. Robolectric doesn't run started screens, so tests take each started intent, build
 * the target activity from it, and pass its result back with receiveResult. The chain is post,
 * then album, then photo or camera. Gallery is a fake media store filled through Gallery.rows, and
 * Gallery.inserted records the paths made for camera shots. setUp resets the server, installs the
 * gallery, reports external storage as mounted and signs out.
 */
package com.garlero.banma.activity.gamelib.review;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.review.pic.PhotoActivity;
import com.garlero.banma.activity.gamelib.review.pic.PhotoAlbumActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Gallery;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.garlero.banma.activity.gamelib.detail.DetailScreens.*;
import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewPostActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
        Gallery.install();
        // The photo screens read this storage state, so it must read as mounted before they are
        // built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    /** Puts {@code count} photos into the gallery's "Camera" folder. */
    private static void photos(int count) throws Exception {
        // Every photo gets its own cache file and a row in the Camera folder. The last value falls
        // as i rises: 1000 for photo 0, 999 for photo 1, and so on.
        for (int i = 0; i < count; i++) {
            String path = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png"));
            Gallery.rows.add(new Object[]{"photo.png", 0, 0, "" + (i + 1), "7", "Camera", path, "" + (1000 - i)});
        }
    }

    /** Writes a picture (one of the server's) to the file. */
    private static String photo(File file) throws Exception {
        // REPLACE_EXISTING lets a file written earlier, such as a camera target path, be
        // overwritten.
        try (InputStream in = ReviewPostActivityTest.class.getClassLoader().getResourceAsStream("banma-server/files/img/shot_portrait_0.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /** The next screen started by {@code from} with this class name or action, skipping others. */
    private static IntentForResult started(Activity from, String target) {
        // Drains started intents until one matches by class name, or by action for intents with no
        // component, such as the camera capture. Returns null once the queue is empty, which shows
        // nothing matching was started.
        IntentForResult start;
        do {
            start = shadowOf(from).getNextStartedActivityForResult();
        } while (start != null && !target.equals(start.intent.getComponent() != null
                ? start.intent.getComponent().getClassName() : start.intent.getAction()));
        return start;
    }

    /** The info tab's "write a review" row of a game. */
    private static ReviewPostActivity writeFrom(GameDetailActivity game) {
        // Starts the post screen from the game screen for a result, so started finds it there.
        click(row(game.findViewById(R.id.hot_review_list), 0).findViewById(R.id.goto_review));
        IntentForResult start = started(game, ReviewPostActivity.class.getName());
        return Robolectric.buildActivity(ReviewPostActivity.class, start.intent).setup().get();
    }

    /** Add photo -> album -> the "Camera" folder -> picks the cells -> send; waits for the uploads. */
    private static void pick(ReviewPostActivity post, int... cells) {
        click(post.ivPics);
        IntentForResult albumStart = started(post, PhotoAlbumActivity.class.getName());
        // The album is told how many slots are free: nine minus the photos already attached. That
        // is 9 at first, and 0 once nine are on.
        assertEquals(9 - post.photoGridview.getAdapter().getCount(), albumStart.intent.getIntExtra("imagCountTag", 0));
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumStart.intent).setup().get();
        GridView folders = album.findViewById(R.id.album_gridview);
        // Two folders: folder 1 is Camera with the gallery rows, and folder 0 starts the camera in
        // the tests below.
        Loop.until(() -> folders.getAdapter().getCount() == 2);
        Loop.clickItem(folders, 1);
        IntentForResult photoStart = started(album, PhotoActivity.class.getName());
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photoStart.intent).setup().get();
        GridView grid = photo.findViewById(R.id.photo_gridview);
        for (int cell : cells) {
            Loop.clickItem(grid, cell);
        }
        click(photo.findViewById(R.id.send_image));
        // The results go back by hand, innermost first. The photo grid's result reaches the album,
        // which finishes, and the album's result reaches the post screen.
        shadowOf(album).receiveResult(photoStart.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        assertTrue(album.isFinishing());
        shadowOf(post).receiveResult(albumStart.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        // The spinner covers the uploads, so it stopping means every picked photo was uploaded or
        // failed.
        Loop.until(() -> !post.swipeRefresh.isRefreshing());
    }

    /** Stars, text and two album photos are posted; the review is then edited from its detail. */
    @Test
    public void writeReviewWithPhotosThenEditIt() throws Exception {
        photos(3);
        UserBean me = TestServer.login(RuntimeEnvironment.getApplication());
        GameDetailActivity game = openFromHome(0);
        ReviewPostActivity post = writeFrom(game);
        assertEquals("写点评", text(post.titleView));
        // Four stars are stored on the server as rating 8, as the details check below shows.
        post.starbar.setStarMark(4);
        post.postContent.setText("画面不错");
        pick(post, 0, 2);
        assertEquals(2, post.photoGridview.getAdapter().getCount());
        click(post.findViewById(R.id.post));
        Loop.until(post::isFinishing);
        String details = TestServer.post("game/details", me.getToken(), "game_id", "2");
        assertTrue(details.contains("\"rating\":\"8\",") && details.contains("画面不错"));
        Loop.until(() -> gameOf(game).getMyReview() != null);
        assertEquals(2, gameOf(game).getMyReview().getImageInfos().size());

        // The user's new review is now the first hot review, and its detail offers an edit
        // control.
        click(row(game.findViewById(R.id.hot_review_list), 1));
        ReviewDetailActivity detail = next(game, ReviewDetailActivity.class);
        click(detail.editReview);
        ReviewPostActivity edit = next(detail, ReviewPostActivity.class);
        assertEquals("编辑点评", text(edit.titleView));
        assertEquals("画面不错", text(edit.postContent));
        // The edit screen is filled from the saved review: text, four stars and both photos.
        assertEquals(4f, edit.starbar.getStarMark(), 0f);
        assertEquals(2, edit.photoGridview.getAdapter().getCount());
        edit.postContent.setText("改过了");
        click(edit.findViewById(R.id.post));
        // The detail screen already open shows the edited text without being reopened.
        Loop.until(() -> "改过了".equals(text(detail.postContent)));
        assertEquals(2, detail.imageGrid.getAdapter().getCount());
    }

    /** Empty text isn't sent; no more photos than the free slots can be picked, and none past nine. */
    @Test
    public void emptyTextAndPhotoLimitsAreRefused() throws Exception {
        // Ten photos with nine free slots: picking all ten is cut off with a toast, and nine are
        // attached.
        photos(10);
        TestServer.login(RuntimeEnvironment.getApplication());
        ReviewPostActivity post = writeFrom(openFromHome(0));
        post.postContent.setText("  ");
        click(post.findViewById(R.id.post));
        assertEquals("点评内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        pick(post, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertTrue(ShadowToast.showedToast("最多只能选择9张图片"));
        assertEquals(9, post.photoGridview.getAdapter().getCount());
        // With all nine slots used, the add control shows a toast and starts no album, so started
        // finds nothing.
        click(post.ivPics);
        assertEquals("最多上传9张图片", ShadowToast.getTextOfLatestToast());
        assertNull(started(post, PhotoAlbumActivity.class.getName()));
    }

    /** A photo taken with the camera is uploaded; its delete control takes it off again. */
    @Test
    public void cameraPhotoIsAttachedAndRemoved() throws Exception {
        TestServer.login(RuntimeEnvironment.getApplication());
        ReviewPostActivity post = writeFrom(openFromHome(0));
        click(post.ivPics);
        IntentForResult albumStart = started(post, PhotoAlbumActivity.class.getName());
        ActivityController<PhotoAlbumActivity> album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumStart.intent).setup();
        GridView folders = album.get().findViewById(R.id.album_gridview);
        // Folder 0 starts the camera instead of opening a folder.
        Loop.clickItem(folders, 0);
        IntentForResult camera = started(album.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        // The album is paused while the picture file is written to the path it registered, then
        // resumed, as happens when the camera app runs.
        album.pause();
        photo(new File(Gallery.inserted.get(0)));
        album.resume();
        // The result data is null, so the album must rely on the path it stored before starting
        // the camera.
        shadowOf(album.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(post).receiveResult(albumStart.intent, Activity.RESULT_OK, shadowOf(album.get()).getResultIntent());
        Loop.until(() -> post.photoGridview.getAdapter().getCount() == 1);

        GridView grid = post.photoGridview;
        // The cell is built straight from the adapter, and its delete control removes the photo at
        // once, with no wait.
        click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete));
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** A failed upload stops the spinner; a camera photo survives the album being rebuilt. */
    @Test
    public void failedUploadAndRebuiltAlbum() throws Exception {
        // Gone, and its name is no header text: the upload fails before anything is sent.
        Gallery.rows.add(new Object[]{"x.png", 0, 0, "1", "7", "Camera", "/照片.png", "1"});
        TestServer.login(RuntimeEnvironment.getApplication());
        ReviewPostActivity post = writeFrom(openFromHome(0));
        pick(post, 0);
        // The picked photo's upload fails, so none are attached, and pick has already seen the
        // spinner stop.
        assertEquals(0, post.photoGridview.getAdapter().getCount());
        click(post.ivPics);
        ActivityController<PhotoAlbumActivity> album = Robolectric.buildActivity(PhotoAlbumActivity.class, started(post, PhotoAlbumActivity.class.getName()).intent).setup();
        Loop.clickItem(album.get().findViewById(R.id.album_gridview), 0);
        IntentForResult camera = started(album.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        // The album is destroyed and rebuilt between starting the camera and getting its result.
        album.recreate();
        shadowOf(album.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The result still names the inserted path as a File in image_path, so the path outlives
        // the rebuild.
        assertEquals(Gallery.inserted.get(0), ((File) shadowOf(album.get()).getResultIntent().getSerializableExtra("image_path")).getPath());
    }
}
