/*
 * Shows one mall order. onCreate reads the order id from the intent, builds a RecyclerView whose
 * header and footer views hold the status, address, price and order-number widgets, then requests
 * the order details. The success callback stores the order, its state and remaining seconds in
 * fields. showOrderDetail then fills the header, footer, coupon cards and goods rows, while
 * showStatus picks the banner, texts and the two action buttons for the state code. For an unpaid
 * order a Handler runs updateCountdown once a second until the time runs out and the state turns
 * to closed. EventBus brings after-sale updates in and sends cancel and delete notices out.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.buy.AfterMarketActivity;
import com.quanolio.weicai.buy.ApplyRefundActivity;
import com.quanolio.weicai.buy.ExpressActivity;
import com.quanolio.weicai.buy.PayBillActivity;
import com.quanolio.weicai.buy.RefundDetailActivity;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespOrderDetail;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商城订单详情
 */
public class ShoppingOrderDetailActivity extends BaseActivityWithTitleWhite {

    /**
     * Order id from the intent extra "id", or 0 when the extra is absent. It is sent with every
     * request and passed to the pay and logistics screens and to posted events.
     */
    private long orderId;
    /**
     * Order number, set only when the detail request succeeds. The copy button copies it, so it is
     * null until then.
     */
    private String orderSN;

    private RecyclerView recyclerView;
    
    private LinearLayout operateLayout;
    private TextView tipText;
    private TextView operateButton1;
    private TextView operateButton2;
    
    private LinearLayout statusLayout;
    private TextView statusText;
    private TextView restTimeText;
    
    private LinearLayout addressLayout;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    
    private TextView expressFeeText;
    private TextView couponText;
    private TextView couponMoneyText;

    private TextView totalPriceText;
    private TextView totalPriceDecimalText;
    
    private TextView orderIdText;
    private TextView createTimeText;
    private TextView payTimeText;
    
    private OrderGoodsAdapter adapter;
    
    /**
     * Whole response bean, null until loading succeeds; onStatus checks this before touching the
     * goods list.
     */
    private RespOrderDetail.Bean orderDetail;
    /**
     * Seconds left to pay, taken from the response and lowered by one on each updateCountdown
     * tick. Shipped states also show it in whole hours.
     */
    private int countdownSecond;
    /**
     * State code that drives both showStatus and the per-goods refund button. It changes locally
     * to 2 on timeout and to 3 on cancel.
     */
    private int orderState;
    private LinearLayout cardContainer;
    private TextView orderIdHeadText;
    private TextView copyText;

    /**
     * Every message, whatever its what value, runs one countdown tick. updateCountdown queues the
     * next message itself, so the chain stops once countdownSecond reaches 0 or onDestroy clears
     * the queue.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updateCountdown();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_order_detail);
        setBarTitle("订单详情");

        orderId = getIntent().getLongExtra("id", 0);

        // Building the header and footer here assigns the widget fields that the load callback
        // writes into, so this call must run before loadOrderDetail.
        initRecyclerView();
        
        showLoading();
        loadOrderDetail();
        EventBus.getDefault().register(this);
    }

    /**
     * Applies an after-sale status change to the goods whose GoodsId equals event.goodsId, storing
     * event.afterSaleStatus as its AfterSaleStatus and redrawing the list. Only the first match is
     * changed, and events that arrive before the order loads are ignored.
     */
    @Subscribe
    public void onStatus(EventModels.TimeIndexEvent event){
        if (orderDetail == null){
            return;
        }

        for (int i = 0; i < orderDetail.OrderGoodsList.size(); i++) {
            RespOrderDetail.OrderGoodsListBean orderGoodsListBean = orderDetail.OrderGoodsList.get(i);
            if (orderGoodsListBean.GoodsId == event.goodsId){
                orderGoodsListBean.AfterSaleStatus = event.afterSaleStatus;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Fetches the order once. On success the fields are set before showOrderDetail runs, because
     * showStatus and the adapter read orderState, countdownSecond and orderDetail. On error only
     * the loading view is hidden, and the screen stays empty.
     */
    private void loadOrderDetail() {
        getTask(1).setUrl("MALL/GetOrderDetails")
                .addParam("orderId", orderId)
                .send(new HttpRequest.ResponseCallback<RespOrderDetail>() {
            @Override
            public void onSuccess(RespOrderDetail result, boolean passive) {
                hideLoading();
                orderSN = result.Data.OrderSN;
                orderDetail = result.Data;
                orderState = result.Data.OrderState;
                countdownSecond = orderDetail.CountdownSecond;
                showOrderDetail(result.Data);
            }
            
            @Override
            public void onError(Throwable e) {
                hideLoading();
            }
        });
    }

    /**
     * One countdown step. While seconds remain it subtracts one, shows hours and minutes, and
     * schedules the next tick in 1000 ms. For example, 7265 becomes 7264, hour = 7264/3600 = 2 and
     * min = (7264 - 7200)/60 = 1, shown as 2 hours 1 minute. When no seconds remain and the order
     * is still unpaid (state 0), it switches to state 2 and redraws. That ends the chain, because
     * case 2 does not call back here.
     */
    private void updateCountdown() {
        if(countdownSecond <= 0){
            if(orderState == 0){
                orderState = 2;
                showStatus(orderState);
            }
        }else{
            countdownSecond --;
            int hour = countdownSecond / 3600;
            int min = (countdownSecond - hour * 3600) / 60;
            restTimeText.setText(String.format("剩%d小时%d分钟", hour, min));
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler stops updating views after the activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Asks the server to cancel the order. On success it marks the state 3 locally, posts a
     * TimeCountEvent with the id and 3 so subscribers can update, and redraws. Failures are
     * ignored and leave the screen unchanged.
     */
    private void cancelOrder(){
        ProviderFactory.createApiService().setUrl("MALL/CancelOrder")
                .addParam("orderId", orderId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp result, boolean passive) {
                ToastUtils.showToast("订单取消成功");
                orderState = 3;
                EventBus.getDefault().post(new EventModels.TimeCountEvent(orderId, 3));
                showStatus(orderState);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
    
    /**
     * Sets the banner, status texts and action buttons for a state code. The first three lines
     * reset the pay-time visibility and the second button's style, so each case starts from the
     * same defaults. Codes not listed keep only those resets.
     */
    private void showStatus(int status){
        payTimeText.setVisibility(View.GONE);
        operateButton2.setBackgroundResource(R.drawable.solid_round_white4);
        operateButton2.setTextColor(getResources().getColor(R.color.app_text));
        
        switch (status){
            // Cancelled. The delete confirmation posts a Timestamp event carrying the id and
            // closes the screen; no request is sent from here.
            case 3:
                statusLayout.setBackgroundResource(R.mipmap.banner_img_05);
                statusText.setText("交易取消");
                restTimeText.setVisibility(View.GONE);
                operateButton1.setText("删除订单");
                operateButton1.setOnClickListener((View v)->{
                    new ConfirmDialogBuilder(activity)
                            .setMessage("确认删除订单？")
                            .setNegativeDismiss()
                            .setPositiveCallback(dialog ->{
                                EventBus.getDefault().post(new EventModels.TimestampEvent(orderId));
                                finish();
                            })
                            .show();
                });
                
                operateButton2.setBackgroundResource(R.drawable.solid_round_white5);
                operateButton2.setTextColor(getResources().getColor(R.color.red3));
                operateButton2.setVisibility(View.GONE);
                break;
            // Unpaid. Calling updateCountdown here starts the once-a-second tick chain, and the
            // second button opens payment for this order.
            case 0:
                statusLayout.setBackgroundResource(R.mipmap.banner_img_01);
                statusText.setText("等待买家付款");
                restTimeText.setVisibility(View.VISIBLE);
                updateCountdown();
                operateButton1.setText("取消订单");
                operateButton1.setOnClickListener((View v)->{
                    new ConfirmDialogBuilder(activity)
                        .setMessage("确认取消订单？")
                        .setNegativeDismiss()
                        .setPositiveCallback((ConfirmDialogBuilder.ButtonCallback) dialog -> cancelOrder())
                        .show();
                });
                
                operateButton2.setBackgroundResource(R.drawable.solid_round_white5);
                operateButton2.setTextColor(getResources().getColor(R.color.red3));
                operateButton2.setText("去支付");
                operateButton2.setOnClickListener((View v)->{
                    startActivity(new Intent(activity, PayBillActivity.class)
                            .putExtra("id", orderId));
                });
                break;

            // Goods taken off the shelf. This hides the action bar, then falls through into case
            // 2, which replaces the rest-time text with the expired text and sets the closed
            // banner.
            case 1:
                restTimeText.setText("商品下架");
                operateLayout.setVisibility(View.GONE);
            case 2:
                statusLayout.setBackgroundResource(R.mipmap.banner_img_06);
                statusText.setText("交易关闭");
                restTimeText.setText("订单过期");
                operateButton1.setText("删除订单");
                operateButton2.setVisibility(View.GONE);
                operateButton1.setOnClickListener((View v)->{
                    new ConfirmDialogBuilder(activity)
                        .setMessage("确认删除订单？")
                        .setNegativeDismiss()
                        .setPositiveCallback(dialog ->{
                            EventBus.getDefault().post(new EventModels.TimestampEvent(orderId));
                            finish();
                        })
                        .show();
                });
                break;
            // Paid. There are no order-level actions and the pay time becomes visible;
            // bindRefundButton offers refunds on each goods row instead.
            case 4:
                statusLayout.setBackgroundResource(R.mipmap.banner_img_02);
                statusText.setText("买家已付款");
                restTimeText.setVisibility(View.GONE);
                operateLayout.setVisibility(View.GONE);
                payTimeText.setVisibility(View.VISIBLE);
                break;
            // Shipped (5 or 6). The remaining seconds are shown in whole hours, so 86400 gives 24.
            case 5:
            case 6:
                statusLayout.setBackgroundResource(R.mipmap.banner_img_03);
                statusText.setText("订单已发货");
                restTimeText.setText(countdownSecond/3600 + "时");
                operateButton1.setText("查看物流");
                operateButton1.setOnClickListener((View v) ->{
                    activity.startActivity(new Intent(activity, ExpressActivity.class)
                            .putExtra("id", orderId));
                });
                operateButton2.setVisibility(View.GONE);
                break;
            // Completed. Offers delete and logistics, and shows the pay time.
            case 8:
                statusLayout.setBackgroundResource(R.mipmap.banner_img_04);
                statusText.setText("交易成功");
                operateButton1.setText("删除订单");
                operateButton2.setText("查看物流");
                operateButton1.setOnClickListener((View v)->{
                    new ConfirmDialogBuilder(activity)
                            .setMessage("确认删除订单？")
                            .setNegativeDismiss()
                            .setPositiveCallback(dialog ->{
                                EventBus.getDefault().post(new EventModels.TimestampEvent(orderId));
                                finish();
                            })
                            .show();
                });
                operateButton2.setOnClickListener((View v)->{
                    activity.startActivity(new Intent(activity, ExpressActivity.class)
                            .putExtra("id", orderId));
                });
                payTimeText.setVisibility(View.VISIBLE);
                break;
            // States 7, 9 and 10 only set a banner and a text, and hide the action bar.
            case 7:
                statusLayout.setBackgroundResource(R.mipmap.banner_img_05);
                statusText.setText("订单错误，退款处理中");
                operateLayout.setVisibility(View.GONE);
                break;
            case 9:
                statusLayout.setBackgroundResource(R.color.red3);
                statusText.setText("订单处理中");
                operateLayout.setVisibility(View.GONE);
                break;
            case 10:
                statusLayout.setBackgroundResource(R.color.red3);
                statusText.setText("等待发货");
                operateLayout.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Inflates one card per coupon into cardContainer. The quantity label appears only when more
     * than one is used. The amount is count times face value, so 3 × 5.0 = 15.0 is passed to
     * formatDecimal.
     */
    private void showCoupons(List<RespOrderDetail.Coupon> coupons){
        for (RespOrderDetail.Coupon coupon : coupons) {
            View parentView = LayoutInflater.from(this).inflate(R.layout.item_discount_card2, cardContainer, false);
            cardContainer.addView(parentView);
            TextView titleText = parentView.findViewById(R.id.tvDiscountType);
            TextView numberText = parentView.findViewById(R.id.tvNumber);
            TextView discountMoney = parentView.findViewById(R.id.tvDiscountMoney);

            titleText.setText(coupon.DenominationName);
            if(coupon.Number > 1){
                numberText.setVisibility(View.VISIBLE);
                numberText.setText("x " + coupon.Number);
            }else{
                numberText.setVisibility(View.GONE);
            }
            
            float minus = coupon.MinusValue;
            float money = coupon.Number * minus;
            discountMoney.setText("-￥" + StringUtils.formatDecimal(money));
        }
    }
    
    /**
     * Fills the header and footer texts from the loaded bean, then adds the coupons and the goods
     * rows. Address, CouponList and OrderGoodsList are read without null checks.
     */
    private void showOrderDetail(RespOrderDetail.Bean result){
        showStatus(orderState);

        nameText.setText(result.Address.MailName);
        phoneText.setText(result.Address.MailPhone);
        addressText.setText(result.Address.AddressDetail);
        expressFeeText.setText("+￥" + result.ShippingFee);

        // Totals deduction vouchers over all goods, summing counts and money separately. For
        // example, goods using 2 and 1 vouchers worth 4.0 and 2.0 give 3 and 6.0.
        int couponCount = 0;
        float couponMoney = 0;
        for (RespOrderDetail.OrderGoodsListBean orderGoodsListBean : result.OrderGoodsList) {
            couponCount += orderGoodsListBean.UseGoldCount;
            couponMoney += orderGoodsListBean.UseGoldMoney;
        }
        
        couponText.setText(couponCount + "抵扣券");
        couponMoneyText.setText("-￥" + StringUtils.formatDecimal(couponMoney));

        // Splits the formatted total so the last three characters are styled apart, so "128.50"
        // gives "128" and ".50". The formatted string must have at least three characters.
        String price = StringUtils.formatDecimal(result.TotalPrice);
        totalPriceText.setText(price.substring(0, price.length() - 3));
        totalPriceDecimalText.setText(price.substring(price.length() - 3));

        orderIdText.setText("订单编号：" + result.OrderSN);
        orderIdHeadText.setText("订单编号：" + result.OrderSN);
        createTimeText.setText("创建时间：" + result.CreateTime);
        payTimeText.setText("支付时间：" + result.PayTime);

        showCoupons(result.CouponList);

        adapter.setItems(result.OrderGoodsList);
    }
    
    /**
     * Binds the action bar views and sets up the list with one header and one footer, attached
     * once here. setItems later supplies only the goods rows.
     */
    private void initRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        operateLayout = (LinearLayout) findViewById(R.id.vOperate);
        tipText = (TextView) findViewById(R.id.tvTip);
        operateButton1 = (TextView) findViewById(R.id.tvOperate1);
        operateButton2 = (TextView) findViewById(R.id.tvOperate2);
        
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration());
        
        adapter = new OrderGoodsAdapter();
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * Inflates the header without attaching it and keeps references to its status, address and
     * order-number views. The customer-service icon's clicks go to onSafeClick.
     */
    private View createHeaderView(){
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_shopping_order_detail_head, recyclerView, false);

        statusLayout = (LinearLayout) headerView.findViewById(R.id.llStatus);
        statusText = (TextView) headerView.findViewById(R.id.tvStatus);
        restTimeText = (TextView) headerView.findViewById(R.id.tvRestTime);
        
        addressLayout = (LinearLayout) headerView.findViewById(R.id.vAddressInfo);
        nameText = (TextView) headerView.findViewById(R.id.tvName);
        phoneText = (TextView) headerView.findViewById(R.id.tvPhone);
        addressText = (TextView) headerView.findViewById(R.id.tvAddress);

        orderIdHeadText = (TextView) headerView.findViewById(R.id.tvOrderIdHead);
        
        headerView.findViewById(R.id.ivKefu).setOnClickListener(this);
        
        return headerView;
    }
    
    /**
     * Inflates the footer and keeps its fee, coupon, total, order info and copy views. The copy
     * view's clicks go to onSafeClick.
     */
    private View createFooterView(){
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_shopping_order_detail_foot, recyclerView, false);

        expressFeeText = (TextView) headerView.findViewById(R.id.tvExpressFee);
        couponText = (TextView) headerView.findViewById(R.id.tvCoupon);
        couponMoneyText = (TextView) headerView.findViewById(R.id.tvCouponMoney);
        cardContainer = (LinearLayout) headerView.findViewById(R.id.llCardContainer);
        totalPriceText = (TextView) headerView.findViewById(R.id.tvTotalPrice);
        totalPriceDecimalText = (TextView) headerView.findViewById(R.id.tvTotalPriceDecimal);

        orderIdText = (TextView) headerView.findViewById(R.id.tvOrderId);
        createTimeText = (TextView) headerView.findViewById(R.id.tvCreateTime);
        payTimeText = (TextView) headerView.findViewById(R.id.tvPayTime);
        copyText = (TextView) headerView.findViewById(R.id.tvCopy);
        copyText.setOnClickListener(this);
        
        return headerView;
    }

    /**
     * The customer-service icon dials the hotline. The copy view copies orderSN, which is null
     * before the load succeeds.
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()){
            case R.id.ivKefu:
                CommonUtils.dialHotline();
                break;
            case R.id.tvCopy:
                AppUtils.copyToClipboard(orderSN);
                break;
        }
    }

    /**
     * Adapter for the goods rows. It reads the activity's orderState and orderDetail when binding,
     * so a change shows only after a rebind, such as the one onStatus triggers.
     */
    private class OrderGoodsAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new OrderGoodsViewHolder(LayoutInflater.from(activity).inflate
                            (R.layout.item_shopping_order_detail, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            OrderGoodsViewHolder orderGoodsViewHolder = (OrderGoodsViewHolder) holder;
            RespOrderDetail.OrderGoodsListBean orderGoods = (RespOrderDetail.OrderGoodsListBean) item;
            orderGoodsViewHolder.nameText.setText(orderGoods.ModelName);
            orderGoodsViewHolder.numberText.setText("x " + orderGoods.Count);
            orderGoodsViewHolder.priceDiscountText.setText("￥" + StringUtils.formatDecimal(orderGoods.DiscountPrice));
            orderGoodsViewHolder.priceText.getPaint().setFlags(orderGoodsViewHolder.priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            orderGoodsViewHolder.priceText.setText("￥" + StringUtils.formatDecimal(orderGoods.Price));
            
            orderGoodsViewHolder.typeText.setText(orderGoods.ModelDetails);
            orderGoodsViewHolder.couponText.setText("使用" + orderGoods.UseGoldCount + "抵扣券抵扣" + StringUtils.formatDecimal(orderGoods.UseGoldMoney));
            Glide.with(activity).load(orderGoods.Cover).into(orderGoodsViewHolder.coverImage);

            bindRefundButton(orderGoodsViewHolder, orderGoods);
        }

        /**
         * Sets the refund button for one goods row. With no after-sale yet (status 0), a paid
         * order (4) offers a refund request, and shipped or completed orders (5, 6, 8) offer
         * after-sale service. Both send the order id, order number and goods bean, and other order
         * states leave the row untouched. Once an after-sale exists, the label follows its status,
         * with 2 and 4 keeping the current text. In that case the button is always shown and opens
         * the refund detail.
         */
        private void bindRefundButton(OrderGoodsViewHolder orderGoodsViewHolder, RespOrderDetail.OrderGoodsListBean orderGoods) {
            if(orderGoods.AfterSaleStatus == 0){
                switch (orderState){
                    case 4:
                        orderGoodsViewHolder.refundLayout.setVisibility(View.VISIBLE);
                        orderGoodsViewHolder.refundButton.setText("申请退款");
                        orderGoodsViewHolder.refundButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(activity, ApplyRefundActivity.class)
                                        .putExtra("orderId", orderDetail.OrderId)
                                        .putExtra("orderSN", orderDetail.OrderSN)
                                        .putExtra("info", orderGoods));
                            }
                        });
                        break;
                    case 5:
                    case 6:
                    case 8:
                        orderGoodsViewHolder.refundLayout.setVisibility(View.VISIBLE);
                        orderGoodsViewHolder.refundButton.setText("申请售后");
                        orderGoodsViewHolder.refundButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(activity, AfterMarketActivity.class)
                                        .putExtra("orderId", orderDetail.OrderId)
                                        .putExtra("orderSN", orderDetail.OrderSN)
                                        .putExtra("info", orderGoods)
                                        .putExtra("order", orderDetail));
                            }
                        });
                        break;
                }
            }else{
                switch (orderGoods.AfterSaleStatus){
                    case 1:
                        orderGoodsViewHolder.refundButton.setText("退款审核中");
                        break;
                    case 2:
                    case 4:
                        break;
                    case 3:
                    case 5:
                        orderGoodsViewHolder.refundButton.setText("申请被拒绝");
                        break;
                    case 7:
                        orderGoodsViewHolder.refundButton.setText("已退款");
                        break;
                }
                orderGoodsViewHolder.refundLayout.setVisibility(View.VISIBLE);
                orderGoodsViewHolder.refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, RefundDetailActivity.class)
                                .putExtra("orderSN", orderDetail.OrderSN)
                                .putExtra("info", orderGoods));
                    }
                });
            }
        }
    }

    /**
     * Holds the row views, looked up once per inflated item layout.
     */
    private class OrderGoodsViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView nameText;
        private TextView typeText;
        private TextView priceDiscountText;
        private TextView priceText;
        private TextView numberText;
        private View refundLayout;
        private final TextView refundButton;
        private TextView couponText;

        public OrderGoodsViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.ivPic);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            priceDiscountText = (TextView) itemView.findViewById(R.id.tvPriceDiscount);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            numberText = (TextView) itemView.findViewById(R.id.tvNumber);
            couponText = (TextView) itemView.findViewById(R.id.tvCoupon);
            refundLayout = itemView.findViewById(R.id.flRefund);
            refundButton = (TextView) itemView.findViewById(R.id.tvRefund);
        }
    }
}
