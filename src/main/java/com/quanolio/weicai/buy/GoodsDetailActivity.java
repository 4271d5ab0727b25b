/*
 * Shows one mall product and lets the user pick a model, add it to the cart, or go straight to
 * ordering. onCreate builds the views, shows a loading state, and requests the product using the
 * intent's "id" and a city taken from the stored location. The success callback stores the
 * response in goodsDetail and fills the text fields, the image banner and the HTML description.
 * goodsDetail is the shared state that the model dialog and order building read, so showSpecDialog
 * defers itself through pendingSpecOpen until it arrives. All clicks go through onSafeClick.
 */
package com.quanolio.weicai.buy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespCartList;
import com.quanolio.weicai.model.RespGoodsDetail;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.RoundBackgroundSpan;
import com.quanolio.weicai.widget.SlideDetailsLayout;

import java.util.ArrayList;

public class GoodsDetailActivity extends BaseActivityWithTitleWhite {

    private SlideDetailsLayout slideLayout;
    private ConvenientBanner banner;
    private TextView titleView;
    private TextView tipView;
    private TextView selectView;
    private TextView supportView;
    private TextView priceView;
    private TextView originPriceView;
    private TextView percentView;
    private TextView couponView;
    private TextView refundView;
    private TextView expressFeeView;
    private TextView soldCountView;
    private TextView addressView;
    private WebView webView;
    private TextView addCartButton;
    private TextView buyButton;

    /**
     * Created by the first showSpecDialog call that is made while logged in with details loaded,
     * then reused, so selections persist between openings.
     */
    private GoodsSelectDialog specDialog;
    private RespGoodsDetail goodsDetail;
    /**
     * Set when the dialog was requested before goodsDetail arrived. The success callback clears it
     * and opens the dialog.
     */
    private boolean pendingSpecOpen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        setBarTitle("商品详情");
        setRightIcon(R.mipmap.cart_gray);
        initViews();
        showLoading();
        loadGoodsDetail();
        // Paired with removePushTag in onDestroy, so the tag is held only while this screen
        // exists.
        AppUtils.addPushTag("mallgoods");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.removePushTag("mallgoods");
    }

    private void initViews() {
        slideLayout = (SlideDetailsLayout) findViewById(R.id.slideLayout);
        banner = (ConvenientBanner) findViewById(R.id.banner);

        titleView = (TextView) findViewById(R.id.tvTitle);
        tipView = (TextView) findViewById(R.id.tvTip);
        selectView = (TextView) findViewById(R.id.tvSelect);
        supportView = (TextView) findViewById(R.id.tvSupport);
        priceView = (TextView) findViewById(R.id.tvPrice);
        originPriceView = (TextView) findViewById(R.id.tvOriginPrice);
        percentView = (TextView) findViewById(R.id.tvPercent);
        couponView = (TextView) findViewById(R.id.tvCoupon);
        refundView = (TextView) findViewById(R.id.tvReFound);
        expressFeeView = (TextView) findViewById(R.id.tvExpressFee);
        soldCountView = (TextView) findViewById(R.id.tvSoldCount);
        addressView = (TextView) findViewById(R.id.tvAddress);
        // The select row, the add-to-cart button and the buy button all use this activity as their
        // listener, so their clicks arrive in onSafeClick.
        findViewById(R.id.llSelect).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        addCartButton = (TextView) findViewById(R.id.tvAddCart);
        buyButton = (TextView) findViewById(R.id.tvBuy);

        addCartButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        // Swaps the hint text to match the slide state, with one text while the detail panel is
        // open and the other while it is closed.
        slideLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
            @Override
            public void onStatusChanged(SlideDetailsLayout.SlideState status) {
                switch (status) {
                    case OPEN:
                        tipView.setText("下拉收起产品详情");
                        break;
                    case CLOSE:
                        tipView.setText("上拉查看产品详情");
                        break;
                }
            }
        });

        // JavaScript, a wide viewport and overview mode let the server-supplied HTML run its
        // scripts and scale to the screen width. A plain WebViewClient keeps link navigation
        // inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
    }

    private void loadGoodsDetail() {
        // The stored location is split on commas and the second entry is sent as the city, so a
        // value like "A,B" sends B. The default " , " splits into two single-space entries, so
        // when nothing is stored a single space is sent.
        String[] locations = SpUtils.getInfo("LOCATION", " , ").split(",");
        String city = locations[1];
        getTask(1).setUrl("Mall/GetGoodsDetails")
                .addParam("goodsId", getGoodsId())
                .addParam("Area", city)
                .send(new HttpRequest.ResponseCallback<RespGoodsDetail>() {
                    @Override
                    public void onSuccess(RespGoodsDetail resp, boolean fromCache) {
                        // Stored before the pending check, because showSpecDialog returns early
                        // while goodsDetail is null.
                        goodsDetail = resp;
                        hideLoading();
                        if (pendingSpecOpen) {
                            pendingSpecOpen = false;
                            showSpecDialog();
                        }
                        // Promotional goods get a tag drawn on a rounded background in front of
                        // the name, while other goods show the plain name.
                        if (resp.Data.IsPromotion) {
                            setPromoTitle("促", resp.Data.GoodsName, "");
                        } else {
                            titleView.setText(resp.Data.GoodsName);
                        }
                        priceView.setText(resp.Data.GoodsDiscountPrice);
                        //如果有原价
                        if (resp.Data.GoodsOriginalPrice != null) {
                            originPriceView.setText(resp.Data.GoodsOriginalPrice);
                        }
                        percentView.setText("抵" + resp.Data.CouponDiscount);
                        couponView.setText("需抵扣券" + resp.Data.CouponCount + "张");
                        refundView.setText("购后返" + resp.Data.RefundBonusRegion + "猜豆");
                        expressFeeView.setText("快递：" + resp.Data.ExpressFee);
                        soldCountView.setText("已抢" + resp.Data.SoldCount + "件");
                        addressView.setText(resp.Data.Area);
                        // supportView is visible only for goods whose IsCoupon flag is false.
                        if (resp.Data.IsCoupon) {
                            supportView.setVisibility(View.GONE);
                        } else {
                            supportView.setVisibility(View.VISIBLE);
                        }
                        // The cast needs ImgsUrl to be an ArrayList at runtime. The same list is
                        // later passed whole to BigImageActivity.
                        setupBanner((ArrayList<String>) resp.Data.ImgsUrl);
                        webView.loadData(resp.Data.GoodsContent, "text/html; charset=UTF-8", null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    /**
     * Feeds the image URLs to the banner. Each page is a FrameLayout holding a centre-cropped
     * ImageView that UpdateUI fills through Glide. Tapping an image opens BigImageActivity with
     * that page's position as "index" and the full URL list as "list".
     */
    private void setupBanner(final ArrayList<String> list) {
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder() {
                return new Holder<String>() {
                    private ImageView imageView;

                    @Override
                    public View createView(Context context) {
                        FrameLayout root = new FrameLayout(context);
                        imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        root.addView(imageView);
                        return root;
                    }

                    @Override
                    public void UpdateUI(final Context context, final int position, String data) {
                        Glide.with(context).load(data).into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(context, BigImageActivity.class).putExtra("index", position).putStringArrayListExtra("list", list));
                            }
                        });
                    }
                };
            }
        }, list);
        // Sets the two dot drawables for the banner's page indicator.
        banner.setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_red});
    }

    /**
     * Builds the text as tag, space, title and suffix, then colours parts of it. For a
     * one-character tag, title "ABC" and an empty suffix, the text is the tag followed by " ABC",
     * and the rounded background covers index 0 only. The grey span covers the last
     * suffix.length() characters, which is an empty range for the empty suffix used here.
     */
    private void setPromoTitle(String tag, String title, String suffix) {
        String result = tag + " " + title + suffix;
        int length = result.length();
        RoundBackgroundSpan backgroundSpan = new RoundBackgroundSpan(getResources().getColor(R.color.red3));
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xff999999);
        SpannableString spannableString = new SpannableString(result);
        spannableString.setSpan(backgroundSpan, 0, tag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundSpan, length - suffix.length(), length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    private int getGoodsId() {
        return getIntent().getIntExtra("id", 0);
    }

    @Override
    public void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivRight:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.llSelect:
                showSpecDialog();
                break;
            case R.id.tvAddCart:
                // Both purchase buttons need an existing dialog with all specs selected before
                // they act; otherwise they open the dialog. The dialog's own confirm callbacks
                // then run addToCart or goToOrder.
                if (specDialog == null || !specDialog.isAllSpecsSelected()) {
                    showSpecDialog();
                } else {
                    addToCart();
                }
                break;
            case R.id.tvBuy:
                if (specDialog == null || !specDialog.isAllSpecsSelected()) {
                    showSpecDialog();
                } else {
                    goToOrder();
                }
                break;
        }
    }

    /**
     * Called only after specDialog exists: either from onSafeClick once isAllSpecsSelected holds,
     * or from the dialog's confirm callback. Success shows a toast, and the error branch does
     * nothing.
     */
    private void addToCart() {
        RespGoodsDetail.ModelListBean model = specDialog.getSelectedModel();
        if (model == null) {
            ToastUtils.showToast("请选择产品参数");
            return;
        }
        getTask(3).setUrl("MALL/AddGoodsCart")
                .addParam("GoodsId", getGoodsId())
                .addParam("ModelId", model.Model_Id)
                .addParam("BuyCount", specDialog.getBuyCount())
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromCache) {
                        ToastUtils.showToast("添加成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Builds a one-item order list from the selected model plus fields of goodsDetail, using the
     * same bean type as the cart. It passes the list to OrderActivity as the "list" extra.
     * Logged-out users get no action, and with no selected model it shows a toast and stops.
     */
    private void goToOrder() {
        boolean login = AppUtils.isLoggedIn();
        if (login) {
            ArrayList<RespCartList.Bean> list = new ArrayList<>();
            RespGoodsDetail.ModelListBean model = specDialog.getSelectedModel();
            if (model == null) {
                ToastUtils.showToast("请选择产品参数");
                return;
            }
            RespCartList.Bean bean = new RespCartList.Bean();
            bean.GoodsId = goodsDetail.Data.GoodsId;
            // The quantity comes from the model object, whereas addToCart reads it from the
            // dialog's getBuyCount.
            bean.BuyCount = model.buyCount;
            bean.ModelCount = goodsDetail.Data.TotalCount;
            bean.MaxCouponDiscount = goodsDetail.Data.MaxCouponMoney;
            bean.DiscountPrice = model.Model_DiscountPrice;
            bean.MaxCouponCount = goodsDetail.Data.MaxCouponCount;
            bean.ModelId = model.Model_Id;
            bean.GoodsCover = goodsDetail.Data.GoodsCover;
            bean.GoodsVersion = goodsDetail.Data.GoodsVersion;
            bean.IsCoupon = goodsDetail.Data.IsCoupon;
            bean.ModelName = goodsDetail.Data.GoodsName;
            StringBuilder builder = new StringBuilder();
            // Each spec value is prefixed with a space, and the first character is dropped
            // afterwards: values Red and XL give " Red XL", then "Red XL". With no specs,
            // ModelDescription stays unset.
            for (RespGoodsDetail.SpecListBean item : model.Model_SpecList) {
                builder.append(" ").append(item.Value);
            }
            if (builder.length() > 0) {
                bean.ModelDescription = builder.toString().substring(1);
            }
            list.add(bean);
            startActivity(new Intent(this, OrderActivity.class).putParcelableArrayListExtra("list", list));
        }
    }

    /**
     * Does nothing for logged-out users and otherwise reuses an existing dialog. If there is none
     * and goodsDetail is present, it creates the dialog, binds the details and installs listeners.
     * On dismiss, the chosen spec text is copied into selectView, and the confirm actions route
     * back to addToCart and goToOrder.
     */
    private void showSpecDialog() {
        boolean login = AppUtils.isLoggedIn();
        if (login) {
            if (specDialog != null) {
                specDialog.show(getSupportFragmentManager(), "");
            } else {
                if (goodsDetail == null) {
                    pendingSpecOpen = true;
                    return;
                }

                specDialog = new GoodsSelectDialog();
                specDialog.bindDetail(goodsDetail);
                specDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        selectView.setText(specDialog.getSelectedText());
                    }
                });
                specDialog.setListener(new GoodsSelectDialog.OnConfirmListener() {
                    @Override
                    public void onAddCart() {
                        addToCart();
                    }

                    @Override
                    public void onBuy() {
                        goToOrder();
                    }
                });
                specDialog.show(getSupportFragmentManager(), "");
            }
        }
    }
}
