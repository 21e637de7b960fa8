/*
 * Lists the device's image albums in a grid headed by a camera tile, and passes the user's pick
 * back to whoever started this screen. onCreate adds a placeholder album at index 0 and then
 * starts GetPhotoAlbumList, which queries MediaStore off the main thread, groups images by bucket
 * and appends the albums to the shared mAlbumList. Tapping tile 0 launches the camera with an
 * output file that photoAbsoluteFile remembers across recreation. Tapping an album opens
 * PhotoActivity. onActivityResult sends any OK result on to the caller and finishes.
 */
package com.garlero.banma.activity.gamelib.review.pic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.constant.PhotoConstant;
import com.garlero.banma.utils.DoubleClickDefender;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends BaseActivity {
    /**
     * getPhotoAlbum reads the columns by index, 3 to 7 being _ID, BUCKET_ID, BUCKET_DISPLAY_NAME,
     * DATA and DATE_TAKEN, so reordering this array changes what those reads return.
     */
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
    };
    /**
     * Prefix for camera output paths; createImagePath appends the file name straight onto it.
     */
    public static String PATH = Environment.getExternalStorageDirectory() + "/app_store";

    @BindView(R.id.title_view)
    TextView titleView;
    private GridView albumGV = null;
    private List<Album> mAlbumList = new ArrayList<Album>();
    private AlbumAdapter mAlbumAdapter;
    private File photoAbsoluteFile;

    /**
     * Static flag shared with openCamera's delayed check: onPause sets it, and the check reads it
     * and resets it.
     */
    public static boolean onPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ButterKnife.bind(this);
        // The camera may outlive this screen; the photo's path comes back with it.
        if (savedInstanceState != null)
            photoAbsoluteFile = (File) savedInstanceState.getSerializable("photoAbsoluteFile");
        initView();
        new GetPhotoAlbumList().execute();
    }

    private void initView() {
        titleView.setText(getString(R.string.album));

        albumGV = (GridView) findViewById(R.id.album_gridview);
        // The placeholder makes grid position 0 the camera tile and lines up positions 1 onward
        // with the real albums in mAlbumList.
        mAlbumList.add(new Album());
        mAlbumAdapter = new AlbumAdapter(mAlbumList, PhotoAlbumActivity.this);

        albumGV.setAdapter(mAlbumAdapter);
        albumGV.setOnItemClickListener(albumClickListener);
    }

    /**
     * 打开系统相机
     */
    private void openCamera() {
        photoAbsoluteFile = new File(createImagePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        onPause = false;
        Uri photoUri;
        // On N and later the camera gets a MediaStore content URI inserted with the target path.
        // Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, photoAbsoluteFile.getAbsolutePath());
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            photoUri = Uri.fromFile(photoAbsoluteFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, PhotoConstant.REQUEST_CODE_LAUNCHCAMERA);
        // If the camera activity took the foreground within 100 ms, onPause is already true and
        // nothing is shown. Otherwise the code assumes the camera did not open and shows a toast
        // asking the user to check the camera permission. The flag is reset either way.
        new Handler().postDelayed(new Runnable() { //延迟执行代码

            @Override
            public void run() {
                if (!onPause) {
                    toast("请检查一下是否禁止了相机权限");
                }
                onPause = false;
            }

        }, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo path, so onActivityResult can still report it if this activity
        // is recreated while the camera runs.
        outState.putSerializable("photoAbsoluteFile", photoAbsoluteFile);
    }

    @Override
    public void onPause() {
        super.onPause();
        onPause = true;

    }

    /**
     * 获取手机相册上的所有图片
     */
    private List<Album> getPhotoAlbum() {
        List<Album> albumList;
        ContentResolver contentResolver = getContentResolver();
        // Newest first, so the first row seen for each bucket is its newest image and becomes the
        // cover.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");

        // With no cursor it returns an empty list, and onPostExecute then leaves only the camera
        // tile.
        if (cursor == null) {
            toast(R.string.failed_to_get_photo);
            return new ArrayList<>();
        }
        Map<String, Album> countMap = new HashMap<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(3);
            String bucket_id = cursor.getString(4);
            String bucket_display_name = cursor.getString(5);
            String path = cursor.getString(6);
            String dateTaken = cursor.getString(7);

            // The first row of a bucket creates its Album with count "1". Each later row parses
            // the string count and stores it incremented, for example "3" becomes "4", and appends
            // an Item, so each album's items stay newest first.
            if (!countMap.containsKey(bucket_id)) {
                Album album = new Album();
                album.setName(bucket_display_name);
                album.setCoverId(Integer.parseInt(id));
                album.setFilePath(path);
                album.setCount("1");
                album.getBitList().add(new Item(Integer.valueOf(id), path, dateTaken));
                countMap.put(bucket_id, album);
            } else {
                Album album = countMap.get(bucket_id);
                album.setCount(String.valueOf(Integer.parseInt(album.getCount()) + 1));
                album.getBitList().add(new Item(Integer.valueOf(id), path, dateTaken));
            }
        }
        cursor.close();
        albumList = new ArrayList<>(5);
        // Album order follows HashMap iteration, not the query's date order.
        for (String s : countMap.keySet()) {
            albumList.add(countMap.get(s));
        }
        return albumList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 手机相册列表点击事件
    AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {

        @Override

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps arriving too soon after the previous one are ignored, so a double tap can't
            // open two screens.
            if (!DoubleClickDefender.isFastDoubleClick()) {
                if (position == 0) {
                    openCamera();
                } else {
                    Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
                    // Indexes mAlbumList directly, which works because of the placeholder at index
                    // 0.
                    intent.putExtra("album", (Serializable) mAlbumList.get(position));
                    // The selection limit is forwarded only if the caller supplied one; otherwise
                    // PhotoActivity uses its default.
                    if(getIntent().hasExtra("imagCountTag"))
                    {
                        intent.putExtra("imagCountTag", getIntent().getExtras().getInt("imagCountTag"));
                    }
                    startActivityForResult(intent, PhotoConstant.REQUEST_CODE_PHOTOACTIVITY);
                }
            }
        }
    };


    // 获取手机相册列表
    public class GetPhotoAlbumList extends AsyncTask<String, Integer, List<Album>> {
        @Override
        protected List<Album> doInBackground(String... params) {
            return getPhotoAlbum();
        }

        @Override
        protected void onPostExecute(List<Album> result) {
            // An empty result leaves the list and adapter untouched.
            if (result.size() != 0) {
                mAlbumList.addAll(result);
                mAlbumAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PhotoConstant.REQUEST_CODE_LAUNCHCAMERA:
                    // For the camera, this activity's own launching intent carries the result,
                    // tagged with the request code and the File from openCamera.
                    data = getIntent();
                    data.putExtra("request_code", PhotoConstant.REQUEST_CODE_LAUNCHCAMERA);

                    data.putExtra("image_path", photoAbsoluteFile);

                    break;
                case PhotoConstant.REQUEST_CODE_LAUNCHALBUM:
                    data.putExtra("request_code", PhotoConstant.REQUEST_CODE_LAUNCHALBUM);
                    break;
            }
            // A result whose request code matches neither case is returned with data exactly as
            // received.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 创建图像路径，主要为了拍照返回后获取图片用
     */

    private String createImagePath() {

        // The name has one-second resolution: a timestamp of 1234 gives PATH + "1234.jpg", and two
        // captures in the same second get the same path.
        String imageName = System.currentTimeMillis() / 1000 + ".jpg";
        return PATH + imageName;
    }

    @OnClick(R.id.left_view)
    public void onViewClicked() {
        finish();
    }
}
