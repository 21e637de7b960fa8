/*
 * Edits the signed-in user's nickname. The text box is filled from the cached user, and a counter
 * shows how many of the 10 characters are left. Save rejects a blank name with a toast. Otherwise
 * it posts the text to "user/edit-profile" as "nickname". On success the returned name is merged
 * into the cached user, RESULT_OK is set for the calling screen and the screen closes. The
 * disabled swipe-refresh layout is used only as the busy spinner.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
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

public class UserEditNameActivity extends BaseActivity {

    /**
     * Character budget shown in the counter; the shown code uses it only to compute the remaining
     * count and does not cut the input.
     */
    private static final int MAX_SIZE = 10;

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
        intent.setClass(context, UserEditNameActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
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
                // Remaining count is MAX_SIZE minus the current length, e.g. a 4 character name
                // shows 6.
                limit.setText(MAX_SIZE - s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The box is filled after the watcher is attached, so the counter reflects the current
        // name from the start.
        UserBean userBean = UserManager.getInstance(this).getUser();
        editText.setText(userBean.getName());
        // Moves the cursor to the end of the existing name.
        editText.setSelection(editText.getText().length());
    }

    private void initToolBar() {
        titleView.setText(getString(R.string.edit_name));
        // Hides the right icon and shows a "save" text button in its place, which onViewClicked
        // sends to editName.
        rightView.setVisibility(View.GONE);
        rightTextview.setVisibility(View.VISIBLE);
        rightTextview.setText(getString(R.string.save));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Pull-to-refresh is disabled; the layout only shows its spinner while the save request
        // runs.
        swipeRefresh.setEnabled(false);
    }

    @OnClick({R.id.left_view, R.id.right_textview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_textview:
                editName();
                break;
        }
    }

    private void editName() {
        // Names that are empty or only whitespace are rejected before any request is made.
        if (android.text.TextUtils.isEmpty(editText.getText().toString().trim())) {
            toast(R.string.edit_name_empty_hint);
        } else {
            swipeRefresh.setRefreshing(true);

            // The blank check used the trimmed text, but the untrimmed text is what gets sent, so
            // leading or trailing spaces reach the server.
            okhttp3.RequestBody requestBody = new FormBody
                    .Builder()
                    .add("nickname", editText.getText().toString())
                    .build();

            NetWorkHelper.getInstance(this)
                    .getResponse("user/edit-profile", requestBody, new TypeToken<Result<UserBean>>() {
                    },

                    new ActivityNetworkCallback<UserBean>(this) {
                        @Override
                        public void onNetSuccess(UserBean user) {
                            swipeRefresh.setRefreshing(false);
                            // Only the name is copied from the server's reply into the cached
                            // user; the other fields keep their cached values.
                            UserBean userBean = UserManager.getInstance(UserEditNameActivity.this).getUser();
                            userBean.setName(user.getName());
                            UserManager.getInstance(UserEditNameActivity.this).saveUser(userBean);
                            // RESULT_OK tells the calling screen to reread the cached user and
                            // refresh its labels.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onNetFailed(String msg) {
                            // Stops the spinner and keeps the screen open with the typed name so
                            // the user can retry.
                            swipeRefresh.setRefreshing(false);
                            toast(msg);
                        }
                    });
        }
    }
}
