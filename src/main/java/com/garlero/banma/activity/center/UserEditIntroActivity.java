/*
 * Edits the signed-in user's intro. The text box is filled from the cached user, and a counter
 * shows how many of the 20 characters are left. Save posts the trimmed text to
 * "user/edit-profile". On success the returned intro is merged into the cached user, RESULT_OK is
 * set for the calling screen and the screen closes. On failure a toast shows the message. The
 * disabled swipe-refresh layout serves only as the busy spinner while the request runs.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.google.gson.reflect.TypeToken;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class UserEditIntroActivity extends BaseActivity {

    /**
     * Character budget shown in the counter. The shown code only uses it to compute the remaining
     * count; it never cuts the input.
     */
    private static final int MAX_SIZE = 20;

    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.right_textview)
    TextView rightTextview;
    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.limit)
    TextView limit;
    @BindView(R.id.edit_text)
    EditText editText;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserEditIntroActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_intro);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        initToolBar();
        initSwipeRefresh();

        limit.setText(String.valueOf(MAX_SIZE));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining characters are MAX_SIZE minus the current length, e.g. 7 typed
                // characters show 13.
                limit.setText(MAX_SIZE - s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Filling the box after the watcher is attached makes the counter match the existing intro
        // right away.
        UserBean user = UserManager.getInstance(this).getUser();
        editText.setText(user.getIntro());
        // Puts the cursor after the existing text so typing continues at the end.
        editText.setSelection(editText.getText().length());
    }

    private void initToolBar() {
        titleView.setText(getString(R.string.edit_intro));
        // Swaps the toolbar's right icon for a "save" text button, which onViewClicked routes to
        // editIntro.
        rightView.setVisibility(View.GONE);
        rightTextview.setVisibility(View.VISIBLE);
        rightTextview.setText(getString(R.string.save));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Pull-to-refresh is turned off; setRefreshing is still called to show and hide the
        // spinner during the save.
        swipeRefresh.setEnabled(false);
    }

    @OnClick({R.id.left_view, R.id.right_textview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_textview:
                editIntro();
                break;
        }
    }

    private void editIntro() {
        // The intro is trimmed before sending, and an empty intro is sent as is, so clearing it is
        // allowed.
        final String intro = editText.getText().toString().trim();

        swipeRefresh.setRefreshing(true);

        // Sends only the "intro" form field, so the profile request carries just this one change.
        okhttp3.RequestBody requestBody = new FormBody
                .Builder()
                .add("intro", intro)
                .build();

        NetWorkHelper.getInstance(this)
                .getResponse("user/edit-profile", requestBody, new TypeToken<Result<UserBean>>() {
                },

                        new ActivityNetworkCallback<UserBean>(this) {
                            @Override
                            public void onNetSuccess(UserBean user) {
                                swipeRefresh.setRefreshing(false);
                                // Only the intro is copied from the server's reply into the cached
                                // user, leaving its other fields as they were before saving.
                                UserBean userBean = UserManager.getInstance(UserEditIntroActivity.this).getUser();
                                userBean.setIntro(user.getIntro());
                                UserManager.getInstance(UserEditIntroActivity.this).saveUser(userBean);
                                // RESULT_OK makes the calling screen reread the cache and refresh
                                // its labels.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onNetFailed(String msg) {
                                // The spinner is stopped and the screen stays open so the user can
                                // retry.
                                swipeRefresh.setRefreshing(false);
                                toast(msg);
                            }
                        });
    }
}
