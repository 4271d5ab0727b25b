/*
 * Payment-waiting screen. On creation it asks "Account/StartRechargePayment" to start the recharge
 * with the phone, type code and recharge code from the confirm screen, and for type "00001" it
 * hands the returned string to AlipayPayment. When the payment SDK reports success, it polls
 * "Account/RechargePaymentIsSuccess". The first successful answer shows a toast, sets RESULT_OK
 * and closes the screen, which also closes ChargeConfirmActivity.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespString;
import com.quanolio.weicai.my.pay.AlipayPayment;
import com.quanolio.weicai.my.pay.PayCallback;
import com.quanolio.weicai.util.ToastUtils;

public class ChargeWaitActivity extends BaseActivityWithTitleWhite {

	private TextView completeText, backText;

	private String typeCode;
	/**
	 * Poll budget, decremented before each check. Starting from 10, the status is requested at
	 * most 10 times (counter values 9 down to 0) before polling stops without any message.
	 */
	private int remainingChecks = 10;
	/**
	 * Guards requestPayment against a second request while one is in flight. It is cleared in both
	 * callbacks.
	 */
	private boolean paying;
	private Handler retryHandler = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_wait);

		setBarTitle("等待完成支付");

		typeCode = getIntent().getStringExtra("typeCode");

		initViews();
		requestPayment();
	}

	private void initViews() {
		completeText = (TextView) findViewById(R.id.tvComplete);
		backText = (TextView) findViewById(R.id.tvBack);

		completeText.setOnClickListener(this);
		backText.setOnClickListener(this);
	}

	private void startPayment(String payResponse) {
		AlipayPayment payment = new AlipayPayment();
		payment.pay(this, payResponse, paymentListener);
	}

	private void requestPayment() {
		if(paying) return;
		paying = true;
		showLoading();
		getTask(1)
				.setUrl("Account/StartRechargePayment")
				.addParam("source", "android")
				.addParam("RechargePhone", getIntent().getStringExtra("phone"))
				.addParam("TypeCode", typeCode)
				.addParam("RechargeCode", getIntent().getIntExtra("chargeCode", 0))
				.send(new HttpRequest.ResponseCallback<RespString>() {
					@Override
					public void onSuccess(RespString resp, boolean fromCache) {
						paying = false;
						hideLoading();
						// only type "00001" starts a payment here
						switch (typeCode) {
							case "00001":
								startPayment(resp.Data);
								break;
							default:
								break;
						}
					}

					@Override
					public void onError(Throwable error) {
						paying = false;
						hideLoading();
					}
				});
	}

	private void checkPaymentStatus() {
		// Each error callback calls this method again two seconds later, giving the server time to
		// record the payment. The first success ends the chain.
		remainingChecks--;
		if (remainingChecks >= 0) {
			getTask(1)
					.setUrl("Account/RechargePaymentIsSuccess")
					.addParam("response", "")
					.addParam("TypeCode", typeCode)
					.send(new HttpRequest.ResponseCallback<BaseResp>() {
						@Override
						public void onSuccess(BaseResp resp, boolean fromCache) {
							ToastUtils.showLongToast("支付成功");
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onError(Throwable error) {
							retryHandler.postDelayed(() -> checkPaymentStatus(), 2000);
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		retryHandler.removeCallbacksAndMessages(null);
	}

	private PayCallback.PayResultListener paymentListener = new PayCallback.PayResultListener() {
		// The SDK's success only triggers the server check; the activity result is set only after
		// the server confirms.
		@Override
		public void onSuccess(String resp) {
			checkPaymentStatus();
		}

		@Override
		public void onFailure(String msg) {
			// A failed payment shows the message and leaves the screen open without polling.
			ToastUtils.showLongToast(msg);
		}
	};

	@Override
	public void onSafeClick(View view) {
		super.onSafeClick(view);
		switch (view.getId()) {
			case R.id.tvComplete:
				// Sets RESULT_OK without finishing, so the confirm screen closes only once this
				// screen is left.
				setResult(RESULT_OK);
				break;
			case R.id.tvBack:
				finish();
				break;
		}
	}
}
