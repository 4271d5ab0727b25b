/*
 * Generic list adapter that puts optional header, footer and empty-state views around a list of
 * items, using view types 1000 to 1003. getItemCount and getItemViewType must agree on which
 * positions are header, data, footer or empty. onCreateViewHolder wraps the fixed views in a plain
 * holder, and onBindViewHolder turns a layout position into an item index by subtracting one when
 * a header exists. Paging works with an EndlessScrollListener: setItems and showNoMore call its
 * finishLoad, and setLoading toggles the footer's spinner and label.
 */
package com.quanolio.weicai.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 注意 包含footer和header的话会有两个非data位置 故真实的position不能直接用onBindViewHolder的回调
 * 使用 @{@link BaseRecyclerAdapter#getDataPosition(RecyclerView.ViewHolder)} 来获取真实的position.
 * 直接使用onBindViewHolder的position去拿items会出现数组下标越界的错误.
 * <p> 视图类型: 1000 头部, 1001 数据项, 1002 尾部, 1003 空view.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null, because setItems swaps a null argument for an empty list; a non-null list is
     * stored as given, without copying.
     */
    protected List<T> items = new ArrayList<>();
    private EndlessScrollListener loadMoreListener;

    private View footerView;
    private View headerView;
    private View emptyView;
    private View progressBar;
    private TextView footerText;
    /**
     * -1 means unset; getPageSize then reports 20.
     */
    private int pageSize = -1;

    public void addHeaderView(View view) {
        this.headerView = view;
        // Only position 0 is announced; it is setting headerView that makes getItemCount and
        // getItemViewType count the extra row.
        notifyItemInserted(0);
    }

    public void addFooterView(View view) {
        this.footerView = view;
        // headerView-style logic applies here too: footerView is set first, so getItemCount
        // already includes the footer and getItemCount() - 1 is its position.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Keeps the footer's label and progress bar for setLoading, showNoMore and setItems. Those
     * methods do nothing while footerText is null, which is the case when only addFooterView was
     * used.
     */
    public void createFooter(Context context, RecyclerView parent) {
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_list_footer, parent, false);
        footerText = (TextView) footer.findViewById(R.id.tvNoMore);
        progressBar = footer.findViewById(R.id.progressBar);
        this.footerView = footer;
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Unlike the header and footer setters, this sends no change notification, so the empty row
     * appears only after a later notify, such as the one in setItems.
     */
    public void createEmptyView(Context context, RecyclerView parent, String emptyTips) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, parent, false);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText(emptyTips);
        this.emptyView = emptyView;
    }

    public void setLoadMoreListener(RecyclerView recyclerView, EndlessScrollListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        loadMoreListener.setAdapter(this);
        // A layout manager already set on the listener is kept. Otherwise the RecyclerView's
        // manager is used, and it must be a LinearLayoutManager or a subclass such as
        // GridLayoutManager for the cast to succeed.
        if (loadMoreListener.getLayoutManager() == null) {
            loadMoreListener.setLayoutManager((LinearLayoutManager) recyclerView.getLayoutManager());
        }
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    /**
     * 设置正在读取
     */
    public void setLoading(boolean loading) {
        if (footerText != null) {
            // true shows the spinner and hides the no-more label; false hides the spinner and
            // calls reset on the load-more listener.
            if (loading) {
                footerText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                if (loadMoreListener != null)
                    loadMoreListener.reset();
            }
        }
    }

    public void showNoMore() {
        if (footerText != null) {
            if (loadMoreListener != null) {
                // Passes true to finishLoad, whereas setItems passes false; the label is then
                // shown and the spinner hidden.
                loadMoreListener.finishLoad(true);
            }
            footerText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public int getPageSize() {
        return pageSize <= -1 ? 20 : pageSize;
    }

    public int getDataCount() {
        return items.size();
    }

    public void setItems(List<T> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        if (loadMoreListener != null) {
            loadMoreListener.finishLoad(false);
        }
        // After a fresh data set both the footer label and the spinner end up hidden.
        notifyDataSetChanged();
        if (footerText != null) {
            progressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        }
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, final T itemData);

    @Override
    public int getItemViewType(int position) {
        // With header, footer and empty view and no items, getItemCount is 3 and positions 0, 1
        // and 2 give 1000, 1003 and 1002; with two items the count is 4 and positions 1 and 2 give
        // 1001.
        if (this.emptyView != null) {
            if (headerView == null && footerView == null) {
                return items.isEmpty() ? 1003 : 1001;
            } else if (headerView == null) {
                return position == getItemCount() - 1 ? 1002 :
                        items.isEmpty() ? 1003 : 1001;
            } else if (footerView == null) {
                return position == 0 ? 1000 :
                        items.isEmpty() ? 1003 : 1001;
            } else {
                return position == 0 ? 1000 :
                        position == getItemCount() - 1 ? 1002 :
                                items.isEmpty() ? 1003 : 1001;
            }
        } else {
            // Without an empty view, an empty list with only a footer has count 1, so position 0
            // equals getItemCount() - 1 and gets 1002.
            if (headerView != null || footerView != null) {
                if (headerView == null) {
                    return position == getItemCount() - 1 ? 1002 : 1001;
                } else if (footerView == null) {
                    return position == 0 ? 1000 : 1001;
                } else {
                    return position == 0 ? 1000 :
                            position == getItemCount() - 1 ? 1002 : 1001;
                }
            }
            return 1001;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All fixed views share one holder class; every other type, including 1001, goes to
        // createItemViewHolder.
        return (headerView != null && viewType == 1000) ? new FooterViewHolder(headerView) :
                (footerView != null && viewType == 1002) ? new FooterViewHolder(footerView) :
                        (emptyView != null && viewType == 1003) ? new FooterViewHolder(emptyView)
                                :
                                createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header, footer and empty rows are complete as given, so binding stops here.
        if (getItemViewType(position) == 1000 || getItemViewType(position) == 1002 ||
                getItemViewType(position) == 1003)
            return;
        // Uses the holder's layout position rather than the position argument; with a header, row
        // 1 maps to items index 0.
        final int realPosition = getDataPosition(holder);
        final T itemData = items.get(realPosition);
        bindItemViewHolder(holder, realPosition, itemData);
        if (itemClickListener != null) {
            // The lambda captures realPosition and itemData at bind time, so a click reports the
            // row as it was last bound.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(realPosition, itemData));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // In a grid, header and footer rows span the full width, while data and empty rows
            // take one span each.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == 1000 || viewType == 1002) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In staggered grids only the holder at layout position 0 is made full span, which covers
        // a header but not a footer.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    //item的数量不能简单的直接去items的数量,或者使用getItemCount的结果
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (headerView != null) {
            position--;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // The count is the items plus one row each for header and footer, plus one empty row only
        // when items is empty: header only with no items gives 2, header only with five items
        // gives 6.
        if (this.emptyView != null) {//如果设置了空view的话
            if (headerView == null && footerView == null) {
                return items.size() == 0 ? 1 : items.size();
            } else if (headerView == null && footerView != null) {
                return items.size() == 0 ? 2 : items.size() + 1;
            } else if (headerView != null && footerView == null) {
                return items.size() == 0 ? 2 : items.size() + 1;
            } else {
                return items.size() == 0 ? 3 : items.size() + 2;
            }
        } else {
            return (headerView == null && footerView == null) ? items.size() :
                    (headerView == null && footerView != null) ? items.size() + 1 :
                            (headerView != null && footerView == null) ? items.size() + 1 :
                                    items.size() + 2;
        }
    }

    private OnItemClickListener itemClickListener;

    /**
     * Like createEmptyView, this sends no notification.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }
}
