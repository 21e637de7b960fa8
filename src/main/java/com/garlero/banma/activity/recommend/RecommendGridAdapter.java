/*
 * Fills each grid cell from the RecommendBean at its position. A cell is inflated once and then
 * recycled, with its views found through a ViewHolder kept in the cell's tag. Each time a cell is
 * shown, getView loads the icon with rounded corners, sets the name, and sets the rating through a
 * format string.
 */
package com.garlero.banma.activity.recommend;

import android.content.Context;
import android.text.TextUtils;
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
import com.garlero.banma.model.RecommendBean;
import com.garlero.banma.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of recommended games (icon, name and rating) under the banner. Clicks are handled by the grid's
 * item click listener in RecommendFragment.
 */
class RecommendGridAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendBean> datas;

    /**
     * The caller's list is kept by reference; a null list is replaced by an empty one.
     */
    public RecommendGridAdapter(Context context, List<RecommendBean> datas) {
        this.context = context;
        if (datas == null) {
            this.datas = new ArrayList<>();
        } else {
            this.datas = datas;
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public RecommendBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot rather than the game once the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled cell. Inflating against parent without
        // attaching lets the grid give the new cell its layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_grid, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell carries the holder that was stored in its tag when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendBean recommend = getItem(position);
        // The corner radius is 10 dp, converted to pixels for the current screen.
        ImageLoader.getInstance().loadRoundImage(context, recommend.getIcon(), viewHolder.gameIcon,
                LayoutUtil.getPixelByDIP(context, 10));
        viewHolder.gameName.setText(recommend.getName());
        // An empty or null rating clears the text; otherwise a recycled cell would keep the rating
        // of the game it showed before.
        if (TextUtils.isEmpty(recommend.getRating())) {
            viewHolder.gameRating.setText("");
        } else {
            viewHolder.gameRating.setText(String.format(context.getString(R.string.home_rating_format), recommend.getRating()));
        }
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.game_icon)
        ImageView gameIcon;
        @BindView(R.id.game_name)
        TextView gameName;
        @BindView(R.id.game_rating)
        TextView gameRating;

        ViewHolder(View view) {
            // ButterKnife fills the three fields from the cell's views by id; the holder must be
            // made before any field is read.
            ButterKnife.bind(this, view);
        }
    }
}
