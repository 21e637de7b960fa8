/*
 * Screen for writing a new game review or editing an existing one, with a star rating, text and
 * attached images. The newIntent factories put the game plus either a starting rating or an
 * existing review into the intent, and onCreate reads them and fills the form. Images returned by
 * the album or camera screen come back through onActivityResult. uploadImage then sends them one
 * at a time, starting each upload from the previous one's callback. Each successful upload appends
 * to imageUrls and imageTokenBeanList together, and deletion events remove the same index from
 * both. send posts the text, the doubled star mark and the comma-joined tokens, then broadcasts a
 * review change and closes the screen.
 */
package com.garlero.banma.activity.gamelib.review;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.ImageActivity;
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
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.ImageBean;
import com.garlero.banma.model.ImageTokenBean;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.utils.FileUtil;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.SoftKeyboardUtil;
import com.garlero.banma.utils.SystemUtil;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.NoScrollGridView;
import com.garlero.banma.view.StarBar;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ReviewPostActivity extends BaseActivity {

    /**
     * Root folder on external storage under which createImagePath builds photo file names; it is
     * computed once, when the class loads.
     */
    public static String PATH = Environment.getExternalStorageDirectory()
            + "/app_store";

    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.starbar)
    StarBar starbar;
    @BindView(R.id.post_content)
    EditText postContent;
    @BindView(R.id.iv_pics)
    ImageView ivPics;
    @BindView(R.id.photo_gridview)
    NoScrollGridView photoGridview;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Required: initView reads its icon and name, so the screen cannot start without a "game"
     * extra.
     */
    GameBean game;
    /**
     * Starting star mark for a new review; it is 0 when the screen was opened for editing.
     */
    float rating;
    /**
     * When non-null, the screen is in edit mode and the form is prefilled from this review.
     */
    ReviewBean reviewBean;

    /**
     * Set to a fresh path in openAlbum and replaced by the captured file on a camera result;
     * passed to FileUtil.modifyImage for every upload in a batch.
     */
    File photoAbsoluteFile;

    /**
     * Parallel to imageTokenBeanList: entry i here is the image whose upload token is entry i
     * there, so both must always be added to and removed from together.
     */
    private List<ImageBean> imageUrls = new ArrayList<>();
    private List<ImageTokenBean> imageTokenBeanList = new ArrayList<>();
    /**
     * Directory handed to FileUtil.modifyImage for processed images; chosen at the end of
     * onCreate.
     */
    private String cachePath;
    ImagePostGridAdapter imageGridAdapter;

    /**
     * Opens the screen for a new review with a preset mark, read back as "rating" in initIntent.
     */
    public static Intent newIntent(Context context, GameBean game, float rating) {
        Intent intent = new Intent(context, ReviewPostActivity.class);
        intent.putExtra("game", game);
        intent.putExtra("rating", rating);
        return intent;
    }

    /**
     * Opens the screen to edit an existing review; no "rating" extra is set, so initView takes the
     * mark from the review instead.
     */
    public static Intent newIntent(Context context, GameBean game, ReviewBean reviewBean) {
        Intent intent = new Intent(context, ReviewPostActivity.class);
        intent.putExtra("game", game);
        intent.putExtra("reviewBean", reviewBean);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_post);
        ButterKnife.bind(this);
        initIntent();
        initView();

        if (SystemUtil.isSdCardOK() && getExternalCacheDir() != null)
            cachePath = getExternalCacheDir().getPath();
        else
            cachePath = getFilesDir().getPath();
    }

    private void initIntent() {
        game = (GameBean) getIntent().getSerializableExtra("game");
        // Defaults to 0 when the extra is absent, which is the case in edit mode.
        rating = getIntent().getFloatExtra("rating", 0);
        reviewBean = (ReviewBean) getIntent().getSerializableExtra("reviewBean");
    }

    private void initView() {
        initSwipeRefresh();
        initToolBar();
        starbar.setIntegerMark(true);
        if (reviewBean == null) {
            starbar.setStarMark(rating);
        } else {
            titleView.setText(getString(R.string.review_edit));
            if (!TextUtils.isEmpty(reviewBean.getRating())) {
                // Ratings are kept on a doubled scale (send multiplies by 2), so a stored "8"
                // shows as 4 stars.
                starbar.setStarMark(Float.parseFloat(reviewBean.getRating()) / 2);
            } else
                starbar.setStarMark(0);

            postContent.setText(reviewBean.getContent());
            // Places the cursor after the prefilled text.
            postContent.setSelection(postContent.getText().length());

            // Existing images have no upload token, so their id is stored in the token's place;
            // this way send resubmits them in img_tokens alongside newly uploaded ones.
            for (ImageBean imageBean : reviewBean.getImageInfos()) {
                imageUrls.add(imageBean);
                //编辑的图片没有token
                ImageTokenBean bean = new ImageTokenBean();
                bean.setToken(imageBean.getId());
                imageTokenBeanList.add(bean);
            }
        }
        // The game icon is drawn with corners rounded by 8dp, converted to pixels for this device.
        ImageLoader.getInstance().loadRoundImage(this, game.getIcon(), icon, LayoutUtil.getPixelByDIP(this, 8.0F));
        name.setText(game.getName());

        initGrid();
    }


    private void initGrid() {
        imageGridAdapter = new ImagePostGridAdapter(this, imageUrls);
        photoGridview.setAdapter(imageGridAdapter);
        photoGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a thumbnail opens the full-screen viewer at that position, with the
                // whole image list passed along.
                startActivity(ImageActivity.getStartIntent(ReviewPostActivity.this, position, imageUrls));
            }
        });
    }

    private void initToolBar() {
        rightView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.review_post));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Pull-to-refresh is disabled; the layout only serves as a busy indicator while album
        // images upload.
        swipeRefresh.setEnabled(false);
    }

    @OnClick({R.id.left_view, R.id.post, R.id.iv_pics})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                // Uses the same rule as onBackPressed: leave at once only when the text is blank
                // and there are no images; otherwise ask before discarding.
                if (TextUtils.isEmpty(postContent.getText().toString().trim()) && imageUrls.size() <= 0) {
                    super.onBackPressed();
                } else {
                    showBackDialog();
                }
                break;
            case R.id.post:
                send();
                break;
            case R.id.iv_pics:
                // Stops opening the album once the image count equals the maximum.
                if ((PhotoConstant.MAX_IMAGE_COUNT - imageUrls.size()) == 0) {
                    toast(getString(R.string.upload_image_limit_hint));
                    return;
                }
                openAlbum();
                break;
        }
    }

    public void send() {
        // Blank or whitespace-only text is rejected even if images are attached.
        if (TextUtils.isEmpty(postContent.getText().toString().trim())) {
            toast(R.string.post_review_empty_hint);
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("game_id", game.getId() + "");
            builder.add("content", postContent.getText().toString());
            // A zero mark leaves the rating field out of the request.
            if (starbar.getStarMark() != 0)
                builder.add("rating", "" + (int) starbar.getStarMark() * 2);
            if (imageTokenBeanList != null && imageTokenBeanList.size() != 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (ImageTokenBean imageTokenBean : imageTokenBeanList) {
                    stringBuilder.append(imageTokenBean.getToken()).append(",");
                }

                String tokens = stringBuilder.toString();
                // Drops the trailing comma; tokens a and b build "a,b," and become "a,b". The list
                // is non-empty here, so length is at least 2.
                tokens = tokens.substring(0, tokens.length() - 1);
                builder.add("img_tokens", tokens);
            }

            RequestBody requestBody = builder.build();
            NetWorkHelper.getInstance(this).getResponse("review/commit", requestBody,
                    new TypeToken<Result<EmptyBean>>() {
                    }, new ActivityNetworkCallback<EmptyBean>(this) {
                        @Override
                        public void onNetSuccess(EmptyBean emptyBean) {
                            // Other screens are told that reviews changed, and the screen closes
                            // only on success; on failure the server's message is shown and the
                            // form stays as it is.
                            EventBus.getDefault().post(new ActionEvent<>(ActionType.REVIEW_CHANGE));
                            ReviewPostActivity.this.finish();
                        }

                        @Override
                        public void onNetFailed(String errorStr) {
                            ReviewPostActivity.this.toast(errorStr);
                        }
                    });
        }
    }

    private void openAlbum() {
        // Hides the keyboard before leaving for the album.
        SoftKeyboardUtil.getInstance(this).hideImmImplicit(postContent);
        if (!isSdCardOK()) {
            toast(R.string.sd_card_state_is_unmounted);
        } else {
            // A new target file is named by timestamp on every album launch.
            photoAbsoluteFile = new File(createImagePath());
            Intent albumIntent = new Intent(this, PhotoAlbumActivity.class);
            // Passes the number of free slots; for example, with a maximum of 9 and 3 images
            // attached, 6 would be passed.
            albumIntent.putExtra("imagCountTag", PhotoConstant.MAX_IMAGE_COUNT - imageUrls.size());
            try {
                startActivityForResult(albumIntent, PhotoConstant.REQUEST_CODE_LAUNCHALBUM);
            } catch (ActivityNotFoundException ex) {
                toast(R.string.system_no_picture_factory);
            }
        }
    }

    /**
     * 判断sdcard是否可用
     *
     * @return boolean
     */
    public boolean isSdCardOK() {
        // Only MEDIA_MOUNTED counts as usable, so storage mounted read-only is treated as
        // unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 创建保存图像的路径
     *
     * @return 保存图像路径
     */
    private String createImagePath() {
        // Seconds since the epoch, so two calls within the same second produce the same name.
        String imageName = System.currentTimeMillis() / 1000 + ".jpg";
        return PATH + "/" + imageName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. requestCode is ignored: the returned "request_code" extra
        // decides camera versus album and defaults to album when missing.
        switch (resultCode) {
            case RESULT_OK:
                ArrayList<Item> tempFiles = new ArrayList<>();
                if (data != null) {
                    int code = data.getIntExtra("request_code", PhotoConstant.REQUEST_CODE_LAUNCHALBUM);
                    switch (code) {
                        // taken with the camera
                        case PhotoConstant.REQUEST_CODE_LAUNCHCAMERA:
                            // The captured file replaces the path made in openAlbum and is then
                            // used for modifyImage during the upload.
                            photoAbsoluteFile = (File) data
                                    .getSerializableExtra("image_path");
                            Item item = new Item();
                            item.setPhotoPath(photoAbsoluteFile.getPath());
                            tempFiles.add(item);

                            // The whole batch is refused if it would push the total past the
                            // maximum. The busy indicator is not switched on for a camera photo.
                            if ((imageUrls.size() + tempFiles.size()) > PhotoConstant.MAX_IMAGE_COUNT) {
                                toast(getString(R.string.photo_album_max_count, PhotoConstant.MAX_IMAGE_COUNT));
                            } else {
                                uploadImage(code, tempFiles, 0);
                            }

                            break;
                        // picked from the album
                        case PhotoConstant.REQUEST_CODE_LAUNCHALBUM:
                            ArrayList<Item> fileNames =
                                    data.getParcelableArrayListExtra("fileNames");

                            tempFiles.addAll(fileNames);
                            // For example, with 7 images attached, a maximum of 9 and 3 picked, 10
                            // > 9 and nothing is uploaded.
                            if ((imageUrls.size() + tempFiles.size()) > PhotoConstant.MAX_IMAGE_COUNT) {
                                toast(getString(R.string.photo_album_max_count, PhotoConstant.MAX_IMAGE_COUNT));
                            } else {

                                // Switched off by the callback for the last image in the chain.
                                swipeRefresh.setRefreshing(true);
                                uploadImage(code, tempFiles, 0);
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Processes paths[index] and, from that upload's callback, calls itself with index + 1, so
     * images upload one after another in order and the chain ends at the last index. paths must be
     * non-empty and index within range.
     */
    private void uploadImage(final int code, final ArrayList<Item> paths, final int index) {
        Item item = paths.get(index);

        final String photoPath = FileUtil.modifyImage(this, code,
                photoAbsoluteFile, cachePath, Uri.fromFile(new File(item.getPhotoPath())));
        NetWorkHelper.getInstance(this).uploadImage(new HashMap<>(), photoPath)
                .enqueue(new retrofit2.Callback<Result<ImageTokenBean>>() {
                    @Override
                    public void onResponse(Call<Result<ImageTokenBean>> call, Response<Result<ImageTokenBean>> response) {
                        Result<ImageTokenBean> result = response.body();
                        // Only a result code of 1 counts as success. Otherwise neither list
                        // changes, so the image is skipped and the two lists stay aligned.
                        if (result != null && result.getCode() == 1) {
                            imageTokenBeanList.add(response.body().getResult());
                            imageUrls.add(new ImageBean(photoPath));
                        }

                        // Continues with the next image or, after the last one, clears the busy
                        // indicator.
                        if (index != paths.size() - 1)
                            uploadImage(code, paths, index + 1);
                        else
                            swipeRefresh.setRefreshing(false);
                        // Refreshing after every response lets thumbnails appear one by one as
                        // they upload.
                        imageGridAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(Call<Result<ImageTokenBean>> call, Throwable t) {
                        // A failed request also skips the image and moves on, so one failure does
                        // not stop the rest of the batch.
                        if (index == paths.size() - 1) {
                            swipeRefresh.setRefreshing(false);
                            imageGridAdapter.notifyDataSetChanged();
                        } else
                            uploadImage(code, paths, index + 1);
                    }
                });

    }

    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case POST_IMAGE_DELETE:

                // The message is the grid position. Unboxing to int makes remove take a position
                // rather than an object, and the same position is removed from both lists to keep
                // them paired.
                int index = (Integer) event.getMessage();
                imageUrls.remove(index);
                imageGridAdapter.notifyDataSetChanged();
                imageTokenBeanList.remove(index);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back arrow in onViewClicked.
        if (TextUtils.isEmpty(postContent.getText().toString().trim()) && imageUrls.size() <= 0) {
            super.onBackPressed();
        } else {
            showBackDialog();
        }
    }

    private void showBackDialog() {
        CommonCustomDialog dialog = new CommonCustomDialog.Builder(this)
                .setTitle(" ")
                .setMessage(R.string.quit_edit_review_hint)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming leaves the screen and discards unsent text and images.
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Tapping outside the dialog or pressing back dismisses it, just as Cancel does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
}
