package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.CommonWebViewActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.manager.social.UmengShareManager;
import com.garlero.banma.utils.ClipboardUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class AboutUsActivity extends BaseActivity {

    @BindView(R.id.title_view)
    TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must follow setContentView, because the annotated views are looked up in the inflated
        // layout; titleView stays null until then.
        ButterKnife.bind(this);
        titleView.setText(getString(R.string.about_us));
    }

    @OnClick({R.id.qq_info, R.id.weibo_info, R.id.left_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.qq_info:
                ClipboardUtil.copyText2Clipboard(this, "123456789");
                toast(getString(R.string.qq_number_has_been_copied));
                break;
            case R.id.weibo_info:
                jumpToWeiboProfileInfo(this, "1000000001");
                break;
        }
    }

    public void jumpToWeiboProfileInfo(Context context, String uid) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The install check uses this activity, not the context argument, which is used only to
        // launch the deep link.
        if (UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.SINA)) {
            intent.setData(Uri.parse("sinaweibo://userinfo?uid=" + uid));
            context.startActivity(intent);
        } else {
            CommonWebViewActivity.start(this, "http://www.weibo.com/" + uid, "微博主页");
        }
    }
}
