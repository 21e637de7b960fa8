/*
 * Shows a user's avatar full size and, only when that user is the signed-in one, lets them replace
 * it. Tapping finish opens the photo album screen; its result arrives in onActivityResult, which
 * passes the chosen file (a camera shot is first rotated upright) to gotoClipItem. That launches a
 * square UCrop session built by config. The crop result comes back through onActivityResult to
 * handleCropResult, which uploads the file, updates the cached user and broadcasts an
 * avatar-changed event. Crop errors go to handleCropError.
 */
package com.garlero.banma.activity.center;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.review.pic.Item;
import com.garlero.banma.activity.gamelib.review.pic.PhotoAlbumActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.constant.PhotoConstant;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.ImUtils;
import com.garlero.banma.utils.ImageUtils;
import com.garlero.banma.utils.ProgressUtils;
import com.garlero.banma.utils.SystemUtil;
import com.garlero.banma.view.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户头像页面
 */
public class UserAvatarActivity extends BaseActivity {

    private static final String TAG = "UserAvatarActivity";

    @BindView(R.id.text_cancel)
    TextView textCancel;
    @BindView(R.id.text_finish)
    TextView textFinish;
    @BindView(R.id.image_avatar)
    ImageView imageAvatar;

    /**
     * Id of the user whose avatar is shown; compared with the signed-in user's id to decide
     * whether editing is offered.
     */
    String userId;
    /**
     * Image address of the avatar to show, read from the "avatar" extra.
     */
    String avatar;

    /**
     * Builds the launch intent; the extra keys "avatar" and "user_id" must match those read back
     * in initIntent.
     */
    public static Intent getIntent(Context context, String avatar, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, UserAvatarActivity.class);
        intent.putExtra("avatar", avatar);
        intent.putExtra("user_id", userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar);
        ButterKnife.bind(this);
        initIntent();
        initView();
    }

    private void initIntent() {
        userId = getIntent().getStringExtra("user_id");
        avatar = getIntent().getStringExtra("avatar");

    }

    private void initView() {

        ImageLoader.getInstance().loadImage(this, avatar, imageAvatar,
                R.drawable.default_personal_big_icon, R.drawable.default_personal_big_icon);

        // Only the owner of the avatar gets the finish button, so only they can start the album,
        // crop and upload flow.
        if (userId.equals(UserManager.getInstance(this).getUser().getId())) {
            textFinish.setVisibility(View.VISIBLE);
        } else {
            textFinish.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.text_cancel, R.id.text_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_finish:
                // Rapid repeated taps are ignored so the album screen is not launched twice.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    try {
                        Intent intent = new Intent(this, PhotoAlbumActivity.class);
                        // Tells the album screen how many pictures may be picked; the album branch
                        // below only goes on when exactly one comes back.
                        intent.putExtra("imagCountTag", PhotoConstant.MAX_AVATAR_IMAGE_COUNT);
                        startActivityForResult(intent, PhotoConstant.REQUEST_CODE_LAUNCHALBUM);
                    } catch (ActivityNotFoundException e) {
                        toast(R.string.system_no_picture_factory);
                    }
                }
                break;
            case R.id.text_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A finished crop is uploaded at once.
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
            }
        }
        // Runs for every OK result, crop results included, and branches on the "request_code"
        // extra of the returned data, not on requestCode. A missing extra counts as the album
        // case, which does nothing unless a one-item "fileNames" list is present.
        if (resultCode == RESULT_OK) {
            switch (data.getIntExtra("request_code", PhotoConstant.REQUEST_CODE_LAUNCHALBUM)) {
                case PhotoConstant.REQUEST_CODE_LAUNCHCAMERA: {
                    File outputImage = null;
                    if (data.getSerializableExtra("image_path") != null) {
                        outputImage = (File) data.getSerializableExtra("image_path");
                        try {
                            // The EXIF data is read before the file is rewritten so its
                            // orientation tag can be reset and saved back afterwards.
                            ExifInterface exifInterface = ImageUtils.getImageAttributes(outputImage.getPath());
                            Bitmap bitmap = ImUtils.getBitmap(this, Uri.fromFile(outputImage));
                            // Turns the bitmap upright by the angle recorded in the file, then
                            // overwrites the same file with the result.
                            bitmap= ImageUtils.rotateImageView(ImageUtils.readPictureDegree(outputImage.getPath()), bitmap);
                            ImUtils.saveOutput(this, bitmap, Uri.fromFile(outputImage));
                            // The pixels are already upright, so the tag is set to normal;
                            // otherwise a viewer or the cropper would rotate the image a second
                            // time.
                            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                            ImageUtils.saveFileAttribute(exifInterface, outputImage.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Item item = new Item();
                        item.setPhotoPath(outputImage.getAbsolutePath());
                        gotoClipItem(item);
                    }
                }
                break;
                case PhotoConstant.REQUEST_CODE_LAUNCHALBUM: {
                    ArrayList<Item> listPicture = data.getParcelableArrayListExtra("fileNames");//返回选中的图片
                    // Zero or several picked pictures are ignored; only a single one goes to the
                    // cropper.
                    if (listPicture != null && listPicture.size() == 1) {
                        Item item = listPicture.get(0);
                        gotoClipItem(item);
                    }
                }
                break;

            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }


    }

    /**
     * Takes the cropped file's location from the result and uploads it. The progress dialog is
     * dismissed in both callbacks so it never stays up. A response counts as success only when its
     * body is present and its code is 1.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        ProgressUtils.showProgress(this, "上传头像中");
        NetWorkHelper.getInstance(this).uploadAvatar(new HashMap<>(), resultUri.getPath())
                .enqueue(new Callback<Result<UserBean>>() {
            @Override
            public void onResponse(Call<Result<UserBean>> call, Response<Result<UserBean>> response) {
                ProgressUtils.dismissProgress();
                Result<UserBean> result = response.body();
                if (result != null && result.getCode() == 1) {
                    UserBean user = UserManager.getInstance(UserAvatarActivity.this).getUser();
                    // Only the avatar field of the cached user changes; it takes the server's
                    // returned address, which is saved and then shown.
                    user.setAvatar(result.getResult().getAvatar());
                    UserManager.getInstance(UserAvatarActivity.this).saveUser(user);
                    ImageLoader.getInstance().loadImage(UserAvatarActivity.this, user.getAvatar(), imageAvatar,
                            R.drawable.default_personal_big_icon, R.drawable.default_personal_big_icon);
                    // Lets other screens that show the avatar know it has changed.
                    EventBus.getDefault().post(new ActionEvent(ActionType.UPDATE_AVATAR));
                } else {
                    toast(R.string.update_avatar_failed);
                }
            }

            @Override
            public void onFailure(Call<Result<UserBean>> call, Throwable t) {
                ProgressUtils.dismissProgress();
                toast(R.string.update_avatar_failed);
            }
        });
    }

    /**
     * Logs the crop error when there is one and always tells the user the update failed.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
        }
        toast(R.string.update_avatar_failed);
    }

    /**
     * 跳转进入剪切
     */
    private void gotoClipItem(Item item) {
        // A fixed name, so each crop overwrites the previous output file.
        String PhotoName = "OutputAvatarImage.jpg";
        String path = "";
        // The output goes to the external cache dir when the SD card check passes and that dir
        // exists, otherwise to internal app storage.
        if (SystemUtil.isSdCardOK() && this.getExternalCacheDir() != null) {
            path = this.getExternalCacheDir().getPath();
        } else {
            path = this.getFilesDir().getPath();
        }
        Uri inputUri = Uri.fromFile(new File(item.getPhotoPath()));
        Uri outputUri = Uri.fromFile(new File(path, PhotoName));

        UCrop uCrop = UCrop.of(inputUri, outputUri);

        uCrop = config(uCrop);
        uCrop.start(UserAvatarActivity.this);
    }

    /**
     * Crops to a 1:1 square no larger than 1080 by 1080, saved as JPEG at full quality, with a 3
     * by 3 guide grid over the crop area.
     */
    private UCrop config(@NonNull UCrop uCrop) {
        uCrop = uCrop.withAspectRatio(
                1, 1)
                .withMaxResultSize(1080, 1080);
        final UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setCropGridRowCount(3);
        options.setCropGridColumnCount(3);
        return uCrop.withOptions(options);
    }
}
