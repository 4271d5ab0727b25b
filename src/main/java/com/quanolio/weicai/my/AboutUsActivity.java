/*
 * Shows an about page with the app version and three tappable rows, and routes taps through the
 * base class's onSafeClick, which opens an intro web page in WebViewActivity, this package's
 * listing in the device app store, or ContactUsActivity. initViews must run after setContentView,
 * because it looks the rows up by id and registers the activity itself as their click listener.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.ApiClient;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.common.WebViewActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.ToastUtils;

public class AboutUsActivity extends BaseActivityWithTitleWhite {

    private TextView versionText;
    private LinearLayout introLayout;
    private LinearLayout commentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setBarTitle("关于我们");
        initViews();
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.tvVersion);
        introLayout = (LinearLayout) findViewById(R.id.llIntro);
        commentLayout = (LinearLayout) findViewById(R.id.llComment);

        // The contact row is never kept in a field because only its click matters. All three rows
        // share this activity as listener, so onSafeClick tells them apart by view id.
        findViewById(R.id.llContactUs).setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);

        // The version name from AppUtils is placed as-is between a fixed prefix and suffix.
        versionText.setText("微猜" + AppUtils.getVersionName() + "版");
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llIntro:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("url", ApiClient.server() + "Viewpage/GetAppIntroduce"));
                break;
            case R.id.llComment:
                try {
                    // A market: URI is handled by whatever store app is installed, keyed by this
                    // package's name. If no app can handle it, startActivity throws and the catch
                    // shows a long toast instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Launches the store in its own task rather than on top of this activity's
                    // stack.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast("您的手机没有安装Android应用市场");
                }
                break;
            case R.id.llContactUs:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }
}
