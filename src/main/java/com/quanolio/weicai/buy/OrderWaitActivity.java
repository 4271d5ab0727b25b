/*
 * Polls the server to confirm that a payment went through, then shows a success dialog and closes
 * with RESULT_OK. The pay type code, business code and order id all come from the launching
 * intent. onCreate reads them, wires the buttons and fires the first check at once. Each failed
 * request calls checkPaymentStatus again two seconds later, and all calls share the retryCount
 * counter, so polling stops silently once that budget is spent. Dismissing the success dialog is
 * what ends the screen, and PayBillActivity relies on the RESULT_OK it sets to close itself as
 * well.
 */
package com.quanolio.weicai.buy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.guess.GuessSuccessDialog;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.my.pay.PayCallback;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class OrderWaitActivity extends BaseActivityWithTitleWhite {
    private View failedLayout;
    private TextView completeButton;
    private TextView backButton;
    private String typeCode;
    /**
     * Retry budget shared by every call of checkPaymentStatus. It is decremented before each
     * request, so 10 allows exactly ten requests (the count runs 9 down to 0), and the eleventh
     * call sees -1 and returns without sending.
     */
    private int retryCount = 10;
    private String billType;
    private Handler retryHandler = new Handler();

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_wait);
        setBarTitle("等待完成支付");

        typeCode = getIntent().getStringExtra("typeCode");
        billType = getIntent().getStringExtra("billType");
        // A missing billType extra falls back to "ORDER".
        if (StringUtils.isEmpty(billType)) billType = "ORDER";
        initViews();

        checkPaymentStatus();
    }

    private void initViews() {
        failedLayout = findViewById(R.id.llFailed);
        completeButton = (TextView) findViewById(R.id.tvComplete);
        backButton = (TextView) findViewById(R.id.tvBack);
        completeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private PayCallback.PayResultListener resultCallback = new PayCallback.PayResultListener() {
        @Override
        public void onSuccess(String finalResult) {
            checkPaymentStatus();
        }

        @Override
        public void onFailure(String finalResult) {
            failedLayout.setVisibility(View.VISIBLE);
            ToastUtils.showLongToast(finalResult);
        }
    };

    private void checkPaymentStatus() {
        if (--retryCount < 0) {
            return;
        }
        // The order id goes into BusinessParameter as a bare long and is 0 when the id extra is
        // missing.
        getTask(1)
                .setUrl("Payment/PaymentIsSuccess")
                .addParam("response", "")
                .addParam("PayTypeCode", typeCode)
                .addParam("BusinessCode", billType)
                .addParam("Source", "android")
                .addParam("BusinessParameter", getOrderId())
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp response, boolean changed) {
                        GuessSuccessDialog dialog = GuessSuccessDialog.newInstance("支付成功");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                EventBus.getDefault().post(new EventModels.StopEvent());
                                DataRepository.refreshAccountSummary();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "");
                    }

                    // Any error retries two seconds later, giving the server time to record the
                    // payment, until retryCount drops below zero.
                    @Override
                    public void onError(Throwable e) {
                        retryHandler.postDelayed(() -> checkPaymentStatus(), 2000);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        retryHandler.removeCallbacksAndMessages(null);
    }

    private long getOrderId() {
        return getIntent().getLongExtra("id", 0);
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            // Records RESULT_OK for whenever this screen later closes; the click itself does not
            // finish it.
            case R.id.tvComplete:
                setResult(RESULT_OK);
                break;
            case R.id.tvBack:
                finish();
                break;
        }
    }
}
