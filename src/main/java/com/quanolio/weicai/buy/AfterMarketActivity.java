/*
 * Shows the after-sale options for one order item and sends each choice to the matching
 * application screen. onCreate inflates the layout, sets the title, shows the item and wires four
 * option rows to this activity; onSafeClick then starts the next screen and forwards every extra
 * of the incoming intent, so the follow-up screen receives the same item and order data.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.model.RespOrderDetail;
import com.quanolio.weicai.util.StringUtils;

public class AfterMarketActivity extends BaseActivityWithTitleWhite {
    private ImageView picture;
    private LinearLayout infoLayout;
    private TextView nameText, typeText, priceText, priceDecimalText, numText;
    private LinearLayout refundLayout;
    private LinearLayout returnLayout;
    private LinearLayout repairLayout;
    private LinearLayout exchangeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_market);
        setBarTitle("申请售后");
        initViews();
    }

    private void initViews() {
        picture = (ImageView) findViewById(R.id.ivPic);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        nameText = (TextView) findViewById(R.id.tvName);
        typeText = (TextView) findViewById(R.id.tvType);
        priceText = (TextView) findViewById(R.id.tvPrice);
        priceDecimalText = (TextView) findViewById(R.id.tvPriceDecimal);
        numText = (TextView) findViewById(R.id.tvNum);
        refundLayout = (LinearLayout) findViewById(R.id.llRefund);
        returnLayout = (LinearLayout) findViewById(R.id.llTuihuo);
        repairLayout = (LinearLayout) findViewById(R.id.llRepair);
        exchangeLayout = (LinearLayout) findViewById(R.id.llExchange);
        // The activity itself is registered as the listener, so taps on these four rows arrive
        // through onSafeClick.
        refundLayout.setOnClickListener(this);
        returnLayout.setOnClickListener(this);
        repairLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);

        // The order item the caller passes as "info", shown as the refund screen shows it.
        RespOrderDetail.OrderGoodsListBean goods = getIntent().getParcelableExtra("info");
        if (goods != null) {
            nameText.setText(goods.ModelName);
            numText.setText("x " + goods.Count);
            String price = StringUtils.formatDecimal(goods.DiscountPrice);
            priceText.setText(price.substring(0, price.length() - 3));
            priceDecimalText.setText(price.substring(price.length() - 3));
            typeText.setText(goods.ModelDetails);
            Glide.with(activity).load(goods.Cover).into(picture);
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        // Refund and return both open ApplyRefundActivity with the same extras. Repair and
        // exchange both open ApplyRepairActivity: exchange adds type 3, and repair falls back to
        // that screen's default type of 4.
        switch (v.getId()) {
            case R.id.llRefund:
                startActivity(new Intent(this, ApplyRefundActivity.class).putExtras(getIntent()));
                break;
            case R.id.llTuihuo:
                startActivity(new Intent(this, ApplyRefundActivity.class).putExtras(getIntent()));
                break;
            case R.id.llRepair:
                startActivity(new Intent(this, ApplyRepairActivity.class).putExtras(getIntent()));
                break;
            case R.id.llExchange:
                startActivity(new Intent(this, ApplyRepairActivity.class).putExtras(getIntent()).putExtra("type", 3));
                break;
        }
    }
}
