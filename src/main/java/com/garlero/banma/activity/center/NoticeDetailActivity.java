/*
 * Shows one system message. Either a whole MessageBean arrives in the intent and is displayed at
 * once, or only an id arrives and the message is fetched from message/detail and shown when the
 * reply comes. An optional isBackToHome flag makes both the back arrow and the back key start
 * HomeActivity before this screen finishes.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.NetworkCallback;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.model.MessageBean;
import com.garlero.banma.utils.TimeUtil;
import com.google.gson.reflect.TypeToken;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class NoticeDetailActivity extends BaseActivity {
    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.image_flag)
    ImageView imageFlag;
    @BindView(R.id.text_message_type)
    TextView textMessageType;
    @BindView(R.id.post_time)
    TextView postTime;
    @BindView(R.id.text_content)
    TextView textContent;
    private MessageBean messageBean;
    private String messageId;
    private boolean isBackToHome = false;

    /**
     * Carries the whole message as a Serializable, so opening the screen makes no network request.
     */
    public static Intent getIntent(Context context, MessageBean data) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MessageBean", data);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Carries only the id, so the detail is loaded on open. Back simply finishes.
     */
    public static Intent getIntent(Context context, String messageId) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeDetailActivity.class);
        intent.putExtra("id", messageId);
        return intent;
    }

    /**
     * Same as the id-only form, plus the flag that sends back navigation to HomeActivity.
     */
    public static Intent getIntent(Context context, String messageId, boolean isBackToHome) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeDetailActivity.class);
        intent.putExtra("id", messageId);
        intent.putExtra("isBackToHome", isBackToHome);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        ButterKnife.bind(this);
        initView(this);
    }

    private void initView(Context context) {
        isBackToHome = getIntent().getBooleanExtra("isBackToHome", false);
        // A bean under "MessageBean" takes priority. Only when it is missing is the "id" extra
        // used to fetch the message.
        messageBean = (MessageBean) getIntent().getExtras().getSerializable("MessageBean");
        if (messageBean == null) {
            messageId = getIntent().getStringExtra("id");
            getNoticeDetail(messageId);
        } else {
            setData(messageBean);
        }
        titleView.setText(R.string.message_detail);
    }

    private void setData(MessageBean data) {
        // The type label is the fixed text 系统消息 whatever message is shown.
        textMessageType.setText("系统消息");
        postTime.setText(TimeUtil.getFullDataFormat(data.getCreated_at()));
        textContent.setText(data.getContent());
    }

    private void getNoticeDetail(String messageId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("id", messageId);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(this).getResponse("message/detail", params, new TypeToken<Result<MessageBean>>() {
        }, new NetworkCallback<MessageBean>() {
            @Override
            public void onSuccess(MessageBean data) {
                setData(data);
            }

            // On failure nothing is shown, so the fields stay empty.
            @Override
            public void onFail(String message) {
            }
        });
    }

    @OnClick(R.id.left_view)
    public void onViewClicked() {
        checkBack();
    }

    /**
     * Routed through checkBack so the hardware back key behaves the same as the back arrow.
     */
    @Override
    public void onBackPressed() {
        checkBack();
    }

    private void checkBack() {
        if (isBackToHome) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
