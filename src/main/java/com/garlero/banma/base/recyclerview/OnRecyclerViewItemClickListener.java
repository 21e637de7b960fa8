package com.garlero.banma.base.recyclerview;

import android.view.View;

/**
 * <pre>
 *     desc   : Recycleritem的点击监听器
 * </pre>
 */
public interface OnRecyclerViewItemClickListener {

    /**
     * Item的点击事件监听接口
     *
     * @param view     被点击的View
     * @param position 当前位置
     */
    void onItemClick(View view, int position);

}
