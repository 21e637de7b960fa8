/*
 * Draws page indicator dots into a given container: setViewSwitcherTip rebuilds the row with one
 * selected dot, and setCurrent moves the selection by replacing the old and new dots with freshly
 * created ImageViews. The on and off drawables and the margin are read whenever a dot is created,
 * so changing them affects only dots made afterwards. mCurrentPos remembers the selected index
 * between calls.
 */
package com.garlero.banma.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlero.banma.R;

/**
 * 这个界面负责banner的游标小点的操作
 */
public class ViewSwitcherHelper {

    private ViewGroup mViewGroup;
    private Context mContext;
    private Drawable mPosOff;
    private Drawable mPosOn;

    /**
     * Left and right margin of each dot, in pixels, as LayoutParams.setMargins takes them.
     */
    private int mMargins = 5;

    private int mCurrentPos;

    /**
     * 创建设置ViewPager（可以让用户左右滑动的控件）的切换小点组合类
     *
     * @param context 上下文
     * @param layout  小点们的容器
     */
    public ViewSwitcherHelper(Context context, ViewGroup layout) {
        this.mContext = context;
        this.mViewGroup = layout;
        mPosOff = context.getResources().getDrawable(R.drawable.dot_off);
        mPosOn = context.getResources().getDrawable(R.drawable.dot_on);
    }

    /**
     * 获取组内View个数
     *
     * @return 组内View个数
     */
    public int getGroupSize() {
        return mViewGroup.getChildCount();
    }

    public void setViewSwitcherTip(int size, int currentPos) {
        this.mCurrentPos = currentPos;
        mViewGroup.removeAllViews();
        // Example: size 4 and currentPos 1 give off, on, off, off, each tagged with its index; a
        // currentPos outside 0 to size - 1 leaves every dot off.
        for (int i = 0; i < size; i++) {
            ImageView imgView = getPositionView(i == currentPos);
            imgView.setTag(i);
            mViewGroup.addView(imgView);
        }
    }

    /**
     * 设置小点是否显示
     *
     * @param b 是否显示
     */
    public void showSwitcherTip(boolean b) {
        mViewGroup.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置小点图标
     *
     * @param onReourceId 选中小点图标
     * @param offReourceId 未选中小点图标
     */
    public void setOnAndOffDrawable(int onReourceId, int offReourceId) {
        mPosOff = mContext.getResources().getDrawable(offReourceId);
        mPosOn = mContext.getResources().getDrawable(onReourceId);
    }
    /**
     * 获取选中或未选中的小点
     *
     * @param isOn 是否选中
     * @return 小点的ImageView
     */
    private ImageView getPositionView(boolean isOn) {
        ImageView tip = new ImageView(mContext);
        tip.setImageDrawable(isOn ? mPosOn : mPosOff);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(mMargins, 0, mMargins, 0);
        tip.setLayoutParams(params);
        return tip;
    }

    /**
     * 设置小点的间距
     *
     * @param margins 间距
     */
    public void setPointMargins(int margins) {
        this.mMargins = margins;
    }

    /**
     * 设置当前选中的小点位置
     *
     * @param current 选中位置
     */
    public void setCurrent(int current) {
        // An index at or past the dot count changes nothing, mCurrentPos included. Otherwise the
        // previous dot, if still in range, is swapped for an off dot and the new one for an on
        // dot; replaced dots carry no index tag.
        if (current < mViewGroup.getChildCount()) {
            /*显示一个暗色点，关闭上次选中点*/
            if (mCurrentPos >= 0 && mCurrentPos < mViewGroup.getChildCount()) {
                mViewGroup.removeViewAt(mCurrentPos);
                mViewGroup.addView(getPositionView(false), mCurrentPos);
            }

            mCurrentPos = current;
            /*显示一个亮的点，表示选中*/
            mViewGroup.removeViewAt(current);
            mViewGroup.addView(getPositionView(true), current);
        }
    }


}
