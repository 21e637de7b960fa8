/*
 * Shows the signed-in user's name, id and intro from the locally cached user, and opens the name
 * or intro editor on tap. Each editor saves the change to the cache itself and returns RESULT_OK.
 * onActivityResult then rereads the cache to refresh the two edited fields and posts an
 * EDIT_USER_INFO event so other screens can update too.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.DoubleClickDefender;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑用户信息页面
 */
public class UserEditActivity extends BaseActivity {

    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.id)
    TextView id;
    @BindView(R.id.intro)
    TextView intro;

    /**
     * Request codes for the two editors; the result handler does not tell them apart.
     */
    private static final int REQUEST_CODE_EDIT_NAME = 100;
    private static final int REQUEST_CODE_EDIT_INTRO = 101;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserEditActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        titleView.setText(getString(R.string.edit_user_info));
        UserBean user = UserManager.getInstance(this).getUser();
        nickName.setText(user.getName());
        // The id is shown read-only; no tap target leads to editing it.
        id.setText(user.getId());
        intro.setText(user.getIntro());
    }

    @OnClick({R.id.left_view, R.id.nick_name_layout, R.id.intro_layout})
    public void onViewClicked(View view) {
        // The fast double-tap check covers every target here, back included.
        if (!DoubleClickDefender.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.nick_name_layout:
                    startActivityForResult(UserEditNameActivity.getIntent(this), REQUEST_CODE_EDIT_NAME);
                    break;
                case R.id.intro_layout:
                    startActivityForResult(UserEditIntroActivity.getIntent(this), REQUEST_CODE_EDIT_INTRO);
                    break;
                case R.id.left_view:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful editor result refreshes both name and intro, as the editor has already
        // written the new value to the cached user.
        if (resultCode == RESULT_OK) {
            EventBus.getDefault().post(new ActionEvent(ActionType.EDIT_USER_INFO));
            UserBean user = UserManager.getInstance(this).getUser();
            nickName.setText(user.getName());
            intro.setText(user.getIntro());
        }
    }
}
