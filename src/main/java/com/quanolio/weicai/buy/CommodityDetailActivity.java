/*
 * Shows one product's detail page. onCreate builds a list whose header holds the banner and info
 * views, then requests the product from "Mall/GetGoodsDetails" using the "id" intent extra and the
 * first word of the stored location. The response fills the header and banner. The buy and
 * add-to-cart buttons act at once only when a spec dialog already exists with every spec chosen;
 * otherwise they open that dialog. A tap that arrives before the detail has loaded sets
 * pendingSelect, and the dialog then opens when the load succeeds.
 */
package com.quanolio.weicai.buy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespGoodsDetail;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.RoundBackgroundSpan;

import java.util.ArrayList;
import java.util.List;

public class CommodityDetailActivity extends BaseActivityWithTitleWhite
{
  private ConvenientBanner bannerView;
  private TextView titleView;
  private TextView supportView;
  private TextView priceView;
  private TextView originPriceView;
  private TextView percentView;
  private TextView couponView;
  private TextView refundView;
  private LinearLayout selectLayout;
  private TextView expressFeeView;
  private TextView soldCountView;
  private TextView addressView;
  private TextView addCartView;
  private TextView buyView;
  private RecyclerView recyclerView;

  /**
   * List handed to the adapter in initList as its item source; it is empty when handed over.
   */
  private ArrayList goodsList = new ArrayList();

  /**
   * Null until loadDetail succeeds; showSelectDialog needs it to build the dialog.
   */
  RespGoodsDetail detail;
  /**
   * Set when a dialog was asked for before detail arrived, and cleared in onSuccess when the
   * deferred dialog is shown.
   */
  private boolean pendingSelect;
  /**
   * Created lazily once and then reused, so the chosen specs and count persist between openings
   * and are read by buyNow and addToCart.
   */
  private GoodsSelectDialog selectDialog;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_commondity_detail);
    setBarTitle("商品详情");
    setRightIcon(R.mipmap.cart_gray);
    // Must be found before initList, because createHeaderView inflates the header with this view
    // as its layout parent.
    recyclerView = (RecyclerView) findViewById(R.id.vList);
    bindButtons();
    // initList creates the header views that loadDetail's callback writes into, so it has to run
    // first.
    initList();
    showLoading();
    loadDetail();
  }

  /**
   * Each banner page is a FrameLayout wrapping a centre-cropped ImageView; the ImageView is
   * created in createView and reused by UpdateUI, where Glide loads that page's url.
   */
  private void setBannerImages(List<String> imgs) {
    bannerView.setPages(new CBViewHolderCreator() {
      @Override public Object createHolder() {
        return new Holder<String>() {
          private ImageView imageView;

          @Override public View createView(Context context) {
            FrameLayout layout = new FrameLayout(context);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView);
            return layout;
          }

          @Override public void UpdateUI(Context context, int position, String url) {
            Glide.with(context).load(url).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View view) {
              }
            });
          }
        };
      }
    }, imgs);
    // The pair of dot drawables shown by the banner's page indicator.
    bannerView.setPageIndicator(new int[] { R.mipmap.dot_white, R.mipmap.dot_green });
  }

  private void initList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    recyclerView.setLayoutManager(layoutManager);
    GoodsAdapter adapter = new GoodsAdapter();
    // The header goes in before the items, so it sits above every row of the list.
    adapter.addHeaderView(createHeaderView());
    adapter.setItems(goodsList);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Fills in the header field views and is called once from initList; any use of them before that
   * would hit null fields.
   */
  private View createHeaderView() {
    View headerView =
        LayoutInflater.from(this).inflate(R.layout.layout_commodity_head, recyclerView, false);
    bannerView = (ConvenientBanner) headerView.findViewById(R.id.banner);
    titleView = (TextView) headerView.findViewById(R.id.tvTitle);
    supportView = (TextView) headerView.findViewById(R.id.tvSupport);
    priceView = (TextView) headerView.findViewById(R.id.tvPrice);
    originPriceView = (TextView) headerView.findViewById(R.id.tvOriginPrice);
    percentView = (TextView) headerView.findViewById(R.id.tvPercent);
    couponView = (TextView) headerView.findViewById(R.id.tvCoupon);
    refundView = (TextView) headerView.findViewById(R.id.tvReFound);
    selectLayout = (LinearLayout) headerView.findViewById(R.id.llSelect);

    // Adds strike-through while keeping the flags set earlier, such as anti-aliasing.
    originPriceView.getPaint().setFlags(
        originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    expressFeeView = (TextView) headerView.findViewById(R.id.tvExpressFee);
    soldCountView = (TextView) headerView.findViewById(R.id.tvSoldCount);
    addressView = (TextView) headerView.findViewById(R.id.tvAddress);
    // Clicks reach onSafeClick, which handles llSelect by opening the spec dialog.
    selectLayout.setOnClickListener(this);
    return headerView;
  }

  private class GoodsAdapter extends BaseRecyclerAdapter {

    @Override public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      View itemView =
          LayoutInflater.from(activity).inflate(R.layout.item_commodity_detail, parent, false);
      ItemViewHolder holder = new ItemViewHolder(itemView);
      holder.headImage = (ImageView) itemView.findViewById(R.id.ivHead);
      holder.accountText = (TextView) itemView.findViewById(R.id.tvAccount);
      holder.dateText = (TextView) itemView.findViewById(R.id.tvDate);
      holder.timesText = (TextView) itemView.findViewById(R.id.tvTimes);
      return holder;
    }

    /**
     * The row views found in createItemViewHolder are not filled here.
     */
    @Override public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {

    }
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {

    ImageView headImage;
    TextView accountText;
    TextView dateText;
    TextView timesText;

    public ItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Builds the title from tag, text and couponWord, then gives the tag a round red background and
   * greys the couponWord tail. For example, tag "促", text "Tea" and couponWord "" give "促 Tea",
   * which is 5 characters long. The background then covers [0,1) and the grey span covers [5,5),
   * which is zero characters.
   */
  private void setTitleSpans(String tag, String text, String couponWord) {
    String contentText = tag + " " + text + couponWord;
    int length = contentText.length();
    RoundBackgroundSpan span =
        new RoundBackgroundSpan(getResources().getColor(R.color.red3));
    ForegroundColorSpan span2 = new ForegroundColorSpan(0xff999999);
    SpannableString spannableString = new SpannableString(contentText);
    spannableString.setSpan(span, 0, tag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(span2, length - couponWord.length(), length,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    titleView.setText(spannableString);
  }

  private void bindButtons() {
    addCartView = (TextView) findViewById(R.id.tvAddCart);
    buyView = (TextView) findViewById(R.id.tvBuy);
    buyView.setOnClickListener(this);
    addCartView.setOnClickListener(this);
  }

  private void loadDetail() {
    // The Area param is the first space-separated word of the stored "location"; for example, "A
    // B" sends "A".
    getTask(1).setUrl("Mall/GetGoodsDetails")
        .addParam("goodsId", getGoodsId())
        .addParam("Area", SpUtils.getInfo("location", "").split(" ")[0])
        .send(new HttpRequest.ResponseCallback<RespGoodsDetail>() {
          @Override public void onSuccess(RespGoodsDetail response, boolean fromCache) {
            detail = response;
            hideLoading();
            // The deferred dialog opens before the views are filled, with detail already set so
            // the dialog can bind it.
            if (pendingSelect) {
              pendingSelect = false;
              showSelectDialog();
            }
            if (response.Data.IsPromotion) {
              setTitleSpans("促", response.Data.GoodsName, "");
            } else {
              titleView.setText(response.Data.GoodsName);
            }

            priceView.setText(response.Data.GoodsDiscountPrice);
            // When the original price is null, the view keeps whatever text the layout gave it.
            if (response.Data.GoodsOriginalPrice != null) {
              originPriceView.setText(response.Data.GoodsOriginalPrice);
            }
            // The values are inserted as received; for example, CouponDiscount 30 shows "抵30%".
            percentView.setText("抵" + response.Data.CouponDiscount + "%");
            couponView.setText("需抵扣券" + response.Data.CouponCount + "张");
            refundView.setText("购后返" + response.Data.RefundBonusRegion + "猜豆");
            expressFeeView.setText("快递：" + response.Data.ExpressFee);
            soldCountView.setText("已抢" + response.Data.SoldCount + "件");
            addressView.setText(response.Data.Area);
            setBannerImages(response.Data.ImgsUrl);
          }

          @Override public void onError(Throwable e) {
            hideLoading();
            ToastUtils.showToast("加载失败");
          }
        });
  }

  private int getGoodsId() {
    return getIntent().getIntExtra("id", 0);
  }

  @Override public void onSafeClick(View v) {
    switch (v.getId()) {
      // ivRight is the title-bar icon set by setRightIcon in onCreate.
      case R.id.ivRight:
        startActivity(new Intent(this, ShoppingCartActivity.class));
        break;
      case R.id.tvBuy:
        // The first tap, with no dialog yet, opens the dialog; the dialog's confirm listener then
        // calls buyNow itself.
        if (selectDialog != null && selectDialog.isAllSpecsSelected()) {
          buyNow();
          break;
        }
        showSelectDialog();
        break;
      case R.id.tvAddCart:
        if (selectDialog != null && selectDialog.isAllSpecsSelected()) {
          addToCart();
          break;
        }
        showSelectDialog();
        break;
      case R.id.llSelect:
        showSelectDialog();
        break;
    }
  }

  private void addToCart() {
    // Reads the model and count from selectDialog, so callers must have checked that it exists
    // with every spec chosen.
    getTask(3).setUrl("MALL/AddGoodsCart")
        .addParam("GoodsId", getGoodsId())
        .addParam("ModelId", selectDialog.getSelectedModel().Model_Id)
        .addParam("BuyCount", selectDialog.getBuyCount())
        .send(new HttpRequest.ResponseCallback<BaseResp>() {
          @Override public void onSuccess(BaseResp response, boolean fromCache) {
            ToastUtils.showToast("添加成功");
          }

          @Override public void onError(Throwable e) {
          }
        });
  }

  private void buyNow() {
    // OrderActivity gets a single-element list, holding the selected model, under the "list"
    // extra.
    ArrayList cartList = new ArrayList<>();
    cartList.add(selectDialog.getSelectedModel());
    startActivity(new Intent(this, OrderActivity.class).putParcelableArrayListExtra("list",
        cartList));
  }

  /**
   * Has three cases: reuse an existing dialog, defer until detail loads, or build one bound to
   * detail with buy and cart callbacks wired in.
   */
  private void showSelectDialog() {
    if (selectDialog != null) {
      selectDialog.show(getSupportFragmentManager(), "");
    } else if (detail == null) {
      // detail not loaded yet; the dialog opens once loading finishes
      pendingSelect = true;
    } else {
      selectDialog = new GoodsSelectDialog();
      selectDialog.bindDetail(detail);
      selectDialog.setOnDismissListener(dialog -> {

      });
      selectDialog.setListener(new GoodsSelectDialog.OnConfirmListener() {

        @Override public void onBuy() {
          buyNow();
        }

        @Override public void onAddCart() {
          addToCart();
        }
      });
      selectDialog.show(getSupportFragmentManager(), "");
    }
  }
}
