/*
 * Shows one album's photos in a grid so the user can choose up to a limit, then returns the chosen
 * items to the caller. onCreate reads the album and the limit from the intent before initView
 * builds the adapter from that album. Each tap updates a shared count, the Item's own select flag
 * and the adapter's position list together. The send button gathers every Item whose flag is set
 * and returns them as the "fileNames" result.
 */
package com.garlero.banma.activity.gamelib.review.pic;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity {

    @BindView(R.id.photo_gridview)
    GridView mAlbumView;
    @BindView(R.id.send_image)
    TextView mSendImage;
    @BindView(R.id.title_view)
    TextView titleView;
    private Album album;
    private PicAdapter mAlbumAdapter;
    /**
     * Number of currently selected photos; initPhotoCount seeds it from items already flagged, and
     * grid taps raise or lower it.
     */
    private int mPhotoCount = 0;
    /**
     * Upper bound on mPhotoCount, taken from the "imagCountTag" extra or
     * PhotoConstant.MAX_IMAGE_COUNT when the extra is absent.
     */
    private int mImageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);
        ButterKnife.bind(this);
        // Must run before initView, because the adapter is built from album.
        initIntentData();
        initView();
        initPhotoCount();
    }

    private void initIntentData() {
        if(getIntent().hasExtra("imagCountTag"))
        {
            mImageCount = (int)getIntent().getExtras().get("imagCountTag");
        }else{
            mImageCount = PhotoConstant.MAX_IMAGE_COUNT;
        }
        album = (Album) getIntent().getExtras().get("album");
    }


    private void initView() {
        titleView.setText(getString(R.string.choose_photo));

        mAlbumAdapter = new PicAdapter(PhotoActivity.this, album);

        mAlbumView.setAdapter(mAlbumAdapter);
        mAlbumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                View selectView = view.findViewById(R.id.photo_select);

                // Whether the cell is selected is taken from the adapter's position list, not from
                // the Item's flag.
                boolean isSelect = mAlbumAdapter.isSelect(position + "");
                if (isSelect) {
                    // Deselecting never checks the limit; the send button is disabled once the
                    // count falls to zero.
                    mPhotoCount--;
                    if (mPhotoCount <= 0) {
                        mSendImage.setEnabled(false);
                    }
                } else {
                    // At the limit, for example 9 of 9 selected, it shows a toast and returns
                    // before any state or view changes, so the tap is ignored.
                    if(mPhotoCount == mImageCount){
                        toast(getResources().getString(R.string.photo_album_max_count,mImageCount));
                        return;
                    }
                    mPhotoCount++;
                    if (mPhotoCount > 0) {
                    mSendImage.setEnabled(true);
                }
                }


                // The Item flag (read by the send button), the adapter list (read by getView) and
                // the cell's view are toggled together so they stay in step.
                album.getBitList().get(position).setSelect(!isSelect);
                mAlbumAdapter.setSelect(position + "");
                selectView.setSelected(!isSelect);
                mSendImage.setText(getString(R.string.send) + "(" + String.valueOf(mPhotoCount) + ")");
            }
        });

        mSendImage.setText(getString(R.string.send) + "(" + String.valueOf(mPhotoCount) + ")");
        mSendImage.setEnabled(false);
        mSendImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Item> fileNamesList = new ArrayList();
                // Scans every Item in the album; selection order is not kept, only album order.
                for (int i = 0; i  < album.getBitList().size(); i++) {
                    if (album.getBitList().get(i).isSelect()) {
                        fileNamesList.add(album.getBitList().get(i));
                    }
                }
                Intent it = new Intent();
                // The caller reads the chosen Items under the key "fileNames".
                it.putParcelableArrayListExtra("fileNames", fileNamesList);
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    private void initPhotoCount() {
        for (int i = 0; i < album.getBitList().size(); i++) {
            if (album.getBitList().get(i).isSelect()) {
                mPhotoCount++;
            }
        }
    }

    @OnClick(R.id.left_view)
    public void onViewClicked() {
        finish();
    }
}
