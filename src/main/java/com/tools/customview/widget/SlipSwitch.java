/*
 * Draws an on/off slide switch from two background bitmaps and a knob bitmap, and turns horizontal
 * touches into a switch state. ACTION_DOWN inside the background starts a slide, ACTION_MOVE
 * records the finger x in mCurrentX, and ACTION_UP or ACTION_CANCEL sets the state from which half
 * of the background the finger left. onDraw reads mCurrentX, mIsSlipping and mIsSwitchOn to choose
 * the background, the knob image and the knob's left edge, which is clamped inside a
 * density-scaled margin. The listener hears only touch changes; setSwitchState and
 * updateSwitchState change the state silently.
 */
package com.tools.customview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tools.customview.R;

public class SlipSwitch extends View implements View.OnTouchListener {

	/** is the state of Slip Button is changing*/
	private boolean mIsSlipping = false;

	/** state of SwitchGUI， open/close*/
	private boolean mIsSwitchOn = false;

	/** is the listener running？*/
	private boolean mIsSwitchListenerOn = false;

	/**pic of background is opened*/
	private Bitmap mSwitch_on_Bkg;
	/** pic of background is closed*/
	private Bitmap mSwitch_off_Bkg;

	private Bitmap mBtnOn;
	private Bitmap mBtnOff;

	/**
	 * Finger x saved on ACTION_DOWN; the shown code never reads it afterwards.
	 */
	private float mPreviousX;// 上一个X位置
	/**
	 * Finger x in view pixels; onDraw uses it to pick images and to place the knob while sliding.
	 */
	private float mCurrentX;// 当前处于的X位置

	private OnSwitchListener mOnSwitchListener;
	/**
	 * Resting knob positions; onDraw reads only their left edges.
	 */
	private Rect mOn_Rect;
	private Rect mOff_Rect;

	private Context mContext = null;// context

	// Margin，Slip Button以此缩进，大概有三个像素
	private int mLAYOUT_MARGIN = -1;
	private final static int MARGIN = 3;

	public SlipSwitch(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;
		init();
	}

	public SlipSwitch(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		setOnTouchListener(this);
		setImageResource(R.drawable.btn_slip_bg_on, R.drawable.btn_slip_bg_off, R.drawable.btn_on, R.drawable.btn_on);

		final float scale = getResources().getDisplayMetrics().density;
		// Converts the 3 dp margin to pixels with rounding; for example, density 2.0 gives 3 * 2.0
		// + 0.5 = 6.5, truncated to 6 px.
		mLAYOUT_MARGIN = (int) (MARGIN * scale + 0.5f);
	}

	/**
	 * Decodes all four bitmaps; onDraw, onMeasure and onTouch dereference them, so this must run
	 * before the view is measured or touched, which init guarantees.
	 */
	protected void setImageResource(int switchOnBkg, int switchOffBkg, int btn_off, int btn_on) {
		// get images
		mSwitch_on_Bkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		mSwitch_off_Bkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		mBtnOff = BitmapFactory.decodeResource(getResources(), btn_off);
		mBtnOn = BitmapFactory.decodeResource(getResources(), btn_on);

		// The on position right-aligns the knob inside the background width; for example,
		// background 100 px and knob 40 px give left = 60.
		mOn_Rect = new Rect(mSwitch_off_Bkg.getWidth() - mBtnOn.getWidth(), 0, mSwitch_off_Bkg.getWidth(), mBtnOn.getHeight());
		mOff_Rect = new Rect(0, 0, mBtnOff.getWidth(), mBtnOff.getHeight());
	}

	/**
	 * Change the state of switch as turnOn，the listener will not be notified
	 */
	public void setSwitchState(boolean turnOn) {
		mIsSwitchOn = turnOn;
		invalidate();
	}
	
	public boolean isSwitchOn() {
		return mIsSwitchOn;
	}

	protected boolean getSwitchState() {
		return mIsSwitchOn;
	}

	/**
	 * Update the state
	 */
	public void updateSwitchState(Context context, boolean on) {
		mContext = context;
		mIsSwitchOn = on;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {	// when draw the View，will be called
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float left_SlipBtn;

		{
			// Integer halving of the background width picks the background, so with width 101 the
			// switch looks on from x = 50.
			if (mCurrentX < (mSwitch_on_Bkg.getWidth() / 2)) // 是否是前半部分
			{
				canvas.drawBitmap(mSwitch_off_Bkg, matrix, paint); // 画出关闭时的背景
			} else {
				canvas.drawBitmap(mSwitch_on_Bkg, matrix, paint); // 画出打开时的背景
			}
		}

		// While sliding, the knob is centered under the finger; past the right edge it is pinned
		// to the background width minus the knob width.
		if (mIsSlipping) {
			if (mCurrentX > mSwitch_on_Bkg.getWidth()) {
				left_SlipBtn = mSwitch_on_Bkg.getWidth() - mBtnOff.getWidth();
			} else {
				left_SlipBtn = mCurrentX - mBtnOff.getWidth() / 2;
			}
		} else {
			if (mIsSwitchOn) {
				left_SlipBtn = mOn_Rect.left;
				// When not sliding, this second draw covers the one above, so the background
				// follows mIsSwitchOn rather than the last finger position.
				canvas.drawBitmap(mSwitch_on_Bkg, matrix, paint);
			} else {
				left_SlipBtn = mOff_Rect.left;
				canvas.drawBitmap(mSwitch_off_Bkg, matrix, paint);
			}
		}

		// the Btn can do the LimitedSlipDistance
		if (left_SlipBtn < mLAYOUT_MARGIN) // 对左边位置进行异常判断
		{
			// Keeps the knob within [margin, width - knobWidth - margin]; with width 100, knob 40
			// and margin 6, a left of 10 stays 10 and a left of 60 becomes 54.
			left_SlipBtn = mLAYOUT_MARGIN;
		} else if (left_SlipBtn > (mSwitch_on_Bkg.getWidth() - mBtnOff.getWidth() - mLAYOUT_MARGIN)) // 对右边位置进行异常判断
		{
			left_SlipBtn = mSwitch_on_Bkg.getWidth() - mBtnOff.getWidth() - mLAYOUT_MARGIN;
		}

		// The knob image follows mCurrentX, not mIsSwitchOn, so it shows the state of the last
		// finger position.
		if (mCurrentX < (mSwitch_on_Bkg.getWidth() / 2)) {
			canvas.drawBitmap(mBtnOff, left_SlipBtn, (mSwitch_off_Bkg.getHeight() - mBtnOff.getHeight()) / 2, paint); // 画出关的滑动按钮图
		} else {
			canvas.drawBitmap(mBtnOn, left_SlipBtn, (mSwitch_on_Bkg.getHeight() - mBtnOn.getHeight()) / 2, paint); // 画出开的滑动按钮图
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs; the view's size is exactly the on-background bitmap's size.
		setMeasuredDimension(mSwitch_on_Bkg.getWidth(), mSwitch_on_Bkg.getHeight());
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Every branch except an out-of-bounds ACTION_DOWN falls through to invalidate() and
		// returns true, consuming the event.
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				mCurrentX = event.getX();
			}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				mIsSlipping = false;
				boolean lastSwitchState = mIsSwitchOn;

				// The new state comes from the release x, not from mCurrentX; releasing at or
				// right of half the background width turns the switch on.
				if (event.getX() >= (mSwitch_on_Bkg.getWidth() / 2)) {
					mIsSwitchOn = true;
				} else {
					mIsSwitchOn = false;
				}

				// The listener runs only once one has been set, and only when the state actually
				// flipped, so a release on the same side stays silent.
				if (mIsSwitchListenerOn) {
					if (lastSwitchState != mIsSwitchOn) {
						mOnSwitchListener.onSwitched(mIsSwitchOn);
					}
				}
			}
			break;
			case MotionEvent.ACTION_DOWN: {
				// Asked before the bounds check, so the parent stops intercepting this gesture
				// even when the touch is then rejected.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				// A touch beyond the background's right or bottom edge returns false without
				// redrawing, so this listener does not take the gesture.
				if (event.getX() > mSwitch_on_Bkg.getWidth() || event.getY() > mSwitch_on_Bkg.getHeight()) {
					return false;
				}
				// Starts a slide at the touch point so the first redraw already centers the knob
				// there.
				mIsSlipping = true;
				mPreviousX = event.getX();
				mCurrentX = mPreviousX;
			}
			break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	/**
	 * set listener to keep the state change information
	 */
	public void setOnSwitchListener(OnSwitchListener l) {
		mOnSwitchListener = l;
		// Flags delivery on for any argument passed, including null.
		mIsSwitchListenerOn = true;
	}

	/**
	 * listener to kee the state change information
	 */
	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
