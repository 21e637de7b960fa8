/*
 * Backs PhotoActivity's grid with one PhotoGridItem per Item of an album and loads each thumbnail
 * through ImageLoader. Selection is kept apart from the Items as a list of position strings, which
 * setSelect toggles and isSelect checks. getView reads that list to mark each cell, so
 * PhotoActivity toggles it alongside each Item's own flag.
 */
package com.garlero.banma.activity.gamelib.review.pic;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends BaseAdapter {

    private Context context;
    private Album album;
    /**
     * Holds positions as strings such as "4", so indexOf and remove match by value rather than by
     * index.
     */
    private List<String> selectList = null;

    public PicAdapter(Context context, Album album) {
        this.context = context;
        this.album = album;
        selectList = new ArrayList<String>();

    }

    /**
     * Toggles: a position already present is removed, otherwise it is added, so calling it twice
     * restores the original state.
     */
    public void setSelect(String position) {
        // 选中
        if (selectList.indexOf(position) >= 0) {
            selectList.remove(position);
        } else {
            selectList.add(position);
        }
    }

    public boolean isSelect(String position) {
        if (selectList.indexOf(position) >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return album.getBitList().size();
    }

    @Override
    public Object getItem(int position) {
        return album.getBitList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGridItem photoItem;
        // Only newly created cells get their image height set; recycled cells keep the height they
        // already have.
        if (convertView == null) {
            photoItem = new PhotoGridItem(context);
            setPhotoImageViewParams(photoItem.getmImageView());
        } else {
            photoItem = (PhotoGridItem) convertView;
        }

        ImageLoader.getInstance().loadImage(context, album.getBitList().get(position).getPhotoPath(), photoItem.getmImageView());
        photoItem.getmSelect().setSelected(isSelect(position + ""));
        return photoItem;
    }

    /**
     * 设置图片属性
     *
     * @param img
     */
    private void setPhotoImageViewParams(ImageView img) {
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        // Three columns with four 10dp gaps: on a 1080 px screen where 10dp is 30 px, the height
        // is (1080 - 120) / 3 = 320 px.
        layoutParams.height = (w_screen - LayoutUtil.getPixelByDIP(context, 10) * 4) / 3;
        img.setLayoutParams(layoutParams);
    }

}
