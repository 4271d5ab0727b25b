/*
 * Lists the user's shop orders of one order state, loading them page by page from the server.
 * newInstance stores that state as the type argument, and every request sends it as orderState.
 * Each server order is flattened into header, goods and footer rows kept in orders, which is the
 * list the adapter shows. Scrolling to the end requests the next page, using the last footer's
 * Time as the cursor. EventBus events tell the adapter to delete an order or update its state.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespShoppingOrder;
import com.quanolio.weicai.model.ShoppingOrder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShoppingOrderFragment extends BaseFragment {

    private RecyclerView recycler;
    private ShoppingRecordAdapter adapter;
    /**
     * A raw list that mixes ShoppingOrder.Header, Body and Footer objects in display order. The
     * first page replaces it, and later pages append to it.
     */
    private List orders = new ArrayList();

    public static ShoppingOrderFragment newInstance(int type){
        Bundle args = new Bundle();
        args.putInt("type",type);
        ShoppingOrderFragment fragment = new ShoppingOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The host activity must be a BaseActivity, otherwise this cast throws ClassCastException.
        adapter = new ShoppingRecordAdapter((BaseActivity) getActivity());
        adapter.createFooter(getActivity(),recycler);
        adapter.createEmptyView(getActivity(),recycler,"暂无订单");
        adapter.setLoadMoreListener(recycler, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // The last item is always an order footer carrying the order time
                loadOrders(((ShoppingOrder.Footer) orders.get(orders.size() - 1)).Time);
            }
        });
        recycler.setAdapter(adapter);
        showLoading();
        // The empty cursor requests the first page.
        loadOrders("");
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventModels.TimestampEvent msg) {
        // Passes the event's order id to the adapter, which removes that order.
        adapter.deleteOrderById(msg.orderId);
    }

    @Subscribe
    public void onEvent(EventModels.TimeCountEvent msg) {
        // Passes the event's order id and state to the adapter to update the matching order.
        adapter.updateOrderState(msg.orderId,msg.orderState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // An empty lastTime loads the first page, otherwise the page after that time
    private void loadOrders(final String lastTime){
        getTask(1).setUrl("MALL/GetOrderList").addParam("lastTime",lastTime)
                .addParam("orderState",getArguments().getInt("type"))
                .addParam("pageCount",20)
                .send(new HttpRequest.ResponseCallback<RespShoppingOrder>() {
                    @Override
                    public void onSuccess(RespShoppingOrder t, boolean fresh) {
                        // A first-page response replaces orders and hands the new list to the
                        // adapter. Later pages end the load-more state and append instead.
                        if (lastTime.isEmpty()){
                            hideLoading();
                            orders = buildItems(t.Data);
                            adapter.setItems(orders);
                        }else{
                            adapter.setLoading(false);
                            // A page shorter than the page size means there is nothing more to load
                            if (t.Data.size() < 20)
                                adapter.showNoMore();
                            // With 20 orders in a page, orders grows by at least 40 rows, because
                            // each order adds a header and a footer plus its goods.
                            orders.addAll(buildItems(t.Data));
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both calls run for first-page and later-page failures alike, so the
                        // loading indicator and the load-more state are both cleared.
                        hideLoading();
                        adapter.setLoading(false);
                    }
                });
    }

    // Flattens each order into a header, its goods and a footer
    private List buildItems(List<RespShoppingOrder.Bean> list){
        List items = new ArrayList();
        for (RespShoppingOrder.Bean json: list){
            ShoppingOrder.Header h = new ShoppingOrder.Header();
            h.OrderState = json.OrderState;
            h.OrderId = json.OrderId;
            items.add(h);
            for (ShoppingOrder.Body b: json.OrderGoodsList){
                // Each goods row gets its order's id copied in, which changes the response
                // objects, so a body row can be tied back to its order.
                b.OrderId = json.OrderId;
                items.add(b);
            }
            ShoppingOrder.Footer f = new ShoppingOrder.Footer();
            // BodyCount is the number of goods rows built here, while GoodsCount comes from the
            // server. For example, an order with two goods lines yields a header, two bodies and a
            // footer with BodyCount 2.
            f.BodyCount = json.OrderGoodsList.size();
            f.GoodsCount = json.GoodsCount;
            f.OrderState = json.OrderState;
            f.OrderId = json.OrderId;
            f.TotalPrice = json.TotalPrice;
            // Time is the cursor that loadMore sends as lastTime for the next page.
            f.Time = json.Time;
            items.add(f);
        }
        return items;
    }
}
