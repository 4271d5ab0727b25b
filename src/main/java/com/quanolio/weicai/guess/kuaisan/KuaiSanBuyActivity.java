/*
 * Lays out a buy form: it binds the round, type, amount and input views, sets the input hint, and
 * shows an available amount and a possible earning as HTML with a coloured number. The activity
 * itself listens for clicks, and onSafeClick opens KuaisanTypeDialog when the type view is tapped.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.widget.XEditText;

public class KuaiSanBuyActivity extends BaseActivityWithTitleWhite {
    private TextView weekNumView;
    private TextView typeView;
    private TextView moneyView;
    private TextView multipleView;
    private TextView canBuyView;
    private XEditText buyInput;
    private TextView moneyAvailView;
    private TextView canEarnView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuai_san_buy);
        setBarTitle("\u4e70\u5165");
        // Puts the confirm text in the title bar's right slot.
        setRightTextRes(R.string.confirm);
        initViews();
    }

    private void initViews() {
        weekNumView = (TextView) findViewById(R.id.tvWeekNum);
        typeView = (TextView) findViewById(R.id.tvType);
        moneyView = (TextView) findViewById(R.id.tvMoney);
        multipleView = (TextView) findViewById(R.id.tvMultiple);
        canBuyView = (TextView) findViewById(R.id.tvCanBuy);
        buyInput = (XEditText) findViewById(R.id.etBuy);
        moneyAvailView = (TextView) findViewById(R.id.tvMoneyAvail);
        canEarnView = (TextView) findViewById(R.id.tvCanEarn);
        buyInput.setHint("\u8bf7\u8f93\u5165\u4e70\u5165\u91d1\u989d");
        // The activity is the listener for both views; onSafeClick below dispatches on the view
        // id.
        weekNumView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        // %.2f prints two decimals, so 2000.0f becomes 2000.00, and Html.fromHtml applies the font
        // colour to just that number.
        moneyAvailView.setText(Html.fromHtml(String.format("\u53ef\u7528\u91d1\u989d<font color=#0ba486>%.2f</font>\u5143", 2000.0f)));
        canEarnView.setText(Html.fromHtml(String.format("\u672c\u6b21\u53ef\u5f97<font color=#0ba486>%.2f</font>\u5143", 60.0f)));
    }

    @Override
    public void onSafeClick(View view) {
        super.onSafeClick(view);
        // Only R.id.tvType has a case; clicks from any other id do nothing.
        switch (view.getId()){
            case R.id.tvType:
                new KuaisanTypeDialog().show(getSupportFragmentManager(), "");
                break;
        }
    }
}
