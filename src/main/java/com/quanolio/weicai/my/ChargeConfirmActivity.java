/*
 * Shows the account, amount, bonus and pay type name passed from ChargeActivity. On confirm, it
 * forwards all of its intent extras to ChargeWaitActivity with request code 1. When that screen
 * returns RESULT_OK, this one closes as well.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;

public class ChargeConfirmActivity extends BaseActivityWithTitleWhite {

	private TextView userNameText, moneyText, goldText, typeText, confirmButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_confirm);

		setBarTitle(R.string.charge);

		initViews();
	}

	private void initViews() {
		userNameText = (TextView) findViewById(R.id.tvUserName);
		moneyText = (TextView) findViewById(R.id.tvMoney);
		goldText = (TextView) findViewById(R.id.tvGold);
		typeText = (TextView) findViewById(R.id.tvChargeType);
		confirmButton = (TextView) findViewById(R.id.tvConfirm);

		String username = getIntent().getStringExtra("username");
		String money = getIntent().getStringExtra("money");
		String send = getIntent().getStringExtra("send");
		String typeName = getIntent().getStringExtra("typeName");

		userNameText.setText(username);
		moneyText.setText(money);
		goldText.setText(send);
		typeText.setText(typeName);

		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onSafeClick(View view) {
		super.onSafeClick(view);
		switch (view.getId()) {
			case R.id.tvConfirm:
				// putExtras(getIntent()) copies every extra, including typeCode, phone and
				// chargeCode, which this screen does not display but ChargeWaitActivity reads.
				startActivityForResult(
						new Intent(activity, ChargeWaitActivity.class).putExtras(getIntent()), 1);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a back press from the waiting screen, leaves this screen open.
		if (resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
