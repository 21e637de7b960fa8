/*
 * Drives the profile-completion screen through Robolectric against the local test server. setUp
 * registers and saves a user, fakes the device gallery and builds the screen from the intent home
 * starts. Robolectric runs each started screen only when the test builds it, so every hop is built
 * by hand with next, and its result is handed back to the screen that started it with answer. The
 * avatar tests follow the app's own order: openAlbum, then the album or camera result back to the
 * profile screen, then cropAndUpload, which confirms the crop and waits for the uploaded avatar
 * URL.
 */
package com.garlero.banma.activity.center;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.review.pic.PhotoActivity;
import com.garlero.banma.activity.gamelib.review.pic.PhotoAlbumActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.Gallery;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.view.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.garlero.banma.activity.center.LoginActivityTest.next;
import static com.garlero.banma.activity.center.LoginActivityTest.startHome;
import static com.garlero.banma.activity.center.LoginActivityTest.type;
import static com.garlero.banma.testing.Loop.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile completion as home opens it for a user without a nickname: the nickname, and the avatar
 * from the album or the camera, cropped square and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private Application app;
    private UserInfoActivity info;
    /**
     * Intent the profile screen used to start the album picker. openAlbum stores it, and the
     * album's result is later delivered against it; it is null until openAlbum runs.
     */
    private Intent albumRequest;

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        // A freshly registered user has no nickname yet, so needFullInfo holds until the nickname
        // test saves one.
        UserManager.getInstance(app).saveUser(TestServer.register("13912340000", "12345678"));
        // Installed before any screen is built, so the pickers read the fake gallery; picture()
        // adds its rows afterwards.
        Gallery.install();
        // next takes the intent the started home screen sent for UserInfoActivity, and setup()
        // runs the screen's create, start and resume.
        info = Robolectric.buildActivity(UserInfoActivity.class, next(startHome(), UserInfoActivity.class)).setup().get();
    }

    @Test
    public void nicknameFollowsTheRuleAndIsSaved() {
        TextView finish = info.findViewById(R.id.text_finish);
        assertFalse(finish.isEnabled());
        // Whitespace-only input counts as empty, so the finish button stays disabled.
        type(info, R.id.edit_nickname, "   ");
        assertFalse(finish.isEnabled());
        type(info, R.id.edit_nickname, "新玩家");
        assertTrue(finish.isEnabled());
        click(info, R.id.text_finish);
        // Saving goes through the server, so the looper runs until the screen closes itself.
        Loop.until(info::isFinishing);

        assertEquals("新玩家", UserManager.getInstance(app).getUser().getName());
        assertFalse(UserManager.getInstance(app).needFullInfo());
    }

    @Test
    public void albumPictureIsCroppedSquareAndUploaded() throws Exception {
        // A 400x300 picture should come back as a 300x300 square, because the side is limited by
        // the shorter edge.
        picture(jpeg(new File(app.getCacheDir(), "gallery.jpg"), 400, 300));
        pickFromAlbum();

        cropAndUpload();
        // The avatar is a URL on the test server, and ImageIO fetches the uploaded file from it
        // over HTTP.
        BufferedImage uploaded = ImageIO.read(new URL(UserManager.getInstance(app).getUser().getAvatar()));
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        PhotoAlbumActivity album = openAlbum();
        shadowOf(info).receiveResult(albumRequest, Activity.RESULT_OK, new Intent().putExtra("request_code", 1));
        GridView albums = album.findViewById(R.id.album_gridview);
        // Position 0 of the album grid starts the camera. pickFromAlbum waits for two entries and
        // takes position 1 for the one album.
        Loop.clickItem(albums, 0);
        Intent camera = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where the album asked.
        File photo = new File(Gallery.inserted.get(0));
        // The folder for the capture path may not exist yet, so it is created before the JPEG is
        // written.
        photo.getParentFile().mkdirs();
        // 1600x1200 comes back as 1080x1080: the shorter side, 1200, is over 1080, so the square
        // is capped there, while the album test's 300 stays 300.
        jpeg(photo, 1600, 1200);
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The result goes the camera to the album first, then the album to the profile screen, as
        // the screens started each other.
        answer(info, albumRequest, album);

        cropAndUpload();
        BufferedImage uploaded = ImageIO.read(new URL(UserManager.getInstance(app).getUser().getAvatar()));
        assertEquals(1080, uploaded.getWidth());
        assertEquals(1080, uploaded.getHeight());
    }

    @Test
    public void pictureThatCannotBeReadFailsTheAvatarUpdate() {
        // This path was never written, so the crop screen cannot decode it and closes itself
        // without a confirm.
        picture(new File(app.getCacheDir(), "deleted.jpg").getPath());
        pickFromAlbum();

        Intent crop = next(info, UCropActivity.class);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        Loop.until(cropper::isFinishing);
        answer(info, crop, cropper);
        assertEquals(info.getString(R.string.update_avatar_failed), ShadowToast.getTextOfLatestToast());
        // The avatar stays at the registered user's empty value.
        assertEquals("", UserManager.getInstance(app).getUser().getAvatar());
    }

    /** The avatar button opens the album picker for one picture. */
    private PhotoAlbumActivity openAlbum() {
        click(info, R.id.image_camera);
        albumRequest = next(info, PhotoAlbumActivity.class);
        return Robolectric.buildActivity(PhotoAlbumActivity.class, albumRequest).setup().get();
    }

    /** The gallery's one album, its one picture sent back to the profile screen. */
    private void pickFromAlbum() {
        PhotoAlbumActivity album = openAlbum();
        GridView albums = album.findViewById(R.id.album_gridview);
        // The album list loads asynchronously, and the two entries are the camera entry and the
        // gallery's one album.
        Loop.until(() -> albums.getAdapter().getCount() == 2);
        Loop.clickItem(albums, 1);
        Intent pick = next(album, PhotoActivity.class);
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, pick).setup().get();
        GridView grid = photos.findViewById(R.id.photo_gridview);
        Loop.clickItem(grid, 0);
        // Sending finishes the photo screen; its result goes to the album first, and the album's
        // result then goes to the profile screen.
        click(photos, R.id.send_image);
        answer(album, pick, photos);
        answer(info, albumRequest, album);
    }

    /** The crop screen the profile screen opened confirms; the upload ends. */
    private void cropAndUpload() {
        Intent crop = next(info, UCropActivity.class);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        TextView confirm = cropper.findViewById(R.id.ucrop_confirm);
        // Confirm is enabled only once the crop screen has loaded the picture.
        Loop.until(confirm::isEnabled);
        click(cropper, R.id.ucrop_confirm);
        Loop.until(cropper::isFinishing);
        answer(info, crop, cropper);
        // The saved avatar changes to the server's upload path only after the upload ends, so the
        // test waits for it.
        Loop.until(() -> UserManager.getInstance(app).getUser().getAvatar().contains("/files/upload/"));
    }

    /** The gallery's one picture, in its "Camera" album. */
    private static void picture(String path) {
        // Values are positional; the sixth is the album name and the seventh the file path, which
        // need not exist.
        Gallery.rows.add(new Object[]{"gallery.jpg", 0, 0, "1", "10", "Camera", path, "1500000000000"});
    }

    /** Hands {@code callee}'s result back to {@code caller}, which started it with {@code request}. */
    private static void answer(Activity caller, Intent request, Activity callee) {
        // The callee must already have finished, so its result code and intent are final.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static String jpeg(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A filled rectangle over the centre half keeps the image from being one flat colour.
        image.getGraphics().fillRect(width / 4, height / 4, width / 2, height / 2);
        ImageIO.write(image, "jpg", file);
        // The path is returned so that picture(jpeg(...)) can register the file it just wrote.
        return file.getPath();
    }
}
