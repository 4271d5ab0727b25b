/*
 * Displays identity card details read from the launching intent's "name", "gender", "birth",
 * "address" and "id" extras. Each value is set once in initViews, and the confirm text is given
 * this screen as its click listener.
 */
package com.quanolio.weicai.my.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;

/**
 * Description:身份证信息
 */

public class IDCardInfoActivity extends BaseActivityWithTitleWhite {

    private TextView nameText;
    private TextView genderText;
    private TextView birthText;
    private TextView addressText;
    private TextView idText;
    private TextView confirmText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_info);
        setBarTitle("个人信息详情");
        initViews();
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tvName);
        genderText = (TextView) findViewById(R.id.tvGender);
        birthText = (TextView) findViewById(R.id.tvBirthday);
        addressText = (TextView) findViewById(R.id.tvAddress);
        idText = (TextView) findViewById(R.id.tvID);
        confirmText = (TextView) findViewById(R.id.tvConfirm);
        // A missing extra yields null, which a TextView displays as empty text.
        nameText.setText(getIntent().getStringExtra("name"));
        genderText.setText(getIntent().getStringExtra("gender"));
        birthText.setText(getIntent().getStringExtra("birth"));
        addressText.setText(getIntent().getStringExtra("address"));
        idText.setText(getIntent().getStringExtra("id"));
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onSafeClick(View v) {
        v.getId();
    }
}
