/*
 * Shows the after-sale refund state of one order item. The item comes from the "info" intent extra
 * and fills the header and status view straight away. A request by AfterSaleId then fills in the
 * refund amount, reason, apply time, refund number, change trace and refunded coupons. The item's
 * AfterSaleStatus decides which sections appear, and only status 1 exposes the undo action, which
 * leads to cancelAfterSale. The customer service icon dials the hotline through CommonUtils.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespOrderDetail;
import com.quanolio.weicai.model.RespRefund;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class RefundDetailActivity extends BaseActivityWithTitleWhite {
    private LinearLayout statusLayout;
    private TextView statusText;
    private TextView restTimeText;
    private LinearLayout addressLayout;
    private LinearLayout addressInfoLayout;
    private TextView receiverNameText;
    private TextView phoneText;
    private TextView addressText;
    private LinearLayout writeExpressLayout;
    private LinearLayout undoLayout;
    private TextView undoText;
    private LinearLayout refundDetailLayout;
    private TextView moneyText;
    private TextView moneyDecimalText;
    private LinearLayout cardLayout;
    private LinearLayout cardContainer;
    private ImageView goodsImage;
    private TextView goodsNameText;
    private TextView goodsTypeText;
    private TextView discountPriceText;
    private TextView priceText;
    private TextView numberText;
    private TextView tvReason;
    private TextView tvRefundPrice;
    private TextView tvApplyTime;
    private TextView tvRefundId;
    private LinearLayout llTrace;
    /**
     * Item passed in by the caller. initViews and cancelAfterSale check it for null, but
     * loadRefundDetail reads AfterSaleId from it directly, so the info extra must be present.
     */
    private RespOrderDetail.OrderGoodsListBean orderGoods;

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        setBarTitle("退款详情");

        // Must be read before initViews, which fills the header from it.
        orderGoods = getIntent().getParcelableExtra("info");
        initViews();
        showLoading();
        loadRefundDetail();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadRefundDetail() {
        getTask(1)
                .setUrl("Mall/GetGoodsAfterSaleInfo")
                .addParam("afterSaleId", orderGoods.AfterSaleId)
                .send(new HttpRequest.ResponseCallback<RespRefund>() {
                    @Override
                    public void onSuccess(RespRefund response, boolean changed) {
                        hideLoading();
                        // The refund total is formatted once and split so the fractional tail can
                        // be shown in its own view. A result such as "12.50" gives "12" in
                        // moneyText and ".50" in moneyDecimalText. This assumes at least three
                        // characters; a shorter string would make substring throw.
                        String money = StringUtils.formatDecimal((float) response.Data.RefundInfo.TotalMoney);
                        moneyText.setText(money.substring(0, money.length() - 3));
                        moneyDecimalText.setText(money.substring(money.length() - 3));
                        tvReason.setText("退款原因：" + response.Data.Reason);
                        tvApplyTime.setText("申请时间：" + response.Data.ApplyTime);
                        tvRefundId.setText("退款编号：" + response.Data.AfterSaleNo);
                        // Shows the raw TotalMoney value rather than the formatted string built
                        // above.
                        tvRefundPrice.setText("退款金额：" + response.Data.RefundInfo.TotalMoney);

                        // Each after-sale change becomes one inflated row in llTrace, appended in
                        // list order with its time and content. The section stays hidden when the
                        // list is empty.
                        if (!AppUtils.isListEmpty(response.Data.AfterSaleChangeList)) {
                            llTrace.setVisibility(View.VISIBLE);
                            for (RespRefund.AfterSaleChangeListBean bean : response.Data.AfterSaleChangeList) {
                                View itemView = LayoutInflater.from(activity)
                                        .inflate(R.layout.item_refund_detail, llTrace, false);
                                TextView time = (TextView) itemView.findViewById(R.id.tvTime);
                                TextView content = (TextView) itemView.findViewById(R.id.tvContent);
                                time.setText(bean.ChangeTime);
                                content.setText(bean.Content);
                                llTrace.addView(itemView);
                            }
                        }

                        // Refunded coupons are listed the same way, one row per bean with its name
                        // and count; a Count of 2 shows "x 2". cardLayout is made visible only
                        // when at least one coupon exists.
                        if (!AppUtils.isListEmpty(response.Data.RefundInfo.Refund_Coupon_List)) {
                            cardLayout.setVisibility(View.VISIBLE);
                            for (RespRefund.RefundCouponListBean bean : response.Data.RefundInfo.Refund_Coupon_List) {
                                View itemView = LayoutInflater.from(activity)
                                        .inflate(R.layout.item_refund_card, cardContainer, false);
                                TextView content = (TextView) itemView.findViewById(R.id.tvContent);
                                TextView num = (TextView) itemView.findViewById(R.id.tvNum);
                                content.setText(bean.CouponName);
                                num.setText("x " + bean.Count);
                                cardContainer.addView(itemView);
                            }
                        }
                    }

                    // On failure only the loading indicator goes away, and the header already
                    // filled from the intent stays.
                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    private void initViews() {
        statusLayout = (LinearLayout) findViewById(R.id.llStatus);
        statusText = (TextView) findViewById(R.id.tvStatus);
        restTimeText = (TextView) findViewById(R.id.tvRestTime);
        addressLayout = (LinearLayout) findViewById(R.id.llAddress);
        addressInfoLayout = (LinearLayout) findViewById(R.id.vAddressInfo);
        receiverNameText = (TextView) findViewById(R.id.tvReceiverName);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        addressText = (TextView) findViewById(R.id.tvAddress);
        writeExpressLayout = (LinearLayout) findViewById(R.id.llWriteExpress);
        undoLayout = (LinearLayout) findViewById(R.id.llUndo);
        undoText = (TextView) findViewById(R.id.tvUndo);
        refundDetailLayout = (LinearLayout) findViewById(R.id.llRefundDetail);
        moneyText = (TextView) findViewById(R.id.tvMoney);
        moneyDecimalText = (TextView) findViewById(R.id.tvMoneyDecimal);
        cardLayout = (LinearLayout) findViewById(R.id.llCard);
        cardContainer = (LinearLayout) findViewById(R.id.llCardContainer);
        goodsImage = (ImageView) findViewById(R.id.ivPic);
        goodsNameText = (TextView) findViewById(R.id.tvName);
        goodsTypeText = (TextView) findViewById(R.id.tvType);
        discountPriceText = (TextView) findViewById(R.id.tvPriceDiscount);
        priceText = (TextView) findViewById(R.id.tvPrice);
        numberText = (TextView) findViewById(R.id.tvNumber);
        tvReason = (TextView) findViewById(R.id.tvReason);
        tvRefundPrice = (TextView) findViewById(R.id.tvRefundMoney);
        tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);
        tvRefundId = (TextView) findViewById(R.id.tvId);
        // Kept local because the order number is written once, from the orderSN extra, and not
        // touched again.
        TextView orderIdHeadText = (TextView) findViewById(R.id.tvOrderIdHead);
        llTrace = (LinearLayout) findViewById(R.id.llTrace);
        findViewById(R.id.ivKefu).setOnClickListener(this);
        writeExpressLayout.setOnClickListener(this);

        // Header fields come from the intent, so they show before the network reply arrives.
        // Without the extra, the page keeps its layout defaults and no status is set.
        if (orderGoods != null) {
            orderIdHeadText.setText("订单编号：" + getOrderSn());
            goodsNameText.setText(orderGoods.ModelName);
            numberText.setText("x " + orderGoods.Count);
            discountPriceText.setText("￥" + StringUtils.formatDecimal(orderGoods.DiscountPrice));
            // Strikes through the original price so it reads as crossed out next to the discounted
            // one.
            priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.setText("￥" + StringUtils.formatDecimal(orderGoods.Price));
            goodsTypeText.setText(orderGoods.ModelDetails);
            Glide.with(activity).load(orderGoods.Cover).into(goodsImage);
            updateStatusView();
        }
    }

    private String getOrderSn() {
        return getIntent().getStringExtra("orderSN");
    }

    /**
     * Hides both optional sections first, so each case only turns on what it needs. A status
     * outside 1 to 8 leaves statusText as the layout set it.
     */
    private void updateStatusView() {
        undoLayout.setVisibility(View.GONE);
        refundDetailLayout.setVisibility(View.GONE);
        switch (orderGoods.AfterSaleStatus) {
            case 1:
                statusText.setText("等待平台审核");
                // Status 1 is the only case that shows the undo row and attaches its click
                // listener, so cancelAfterSale can only be reached while the request awaits
                // review.
                undoLayout.setVisibility(View.VISIBLE);
                restTimeText.setVisibility(View.VISIBLE);
                undoText.setOnClickListener(this);
                restTimeText.setText("我们将在1~3个工作日内完成审核，请耐心等待");
                break;
            case 2:
                statusText.setText("售后审核通过");
                break;
            case 3:
                statusText.setText("审核未通过");
                break;
            case 4:
                statusText.setText("售后同意");
                break;
            case 5:
                statusText.setText("售后拒绝");
                break;
            case 6:
                statusText.setText("售后完结");
                break;
            case 7:
                statusText.setText("退款成功");
                // Status 7 reveals the refund detail section and the refund amount line that
                // loadRefundDetail fills.
                refundDetailLayout.setVisibility(View.VISIBLE);
                tvRefundPrice.setVisibility(View.VISIBLE);
                break;
            case 8:
                statusText.setText("撤销申请");
                break;
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            // Reachable only after updateStatusView attached the listener for status 1.
            case R.id.tvUndo:
                cancelAfterSale();
                break;
            case R.id.ivKefu:
                CommonUtils.dialHotline();
                break;
            case R.id.llWriteExpress:
                startActivity(new Intent(this, WriteExpressActivity.class));
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void cancelAfterSale() {
        // Skips the request when there is no item. On success the screen shows a toast and closes;
        // errors are ignored and the user stays on the page.
        if (orderGoods != null) {
            getTask(1)
                    .setUrl("Mall/GoodsCancelAfterSale")
                    .addParam("afterSaleId", orderGoods.AfterSaleId)
                    .send(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp response, boolean changed) {
                            EventBus.getDefault().post(new EventModels.TimeIndexEvent(orderGoods.GoodsId, 0));
                            ToastUtils.showToast("已撤销");
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }
}
