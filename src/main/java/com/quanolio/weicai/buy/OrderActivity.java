/*
 * Builds the order confirmation screen: the cart items passed in the "list" extra are shown in a
 * list whose header holds the delivery address and whose footer holds postage, the gold coupon
 * switch, discount cards and totals. On creation it sends requests for the address, the gold
 * coupon quota and the discount card summary, and postage is requested once an address is known.
 * The shared fields goodsTotal, postage, goldDiscount and couponSaving feed updateTotal, which
 * every callback calls so the shown total reflects whatever has arrived. Discount cards are first
 * picked greedily, can be changed in a dialog, and are sent with the items on submit; a successful
 * order opens the payment screen, whose OK result closes this one.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespAddress;
import com.quanolio.weicai.model.RespCartList;
import com.quanolio.weicai.model.RespExpress;
import com.quanolio.weicai.model.RespMyMoney;
import com.quanolio.weicai.model.RespOrderCoupon;
import com.quanolio.weicai.model.RespOrderId;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单页面
 */
public class OrderActivity extends BaseActivityWithTitleWhite {
    private TextView totalNumberText;
    private TextView totalPriceText, totalPriceDecimalText;
    private TextView submitButton;
    private ArrayList<RespCartList.Bean> cartItems; //购物车商品
    /**
     * Recomputed in refreshSummary as the sum of DiscountPrice × BuyCount, e.g. 12.5 × 2 + 30 × 1
     * = 55.
     */
    private float goodsTotal; //商品总价
    private float postage; //邮费
    /**
     * Read once from the session in onCreate and left at 0 when there is no account.
     */
    private int accountGold; //拥有的抵扣券

    private View noAddressView, addressInfoView;
    private TextView nameText, phoneText, addressText;
    private TextView expressFeeText, expressFeeDecimalText;
    private TextView weightText;
    private TextView priceUnOffText, priceUnOffDecimalText;
    private TextView couponText;
    private Switch goldSwitch; //使用抵扣券开关
    /**
     * Both come from the GetOrderGold response; goldCount is what submitOrder sends per item when
     * the switch is on.
     */
    private float goldMoneyValue, goldCount;//抵扣券额度
    /**
     * Only ever 0 or goldMoneyValue, set by the switch listener.
     */
    private float goldDiscount;//使用抵扣券减多少钱
    private float couponSaving;//使用抵扣卡减多少钱
    /**
     * Sum over items with IsCoupon set; used for the first automatic pick and passed to the dialog
     * as its limit.
     */
    private float couponGoodsTotal; //可以使用抵扣卡商品总额
    /**
     * Written by updateTotal and handed to the payment screen as "price".
     */
    private float totalPrice;//最终总价
    /**
     * Stays 0 until an address is loaded or picked; sent with both the postage and the order
     * request.
     */
    private int addressId; //地址ID
    private RecyclerView recyclerView;
    private TextView couponRestText;
    /**
     * Sorted in place and its isSelected flags are changed here and by the dialog, which receives
     * this same list, so the flags are the single record of which cards are used.
     */
    private List<RespMyMoney.CouponListBean> couponList = new ArrayList<>(); //抵扣卡列表
    private LinearLayout cardContainer; //选择的抵扣卡将显示在此处
    private TextView totalDiscountText, discountText; //抵扣卡省了多少钱
    private View discountCardView; //显示或隐藏抵扣卡
    private DiscountCardDialog couponDialog ; //抵扣卡选择对话框
    private boolean loadingCoupons; //正在加载抵扣卡
    /**
     * One-shot flag read and cleared in loadCouponSummary's success path; an error clears it too.
     */
    private boolean pendingCouponPick; //此变量在加载中点击使用抵扣卡时赋值，为了在抵扣卡加载完成后能自动弹出对话框


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setBarTitle("订单确认");
        // Must be non-null: initRecycler, refreshSummary and every callback iterate it.
        cartItems = getIntent().getParcelableArrayListExtra("list");
        RespAccount account = UserSession.getAccount();
        if (account != null) {
            this.accountGold = account.Data.GoldMoney;
        }
        // Runs before the requests because their callbacks write into the header and footer views
        // created here.
        initRecycler();
        loadAddress(); //获取地址信息
        loadGoldCoupons(); //获取抵扣券信息
        loadCouponSummary();//加载抵扣卡
        // Runs at once with postage 0 and no discounts; the callbacks refresh the figures as data
        // arrives.
        refreshSummary(); //刷新价格显示
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化商品列表
     */
    private void initRecycler() {
        totalNumberText = (TextView) findViewById(R.id.tvTotalNumber);
        totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
        totalPriceDecimalText = (TextView) findViewById(R.id.tvTotalPriceDecimal);
        submitButton = (TextView) findViewById(R.id.tvSubmit);
        // The activity itself is the listener; onSafeClick dispatches on this view's id.
        submitButton.setOnClickListener(this);
        totalNumberText.setText(cartItems.size() + "");
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration());
        OrderItemAdapter adapter = new OrderItemAdapter();
        // Creating the header and footer also fills the address, price and coupon view fields used
        // throughout.
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        adapter.setItems(cartItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取地址信息
     */
    private void loadAddress() {
        getTask(1).setUrl("Account/GetMailAddressList")
                .sendGet(new HttpRequest.ResponseCallback<RespAddress>() {
                    @Override
                    public void onSuccess(RespAddress resp, boolean fromCache) {
                        hideLoading();
                        // With no address, addressId stays 0 and postage is never requested until
                        // one is picked.
                        if (resp.Data == null || resp.Data.isEmpty()) { //数据为空时，提示添加地址
                            noAddressView.setVisibility(View.VISIBLE);
                            addressInfoView.setVisibility(View.GONE);
                        } else { //将第一个地址显示出来
                            noAddressView.setVisibility(View.GONE);
                            addressInfoView.setVisibility(View.VISIBLE);
                            // Only the first address is used; setAddressInfo then triggers the
                            // postage request.
                            RespAddress.Bean bean = resp.Data.get(0);
                            addressId = bean.AddressId;
                            setAddressInfo(bean.MailName, bean.FullAddress, bean.MailPhone);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    /**
     * 构建头部
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.order_head, recyclerView,
                false);
        noAddressView = headerView.findViewById(R.id.vNoAddress);
        addressInfoView = headerView.findViewById(R.id.vAddressInfo);
        nameText = (TextView) headerView.findViewById(R.id.tvName);
        phoneText = (TextView) headerView.findViewById(R.id.tvPhone);
        addressText = (TextView) headerView.findViewById(R.id.tvAddress);
        noAddressView.setOnClickListener(this);
        addressInfoView.setOnClickListener(this);
        return headerView;
    }

    /**
     * 设置地址
     */
    private void setAddressInfo(String name, String address, String phone) {
        nameText.setText(name);
        phoneText.setText(phone);
        addressText.setText(address);
        // Postage depends on addressId, so callers set addressId before calling this; every
        // address change re-requests postage.
        loadPostage();
    }

    /**
     * 构建底部
     */
    private View createFooterView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.order_footer, recyclerView,
                false);
        // Tapping the card area opens the discount card dialog.
        headerView.findViewById(R.id.llCard).setOnClickListener(this);
        expressFeeText = (TextView) headerView.findViewById(R.id.tvExpressFee);
        expressFeeDecimalText = (TextView) headerView.findViewById(R.id.tvExpressFeeDecimal);
        weightText = (TextView) headerView.findViewById(R.id.tvWeight);
        priceUnOffText = (TextView) headerView.findViewById(R.id.tvPriceUnOff);
        priceUnOffDecimalText = (TextView) headerView.findViewById(R.id.tvPriceUnOffDecimal);
        couponText = (TextView) headerView.findViewById(R.id.tvCoupon);
        goldSwitch = (Switch) headerView.findViewById(R.id.switchView);
        couponRestText = (TextView) headerView.findViewById(R.id.tvCouponRest);
        cardContainer = (LinearLayout) headerView.findViewById(R.id.llCardContainer);
        discountText = (TextView) headerView.findViewById(R.id.tvDiscount);
        totalDiscountText = (TextView) headerView.findViewById(R.id.tvTotalDiscountMoney);
        discountCardView = headerView.findViewById(R.id.vDiscountCardInfo);
        return headerView;
    }

    /**
     * 加载已选择的抵扣卡
     *
     * @param bean 抵扣卡信息
     */
    private void addCouponView(RespMyMoney.CouponListBean bean) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_card_type, cardContainer, false);
        TextView discountTypeText = (TextView) view.findViewById(R.id.tvDiscountType);
        TextView numText = (TextView) view.findViewById(R.id.tvNumber);
        TextView discountMoneyText = (TextView) view.findViewById(R.id.tvDiscountMoney);
        discountTypeText.setText("——" + bean.DenominationName);
        numText.setText("x" + bean.Number);
        // Shows the total for the grouped cards, e.g. MinusValue 10 with Number 3 shows 30; Number
        // is raised by showCoupons while grouping.
        discountMoneyText.setText(bean.MinusValue * bean.Number + "");
        cardContainer.addView(view);
    }

    /**
     * 更新总价
     */
    private void refreshSummary() {
        goodsTotal = 0;
        for (RespCartList.Bean bean : cartItems) {
            goodsTotal += bean.DiscountPrice * bean.BuyCount;
        }
        couponRestText.setText("抵扣券可用余额: " + StringUtils.formatThousands(accountGold) + "张");
        // The weight is left blank here and filled in when the postage response arrives.
        weightText.setText(String.format("共%d件商品，总重", cartItems.size()));
        showExpressFee(postage);
        updateTotal();
        // goldDiscount takes goldMoneyValue as it is at the moment of toggling; a later change to
        // goldMoneyValue is applied when the quota response arrives while the switch is on.
        goldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    goldDiscount = goldMoneyValue;
                } else {
                    goldDiscount = 0;
                }
                updateTotal();
            }
        });
    }

    /**
     * 是否从购物车进入
     *
     * @return true是购物车进入
     */
    private boolean isFromCart() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent; sent as IsGoodsCart for every item.
        return intent.getBooleanExtra("cart", false);
    }

    /**
     * 获取抵扣券信息
     */
    private void loadGoldCoupons() {
        // The id string repeats each model once per unit bought, so the server sees the full
        // quantity.
        getTask(2).setUrl("Mall/GetOrderGold")
                .addParam("modelIdStr", buildGoodsIdList())
                .send(new HttpRequest.ResponseCallback<RespOrderCoupon>() {
                    @Override
                    public void onSuccess(RespOrderCoupon resp, boolean fromCache) {
                        couponText.setText(String.format("可使用 %d 抵扣券 抵 %.2f 元",
                                resp.Data.GoldCount, resp.Data.GoldMoney));
                        goldMoneyValue = resp.Data.GoldMoney;
                        goldCount = resp.Data.GoldCount;
                        if (goldSwitch.isChecked()) {
                            goldDiscount = goldMoneyValue;
                        }
                        // Each cart item takes the per-model limits from the first response entry
                        // with the same ModelId; items with no match keep their previous values.
                        for (RespCartList.Bean bean : cartItems) {
                            for (RespOrderCoupon.ListBean couponBean : resp.Data.List) {
                                if (bean.ModelId == couponBean.ModelId) {
                                    bean.MaxCouponCount = couponBean.ModelGoldCount;
                                    bean.MaxCouponDiscount = couponBean.ModelGoldMoney;
                                    break;
                                }
                            }
                        }
                        // Item rows show MaxCouponCount and MaxCouponDiscount, so they are rebound
                        // after these change.
                        recyclerView.getAdapter().notifyDataSetChanged();
                        updateTotal();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * 更新总价格
     */
    private void updateTotal() {
        // Example: goods 55 + postage 8 − gold 5 − cards 10 = 48.
        totalPrice = goodsTotal + postage - goldDiscount - couponSaving;
        String totalPriceStr = StringUtils.formatDecimal(totalPrice);
        // The last three characters are shown as the decimal part, so the split relies on
        // formatDecimal ending in a point and two digits, e.g. "48.00" becomes "48" and ".00".
        totalPriceText.setText(totalPriceStr.substring(0, totalPriceStr.length() - 3));
        totalPriceDecimalText.setText(totalPriceStr.substring(totalPriceStr.length() - 3));

        // Price before gold coupon and card deductions.
        totalPriceStr = StringUtils.formatDecimal(goodsTotal + postage);
        priceUnOffText.setText(totalPriceStr.substring(0, totalPriceStr.length() - 3));
        priceUnOffDecimalText.setText(totalPriceStr.substring(totalPriceStr.length() - 3));
    }

    /**
     * 合成商品型号id字符串，以逗号隔开，每件商品按购买数量重复
     *
     * @return 商品型号id列表
     */
    @NonNull
    private String buildGoodsIdList() {
        String id;
        if (cartItems.isEmpty()) {
            id = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (RespCartList.Bean bean : cartItems) {
                // Example: model 7 bought twice and model 9 once gives ",7,7,9", and the substring
                // below drops the leading comma to give "7,7,9".
                for (int i = 0; i < bean.BuyCount; i++) {
                    sb.append(",").append(bean.ModelId);
                }
            }
            id = sb.toString().substring(1);
        }
        return id;
    }

    /**
     * 加载抵扣卡信息
     */
    private void loadCouponSummary() {
        // Set before sending so that showCouponDialog, called during the request, defers instead
        // of showing a stale list.
        loadingCoupons = true;
        getTask(3).setUrl("Account/GetAccountMoneySummary")
                .send(new HttpRequest.ResponseCallback<RespMyMoney>() {
                    @Override
                    public void onSuccess(RespMyMoney resp, boolean fromCache) {
                        loadingCoupons = false;
                        // Hides the spinner showCouponDialog shows while the cards load.
                        hideLoading();
                        List<RespMyMoney.CouponListBean> coupons = resp.Data.MyValidCouponList;
                        if (coupons == null || coupons.isEmpty()) {
                            discountCardView.setVisibility(View.GONE);
                            discountText.setText("无可用优惠卡");
                        } else {
                            // Ascending by FullValue, so index 0 holds the smallest threshold
                            // checked below and the loop further down can walk from the largest.
                            Collections.sort(coupons, new Comparator() { //按满足值升序排列，方便之后的选择算法使用
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareByFullValue((RespMyMoney.CouponListBean) o1,
                                            (RespMyMoney.CouponListBean) o2);
                                }

                                public int compareByFullValue(RespMyMoney.CouponListBean p1,
                                                              RespMyMoney.CouponListBean p2) {
                                    if (p1.FullValue == p2.FullValue) {
                                        return 0;
                                    }
                                    return p1.FullValue > p2.FullValue ? 1 : -1;
                                }
                            });
                            couponList = coupons;

                            //从满减额度最高的开始，依次选抵扣卡
                            float couponGoodsTotal = 0; //可使用抵扣卡的商品总额
                            for (RespCartList.Bean bean : cartItems) {
                                if (bean.IsCoupon) {
                                    couponGoodsTotal += bean.DiscountPrice * bean.BuyCount;
                                }
                            }
                            // Stored so the dialog can limit choices to this total.
                            OrderActivity.this.couponGoodsTotal = couponGoodsTotal;
                            if (couponGoodsTotal < coupons.get(0).FullValue) { //不满足最小的满减要求，隐藏信息
                                discountCardView.setVisibility(View.GONE);
                                discountText.setText("无可用优惠卡");
                            } else {
                                discountCardView.setVisibility(View.VISIBLE);
                                discountText.setText("可用优惠卡");
                                ArrayList<RespMyMoney.CouponListBean> usedCoupons = //用于显示的抵扣卡
                                        new ArrayList<>();
                                int couponSaving = 0; //省下的钱
                                // Greedy pick from the largest threshold down; each accepted card
                                // uses up its FullValue from the remaining total. Example: total
                                // 250 with thresholds 50, 100, 200 takes 200 (250 > 200, 50 left),
                                // then rejects 100 and also 50, because the test is strictly
                                // greater.
                                for (int i = couponList.size() - 1; i >= 0; i--) {
                                    RespMyMoney.CouponListBean bean = couponList.get(i);
                                    if (couponGoodsTotal > bean.FullValue) {
                                        try{
                                            // A clone goes into the display list so that the
                                            // Number counting in showCoupons changes the copy, not
                                            // the entry in couponList.
                                            usedCoupons.add((RespMyMoney.CouponListBean) couponList.get(i).clone()); //将使用了的高满减加入显示
                                        }catch (CloneNotSupportedException e){
                                            e.printStackTrace();
                                        }
                                        // The flag on the original entry is what the dialog and
                                        // submitOrder read.
                                        couponList.get(i).isSelected = true; //对于实际的满减列表中将此选中
                                        couponSaving += couponList.get(i).MinusValue;
                                        couponGoodsTotal -= couponList.get(i).FullValue;
                                    }
                                    //不满足满减要求的直接舍弃
                                }
                                // Re-sorted ascending by threshold with selected cards first among
                                // equal thresholds; the dialog receives this order.
                                Collections.sort(couponList, new Comparator() { //会直接修改couponList
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareSelectedFirst((RespMyMoney.CouponListBean) o1,
                                                (RespMyMoney.CouponListBean) o2);
                                    }

                                    public int compareSelectedFirst(RespMyMoney.CouponListBean p1,
                                                                    RespMyMoney.CouponListBean p2) {
                                        if (p1.FullValue == p2.FullValue) { //选中的放在前面
                                            if (p1.isSelected == p2.isSelected) {
                                                return 0;
                                            }
                                            return p1.isSelected ? -1 : 1;
                                        }
                                        return p1.FullValue > p2.FullValue ? 1 : -1; //升序
                                    }
                                });

                                // showCoupons recomputes the saving from the clones and refreshes
                                // the total.
                                OrderActivity.this.showCoupons(usedCoupons);

                                //加载中点击使用抵扣卡时，此变量为true，加载抵扣卡结束后自动弹出对话框
                                //此变量意在一次性，使用了一次后要赋值为false
                                if(pendingCouponPick){
                                    pendingCouponPick = false;
                                    showCouponDialog();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleared on failure too, so a later tap opens the dialog with whatever
                        // couponList holds.
                        loadingCoupons = false;
                        pendingCouponPick = false;
                        hideLoading();
                    }
                });
    }

    /**
     * 将使用了的抵扣卡显示出来，计算这些抵扣卡的减价总和
     * @param usedCoupons 使用的抵扣卡
     */
    private void showCoupons(List<RespMyMoney.CouponListBean> usedCoupons){
        float couponSaving = 0;
        for(int i  = 0; i < usedCoupons.size(); i++){
            couponSaving += usedCoupons.get(i).MinusValue;
        }
        // A zero saving hides the card detail area.
        if(couponSaving==0){
            discountCardView.setVisibility(View.GONE);
        }else{
            discountCardView.setVisibility(View.VISIBLE);
        }
        // Stored before updateTotal, which reads the field.
        this.couponSaving = couponSaving;
        totalDiscountText.setText("省" + couponSaving);
        updateTotal();

        //显示选择的抵扣卡
        cardContainer.removeAllViews();
        // The sentinel has a type no card uses, so the last run of equal types is followed by a
        // mismatch and gets shown; the sentinel itself is never shown. It is appended to the
        // caller's list.
        RespMyMoney.CouponListBean sentinel = new RespMyMoney.CouponListBean();
        sentinel.isSelected = true;
        sentinel.CouponTypeId = -1;
        usedCoupons.add(sentinel); //加个哨兵，用于在循环末尾让当前有统计的显示出来
        RespMyMoney.CouponListBean current = usedCoupons.get(0);
        // Groups adjacent entries of the same type: the first entry of a run has its Number raised
        // once per further entry. Example: types 3, 3, 5, then the sentinel show type 3 with
        // Number raised by 1, then type 5. An empty list holds only the sentinel and shows
        // nothing.
        for(int i  = 1; i < usedCoupons.size(); i++){ //将同一类型优惠卡进行统计
            if(current.CouponTypeId == usedCoupons.get(i).CouponTypeId){
                ++current.Number;
            }else{ //优惠卡类型不同，加入之前的统计
                addCouponView(current);
                current = usedCoupons.get(i);
            }
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            // Both address views open the address manager with "mode" true; its result arrives as
            // request code 1.
            case R.id.vNoAddress:
            case R.id.vAddressInfo:
                startActivityForResult(new Intent(this, ManagerAddressActivity.class)
                        .putExtra("mode", true), 1);
                break;
            case R.id.llCard:
                showCouponDialog();
                break;
            case R.id.tvSubmit:
                submitOrder();
                break;
        }
    }

    /**
     * 请求邮费信息
     */
    private void loadPostage() {
        // Quantities are summed per GoodsId across models, e.g. goods 4 as model A ×2 and model B
        // ×1 is sent as {GoodsId: 4, BuyCount: 3}.
        Set<Integer> goodsIds = new HashSet<>();
        for (RespCartList.Bean bean : cartItems) {
            goodsIds.add(bean.GoodsId);
        }
        SparseArray<GoodsCount> goodsArray = new SparseArray<>();
        for (Integer goodsId : goodsIds) {
            for (RespCartList.Bean bean : cartItems) {
                if (bean.GoodsId == goodsId) {
                    GoodsCount goodsCount = goodsArray.get(goodsId);
                    if(goodsCount == null){
                        goodsCount = new GoodsCount();
                        goodsCount.goodsId = goodsId;
                        goodsCount.buyCount = bean.BuyCount;
                        goodsArray.put(goodsId, goodsCount);
                    }else{
                        goodsCount.buyCount += bean.BuyCount;
                    }
                }
            }
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < goodsArray.size(); i++) {
            GoodsCount gc = goodsArray.valueAt(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("GoodsId", gc.goodsId);
                obj.put("BuyCount", gc.buyCount);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Uses addressId as it is when called, which is why setAddressInfo runs only after
        // addressId is set.
        getTask(5).setUrl("Mall/GetOrderPostage")
                .addParam("goodsList", array.toString())
                .addParam("addressId", addressId)
                .send(new HttpRequest.ResponseCallback<RespExpress>() {
                    @Override
                    public void onSuccess(RespExpress resp, boolean fromCache) {
                        // Stored first because showExpressFee calls updateTotal, which reads the
                        // field.
                        postage = resp.Data.Postage;
                        showExpressFee(postage);
                        weightText.setText(String.format("共%d件商品，总重%.3fkg",
                                cartItems.size(), resp.Data.Weight));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 显示运费
     * @param postage 邮费
     */
    private void showExpressFee(float postage){
        String expressFeeStr = StringUtils.formatDecimal(postage);
        expressFeeText.setText(expressFeeStr.substring(0, expressFeeStr.length() - 3));
        expressFeeDecimalText.setText(expressFeeStr.substring(expressFeeStr
                .length() - 3));
        // Postage is part of the total, so every fee change refreshes it.
        updateTotal();
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        JSONArray array = new JSONArray();
        for (RespCartList.Bean bean : cartItems) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("GoodsId", bean.GoodsId);
                obj.put("GoodsVersion", bean.GoodsVersion);
                obj.put("BuyCount", bean.BuyCount);
                obj.put("ModelId", bean.ModelId);
                // Every item carries the same cart flag from the intent.
                obj.put("IsGoodsCart", isFromCart());
                // goldDiscount is nonzero only while the switch is on and goldMoneyValue is
                // nonzero; the order-wide goldCount is then sent on every item.
                if(goldDiscount != 0){
                    obj.put("GoldCount", goldCount);
                }else{
                    obj.put("GoldCount", 0);
                }
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //将选中的抵扣卡id拼接出来
        StringBuilder sb = new StringBuilder();
        // Reads the isSelected flags, which reflect the automatic pick or the latest dialog
        // choice.
        for(RespMyMoney.CouponListBean bean : couponList){
            if(bean.isSelected){
                sb.append(",").append(bean.CouponId);
            }
        }
        String couponIds;
        // Drops the leading comma, e.g. ",12,15" becomes "12,15"; with no selected card an empty
        // string is sent.
        if (sb.length() > 0 ) {
            couponIds = sb.toString().substring(1);
        }else{
            couponIds = "";
        }
        getTask(4).setUrl("Mall/BuildGoodsOrder")
                .addParam("AddressId", addressId)
                .addParam("GoodsArr", array.toString())
                .addParam("CouponIdList", couponIds)
                .send(new HttpRequest.ResponseCallback<RespOrderId>() {
                    @Override
                    public void onSuccess(RespOrderId resp, boolean fromCache) {
                        // Sends totalPrice as it stands at submit time; request code 2 makes an OK
                        // result close this screen.
                        startActivityForResult(new Intent(activity, PayBillActivity.class)
                                .putExtra("price", totalPrice).putExtra("id", resp.Data.OrderId), 2);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 显示抵扣卡选择对话框
     */
    private void showCouponDialog() {
        // Created once and reused for later taps.
        if(couponDialog==null){
            couponDialog = new DiscountCardDialog();
        }
        // While cards are loading, show the indicator and let loadCouponSummary open the dialog
        // when the request succeeds.
        if(loadingCoupons){
            showLoading();
            pendingCouponPick = true;
        }else if(couponList != null){
            // The dialog gets the same list instance, so its selection changes land directly in
            // couponList.
            couponDialog.setCoupons(couponList);
            couponDialog.setLimit(couponGoodsTotal);
            couponDialog.setListener(new DiscountCardDialog.CouponSelectListener() {
                @Override
                public void onCouponSelected(int price) {
                    ArrayList<RespMyMoney.CouponListBean> usedCoupons =
                            new ArrayList<>();
                    // Rebuilds the display list from the flags, walking from the largest threshold
                    // down and cloning as in the automatic pick.
                    for(int i  = couponList.size() - 1; i >= 0; i--){
                        if (couponList.get(i).isSelected) {
                            try{
                                usedCoupons.add((RespMyMoney.CouponListBean) couponList.get(i).clone()); //将使用了的高满减加入显示
                            }catch (CloneNotSupportedException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    showCoupons(usedCoupons);
                }
            });
            couponDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) { //地址选择结果
            noAddressView.setVisibility(View.GONE);
            addressInfoView.setVisibility(View.VISIBLE);
            // Falls back to 0 when the picker returns no id.
            addressId = data.getIntExtra("id", 0);
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            String address = data.getStringExtra("address");
            setAddressInfo(name, address, phone);
        }else if(requestCode == 2){
            // An OK result from the payment screen closes this screen.
            finish();
        }
    }

    /**
     * Binds cart items into rows; the header and footer views are registered with it in
     * initRecycler.
     */
    private class OrderItemAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new OrderItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_order,
                    parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object bean) {
            OrderItemHolder h = (OrderItemHolder) holder;
            RespCartList.Bean data = (RespCartList.Bean) bean;
            Glide.with(activity).load(data.GoodsCover).into(h.productImage);
            h.nameText.setText(data.ModelName);
            h.numText.setText("x" + data.BuyCount);
            String priceStr = StringUtils.formatDecimal(data.DiscountPrice);
            h.priceText.setText(priceStr.substring(0, priceStr.length() - 3));
            h.priceDecimalText.setText(priceStr.substring(priceStr.length() - 3));
            // Shows the per-model limits filled in by loadGoldCoupons; the adapter is notified
            // when they change.
            h.couponText.setText("使用" + data.MaxCouponCount + "抵扣券 抵扣" + data.MaxCouponDiscount);
            // The notice is shown only for items that cannot use discount cards.
            if (!data.IsCoupon) {
                h.supportText.setVisibility(View.VISIBLE);
            } else {
                h.supportText.setVisibility(View.GONE);
            }
            h.typeText.setText(data.ModelDescription);
        }
    }

    private class OrderItemHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView nameText, typeText, priceText, priceDecimalText, numText, couponText,
                supportText;

        public OrderItemHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.ivPic);
            nameText = (TextView) view.findViewById(R.id.tvName);
            typeText = (TextView) view.findViewById(R.id.tvType);
            priceText = (TextView) view.findViewById(R.id.tvPrice);
            priceDecimalText = (TextView) view.findViewById(R.id.tvPriceDecimal);
            numText = (TextView) view.findViewById(R.id.tvNum);
            couponText = (TextView) view.findViewById(R.id.tvCoupon);
            supportText = (TextView) view.findViewById(R.id.tvIsSupport);
        }
    }

    /**
     * Per-goods quantity accumulator used by loadPostage.
     */
    private class GoodsCount {
        int goodsId;
        int buyCount;
    }
}
