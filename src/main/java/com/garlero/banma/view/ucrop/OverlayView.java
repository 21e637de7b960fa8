/*
 * On every draw, works out where fitCenter places the picture, then fits the largest centred
 * rectangle of the target aspect ratio inside it. Everything outside that rectangle is dimmed,
 * grid lines divide it evenly, and a frame is stroked around it. setImage must be given the
 * picture's real pixel size. Both setters only redraw.
 */
package com.garlero.banma.view.ucrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the picture of UCropActivity: it dims what will be cut away and frames the centred
 * crop area with its grid. It must have the same bounds as the ImageView below it, which shows the
 * picture with fitCenter.
 */
public class OverlayView extends View {

    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The crop area in view coordinates, as computed by the last draw.
     */
    private final RectF mCropViewRect = new RectF();

    private int mImageWidth;
    private int mImageHeight;
    private float mTargetAspectRatio;
    private int mGridRowCount;
    private int mGridColumnCount;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mDimPaint.setColor(Color.parseColor("#8C000000"));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mGridPaint.setColor(Color.parseColor("#80FFFFFF"));
        mGridPaint.setStrokeWidth(density);
    }

    /**
     * @param targetAspectRatio width / height of the crop area, or 0 to keep the whole picture
     */
    public void setImage(int imageWidth, int imageHeight, float targetAspectRatio) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mTargetAspectRatio = targetAspectRatio;
        invalidate();
    }

    public void setCropGrid(int rowCount, int columnCount) {
        mGridRowCount = rowCount;
        mGridColumnCount = columnCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setImage gives a positive size and the view is laid out, which
        // also keeps the divisions below away from zero.
        if (mImageWidth <= 0 || mImageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Where fitCenter puts the picture.
        float scale = Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
        float imageLeft = (getWidth() - mImageWidth * scale) / 2;
        float imageTop = (getHeight() - mImageHeight * scale) / 2;
        float cropWidth = mImageWidth * scale;
        float cropHeight = mImageHeight * scale;
        // Shrinks the longer side. A 1000x500 view showing a 2000x1000 picture gives scale 0.5 and
        // a 1000x500 area, which ratio 1 turns into 500x500.
        if (mTargetAspectRatio > 0) {
            if (cropWidth / cropHeight > mTargetAspectRatio) {
                cropWidth = cropHeight * mTargetAspectRatio;
            } else {
                cropHeight = cropWidth / mTargetAspectRatio;
            }
        }
        // Centres the area inside the picture's displayed bounds; in that example left is 250 and
        // top 0.
        float left = imageLeft + (mImageWidth * scale - cropWidth) / 2;
        float top = imageTop + (mImageHeight * scale - cropHeight) / 2;
        mCropViewRect.set(left, top, left + cropWidth, top + cropHeight);

        // Four bands above, below, left and right of the area do not overlap, so the translucent
        // colour is applied only once per pixel.
        canvas.drawRect(0, 0, getWidth(), mCropViewRect.top, mDimPaint);
        canvas.drawRect(0, mCropViewRect.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, mCropViewRect.top, mCropViewRect.left, mCropViewRect.bottom, mDimPaint);
        canvas.drawRect(mCropViewRect.right, mCropViewRect.top, getWidth(), mCropViewRect.bottom, mDimPaint);

        // Counts of 0 or 1 draw no lines; n rows need n-1 lines.
        for (int i = 1; i < mGridRowCount; i++) {
            float y = mCropViewRect.top + mCropViewRect.height() * i / mGridRowCount;
            canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mGridPaint);
        }
        for (int i = 1; i < mGridColumnCount; i++) {
            float x = mCropViewRect.left + mCropViewRect.width() * i / mGridColumnCount;
            canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mGridPaint);
        }
        // The frame is drawn last so grid lines do not cover it.
        canvas.drawRect(mCropViewRect, mFramePaint);
    }
}
