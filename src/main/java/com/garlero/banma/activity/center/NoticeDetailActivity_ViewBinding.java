package com.garlero.banma.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlero.banma.R;

/**
 * Wires the NoticeDetailActivity views and the back icon click, and unbind clears them again.
 */
public class NoticeDetailActivity_ViewBinding<T extends NoticeDetailActivity> implements Unbinder {
    protected T target;
    private View leftViewClickTarget;

    @UiThread
    public NoticeDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // Required lookups throw if the layout lacks the id, so a layout mismatch fails at bind
        // time.
        view = Utils.findRequiredView(source, R.id.left_view, "field 'leftView' and method 'onViewClicked'");
        target.leftView = Utils.castView(view, R.id.left_view, "field 'leftView'", ImageView.class);
        // The view is kept so unbind can remove the click listener from it.
        leftViewClickTarget = view;
        // Repeated clicks that arrive before the pending one has run are dropped, so one burst of
        // taps triggers back only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
        target.imageFlag = Utils.findRequiredViewAsType(source, R.id.image_flag, "field 'imageFlag'", ImageView.class);
        target.textMessageType = Utils.findRequiredViewAsType(source, R.id.text_message_type, "field 'textMessageType'", TextView.class);
        target.postTime = Utils.findRequiredViewAsType(source, R.id.post_time, "field 'postTime'", TextView.class);
        target.textContent = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'textContent'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once, and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.leftView = null;
        target.titleView = null;
        target.imageFlag = null;
        target.textMessageType = null;
        target.postTime = null;
        target.textContent = null;

        // Clearing the listener drops its reference to target.
        leftViewClickTarget.setOnClickListener(null);
        leftViewClickTarget = null;

        this.target = null;
    }
}
