/*
 * Draws five stars as paths and fills each one by clipping to the part of the mark that falls on
 * it. Star size comes from the laid-out bounds, so onDraw and the touch mapping share getStarSize
 * and getSpacing. setStarMark clamps the mark and redraws, and touches in edit mode feed it.
 */
package com.garlero.banma.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A five-star rating bar. The mark (0 to 5) fills the stars from the left, fractions included.
 * Touching it sets the mark, rounded up to whole stars when integer marks are on; in show mode
 * it only displays.
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;

    /**
     * Only setStarMark assigns this, so it stays within 0 to STAR_COUNT.
     */
    private float mStarMark;
    private boolean mIntegerMark;
    private boolean mShow;

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private final float mDensity;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mEmptyPaint.setColor(0xFFD8D8D8);
        mFillPaint.setColor(0xFFF0A911);
    }

    public void setIntegerMark(boolean integerMark) {
        mIntegerMark = integerMark;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public void setStarMark(float mark) {
        // Clamping turns a drag past either end into 0 or 5.
        mStarMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return mStarMark;
    }

    private float getSpacing() {
        return 4 * mDensity;
    }

    private float getStarSize() {
        // The width left after padding and four gaps is shared by five stars and capped by the
        // inner height. For example, 200px wide at density 2 with no padding gives (200-32)/5 =
        // 33.6px.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - getSpacing() * (STAR_COUNT - 1)) / STAR_COUNT;
        return Math.max(0, Math.min(byWidth, getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 20dp stars; density 2 gives 40px stars and a 232px width before the parent's
        // spec is applied.
        int size = (int) (20 * mDensity);
        int width = (int) (size * STAR_COUNT + getSpacing() * (STAR_COUNT - 1)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getStarSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + getSpacing());
            makeStar(left, top, size);
            canvas.drawPath(mStarPath, mEmptyPaint);
            // The share of star i covered by the mark: with 3.4, stars 0 to 2 get 1, star 3 gets
            // 0.4 and star 4 gets 0.
            float fill = Math.max(0, Math.min(1, mStarMark - i));
            if (fill > 0) {
                canvas.save();
                // Clipping to the left part of the square shows a partly filled star over the grey
                // one.
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(mStarPath, mFillPaint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star inside the square at (left, top) with the given side.
     */
    private void makeStar(float left, float top, float size) {
        mStarPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting straight up, alternate between half the size
            // and a fifth of it as radius.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? size / 2 : size / 5;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mShow) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float step = getStarSize() + getSpacing();
            if (step > 0) {
                // Adding one spacing counts a gap toward the star before it. With 33.6px stars and
                // 8px gaps, x = 50 gives 58/41.6, about 1.39.
                float mark = (event.getX() - getPaddingLeft() + getSpacing()) / step;
                setStarMark(mIntegerMark ? (float) Math.ceil(mark) : mark);
            }
        }
        // Returning true keeps MOVE and UP events coming after DOWN.
        super.onTouchEvent(event);
        return true;
    }
}
