/*
 * Base screen for a pull-to-refresh vertical list. Subclasses supply the item layout, view holder
 * creation, binding, the data list and the refresh logic. The class wires a SwipeRefreshLayout and
 * a RecyclerView to an inner adapter that calls back into those hooks. A swipe gesture calls
 * refreshData; when load-more is enabled, scrolling near the end calls onLoadMore, but only once
 * getData returns a non-empty list. The base class's loading indicators are all mapped onto the
 * refresh spinner.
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
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;

import java.util.List;

public abstract class ListActivityWithTitleWhite<T> extends BaseActivityWithTitleWhite {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain views with the ids refreshLayout and recycler; they are used
        // below without null checks.
        setContentView(R.layout.layout_refresh_recycler);

        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recycler);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        // Subclasses turn paging off by overriding isLoadMoreEnabled. It is consulted only here,
        // during onCreate, so changing its result later has no effect on an already built list.
        if (isLoadMoreEnabled()) {
            adapter.createFooter(activity, recyclerView);
            adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
                @Override
                public void loadMore() {
                    // A scroll on a null or empty list never reaches onLoadMore, so paging can
                    // start only after a refresh has filled the data.
                    if (getData() == null || getData().isEmpty()) {
                        return;
                    }
                    ListActivityWithTitleWhite.this.onLoadMore();
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Every loading indicator drives the swipe spinner, so a load started in code looks the same
     * as one started by a pull gesture.
     */
    @Override
    protected void showLoading(boolean enabled) {
        swipeRefreshLayout.setRefreshing(enabled);
    }

    @Override
    protected void showLoading() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideLoading() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Empty by default; subclasses that keep load-more enabled override it to fetch the next
     * batch.
     */
    protected void onLoadMore() {

    }

    protected abstract void refreshData();

    /**
     * Consulted here only to test for null or emptiness before paging.
     */
    protected abstract List getData();

    protected abstract int getItemLayoutId();

    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    protected ItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Forwards holder creation and binding to the enclosing activity's abstract hooks. It inflates
     * getItemLayoutId against the parent without attaching it, as RecyclerView requires for item
     * views.
     */
    public class ItemAdapter extends BaseRecyclerAdapter<T> {

        protected ItemAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(ListActivityWithTitleWhite.this.activity)
                    .inflate(ListActivityWithTitleWhite.this.getItemLayoutId(), parent, false);
            return ListActivityWithTitleWhite.this.createViewHolder(contentView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, T item) {
            ListActivityWithTitleWhite.this.bindViewHolder(holder, position, item);
        }
    }
}
