/*
 * Screen for setting the logged-in user's nickname and, optionally, an avatar. A text watcher
 * enables the finish button only while the input passes InputRuleUtils.isUsernameAvailable.
 * Pressing finish posts the nickname to "user/edit-profile"; on success it saves the name in
 * UserManager, posts LOGIN_NOTICE and closes. Tapping the camera opens PhotoAlbumActivity. The
 * chosen or captured photo goes to a square UCrop screen, and the crop result is uploaded with
 * uploadAvatar. A successful upload updates the cached user and posts UPDATE_AVATAR, which
 * UserHomeActivity listens for.
 */
package com.garlero.banma.activity.center;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.constant.PhotoConstant;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.AnimatorUtil;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.ImUtils;
import com.garlero.banma.utils.ImageUtils;
import com.garlero.banma.utils.InputRuleUtils;
import com.garlero.banma.utils.ProgressUtils;
import com.garlero.banma.utils.SystemUtil;
import com.garlero.banma.view.ucrop.UCrop;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @ClassName: UserInfoActivity
 * @Description: 设置昵称
 */
public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.text_toast)
    TextView textToast;
    @BindView(R.id.image_camera)
    ImageView imageCamera;
    @BindView(R.id.edit_nickname)
    EditText editNickname;
    @BindView(R.id.text_finish)
    TextView textFinish;

    private Context mContext;
    /**
     * Server URL of the avatar uploaded on this screen. It stays empty until an upload succeeds,
     * and once set it stops further taps on the camera from opening the picker.
     */
    String avatar;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
        initView(this);
    }

    private void initView(Context context) {
        mContext = context;
        titleView.setText("");
        // The finish button starts disabled and is only enabled by the text watcher below.
        disableFinishButton();

        editNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check runs after every edit, so the button's state always matches the
                // current text.
                if (InputRuleUtils.isUsernameAvailable(editable.toString())) {
                    enableFinishButton();
                } else {
                    disableFinishButton();
                }

            }
        });
    }


    @OnClick({R.id.left_view, R.id.text_finish, R.id.image_camera})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_finish:
                // The rule is checked again at click time, so a disabled-looking button can never
                // submit an invalid name.
                if (InputRuleUtils.isUsernameAvailable(editNickname.getText().toString())) {
                    setNickName(editNickname.getText().toString());
                }
                break;
            case R.id.left_view:
                finish();
                break;
            case R.id.image_camera:
                if (!DoubleClickDefender.isFastDoubleClick()
                        && TextUtils.isEmpty(avatar)) {
                    try {
                        Intent intent = new Intent(this, PhotoAlbumActivity.class);
                        // Limits how many images the album lets the user pick; the result handler
                        // goes on only when exactly one comes back.
                        intent.putExtra("imagCountTag", PhotoConstant.MAX_AVATAR_IMAGE_COUNT);
                        startActivityForResult(intent, PhotoConstant.REQUEST_CODE_LAUNCHALBUM);
                    } catch (ActivityNotFoundException e) {
                        toast(R.string.system_no_picture_factory);
                    }
                }
                break;
        }
    }

    /**
     * The finish button's alpha shows its state: full opacity when enabled, 0.3 when disabled.
     */
    private void enableFinishButton() {
        textFinish.setAlpha(1.0f);
        textFinish.setEnabled(true);
    }

    private void disableFinishButton() {
        textFinish.setAlpha(0.3f);
        textFinish.setEnabled(false);
    }

    private void setNickName(String nickName) {
        // A blocking progress dialog is shown, and each callback dismisses it before doing
        // anything else.
        ProgressUtils.showLoadingProgress(mContext);

        RequestBody params = new FormBody.Builder()
                .add("nickname", nickName)
                .build();

        NetWorkHelper.getInstance(this).getResponse("user/edit-profile", params,
                new TypeToken<Result<UserBean>>() {
                }, new ActivityNetworkCallback<UserBean>(this) {
                    @Override
                    public void onNetSuccess(UserBean userBean) {
                        ProgressUtils.dismissProgress();
                        // Only the name returned by the server is saved in UserManager, not the
                        // text that was typed.
                        UserManager.getInstance(mContext).setNickname(userBean.getName());
                        // Posts LOGIN_NOTICE before finishing, so listeners learn about the
                        // updated profile.
                        EventBus.getDefault().post(new ActionEvent<>(ActionType.LOGIN_NOTICE));
                        UserInfoActivity.this.finish();
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        ProgressUtils.dismissProgress();
                        showToast(msg);
                    }
                });
    }

    private void showToast(String msg) {
        textToast.setText(msg);
        // AnimatorUtil's animator set is shared. While it is running, a new message only swaps the
        // text, so the animation does not restart.
        if (!AnimatorUtil.getAnimatorSet().isRunning()) {
            AnimatorUtil.toastAnimation(mContext, textToast);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results go into these branches. UCrop errors arrive with RESULT_ERROR
        // and are handled at the end.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // crop request
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
            }
            // The album screen reports which source it used in the "request_code" extra. When the
            // extra is missing, the code treats the result as an album pick.
            int photoRequestCode = data.getIntExtra("request_code", PhotoConstant.REQUEST_CODE_LAUNCHALBUM);
            switch (photoRequestCode) {

                case PhotoConstant.REQUEST_CODE_LAUNCHCAMERA:
                    // The camera result carries the photo as a File in the "image_path" extra.
                    File file = (File) data.getSerializableExtra("image_path");
                    if (file != null) {
                        try {
                            ExifInterface exif = ImageUtils.getImageAttributes(file.getPath());
                            int degree = 0;
                            // Reads the EXIF rotation, turns the bitmap upright and writes it back
                            // over the same file.
                            degree = ImageUtils.readPictureDegree(file.getPath());
                            Bitmap bitmap = ImageUtils.rotateImageView(degree, ImUtils.getBitmap(this, Uri.fromFile(file)));
                            ImUtils.saveOutput(this, bitmap, Uri.fromFile(file));
                            // The orientation tag is reset to normal after the pixels are rotated,
                            // so the crop screen does not rotate the image a second time.
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                            ImageUtils.saveFileAttribute(exif, file.getAbsolutePath());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Item item = new Item();
                        item.setPhotoPath(file.getAbsolutePath());
                        gotoClipItem(item);
                    }
                    break;
                case PhotoConstant.REQUEST_CODE_LAUNCHALBUM:
                    ArrayList<Item> listPicture = data.getParcelableArrayListExtra("fileNames");
                    // Cropping starts only when exactly one picture was chosen; an empty or
                    // multiple selection does nothing.
                    if (listPicture != null && listPicture.size() == 1) {
                        Item item = listPicture.get(0);

                        gotoClipItem(item);
                    }
                    break;

            }
        }

        // crop error
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        ProgressUtils.showProgress(this, "上传头像中");
        // Uploads the cropped file with an empty extra-parameter map.
        Call<Result<UserBean>> call = NetWorkHelper.getInstance(this).uploadAvatar(new HashMap<>(), resultUri.getPath());
        call.enqueue(new retrofit2.Callback<Result<UserBean>>() {
            @Override
            public void onResponse(Call<Result<UserBean>> call, Response<Result<UserBean>> response) {
                ProgressUtils.dismissProgress();
                Result<UserBean> result = response.body();
                // The upload counts as done only when the body is non-null and its code is 1;
                // anything else shows the failure toast.
                if (result != null && result.getCode() == 1) {
                    UserBean user = UserManager.getInstance(UserInfoActivity.this)
                            .getUser();
                    // Copies only the new avatar URL into the cached user, then saves the user so
                    // other screens read the updated value.
                    user.setAvatar(result.getResult().getAvatar());
                    UserInfoActivity.this.avatar = result.getResult().getAvatar();
                    UserManager.getInstance(UserInfoActivity.this).saveUser(user);
                    ImageLoader.getInstance().loadAvatar(UserInfoActivity.this, user.getAvatar(),
                            UserInfoActivity.this.imageCamera);
                    // UserHomeActivity's onEvent handles this event by redrawing its header from
                    // the cached user.
                    EventBus.getDefault().post(new ActionEvent<>(ActionType.UPDATE_AVATAR));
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

    private void handleCropError(@NonNull Intent result) {
        toast(R.string.update_avatar_failed);
    }

    private void gotoClipItem(Item clipItem) {
        // Every crop writes to the same file name, so each new crop overwrites the previous
        // output.
        String fileName = "OutputAvatarImage.jpg";
        String filepath;
        // Uses the external cache when the SD card reports OK and the directory exists; otherwise
        // it falls back to internal app storage.
        if (SystemUtil.isSdCardOK() && getExternalCacheDir() != null) {
            filepath = getExternalCacheDir().getPath();
        } else {
            filepath = getFilesDir().getPath();
        }
        UCrop uCrop = UCrop.of(Uri.fromFile(new File(clipItem.getPhotoPath())),
                Uri.fromFile(new File(filepath, fileName)));
        uCrop = config(uCrop);
        uCrop.start(this);
    }

    private UCrop config(@NonNull UCrop uCrop) {

        // Crops to a 1:1 square and scales the output down to at most 1080×1080 pixels.
        UCrop squareCrop = uCrop.withAspectRatio(1, 1)
                .withMaxResultSize(1080, 1080);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Saves as JPEG at quality 100 and shows a 3×3 grid over the crop area.
        options.setCompressionQuality(100);
        options.setCropGridRowCount(3);
        options.setCropGridColumnCount(3);

        return squareCrop.withOptions(options);
    }
}
