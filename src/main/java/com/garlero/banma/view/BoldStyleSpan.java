package com.garlero.banma.view;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * A StyleSpan that also draws its text bold, so it shows bold even with Typeface.NORMAL.
 */
public class BoldStyleSpan extends StyleSpan {

    public BoldStyleSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setFakeBoldText(true);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        paint.setFakeBoldText(true);
    }
}
