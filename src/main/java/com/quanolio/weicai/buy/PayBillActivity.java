/*
 * Takes the user through paying a goods order or another bill type. It fetches the payable amount,
 * the available pay types and a countdown, lets the user pick one pay type, and then starts the
 * payment on the server. The reply is routed by the chosen pay type code to one of two client-side
 * payment paths, and both paths lead to OrderWaitActivity, which confirms the payment. The shared
 * state is payTypeCode, set by selectPayType, and billType, read once from the intent; both feed
 * submitPayment. When OrderWaitActivity returns RESULT_OK, this screen passes RESULT_OK up and
 * closes.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespGoodsPay;
import com.quanolio.weicai.model.RespString;
import com.quanolio.weicai.my.pay.AlipayPayment;
import com.quanolio.weicai.my.pay.PayCallback;
import com.quanolio.weicai.my.pay.PayHelper;
import com.quanolio.weicai.util.CountdownUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.PaySelectDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayBillActivity extends BaseActivityWithTitleWhite {
    private LinearLayout chargeTypeLayout;
    private TextView priceText;
    private TextView restTimeText;
    private TextView payTypeText;
    private TextView confirmButton;
    /**
     * Check marks kept in the same order as the server's pay type list, so index i here belongs to
     * entry i; selectPayType depends on this alignment.
     */
    private List<ImageView> checkIcons = new ArrayList<>();

    /**
     * Set by the countdown's first callback; stays null if loadPayInfo never succeeds.
     */
    private Disposable disposable;
    private String payTypeCode;
    private String billType;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        setBarTitle("订单支付");

        billType = getIntent().getStringExtra("type");
        // A missing or empty type is treated as a goods order.
        if (StringUtils.isEmpty(billType)) billType = "ORDER";
        initViews();

        // Shows the price from the intent at once; loadPayInfo later overwrites it with the
        // server's PayMoney.
        priceText.setText(StringUtils.formatDecimal(getIntent().getFloatExtra("price", 0)));
        showLoading();
        loadPayInfo();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        chargeTypeLayout = (LinearLayout) findViewById(R.id.llChargeType);
        priceText = (TextView) findViewById(R.id.tvPrice);
        restTimeText = (TextView) findViewById(R.id.tvRestTime);
        payTypeText = (TextView) findViewById(R.id.tvPayType);
        confirmButton = (TextView) findViewById(R.id.btnConfirm);

        confirmButton.setOnClickListener(this);
    }

    /**
     * Relies on selectPayType having already set payTypeCode, which happens only after loadPayInfo
     * succeeds.
     */
    private void submitPayment() {
        JSONObject data = new JSONObject();
        try {
            // Goods orders send the id as GoodsOrderId. Any other bill type sends it as
            // CouponTypeFreeId, together with the phone extra.
            if ("ORDER".equals(billType)) {
                data.put("GoodsOrderId", getOrderId());
            } else {
                data.put("CouponTypeFreeId", getOrderId());
                data.put("PhoneNum", getIntent().getStringExtra("phone"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getTask(2)
                .setUrl("Payment/StartPayment")
                .addParam("PayTypeCode", payTypeCode)
                .addParam("BusinessCode", billType)
                .addParam("Source", "android")
                .addParam("BusinessParameter", data.toString())
                .send(new HttpRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, boolean changed) {
                        // Routes the reply by the selected code: "00001" goes to handleWalletPay,
                        // "00002" goes to handleCodePay, and "00003" or any other code does
                        // nothing further. A null payTypeCode also does nothing further.
                        if (payTypeCode == null) return;
                        switch (payTypeCode) {
                            case "00001":
                                handleWalletPay(response);
                                break;
                            case "00002":
                                handleCodePay(response);
                                break;
                            case "00003":
                                break;
                        }
                    }

                    // Errors are ignored, so the user stays on this screen and can press confirm
                    // again.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Subscribe
    public void onEvent(EventModels.BaseRespEvent responseEvent) {
        // A response event with errCode 0 opens the wait page, the same step a successful
        // handleWalletPay reaches; any other code is ignored.
        if (responseEvent.response.errCode == 0) {
            openOrderWaitPage();
        }
    }

    private void handleCodePay(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString returns an empty string when State is absent, so this comparison cannot
            // throw. Anything other than "success" shows the server's Message instead of paying.
            if (jsonObject.optString("State").equals("success")) {
                JSONObject data = jsonObject.optJSONObject("Data");
                new PayHelper().pay(activity, data);
            } else {
                ToastUtils.showToastWithContext(this, jsonObject.optString("Message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads Data from the reply as a RespString and hands it to AlipayPayment. Only success moves
     * on to the wait page; failure leaves the screen unchanged and shows no message.
     */
    private void handleWalletPay(String response) {
        Gson gson = new Gson();
        RespString respString = gson.fromJson(response, RespString.class);
        AlipayPayment alipayPayment = new AlipayPayment();
        alipayPayment.pay(activity, respString.Data, new PayCallback.PayResultListener() {
            @Override
            public void onSuccess(String finalResult) {
                openOrderWaitPage();
            }

            @Override
            public void onFailure(String finalResult) {

            }
        });
    }

    /**
     * The billType is passed on, so OrderWaitActivity reports this screen's business code. The
     * request code 1 is not checked in onActivityResult.
     */
    private void openOrderWaitPage() {
        startActivityForResult(
                new Intent(activity, OrderWaitActivity.class)
                        .putExtra("typeCode", payTypeCode)
                        .putExtra("billType", billType)
                        .putExtra("id", getOrderId()), 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child screen closes this one too, passing the result up the chain.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void loadPayInfo() {
        // Sends the intent id as goodsOrderId whatever the bill type, because the same id extra
        // serves every type.
        getTask(1)
                .setUrl("MALL/GoodsOrderReadyPay")
                .addParam("goodsOrderId", getOrderId())
                .addParam("source", "android")
                .send(new HttpRequest.ResponseCallback<RespGoodsPay>() {
                    @Override
                    public void onSuccess(RespGoodsPay response, boolean changed) {
                        // On success it fills the price, then the pay type rows, then the
                        // countdown.
                        hideLoading();
                        priceText.setText(StringUtils.formatDecimal(response.Data.PayMoney));
                        addPayTypeViews(response.Data.PayTypeList);
                        startCountdown(response.Data.CountdownSecond);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    private long getOrderId() {
        return getIntent().getLongExtra("id", 0);
    }

    private void startCountdown(int second) {
        // The first callback keeps its argument in disposable for onDestroy. Each value callback
        // casts its value to Integer and hands it to showRestTime. The two remaining callbacks do
        // nothing.
        CountdownUtils.countdown(second)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer o) {
                        showRestTime(o);
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    public void showRestTime(Integer o) {
        restTimeText.setText("支付剩余时间 " +
                CommonUtils.formatDuration(o.intValue()) + " 请尽快付款");
    }

    private void addPayTypeViews(List<RespGoodsPay.PayTypeListBean> payTypeList) {
        for (int i = 0; i < payTypeList.size(); i++) {
            addPayTypeItem(i, payTypeList.get(i));
        }

        // Preselects the first pay type, so payTypeCode is set without any user action. An empty
        // list would make get(0) throw IndexOutOfBoundsException.
        selectPayType(0, payTypeList.get(0));
    }

    private void addPayTypeItem(final int index, final RespGoodsPay.PayTypeListBean bean) {
        View item = LayoutInflater.from(this).inflate(R.layout.item_charge_type, chargeTypeLayout, false);
        ImageView icon = (ImageView) item.findViewById(R.id.ivIcon);
        TextView name = (TextView) item.findViewById(R.id.tvName);
        ImageView checkImage = (ImageView) item.findViewById(R.id.ivCheck);
        // Appending here keeps checkIcons aligned with the index that the click listener below
        // captures.
        checkIcons.add(checkImage);
        icon.setImageResource(CommonUtils.getPayIconRes(bean.TypeCode));
        name.setText(bean.TypeDescription);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(index, bean);
            }
        });
        chargeTypeLayout.addView(item);
    }

    /**
     * Clears every check mark, marks the one at index and records its code. For example, tapping
     * the second row leaves icon 1 checked and all the others unchecked, and payTypeCode becomes
     * that row's TypeCode.
     */
    private void selectPayType(int index, RespGoodsPay.PayTypeListBean bean) {
        for (ImageView imageView : checkIcons) {
            imageView.setImageResource(R.mipmap.circle_uncheck);
        }
        checkIcons.get(index).setImageResource(R.mipmap.circle_check2);
        payTypeCode = bean.TypeCode;
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llChargeType:
                showPayTypeDialog();
                break;
            case R.id.btnConfirm:
                submitPayment();
                break;
        }
    }

    private void showPayTypeDialog() {
        final PaySelectDialog dialog = new PaySelectDialog();
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.llWeixin:
                        payTypeText.setText(R.string.weixin);
                        break;
                    case R.id.llAli:
                        payTypeText.setText(R.string.zhifubao);
                        break;
                    case R.id.llBank:
                        payTypeText.setText(R.string.bank_card);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposable is null if the countdown never started, for example when loadPayInfo failed.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
