package com.garlero.banma.activity.gamelib.review.pic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlero.banma.R;

/**
 * One cell of the picture grid: the picture and, over its corner, the selection marker
 * (id photo_select), which shows its selected state.
 */
public class PhotoGridItem extends FrameLayout {
    private ImageView mImageView;
    private View mSelect;

    public PhotoGridItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_photo_grid, this);
        mImageView = (ImageView) findViewById(R.id.photo_image);
        mSelect = findViewById(R.id.photo_select);
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    public View getmSelect() {
        return mSelect;
    }
}
