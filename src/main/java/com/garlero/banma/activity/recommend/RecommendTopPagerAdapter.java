/*
 * Feeds the recommendation banner an endless sequence of pages. getCount reports Integer.MAX_VALUE
 * whenever the list has items, and instantiateItem maps each virtual position back to a list index
 * by modulo, inflating an image page that opens the game's detail screen when tapped. The list is
 * held by reference, so the owner changes its contents in place and calls notifyDataSetChanged,
 * and getItemPosition then makes every page rebuild.
 */
package com.garlero.banma.activity.recommend;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.model.RecommendTopBean;
import com.garlero.banma.utils.DoubleClickDefender;

import java.util.List;

class RecommendTopPagerAdapter extends PagerAdapter {

    private static final String TAG = RecommendTopPagerAdapter.class.getSimpleName();
    private List<RecommendTopBean> datas;
    private Context context;

    public RecommendTopPagerAdapter(Context context, List<RecommendTopBean> datas) {
        this.context = context;
        this.datas = datas;
    }


    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem is never called with a list
        // size of zero.
        return datas == null || datas.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {

        // Turns the virtual position into a list index, e.g. position 10 with 4 items is index 2.
        // The negative branch adds the size back if the position is below zero.
        int i = position % datas.size();
        if (i < 0) {
            i = i + datas.size();
        }
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_recommend_top, container, false);
        // The click handler uses this computed index, not the raw pager position.
        final int finalPosition = i;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    // The banner opens details with the item's getId, while the grid uses
                    // getGameId.
                    context.startActivity(GameDetailActivity.newIntent(context, datas.get(finalPosition).getId()));
                }
            }
        });

        container.addView(view);
        ImageView mainImg = view.findViewById(R.id.main_img);

        ImageLoader.getInstance().loadImage(context, datas.get(i).getImage(), mainImg);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged drops and recreates all live
        // pages from the new data.
        return POSITION_NONE;
    }

}
