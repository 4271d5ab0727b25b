/*
 * Shows a paged list of mall goods filtered by the keyword passed in the launching intent under
 * "key". onCreate sets up the views and adapter in initViews, then asks for the first page
 * with loadGoods(0, ""). Later pages are requested from the adapter's EndlessScrollListener, keyed
 * by the last loaded item's Orderindex and ModifyTime. The goods field is the list the adapter
 * shows: the first page replaces it, and later pages are appended to it in place. GoodsListAdapter
 * binds each row through GoodsViewHolder, and promoted goods get a tagged name from setTaggedText.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.RespGoods;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.widget.RoundBackgroundSpan;

import java.util.List;

public class GoodsListActivity extends BaseActivity {
    private TextView keyText;
    private RecyclerView recyclerView;
    private GoodsListAdapter adapter;
    private View errorView;

    /**
     * Backing list shared with the adapter. It is null until the first page arrives, so loadMore
     * depends on a successful first load having set it.
     */
    private List<RespGoods.Bean> goods;
    /**
     * Sent with every page request, so all pages of one screen share the same filter.
     */
    private String keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        DensityUtil.init(this);
        // Views and the adapter must exist before loadGoods runs, because its callbacks write to
        // errorView and adapter.
        initViews();
        loadGoods(0, "");
    }

    private void initViews() {
        errorView = findViewById(R.id.vError);
        findViewById(R.id._ivBack).setOnClickListener(this);
        findViewById(R.id.llSearch).setOnClickListener(this);
        findViewById(R.id.tvTryAgain).setOnClickListener(this);

        keyText = (TextView) findViewById(R.id.tvKey);
        findViewById(R.id.ivCart).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        keyword = getIntent().getStringExtra("key");
        // An empty keyword shows "全部" in the header; any other value is shown as given.
        if (keyword.isEmpty()) {
            keyText.setText("全部");
        } else {
            keyText.setText(keyword);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsListAdapter();
        adapter.createFooter(this, recyclerView);
        adapter.createEmptyView(this, recyclerView, "暂无商品");
        adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // Paging cursor. The last loaded item's Orderindex and ModifyTime tell the server
                // where the next page of 20 starts. For example, a last item with Orderindex 57
                // makes the next request send lastOrderindex 57.
                RespGoods.Bean lastItem = goods.get(goods.size() - 1);
                loadGoods(lastItem.Orderindex, lastItem.ModifyTime);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id._ivBack:
            // Both the back arrow and the search bar close this screen, returning to the screen
            // below it in the task.
            case R.id.llSearch:
                finish();
                break;
            case R.id.ivCart:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.tvTryAgain:
                // Retry starts again from the first page with the same keyword, so a success
                // replaces whatever list was shown.
                loadGoods(0, "");
                break;
        }
    }

    /**
     * Fetches one page of 20 goods. The callback chooses between replacing and appending only by
     * whether orderIndex is 0, so callers pass 0 with an empty lastModifyTime for the first page
     * and a real cursor otherwise.
     */
    private void loadGoods(final int orderIndex, String lastModifyTime) {
        showLoading();
        getTask(1).setUrl("Mall/GetGoodsList")
                .addParam("tagId", 0)
                .addParam("keyword", keyword)
                .addParam("pageCount", 20)
                .addParam("lastOrderindex", orderIndex)
                .addParam("lastModifyTime", lastModifyTime)
                .send(new HttpRequest.ResponseCallback<RespGoods>() {
                    @Override
                    public void onSuccess(RespGoods resp, boolean fromCache) {
                        hideLoading();
                        // Any successful page hides the retry view, whichever branch follows.
                        errorView.setVisibility(View.GONE);
                        if (orderIndex == 0) {
                            hideLoading();
                            // First page: the list from the response becomes the shared list and
                            // is handed to the adapter.
                            goods = resp.Data;
                            adapter.setItems(goods);
                        } else {
                            // Appended page: clears the adapter's loading state, adds the items to
                            // the same list the adapter already holds, and redraws.
                            adapter.setLoading(false);
                            goods.addAll(resp.Data);
                            adapter.notifyDataSetChanged();
                            // A page shorter than 20, for example 13 items, means there is nothing
                            // more, so the footer switches to its no-more state.
                            if (resp.Data.size() < 20) {
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the error view with its retry button becomes visible and the
                        // adapter's loading state is cleared. The list already shown is left
                        // untouched.
                        hideLoading();
                        adapter.setLoading(false);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Untyped adapter: each item arrives as Object and is cast to RespGoods.Bean in
     * bindItemViewHolder.
     */
    private class GoodsListAdapter extends BaseRecyclerAdapter {
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new GoodsViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_goods_list, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object o) {
            final RespGoods.Bean item = (RespGoods.Bean) o;
            GoodsViewHolder h = (GoodsViewHolder) holder;

            Glide.with(activity).load(item.GoodsCover).into(h.picView);
            h.sellCountView.setText("已抢" + item.SoldCount + "件");
            h.priceView.setText(item.MinPrice + "");
            // %d needs RefundBonus to be an integer value; for example, 5 shows "购后返5猜豆".
            h.giftView.setText(String.format("购后返%d猜豆", item.RefundBonus));
            Glide.with(activity).load(item.HotTagName).into(h.statusView);
            // Promoted goods get their name prefixed with a "促" tag on a rounded red3 background;
            // all others show the plain name.
            if (item.IsPromotion) {
                setTaggedText(h.nameView, "促", item.GoodsName, "");
            } else {
                h.nameView.setText(item.GoodsName);
            }
            h.percentView.setText("抵" + item.MaxCouponDiscount + "%");
            h.couponView.setText("可用抵扣券 " + item.MaxCouponCount);

            // The listener is set again on every bind, so a recycled row opens the detail for the
            // item it now shows.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, GoodsDetailActivity.class).putExtra("id", item.GoodsId));
                }
            });
        }
    }

    /**
     * Looks up each row's subviews once, when the row is inflated, so binding only sets values.
     */
    private class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView picView;
        private ImageView statusView;
        private TextView nameView;
        private TextView percentView;
        private TextView couponView;
        private TextView giftView;
        private TextView priceView;
        private TextView sellCountView;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            picView = (ImageView) itemView.findViewById(R.id.ivPic);
            statusView = (ImageView) itemView.findViewById(R.id.ivStatus);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            percentView = (TextView) itemView.findViewById(R.id.tvPercent);
            couponView = (TextView) itemView.findViewById(R.id.tvCoupon);
            giftView = (TextView) itemView.findViewById(R.id.tvGift);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            sellCountView = (TextView) itemView.findViewById(R.id.tvSellCount);
        }
    }

    /**
     * Builds tag + space + name + unit as one SpannableString. The tag range gets a rounded red3
     * background and the trailing unit range gets gray 0xFF999999. For tag "促", name "Shoes" and
     * unit "件", the text is "促 Shoes件" of length 8, with the background on 0..1 and the gray on
     * 7..8. With the empty unit that bindItemViewHolder passes, the gray range is 8..8 and only the
     * tag is styled.
     */
    private void setTaggedText(TextView target, String tag, String name, String unit) {
        String resultText = tag + " " + name + unit;

        int tagLength = tag.length();
        int unitLength = unit.length();
        int resultTextLength = resultText.length();

        // 设置“促”标签的背景色
        RoundBackgroundSpan pinkRoundBackgroundSpan = new RoundBackgroundSpan(getResources().getColor(R.color.red3));
        ForegroundColorSpan tagSpan = new ForegroundColorSpan(0xFF999999);

        SpannableString spannableString = new SpannableString(resultText);
        spannableString.setSpan(pinkRoundBackgroundSpan, 0, tagLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(tagSpan, resultTextLength - unitLength, resultTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        target.setText(spannableString);
    }
}
