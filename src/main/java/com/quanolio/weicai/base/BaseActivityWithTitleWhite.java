/*
 * Applies the same title-bar wrapping as the other titled base, using a white-bar layout plus
 * extra text and resource setters. From API 23 the content is drawn under the status bar and dark
 * status-bar icons are requested. On older versions a status-bar helper is called and
 * fitsSystemWindows is set on the container, so the content is padded below the bar. The right
 * icon and text setters show their views and route clicks through the base's fast-click filter to
 * onSafeClick.
 */
package com.quanolio.weicai.base;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;

public class BaseActivityWithTitleWhite extends BaseActivity implements View.OnClickListener {

    @Override
    public void setContentView(int id) {
        RelativeLayout container = (RelativeLayout) View.inflate(this, R.layout.activity_base_white, null);
        View childView = LayoutInflater.from(this).inflate(id, container, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.rlTitleBar);
        container.addView(childView, params);
        super.setContentView(container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            qiu.niorgai.StatusBarCompat.translucentStatusBar(this);
            ViewCompat.setFitsSystemWindows(container, true);
        }
        View back = findViewById(R.id._ivBack);
        back.setOnClickListener(this);
    }

    protected void setBarTitle(String title){
        TextView tvTitle = (TextView) findViewById(R.id.tvBarTitle);
        tvTitle.setText(title);
    }

    protected void setBarTitle(int resource){
        TextView tvTitle = (TextView) findViewById(R.id.tvBarTitle);
        tvTitle.setText(resource);
    }

    protected void setRightIcon(int resource) {
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(resource);
        ivRight.setOnClickListener(this);
    }

    protected void setRightText(String text){
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText(text);
        // Empty or null text hides the right label and removes its listener, so passing an empty
        // string clears it; any other text shows the label and makes it clickable.
        if(TextUtils.isEmpty(text)){
            tvRight.setVisibility(View.GONE);
            tvRight.setOnClickListener(null);
        }else {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setOnClickListener(this);
        }
    }

    /**
     * Unlike setRightText, this always shows the label and makes it clickable, with no empty
     * check.
     */
    protected void setRightTextRes(int res){
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(res);
        tvRight.setOnClickListener(this);
    }

    /**
     * Returns whatever text is set even while the label is hidden, because setRightText stores the
     * text before it decides visibility.
     */
    protected String getRightText(){
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        return tvRight.getText().toString();
    }

    @Override
    protected void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id._ivBack:
                DensityUtil.hideSoftInput(this);
                finish();
                break;
            default:
                break;
        }
    }

}
