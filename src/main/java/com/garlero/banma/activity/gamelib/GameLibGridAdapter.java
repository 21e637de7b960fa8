/*
 * A BaseAdapter for a grid of games. getView reuses recycled views through a holder kept in the
 * view's tag, loads each icon with 8dp rounded corners through ImageLoader and sets the name. The
 * grid's item click listener can reach a tapped game through getItem, since
 * AdapterView.getItemAtPosition calls it.
 */
package com.garlero.banma.activity.gamelib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of games (icon and name) for the game library's weekly best and tag tabs. Clicks are
 * handled by the grid's item click listener.
 */
public class GameLibGridAdapter extends BaseAdapter {

    private Context context;
    private List<GameBean> games;

    /**
     * The caller's list is kept by reference; a null list is replaced by an empty one.
     */
    public GameLibGridAdapter(Context context, List<GameBean> games) {
        this.context = context;
        // A null list becomes an empty one, so the grid shows no cells instead of throwing.
        if (games == null) {
            this.games = new ArrayList<>();
        } else {
            this.games = games;
        }
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public GameBean getItem(int position) {
        // No bounds check; an index outside the list throws IndexOutOfBoundsException.
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated only when there is none to recycle. A recycled cell brings its
        // holder in its tag, so no views are looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gamelib_grid, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GameBean game = getItem(position);
        // 8dp corners, turned into pixels by LayoutUtil for the current screen.
        ImageLoader.getInstance().loadRoundImage(context, game.getIcon(), viewHolder.gameIcon,
                LayoutUtil.getPixelByDIP(context, 8));
        viewHolder.gameName.setText(game.getName());
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.game_icon)
        ImageView gameIcon;
        @BindView(R.id.game_name)
        TextView gameName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
