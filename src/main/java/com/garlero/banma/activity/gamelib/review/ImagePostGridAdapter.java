package com.garlero.banma.activity.gamelib.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.model.ImageBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The photos attached to a review being written (local paths or, when editing, URLs). Each cell's
 * delete control posts POST_IMAGE_DELETE with the cell's index; the screen removes it from its
 * lists. A tap elsewhere on the cell reaches the grid's item click listener.
 */
public class ImagePostGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageBean> images;

    public ImagePostGridAdapter(Context context, List<ImageBean> images) {
        mContext = context;
        this.images = images;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_post_grid, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView delete = (TextView) convertView.findViewById(R.id.delete);
        ImageLoader.getInstance().loadImage(mContext, getItem(position).getUrl(), image);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ActionEvent<>(ActionType.POST_IMAGE_DELETE, position));
            }
        });
        return convertView;
    }
}
