/*
 * Fills a folder grid from a list of Album and treats index 0 as the camera cell, whatever Album
 * sits there. Views are recycled through a ViewHolder kept in each view's tag, so findViewById
 * runs only once per inflated cell. Each getView resets every field for its branch, because a view
 * that showed a folder can come back as the camera cell, and the other way round.
 */
package com.garlero.banma.activity.gamelib.review.pic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.base.image.ImageLoader;

import java.util.List;

/**
 * Grid of the gallery's folders. Cell 0 is the camera cell (its Album is a placeholder); every
 * other cell shows the folder's cover, name and picture count.
 */
public class AlbumAdapter extends BaseAdapter {
    private List<Album> albumList;
    private Context context;

    public AlbumAdapter(List<Album> albumList, Context context) {
        this.albumList = albumList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count includes the camera placeholder, so a gallery with three folders gives four
        // cells.
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.camera = (TextView) convertView.findViewById(R.id.camera);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The camera cell clears the cover, name and count left by a recycled folder view.
        // albumList.get(0) is never read, so that entry's contents are unused.
        if (position == 0) {
            holder.cover.setImageDrawable(null);
            holder.camera.setVisibility(View.VISIBLE);
            holder.name.setText("");
            holder.count.setText("");
        } else {
            Album album = albumList.get(position);
            // Hiding the camera badge undoes the camera cell's state in case this view was cell 0
            // before.
            holder.camera.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImage(context, album.getFilePath(), holder.cover);
            holder.name.setText(album.getName());
            // The count is already text, and it is dropped as it is into the album_photo_count
            // format string.
            holder.count.setText(String.format(context.getString(R.string.album_photo_count), album.getCount()));
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView camera;
        TextView name;
        TextView count;
    }
}
