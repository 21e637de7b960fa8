/*
 * Shows the user's own messages on two tabbed pages and switches an edit mode in which items can
 * be picked for deletion. The mode is held in a static flag, and each change is posted on the
 * default EventBus as SHOW_DELETE_UI so the pages can show or clear their picks. Pressing the
 * delete text posts REVIEW_DELETE with the current page index. A NOTICE_HIDE_DELETE_UI event
 * arriving in onEvent ends edit mode. Switching tabs, going back or closing the screen also resets
 * the flag.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;

import org.greenrobot.eventbus.EventBus;

public class ByMeMessageActivity extends BaseActivity {
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.text_delete)
    TextView textDelete;
    @BindView(R.id.right_textview)
    TextView rightTextview;
    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.tabs)
    TabLayout tabs;


    private ByMeMessagePagerAdapter byMeMessagePagerAdapter;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.layout_delete)
    RelativeLayout layoutDelete;
    @BindView(R.id.right_second_view)
    ImageView rightSecondView;
    @BindView(R.id.tabs_layout)
    LinearLayout tabsLayout;
    @BindView(R.id.left_view)
    ImageView leftView;
    /**
     * Static, so it keeps its value across instances and can be read without an activity
     * reference; it is set to false on creation, on back press and when the left view closes the
     * screen.
     */
    public static boolean isEdit=false;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ByMeMessageActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_by_me);
        ButterKnife.bind(this);
        initTitle();
        initView();
    }

    private void initTitle() {
        titleView.setText(R.string.message_by_me);
        rightTextview.setText(R.string.edit);
        rightTextview.setVisibility(View.VISIBLE);
        rightSecondView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        layoutDelete.setVisibility(View.GONE);
        // No event is posted here because initView has not yet set the adapter, so no page exists
        // to receive it.
        setEditFlag(false);
    }

    /**
     * hiddenDelete and showDelete keep four things in step: the right-hand label, the delete bar's
     * visibility, the static flag and the event sent to the pages.
     */
    private void hiddenDelete() {
        rightTextview.setText(R.string.edit);
        layoutDelete.setVisibility(View.GONE);
        setEditFlag(false);
        sendToFragment(false);
    }

    private void showDelete() {
        rightTextview.setText(R.string.cancel);
        layoutDelete.setVisibility(View.VISIBLE);
        setEditFlag(true);
        sendToFragment(true);
    }

    private void setEditFlag(boolean flag) {
        isEdit=flag;

    }

    private void sendToFragment(boolean isEdit) {
        EventBus.getDefault().post(new ActionEvent<>(ActionType.SHOW_DELETE_UI, isEdit));
    }

    private void initView() {

        byMeMessagePagerAdapter = new ByMeMessagePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(byMeMessagePagerAdapter);
        tabs.setupWithViewPager(viewPager);

        // With only two pages, a limit of 2 keeps the page that is not shown from being destroyed
        // while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change leaves edit mode, so picks made on one page never carry over to
                // the other; this also posts SHOW_DELETE_UI with false.
                hiddenDelete();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @OnClick({R.id.text_delete, R.id.left_view, R.id.right_textview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_delete:
                // The message is the page index (0 is the review page in the adapter), so each
                // page can act only when it is the one shown; ByMeReviewFragment deletes only for
                // 0.
                EventBus.getDefault().post(new ActionEvent<Integer>(ActionType.REVIEW_DELETE,viewPager.getCurrentItem()));
                break;
            case R.id.left_view:
                setEditFlag(false);
                finish();
                break;
            case R.id.right_textview:
                // The right-hand text works as a toggle: it reads "edit" outside edit mode and
                // "cancel" inside it, and each tap flips the mode.
                if (isEdit)
                    hiddenDelete();
                else
                    showDelete();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setEditFlag(false);
        super.onBackPressed();
    }

    @Override
    public void onEvent(ActionEvent event) {
        // The review page posts this after the user confirms a deletion, which hides the delete
        // bar and sends SHOW_DELETE_UI with false to the pages.
        if (event.getEventType().equals(ActionType.NOTICE_HIDE_DELETE_UI)) {
            hiddenDelete();
        }
    }
}
