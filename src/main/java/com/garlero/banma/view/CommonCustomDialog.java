/*
 * Builds horizontally centered dialogs from a common layout: a Builder collects a title, a
 * message, a smaller special message, up to two buttons with listeners, an optional custom view, a
 * theme and cancelability, and create() turns them into a CommonCustomDialog. create() inflates
 * the layout and takes one of two paths: with a custom view it puts that view into the layout's
 * body, otherwise it fills or hides each title, message and button view. Both paths end in
 * createCommonCustomDialog, which sets the content, cancelability and a window width of 90% of the
 * display. The Dialog subclass adds nothing beyond its constructors.
 */
package com.garlero.banma.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.utils.other.StringUtil;

public class CommonCustomDialog extends Dialog {

    public CommonCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonCustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Setters only store values; nothing is inflated until create(), so they take effect only when
     * called before it. Setters taking a resource id cast the resource text to String, so those
     * resources must hold plain, unstyled text.
     */
    public static class Builder {
        private Context mContext;

        private int themeRes = -1;
        /**
         * Defaults to false, so a dialog can't be dismissed by back or an outside touch unless
         * setCancelAble(true) is called before create().
         */
        private boolean cancelAble = false;
        private OnClickListener mPositiveButtonClickListener,
                mNegativeButtonClickListener;
        private String mPositiveButtonText, mMessage, mSpecialMessage, mTitle, mNegativeButtonText;
        private View mContentView;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.mMessage = (String) mContext.getText(message);
            return this;
        }

        /**
         * 设置小提示
         *
         * @param message
         * @return
         */
        public Builder setSpecialMessage(String message) {
            this.mSpecialMessage = message;
            return this;
        }

        /**
         * Set the Dialog special message from resource
         *
         * @param message
         * @return
         */
        public Builder setSpecialMessage(int message) {
            this.mSpecialMessage = (String) mContext.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.mTitle = (String) mContext.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.mContentView = v;
            return this;
        }

        public Builder setContentView(int id) {
            // Inflated without a parent, so the root's parent-dependent layout attributes are not
            // applied; the view is later placed in the dialog_parent layout.
            this.mContentView = LayoutInflater.from(mContext).inflate(id, null);
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.mPositiveButtonText = (String) mContext
                    .getText(positiveButtonText);
            this.mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.mPositiveButtonText = positiveButtonText;
            this.mPositiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.mNegativeButtonText = (String) mContext
                    .getText(negativeButtonText);
            this.mNegativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.mNegativeButtonText = negativeButtonText;
            this.mNegativeButtonClickListener = listener;
            return this;
        }

        public void setCancelAble(boolean f) {
            this.cancelAble = f;
        }

        /**
         * 设置自定义dialog 的 styles
         *
         * @param resId
         */
        public void setCustomTheme(int resId) {
            this.themeRes = resId;
        }

        /**
         * Create the custom dialog
         */
        @SuppressLint("Override")
        public CommonCustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonCustomDialog dialog;
            // Example: without setCustomTheme, themeRes stays -1 and the dialog gets
            // R.style.CustomDialog; after setCustomTheme(id) it gets id.
            if (themeRes == -1) {
                dialog = new CommonCustomDialog(mContext, R.style.CustomDialog);
            } else {
                dialog = new CommonCustomDialog(mContext, themeRes);
            }
            // instantiate the dialog with the custom Theme
            View layout = inflater.inflate(R.layout.common_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // On this path none of the button, title or message init methods run, so those texts
            // and listeners are not applied.
            if (mContentView != null) {
                initContentView(layout);
                return createCommonCustomDialog(dialog, layout);
            } else {
                initPositiveButtonView(dialog, layout);
                initNegativeButtonView(dialog, layout);
                initTitleView(layout);
                initMessageView(layout);
                initSpecialMessageView(layout);
                return createCommonCustomDialog(dialog, layout);
            }
        }

        /**
         * 初始化contentView
         *
         * @param layout
         */
        private void initContentView(View layout) {
            // All children of dialog_parent and its background are removed so the custom view
            // fills the body alone; addView fails if mContentView already has a parent, so one
            // view can sit in only one dialog at a time.
            LinearLayout parent = (LinearLayout) layout.findViewById(R.id.dialog_parent);
            parent.removeAllViews();
            parent.setBackground(null);
            parent.addView(mContentView);
        }

        /**
         * 初始化positive button view
         *
         * @param dialog
         * @param layout
         */
        private void initPositiveButtonView(final CommonCustomDialog dialog,
                                            View layout) {
            // Only a null text hides the button; an empty string still shows it.
            if (mPositiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.confirm_btn))
                        .setText(mPositiveButtonText);
                // The handler reads the builder's listener field when clicked, so a later
                // setPositiveButton call on this builder changes what an existing dialog's button
                // does, though not its text.
                layout.findViewById(R.id.confirm_btn).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Without a listener a click only dismisses the dialog. With a
                                // listener, dismissing is left to that listener.
                                if (mPositiveButtonClickListener != null) {
                                    mPositiveButtonClickListener.onClick(
                                            dialog, DialogInterface.BUTTON_POSITIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
                // Either button being absent hides blank_divider, so with one button the divider
                // disappears.
                layout.findViewById(R.id.blank_divider).setVisibility(View.GONE);
            }
        }

        /**
         * 初始化 negative button view
         *
         * @param dialog
         * @param layout
         */
        private void initNegativeButtonView(final CommonCustomDialog dialog,
                                            View layout) {
            if (mNegativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.cancel_btn))
                        .setText(mNegativeButtonText);
                layout.findViewById(R.id.cancel_btn).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Mirrors the positive button, with BUTTON_NEGATIVE passed as the
                                // which argument.
                                if (mNegativeButtonClickListener != null) {
                                    mNegativeButtonClickListener.onClick(
                                            dialog, DialogInterface.BUTTON_NEGATIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.blank_divider).setVisibility(View.GONE);
            }
        }

        /**
         * 设置title
         *
         * @param layout
         */
        private void initTitleView(View layout) {
            // TextUtils.isEmpty treats null and "" alike, so either hides the title; other text
            // passes through StringUtil.unEscapeHtml first.
            if (!TextUtils.isEmpty(mTitle)) {
                ((TextView) layout.findViewById(R.id.title)).setText(StringUtil.unEscapeHtml(mTitle));
                layout.findViewById(R.id.title).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }
        }

        /**
         * 设置 message
         *
         * @param layout
         */
        private void initMessageView(View layout) {
            // The message view gets ScrollingMovementMethod so a long message can be dragged
            // within the view's bounds; the special message gets no such scrolling.
            if (!TextUtils.isEmpty(mMessage)) {
                (layout.findViewById(R.id.content)).setVisibility(View.VISIBLE);
                // Text with a closing font tag is parsed by Html.fromHtml so its spans render,
                // e.g. "<font color='red'>5</font> left"; other text goes through
                // StringUtil.unEscapeHtml.
                if (mMessage.contains("</font>")) {
                    ((TextView) layout.findViewById(R.id.content)).setText(Html.fromHtml(mMessage));
                } else {
                    ((TextView) layout.findViewById(R.id.content)).setText(StringUtil.unEscapeHtml(mMessage));
                }
                ((TextView) layout.findViewById(R.id.content)).setMovementMethod(ScrollingMovementMethod
                        .getInstance());
            } else {
                layout.findViewById(R.id.content).setVisibility(View.GONE);
            }
        }

        /**
         * 设置 小字 message
         *
         * @param layout
         */
        private void initSpecialMessageView(View layout) {
            if (!TextUtils.isEmpty(mSpecialMessage)) {
                (layout.findViewById(R.id.content_special)).setVisibility(View.VISIBLE);
                // Same HTML test as the main message.
                if (mSpecialMessage.contains("</font>")) {
                    ((TextView) layout.findViewById(R.id.content_special)).setText(Html.fromHtml(mSpecialMessage));
                } else {
                    ((TextView) layout.findViewById(R.id.content_special)).setText(StringUtil.unEscapeHtml(mSpecialMessage));
                }
            } else {
                layout.findViewById(R.id.content_special).setVisibility(View.GONE);
            }
        }

        /**
         * 根据layout实例化dialog
         *
         * @param dialog
         * @param layout
         * @return
         */
        @NonNull
        private CommonCustomDialog createCommonCustomDialog(final CommonCustomDialog dialog, View layout) {
            dialog.setContentView(layout);
            dialog.setCancelable(cancelAble);
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay(); //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
            // Only the width changes: a 1080-pixel-wide display gives (int) (1080 * 0.9) = 972
            // pixels; the height is whatever the theme and layout give.
            p.width = (int) (d.getWidth() * 0.9); //宽度为屏幕宽度的90%
            dialog.getWindow().setAttributes(p); //设置生效
            // Replaces any gravity the theme set with horizontal centering.
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            return dialog;
        }

    }
}
