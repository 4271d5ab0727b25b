/*
 * Base fragment for a pull-to-refresh list: it inflates a layout holding a SwipeRefreshLayout and
 * a RecyclerView, wires a vertical LinearLayoutManager and an inner adapter, and leaves item
 * layout, holders, binding and data loading to subclasses. Pulling down calls onRefreshData;
 * reaching the end calls onLoadMore, only when load-more is enabled and the list already has
 * items. Subclasses push results through setItems and drive the refresh spinner through
 * showLoading.
 */
package com.quanolio.weicai.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.BaseRecyclerAdapter;

import java.util.List;

/**
 * RecyclerView 基类 Fragment
 */
public abstract class BaseRecyclerFragment<T> extends BaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ItemAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_refresh_recycler, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up here, so showLoading and setItems must not run before
        // onViewCreated.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        // Footer and scroll listener are added only when enabled; the listener shares this layout
        // manager so it can find the last visible row.
        if (isLoadMoreEnabled()) {
            adapter.createFooter(getActivity(), recyclerView);
            adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
                @Override
                public void loadMore() {
                    // Load-more is skipped while the list is empty or null, so the first page must
                    // come from onRefreshData.
                    if (getItems() != null && !getItems().isEmpty()) {
                        onLoadMore();
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inflates getItemLayoutId for every view type and hands holder creation and binding back to
     * the fragment.
     */
    protected class ItemAdapter extends BaseRecyclerAdapter<T> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity())
                    .inflate(getItemLayoutId(), parent, false);
            return BaseRecyclerFragment.this.createViewHolder(itemView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder vh, int position, T item) {
            bindItem(vh, position, item);
        }

    }

    /**
     * 是否开启加载更多事件
     */
    protected boolean isLoadMoreEnabled() {
        // A subclass returns false to drop both the footer and the scroll listener.
        return true;
    }

    /**
     * 初始化 ViewHolder
     */
    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView);

    /**
     * 显示数据到ViewHolder
     */
    protected abstract void bindItem(RecyclerView.ViewHolder viewHolder, int position, T item);

    protected abstract void onRefreshData();

    /**
     * Empty by default; a subclass that keeps load-more enabled overrides it to fetch the next
     * page.
     */
    protected void onLoadMore() {

    }

    protected abstract int getItemLayoutId();

    /**
     * Read by the scroll listener to decide whether load-more may fire.
     */
    protected abstract List getItems();

    /**
     * Both variants drive the pull-to-refresh spinner rather than a separate loading view.
     */
    @Override
    protected void showLoading(boolean on) {
        refreshLayout.setRefreshing(on);
    }

    @Override
    protected void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    protected void setItems(List list) {
        adapter.setItems(list);
    }
}
