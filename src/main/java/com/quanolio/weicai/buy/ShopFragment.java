/*
 * Shows the shop tab: a banner, a scrollable row of tag tabs and a two-column grid of goods that
 * supports pull-to-refresh and paging on scroll. The first goods page and the tag list load once,
 * when the view exists and the page is visible. Each tab then reads goods from goodsCache by tag
 * id and fetches them only when that tag has nothing cached. loadGoods writes to goodsCache: it
 * replaces a tag's list for a first page and appends to it for later pages. The adapter displays
 * that same list object. On a network error, tags and first pages fall back to JSON stored per
 * endpoint. Scrolling the grid slides the banner and tabs up by at most scrollLimit.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.GridSpacingDecoration;
import com.quanolio.weicai.home.BaseFragment;
import com.quanolio.weicai.model.RespBanner;
import com.quanolio.weicai.model.RespGoods;
import com.quanolio.weicai.model.RespGoodsTag;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;

import java.util.List;

public class ShopFragment extends BaseFragment {

    private LinearLayout searchBar;
    private ImageView cartIcon;
    private ConvenientBanner banner;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private GoodsAdapter goodsAdapter;

    private List<RespGoodsTag.Bean> tags;

    private TabLayout tabLayout;

    /**
     * Tag whose goods are shown. It stays 0 until a tab is chosen, so the first load and any
     * refresh before that use tag id 0.
     */
    private int currentTagId;

    /**
     * Goods lists keyed by tag id. The stored list is the object given to the adapter, so
     * appending a page to it and notifying the adapter shows the new items. Returning to a tab
     * reuses the list without a request.
     */
    private SparseArray<List<RespGoods.Bean>> goodsCache = new SparseArray<>();

    /**
     * These three flags gate the first load. The load needs a created view, because it uses
     * refreshLayout and the adapter, and it needs the page to be visible. The two events can
     * arrive in either order.
     */
    private boolean firstLoad = true;
    private boolean viewCreated,userVisible;
    private int scrollLimit;

    public ShopFragment(){
        // The banner and tabs slide up by at most 125 dp. This is the same height that loadBanner
        // adds to the list padding and the refresh offset.
        scrollLimit = DensityUtil.dp2px(125f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);

        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        loadIfVisible();
    }

    /**
     * Called from both onViewCreated and setUserVisibleHint, and runs at most once because
     * firstLoad is cleared before the requests go out. It requests tag 0's first page (order index
     * 0, empty time) and the tag list together.
     */
    private void loadIfVisible() {
        if(firstLoad && viewCreated && userVisible){
            firstLoad = false;
            refreshLayout.setRefreshing(true);
            loadGoods(0,0,"");
            loadTags();
        }
    }

    private void initViews(View view) {
        searchBar = (LinearLayout)view.findViewById(R.id.llSearch);
        cartIcon = (ImageView)view.findViewById(R.id.ivCart);
        banner = (ConvenientBanner)view.findViewById(R.id.banner);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler);
        tabLayout = (TabLayout)view.findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are added in the same order as tags, so the tab position indexes tags
                // directly. A cached list is shown without a network call; otherwise the first
                // page for that tag is fetched and cached.
                currentTagId = tags.get(tab.getPosition()).TagId;
                if(goodsCache.get(currentTagId) == null) {
                    loadGoods(currentTagId, 0, "");
                }else{
                    goodsAdapter.setItems(goodsCache.get(currentTagId));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        searchBar.setOnClickListener(this);
        cartIcon.setOnClickListener(this);

        // The refresh spinner starts 111 dp down and ends 100 px below that, leaving room for the
        // header above the list. loadBanner moves both values down by 125 dp once a banner exists.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dp2px(111f),
                DensityUtil.dp2px(111f) + 100);
        // Pull-to-refresh reloads the current tag's first page. Passing order index 0 makes
        // loadGoods replace the cached list instead of appending to it.
        refreshLayout.setOnRefreshListener(() -> loadGoods(currentTagId,0,""));

        goodsAdapter = new GoodsAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        goodsAdapter.createFooter(getActivity(),recyclerView);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(4f),2));
        recyclerView.setAdapter(goodsAdapter);

        goodsAdapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore(){
                //加载更多
                List<RespGoods.Bean> goods = goodsCache.get(currentTagId);
                // The last loaded item's Orderindex and ModifyTime act as the cursor for the next
                // page. Nothing is requested when the current tag has no cached list or its list
                // is empty.
                if(goods != null && !goods.isEmpty()){
                    int lastIndex = goods.size() - 1;
                    RespGoods.Bean lastGoods = goods.get(lastIndex);
                    loadGoods(currentTagId, lastGoods.Orderindex, lastGoods.ModifyTime);
                }


            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The header moves only while the banner is shown. The shift is how far item 0 has
                // scrolled above the list's top padding, capped at scrollLimit. With item 0's top
                // at paddingTop - 80 px, y is 80, so the banner and tabs move up 80 px; past
                // scrollLimit they stay put. When item 0 is off screen, the last translation is
                // kept. The cast works because GridLayoutManager extends LinearLayoutManager.
                if(banner.getVisibility() == View.VISIBLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findViewByPosition(0) != null) {
                        int y = Math.min(recyclerView.getPaddingTop() - layoutManager.findViewByPosition(0).getTop(), scrollLimit);
                        ViewCompat.setTranslationY(banner, -y);
                        ViewCompat.setTranslationY(tabLayout, -y);
                    }
                }
            }
        });

        loadBanner(banner);
    }

    private void loadTags(){
        // Adds one tab per tag, in response order. If the error message is the network-error text,
        // the tags are rebuilt from the JSON stored under the endpoint path, when such JSON
        // exists. Any other error adds no tabs.
        getTask(2).setUrl("Mall/GetGoodsTag")
                .withCache()
                .send(new HttpRequest.ResponseCallback<RespGoodsTag>() {
                    @Override
                    public void onSuccess(RespGoodsTag response, boolean isFromCache) {
                        tags = response.Data;

                        for(int i=0;i<tags.size();i++){
                            tabLayout.addTab(tabLayout.newTab().setText(tags.get(i).TagName));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if("网络异常".equals(throwable.getMessage())){
                            String cacheInfo = SpUtils.getValue("json","Mall/GetGoodsTag","");
                            if(!StringUtils.isEmpty(cacheInfo)){
                                RespGoodsTag response = new Gson().fromJson(cacheInfo,RespGoodsTag.class);
                                tags = response.Data;

                                for(int i=0;i<tags.size();i++){
                                    tabLayout.addTab(tabLayout.newTab().setText(tags.get(i).TagName));
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()){
            case R.id.llSearch:
                startActivity(new Intent(getActivity(),SearchHistoryActivity.class));
                break;
            case R.id.ivCart:
                // The cart opens only for a logged-in user; otherwise this tap does nothing here.
                if(AppUtils.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                }
                break;
        }
    }

    private void loadBanner(ConvenientBanner banner){
        CommonUtils.loadBanner(banner, "mall", "MALL_TOP_BANNER", new HttpRequest.ResponseCallback<RespBanner>() {
            @Override
            public void onSuccess(RespBanner response, boolean fromCache) {
                // A non-empty banner pushes the list down to 236 dp (111 + 125) and moves the
                // refresh spinner down by the same 125 dp, so the first row starts below the
                // banner and tabs. An empty banner or an error keeps the 111 dp layout.
                if(response.Data != null && !response.Data.isEmpty()){
                    refreshLayout.setProgressViewOffset(false, DensityUtil.dp2px(111f+125f),
                            DensityUtil.dp2px(111f+125f) + 100);

                    recyclerView.setPadding(0,DensityUtil.dp2px(236),0,0);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Fetches one page of up to 20 goods for tagId after the given cursor. lastOrderIndex 0 marks
     * a first page: the result replaces the tag's cached list and goes to the adapter. Any other
     * value marks a next page: the items are appended, and a page shorter than 20 shows the
     * no-more footer. For example, a page of 7 items ends paging.
     */
    private void loadGoods(int tagId,final int lastOrderIndex,String lastModifyTime){
        getTask(1).setUrl("Mall/GetGoodsList")
                .withCache()
                .addParam("tagId",tagId)
                .addParam("keyword","")
                .addParam("pageCount",20)
                .addParam("lastOrderindex",lastOrderIndex)
                .addParam("lastModifyTime",lastModifyTime)
                .send(new HttpRequest.ResponseCallback<RespGoods>() {
                    @Override
                    public void onSuccess(RespGoods response, boolean isFromCache) {
                        if(lastOrderIndex == 0){
                            refreshLayout.setRefreshing(false);

                            goodsCache.put(tagId,response.Data);
                            goodsAdapter.setItems(goodsCache.get(tagId));
                        }else{
                            //加载更多
                            goodsAdapter.setLoading(false);
                            // Appends to the list the adapter already holds, so
                            // notifyDataSetChanged is enough to show the page. This relies on a
                            // first page already being cached under tagId.
                            goodsCache.get(tagId).addAll(response.Data);

                            goodsAdapter.notifyDataSetChanged();

                            if(response.Data.size() < 20){
                                goodsAdapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Clears both the refresh spinner and the loading state, so the user can
                        // pull or scroll again to retry.
                        refreshLayout.setRefreshing(false);

                        goodsAdapter.setLoading(false);

                        // Only a first page falls back to stored JSON, and only when the error
                        // message is the network-error text. The stored copy is keyed by the
                        // endpoint path alone and is filed under the requested tagId.
                        if("网络异常".equals(throwable.getMessage()) && lastOrderIndex == 0){
                            String cacheInfo = SpUtils.getValue("json","Mall/GetGoodsList","");
                            if(!StringUtils.isEmpty(cacheInfo)) {
                                RespGoods response = new Gson().fromJson(cacheInfo, RespGoods.class);

                                refreshLayout.setRefreshing(false);

                                goodsCache.put(tagId, response.Data);
                                goodsAdapter.setItems(goodsCache.get(tagId));
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class GoodsAdapter extends BaseRecyclerAdapter{

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop,parent,false);
            return new GoodsViewHolder(itemView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object object) {
            final RespGoods.Bean goods = (RespGoods.Bean)object;

            GoodsViewHolder holder1 = (GoodsViewHolder)holder;
            holder1.nameView.setText(goods.GoodsName);
            Glide.with(getActivity()).load(goods.GoodsCover)
                    .into(holder1.picture);
            // Shows the sold count, the lowest discount price with StringUtils' trimmed-decimal
            // formatting, and the bonus returned after purchase, printed as an integer through %d.
            holder1.sellCountView.setText("已抢" + goods.SoldCount + "件");
            holder1.priceView.setText(StringUtils.formatTrimmedDecimal(goods.MinDiscountPrice));

            holder1.giftView.setText(String.format("购后返%d猜豆",goods.RefundBonus));

            // HotTagName is passed to Glide as the image source for the status icon.
            Glide.with(getActivity()).load(goods.HotTagName).into(holder1.statusIcon);

            // Both branches set visibility because holders are recycled, so a reused row must not
            // keep a previous item's promotion tag.
            if(goods.IsPromotion){
                holder1.tagView.setVisibility(View.VISIBLE);
            }else{
                holder1.tagView.setVisibility(View.GONE);
            }

            holder1.percentView.setText("抵" + goods.MaxCouponDiscount + "%");
            holder1.couponView.setText("可用抵扣券 " + goods.MaxCouponCount);

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //to GoodsDetailActivity
                    startActivity(new Intent(getActivity(),GoodsDetailActivity.class).putExtra("id",goods.GoodsId));
                }
            });
        }
    }

    private class GoodsViewHolder extends RecyclerView.ViewHolder{
        private ImageView picture;
        private TextView tagView,nameView,couponView,giftView,priceView,
                            sellCountView,percentView;
        private ImageView statusIcon;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView)itemView.findViewById(R.id.ivPic);
            tagView = (TextView)itemView.findViewById(R.id.tvTag);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            couponView = (TextView)itemView.findViewById(R.id.tvCoupon);
            giftView = (TextView)itemView.findViewById(R.id.tvGift);
            priceView = (TextView)itemView.findViewById(R.id.tvPrice);
            sellCountView = (TextView)itemView.findViewById(R.id.tvSellCount);
            percentView = (TextView)itemView.findViewById(R.id.tvPercent);
            statusIcon = (ImageView)itemView.findViewById(R.id.ivStatus);
        }
    }
}
