/*
 * Wraps each screen's layout in a shared title-bar layout. setContentView inflates the container,
 * places the child below the bar and installs the container; after that the setters look up bar
 * views by id and attach this activity as their click listener. Back-icon clicks, filtered by the
 * base class, hide the soft keyboard and finish the activity.
 */
package com.quanolio.weicai.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;

public class BaseActivityWithTitle extends BaseActivity  {

    @Override
    public void setContentView(int id) {
        RelativeLayout container = (RelativeLayout) View.inflate(this, R.layout.activity_base, null);
        // Inflating with the container as parent but without attaching gives the child
        // RelativeLayout.LayoutParams, which the cast on the next line needs.
        View childView = LayoutInflater.from(this).inflate(id, container, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.rlTitleBar);
        container.addView(childView, params);
        super.setContentView(container);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        // Must run after super.setContentView, since findViewById only finds the back icon once
        // the container is installed.
        View back = findViewById(R.id._ivBack);
        back.setOnClickListener(this);
    }

    public void setTitleBarBackground(int id){
        findViewById(R.id.rlTitleBar).setBackgroundResource(id);
    }

    public void setTitleBarColor(int color){
        findViewById(R.id.rlTitleBar).setBackgroundColor(color);
    }

    protected void setRightIcon(int resource) {
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(resource);
        ivRight.setOnClickListener(this);
    }

    protected void setBarTitle(String title){
        TextView tvTitle = (TextView) findViewById(R.id.tvBarTitle);
        tvTitle.setText(title);
    }

    protected void setRightText(String text){
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);
        tvRight.setOnClickListener(this);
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
