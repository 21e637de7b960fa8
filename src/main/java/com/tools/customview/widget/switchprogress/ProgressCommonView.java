/*
 * Wraps a main view and a ProgressBar in a two-child ViewSwitcher, so refresh swaps the main view
 * for a spinner and show swaps it back. Both constructors build the children in a fixed order:
 * whatever the subclass returns from initMainView goes in at index 0, then the ProgressBar at
 * index 1. The sizes, gravity, background and spinner drawable are read from the
 * ProgressCommonView styleable beforehand. mWhichChild mirrors the displayed child and is flipped
 * in getNextView, which refresh and show call just before showNext. Click listeners can target
 * either the main view or the container, and SetMainListener reaches other View listener setters
 * by reflection.
 */
package com.tools.customview.widget.switchprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.tools.customview.R;

import java.lang.reflect.Method;

/**
 * <p>{@link ProgressButton}等视图的基类,
 * 让它们包含一个ProgressBar</p>
 */
public abstract class ProgressCommonView<T extends View> extends ViewSwitcher {
    
    /** 默认的旋转动画 */
    private static final int DefaultID = R.anim.refresh_rotate;
    
    /**
     * Child indices fixed by the add order in initView; getNextView's arithmetic relies on them
     * being 0 and 1.
     */
    private static final int MainViewIndex = 0;
    
    private static final int RefreshIndex = 1;
    
    protected T mMainView;
    private int mDrawableId = DefaultID;
    
    protected int mMainWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    
    protected int mMainHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    
    private int mProgressGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    
    /**
     * Tracks the shown child apart from ViewAnimator's own index, and stays in step only because
     * each switch calls getNextView once before showNext.
     */
    private int mWhichChild = MainViewIndex;
    
    @Nullable
    private Drawable mDrawable;
    
    @Nullable
    private Drawable mBackground;
    
    public ProgressCommonView(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        initView();
    }
    
    public ProgressCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setPadding(0, 0, 0, 0);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ProgressCommonView);
        mDrawable = arr.getDrawable(R.styleable.ProgressCommonView_indeterminateDrawable);
        mMainWidth = arr.getLayoutDimension(
                R.styleable.ProgressCommonView_mainViewWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMainHeight = arr.getLayoutDimension(
                R.styleable.ProgressCommonView_mainViewHeight,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mProgressGravity = arr.getInt(R.styleable.ProgressCommonView_progressGravity,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mBackground = arr.getDrawable(R.styleable.ProgressCommonView_mainViewBackground);
        
        // The fade-in is added only when the super constructor did not already set an in-animation
        // from the XML.
        if (getInAnimation() == null) {
            setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
        
        arr.recycle();
        
        // Runs last because makeMainView and makeProgressView use the background, drawable, sizes
        // and gravity read above.
        initView();
    }
    
    private void initView() {
        // The main view must be added first to land at MainViewIndex, the ProgressBar second at
        // RefreshIndex.
        makeMainView();
        makeProgressView();
    }
    
    private void makeMainView() {
        // Called from the constructor, so subclass fields are not yet initialized when the
        // subclass builds its view here.
        mMainView = initMainView();
        if (mBackground != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mMainView.setBackground(mBackground);
            } else {
                mMainView.setBackgroundDrawable(mBackground);
            }
        }
        
        // A view inflated without a parent has no params, so new ones are built; existing params
        // must be FrameLayout.LayoutParams or the cast throws.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(mMainWidth, mMainHeight);
        } else {
            lp.width = mMainWidth;
            lp.height = mMainHeight;
        }
        lp.gravity = Gravity.CENTER;
        addView(mMainView, lp);
    }
    
    
    private void makeProgressView() {
        ProgressBar progressBar = new ProgressBar(getContext());
        if (mDrawable != null) {
            progressBar.setIndeterminateDrawable(mDrawable);
        } else {
            // Without an indeterminateDrawable attribute, and always in the one-argument
            // constructor, the default rotate resource is used.
            progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(mDrawableId));
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Defaults to vertically centred at the right edge unless progressGravity is set.
        lp.gravity = mProgressGravity;
        addView(progressBar, lp);
    }
    
    /** 让ProgressCommonView中的{@link #mMainView}进入动画界面 */
    public void refresh() {
        // Does nothing when the spinner is already showing, so repeated calls cannot toggle back
        // to the main view.
        if (isCurMainView()) {
            getNextView();
            showNext();
        }
    }
    
    /** 从ProgressCommonView中的{@link #mMainView}退出动画界面 */
    public void show() {
        // Does nothing when the main view is already showing.
        if (!isCurMainView()) {
            getNextView();
            showNext();
        }
    }
    
    /** 判断当前是否是{@link #mMainView}的视图 */
    public boolean isCurMainView() {
        return mWhichChild == MainViewIndex;
    }
    
    @Override
    public View getNextView() {
        // Flips 0 to 1 and 1 to 0; every call changes the state, so it must run exactly once per
        // showNext to keep isCurMainView true to the display.
        mWhichChild = RefreshIndex - mWhichChild;
        return super.getNextView();
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Reports the base class name for every subclass, including ProgressButton.
            event.setClassName(ProgressCommonView.class.getName());
        }
    }
    
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            info.setClassName(ProgressCommonView.class.getName());
        }
    }
    
    /** 获取{@link #mMainView}视图 */
    public T getMainView() {
        return mMainView;
    }
    
    
    /** 设置{@link #mMainView}的点击事件回调 */
    @Override
    public void setOnClickListener(final View.OnClickListener l) {
        // Clicks land on the main view, but the listener receives this container as the source. l
        // must be non-null because it is called without a check. A listener set while the
        // super constructor runs (a layout's onClick) goes on the container, as the main view
        // does not exist yet.
        if (mMainView == null) {
            super.setOnClickListener(l);
            return;
        }
        // Each call replaces any earlier main-view listener, including one set through
        // setOnMainClickListener.
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(ProgressCommonView.this);
            }
        });
    }
    
    /**
     * 设置ProgressCommonView的点击事件回调
     *
     * @param l 安卓原生的设置监听器,如果要使用代替原生可使用{@link #setOnClickListener(View.OnClickListener)}
     */
    public void setOuterClickListener(final View.OnClickListener l) {
        // Skips the override above and puts the listener on the container itself, with the
        // container as the source.
        super.setOnClickListener(l);
    }
    
    /**
     * 设置{@link #mMainView}的点击事件回调
     *
     * @param listener 和原生的使用方法一样
     */
    public void setOnMainClickListener(View.OnClickListener listener) {
        // Unlike setOnClickListener, the listener receives the main view itself as its source;
        // mMainView is null only during the super constructor.
        mMainView.setOnClickListener(listener);
    }
    
    /**
     * <p>实现一些不开放的监听器,如果反射出错了,就会在log中有记录,注意看log记录</p>
     *
     * @param interfaceName 接口名称,可到{@link View}类中查找
     * @param listener      该接口中的监听器的具体实现
     *
     * @return 如果成功返回true, 失败返回false
     */
    public <K> boolean SetMainListener(String interfaceName, K listener) {
        // Only View's own nested types and declared methods are searched, so setters declared only
        // in subclasses of View are never found.
        final Class<?>[] classes = View.class.getDeclaredClasses();
        
        final Method[] methods = View.class.getDeclaredMethods();
        
        for (Class<?> cur : classes) {
            if (interfaceName.equals(cur.getSimpleName())) {
                /** 该接口中对应的需要设置的监听器的名称 */
                String method_name = "set" + interfaceName;
                
                // For example, OnLongClickListener leads to setOnLongClickListener; a failing
                // overload is logged and the loop moves on to the next method of that name.
                for (Method method : methods) {
                    
                    if (method.getName().equals(method_name)) {
                        method.setAccessible(true);
                        try {
                            method.invoke(mMainView, listener);
                            return true;
                        } catch (Exception e) {
                            Log.e("ProgressCommonView",
                                    Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
        // Reached when no nested type matches, no setter has the derived name, or every invocation
        // threw.
        return false;
    }
    
    
    /** 将DIP格式的像素转换成系统的像素,避免不同设备的像素不同所造成的影响 */
    public int getPixelByDIP(Context context, float dip_size) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adds 0.5 before the int cast to round: 13 dip at density 1.5 gives 19.5 + 0.5 = 20.
        return (int) ((dm.density) * dip_size + 0.5f);
    }
    
    /** 各个子类去实现该方法,在该方法中初始化不同的{@link #mMainView} */
    protected abstract T initMainView();
    
    
}
