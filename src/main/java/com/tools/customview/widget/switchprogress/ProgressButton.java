/*
 * Shows a text label that can be swapped for a spinning progress indicator. The label's TextView
 * reaches the base switcher through initMainView while the base constructor runs. When the button
 * is built from XML, its color, size and text are read from the shared styleable and then applied
 * by fillStyle.
 */
package com.tools.customview.widget.switchprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tools.customview.R;

/**
 * <p>包含ProgressBar的Button,内置的视图为{@link TextView}</p>
 */
public class ProgressButton extends ProgressCommonView<android.widget.TextView> {
    
    private int textColor = 0xff000000;
    private float textSize = 24;
    
    private String text;
    /**
     * Assigned inside initMainView while the super constructor runs; it has no initializer, so the
     * value survives the subclass field initialization that follows, and adding one would reset it
     * to null.
     */
    private TextView textView;
    
    public ProgressButton(Context context) {
        super(context);
    }
    
    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressCommonView);
        textColor = arr.getColor(R.styleable.ProgressCommonView_textColor, 0xff000000);
        textSize = arr.getDimension(R.styleable.ProgressCommonView_textSize,
                getPixelByDIP(context, 12));
        text = arr.getString(R.styleable.ProgressCommonView_mainViewText);
        arr.recycle();
        fillStyle();
    }
    
    @Override
    protected TextView initMainView() {
        textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_text, null);
        return textView;
    }
    
    
    /** 为{@link #textView}填充TextView相关的属性 */
    private void fillStyle() {
        // textSize already holds pixels from getDimension or getPixelByDIP, hence COMPLEX_UNIT_PX;
        // the 12 dip fallback at density 2.0 becomes 24 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
    }
    
    /** 设置文本 */
    public void setText(String string) {
        textView.setText(string);
    }
    
    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }
}
