/*
 * Shows the purchase details received as intent extras. On confirm it asks the server to start a
 * payment for the chosen card and passes the reply to the client flow that matches payTypeCode.
 * When a payment reports success, openOrderWait opens OrderWaitActivity for the order id, and a
 * RESULT_OK from that screen closes this one. For the code handled by handlePaymentResponse,
 * success arrives later as a BaseRespEvent on EventBus, so orderId is kept in a field between the
 * request and the event.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.buy.OrderWaitActivity;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespAliPay;
import com.quanolio.weicai.my.pay.AlipayPayment;
import com.quanolio.weicai.my.pay.PayCallback;
import com.quanolio.weicai.my.pay.PayHelper;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCardConfirmActivity extends BaseActivityWithTitleWhite {

    private TextView accountText,
            sendText,
            cardTypeText,
            timeText,
            payTypeText,
            confirmButton;
    private String payTypeCode;
    /**
     * Set from the server reply in handlePaymentResponse and read by onEvent. It is 0 until a
     * successful reply has been parsed.
     */
    private int orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_card_confirm);
        payTypeCode = getIntent().getStringExtra("typeCode");
        setBarTitle("购买确认信息");
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        accountText = (TextView) findViewById(R.id.tvAccount);
        sendText = (TextView) findViewById(R.id.tvSend);
        cardTypeText = (TextView) findViewById(R.id.tvType);
        timeText = (TextView) findViewById(R.id.tvTime);
        payTypeText = (TextView) findViewById(R.id.tvPayType);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);

        accountText.setText(getAccount());
        sendText.setText(getIntent().getStringExtra("send"));
        cardTypeText.setText(getIntent().getStringExtra("cardType"));
        timeText.setText(getIntent().getStringExtra("time"));
        payTypeText.setText(getIntent().getStringExtra("typeName"));

        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvConfirm:
                startPayment();
                break;
        }
    }

    private int getCouponId() {
        // Returns 0 when the extra is absent or was not stored as an int.
        return getIntent().getIntExtra("id", 0);
    }

    private void startPayment() {

        // The business parameters travel as a single JSON string inside the form parameters. A
        // JSONException here is only logged, and the request is sent with whatever was put before
        // it.
        JSONObject params = new JSONObject();
        try {
            params.put("CouponTypeFreeId", getCouponId());
            params.put("PhoneNum", getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getTask(2)
                .setUrl("Payment/StartPayment")
                .addParam("PayTypeCode", payTypeCode)
                .addParam("BusinessCode", "BUYCOUPON")
                .addParam("Source", "android")
                .addParam("BusinessParameter", params.toString())
                .send(new HttpRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, boolean fromCache) {
                        // "00001" goes to payWithAlipay and "00002" to handlePaymentResponse.
                        // "00003" and any other code fall through to no action.
                        switch (payTypeCode) {
                            case "00001":
                                payWithAlipay(response);
                                break;
                            case "00002":
                                handlePaymentResponse(response);
                                break;
                            case "00003":
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        ToastUtils.showToastWithContext(BuyCardConfirmActivity.this, "支付请求失败，请稍后重试");
                    }
                });
    }

    @Subscribe
    public void onEvent(EventModels.BaseRespEvent event) {
        if (event.response.errCode == 0) {
            openOrderWait(orderId);
        }
    }

    private void handlePaymentResponse(String response) {
        new Gson().fromJson(response, RespAliPay.class);
        try {
            JSONObject json = new JSONObject(response);
            // Only a State of "success" proceeds, and otherwise the server's Message is toasted.
            // optString returns an empty string for a missing key, so this comparison does not
            // throw.
            if (json.optString("State").equals("success")) {
                JSONObject dataJson = json.optJSONObject("Data");
                // The order id is stored before the payment starts so that onEvent can use it once
                // a result event arrives.
                orderId = dataJson.optInt("OrderId");
                PayHelper helper = new PayHelper();
                helper.pay(activity, dataJson);
            } else {
                ToastUtils.showToastWithContext(this, json.optString("Message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void payWithAlipay(String response) {
        final RespAliPay alipay = new Gson().fromJson(response, RespAliPay.class);
        AlipayPayment payment = new AlipayPayment();
        // PayContent from the reply is handed to the payment client. Only the success callback
        // acts, opening the wait screen with the OrderId parsed from this same reply.
        payment.pay(activity, alipay.Data.PayContent, new PayCallback.PayResultListener() {
            @Override
            public void onSuccess(String outTradeNo) {
                openOrderWait(alipay.Data.OrderId);
            }

            @Override
            public void onFailure(String errorInfo) {

            }
        });
    }

    private String getAccount() {
        return getIntent().getStringExtra("account");
    }

    /**
     * Request code 1 is the only request made here. onActivityResult finishes on RESULT_OK without
     * checking the code.
     */
    private void openOrderWait(long orderId) {
        startActivityForResult(new Intent(activity, OrderWaitActivity.class)
                .putExtra("typeCode", payTypeCode)
                .putExtra("billType", "BUYCOUPON")
                .putExtra("id", orderId), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
