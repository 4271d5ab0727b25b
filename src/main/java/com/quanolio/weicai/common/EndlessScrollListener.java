/*
 * Scroll listener that calls loadMore once when scrolling stops with the last item visible.
 * loadingMore blocks repeat calls until finishLoad or reset clears it, and noMoreData, set by
 * finishLoad(true), stops further calls until reset. With an adapter attached it loads only when
 * the adapter already holds at least one full page, and otherwise asks the adapter to show its
 * no-more footer.
 */
package com.quanolio.weicai.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quanolio.weicai.base.BaseRecyclerAdapter;

/**
 * 定义RecyclerView无限滚动的事件
 * <p>
 * 需要设置 LinearLayoutManager
 * 正常情况，在 onScrollStateChanged 中检查是否加载更多
 * 使用 setAdapter 设置 adapter 时，可检查 adapter 的 item 是否大于 pageSize, 并显示 footer 提示
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;
    private BaseRecyclerAdapter adapter;
    private boolean loadingMore;
    private boolean noMoreData;

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener() {

    }

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Checked only on entering the idle state, so one fling leads to at most one check when it
        // stops.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore && !noMoreData) {
            // 滑到底部
            if (layoutManager == null) {
                System.out.println("LinearLayoutManager 不能为空");
                return;
            }
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (adapter == null) {
                // E.g. 20 items with last visible position 19 passes, since 19 >= 19.
                if (lastVisibleItemPosition >= (totalItemCount - 1)) {
                    loadingMore = true;
                    loadMore();
                }
            } else {
                // 检查 adapter item 是否小于 pageSize
                if (lastVisibleItemPosition >= (totalItemCount - 1)) {
                    // Fewer data items than one page is taken as the end of the list, so no load
                    // starts.
                    if (adapter.getDataCount() >= adapter.getPageSize()) {
                        loadingMore = true;
                        adapter.setLoading(true);
                        // 执行 loadMore
                        loadMore();
                    } else {
                        // 显示 最后一页，已到最后的提示
                        adapter.showNoMore();
                    }
                }
            }

        }
    }

    /**
     * Clears both flags, so the next idle stop at the end loads again.
     */
    public void reset() {
        loadingMore = false;
        noMoreData = false;
    }

    /**
     * Called when a page has finished loading; passing true blocks further loads until reset.
     */
    public void finishLoad(boolean finish) {
        loadingMore = false;
        noMoreData = finish;
    }

    public abstract void loadMore();
}
