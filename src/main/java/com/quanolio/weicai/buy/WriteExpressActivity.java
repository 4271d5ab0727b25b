/*
 * Shows the return-shipment form layout under its title; it only sets the content and title and
 * handles no input.
 */
package com.quanolio.weicai.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;

public class WriteExpressActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_express);
        setBarTitle("填写退货物流");
    }
}
