/*
 * Backs a grid with one ImageView per ImageBean, loaded through ImageLoader from each image's url.
 * A recycled view is reused as the ImageView itself. Each getView call attaches a new click
 * listener that captures the position being bound.
 */
package com.garlero.banma.activity.gamelib.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlero.banma.R;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of a review's images for a NoScrollGridView. A tap on a thumbnail goes to the
 * listener with the image's index in the list. A null list shows nothing.
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageBean> images;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public ImageGridAdapter(Context context, List<ImageBean> images, OnRecyclerViewItemClickListener listener) {
        mContext = context;
        if (images == null) {
            this.images = new ArrayList<>();
        } else {
            this.images = images;
        }
        onRecyclerViewItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageBean getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // The root of item_image_grid must be an ImageView, since both this branch and the
            // reuse branch cast the view directly.
            imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
        } else {
            imageView = (ImageView) convertView;
        }
        ImageLoader.getInstance().loadImage(mContext, getItem(position).getUrl(), imageView);
        // A new listener replaces the one a recycled view already had, so the index it reports is
        // always the position just bound. For example, a view reused from index 0 for index 4
        // reports 4.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap does nothing.
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onItemClick(v, position);
                }
            }
        });
        return imageView;
    }
}
