/*
 * Shows a paged list of bonus balance changes ("猜豆") fetched from "Account/GetMoneyDeatils", with
 * a month title row inserted wherever the record group changes and a floating header that tracks
 * the month at the top of the list. onCreate sets up the list and requests the first page with an
 * empty cursor. Scrolling to the end requests the next page using the last row's DataTime, and
 * those rows are appended. The activity's items list is shared by the adapter, the title inserter
 * and the scroll listener, so all three read the same mixed list of title and record beans. The
 * right bar text opens a month picker; picking a month, or tapping a header's detail view, opens
 * MonthBillActivity with "month" and "date" extras.
 */
package com.quanolio.weicai.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.RespConsumerDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CaidouDetailActivity extends BaseActivityWithTitleWhite {
    private TextView monthView;
    private TextView detailView;
    private View floatView;
    private CaidouDetailAdapter adapter;
    /**
     * Holds both the synthetic title beans and the server records in display order. The first page
     * replaces this list, and later pages are appended to it.
     */
    private List<RespConsumerDetail.Bean> items = new ArrayList<>();
    /**
     * Month picked in the picker as a "yyyyMM" string. It stays null until the first pick and is
     * used to preselect that month when the picker opens again.
     */
    private String selectedMonth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consumer);
        setBarTitle("消费明细");
        setRightText("筛选");

        floatView = findViewById(R.id.floatView);
        monthView = (TextView) findViewById(R.id.tvMonth);
        detailView = (TextView) findViewById(R.id.tvDetail);

        initRecyclerView();
        showLoading();
        // An empty cursor marks the first page, so onSuccess replaces the list instead of
        // appending to it.
        loadRecords("");
    }

    /**
     * lastTime is a paging cursor: the DataTime of the last loaded record, or empty for the first
     * page. Each request asks for 20 rows of the "bonus" money type.
     */
    private void loadRecords(final String lastTime) {
        getTask(1)
                .setUrl("Account/GetMoneyDeatils")
                .addParam("starttime", "0")
                .addParam("endtime", "0")
                .addParam("timetype", "")
                .addParam("moneytype", "bonus")
                .addParam("lastTime", lastTime)
                .addParam("pageCount", 20)
                .send(new HttpRequest.ResponseCallback<RespConsumerDetail>() {
                    @Override
                    public void onSuccess(RespConsumerDetail response, boolean cached) {
                        // On the first page, titles are inserted while items is still empty, so
                        // the first record always gets a title unless lastGroupName already
                        // matches it.
                        if (lastTime.isEmpty()) {
                            hideLoading();
                            items = insertMonthTitles(response.Data);
                            adapter.setItems(items);
                        } else {
                            adapter.setLoading(false);
                            items.addAll(insertMonthTitles(response.Data));
                            adapter.notifyDataSetChanged();
                            // A short page ends paging; for example, 13 rows returned out of 20
                            // makes the footer show that there is no more. The first page is not
                            // checked this way.
                            if (response.Data.size() < 20) {
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        adapter.setLoading(false);
                    }
                });
    }

    /**
     * The picker opens on the previously chosen month if there is one. If parsing fails, the error
     * is only logged and the current date stays preselected.
     */
    private void showMonthPicker() {
        Calendar selectedDate = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        try {
            if (selectedMonth != null) {
                Date date = format.parse(selectedMonth);
                // Date.getYear counts from 1900, so a parsed 2024 gives 124 and 1900 is added
                // back. Parsing "yyyyMM" leaves the day at 1.
                selectedDate.set(date.getYear() + 1900, date.getMonth(), date.getDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the selectable range runs from 1 January 1950 up to
        // the current time.
        startDate.set(1950, 0, 1);
        Calendar endDate = Calendar.getInstance();

        // Picking a month opens that month's bill
        new com.bigkoo.pickerview.TimePickerView.Builder(this, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // "month" is the one-based month followed by "月": a date whose getMonth() is 2
                // gives "3月", while "date" gives something like "202403".
                selectedMonth = format.format(date);
                startActivity(new Intent(activity, MonthBillActivity.class)
                        .putExtra("month", date.getMonth() + 1 + "月")
                        .putExtra("date", selectedMonth));
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(0xFF444444)
                .setContentSize(21)
                .setDate(selectedDate)//设置选中时间
                .setRangDate(startDate, endDate)//设置时间范围
                .setBackgroundId(0xFFFFFF)
                .setDecorView((ViewGroup) null)
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.confirm))
                .build()
                .show();
    }

    /**
     * Kept across pages so that a page continuing the previous page's month gets no second title
     * for it.
     */
    private String lastGroupName;

    /**
     * Copies origin in order and puts a title bean before each record whose GroupName differs from
     * the last group seen. For example, if items end in group A and the new page has groups [A, A,
     * B], the result is [rA1, rA2, title B, rB].
     */
    private List<RespConsumerDetail.Bean> insertMonthTitles(final List<RespConsumerDetail.Bean> origin) {
        List<RespConsumerDetail.Bean> list = new ArrayList<>();
        // Reseeds the last group from the tail of the current list, which is always a record,
        // because a title is always followed by its record.
        if (!items.isEmpty()) {
            lastGroupName = items.get(items.size() - 1).GroupName;
        }
        for (int i = 0; i < origin.size(); i++) {
            RespConsumerDetail.Bean value = origin.get(i);
            if (!value.GroupName.equals(lastGroupName)) {
                // The title bean carries only the group's name and value, which header rows and
                // the floating header's detail click pass on to MonthBillActivity.
                RespConsumerDetail.Bean title = new RespConsumerDetail.Bean();
                title.isTitle = true;
                title.GroupName = value.GroupName;
                title.GroupValue = value.GroupValue;
                lastGroupName = title.GroupName;
                list.add(title);
            }
            list.add(value);
        }
        return list;
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            // Only the right bar text is handled here; every click still goes to the base handler
            // first.
            case R.id.tvRight:
                showMonthPicker();
                break;
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new CaidouDetailAdapter(CaidouDetailActivity.this);
        // loadMore uses the last item's DataTime as the cursor. That item is a record, because
        // insertMonthTitles never ends a page with a title.
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                loadRecords(items.get(items.size() - 1).DataTime);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Two child views are needed, because the push-up effect compares the first
                // visible row with the one below it.
                if (recyclerView.getChildCount() < 2) {
                    return;
                }
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                View firstView = recyclerView.getChildAt(0);
                View secondView = recyclerView.getChildAt(1);
                if (null != firstView && null != secondView) {
                    // When the row after the first visible one is a title and has reached the
                    // floating header, the header is shifted up by the overlap. For example, a
                    // first-row bottom of 30 and a second-row height of 50 set the header's Y to
                    // -20, so the incoming title seems to push it off.
                    if (firstVisibleItem + 1 < items.size() && items.get(firstVisibleItem + 1).isTitle && firstView.getBottom() < secondView.getHeight()) {
                        int dy2 = firstView.getBottom() - secondView.getHeight();
                        ViewCompat.setY(floatView, dy2);
                        // During the push, the header text shows the nearest title at or above the
                        // first visible position, which is the month leaving the screen.
                        for (int i = firstVisibleItem; i >= 0; i--) {
                            if (items.get(i).isTitle) {
                                monthView.setText(items.get(i).GroupName);
                                break;
                            }
                        }
                        headerHidden = false;
                        return;
                    }
                } else {
                    return;
                }
                if (headerHidden) {
                    return;
                }
                // Otherwise the header is pinned at the top and shows the nearest title above the
                // first visible row. Its detail click is rebound to that group.
                ViewCompat.setY(floatView, 0);
                for (int i = firstVisibleItem; i >= 0; i--) {
                    if (items.get(i).isTitle) {
                        monthView.setText(items.get(i).GroupName);
                        // Only the index is captured, so the click reads the group's name and
                        // value from items when it happens.
                        final int groupPosition = i;
                        detailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(activity, MonthBillActivity.class)
                                        .putExtra("month", items.get(groupPosition).GroupName)
                                        .putExtra("date", items.get(groupPosition).GroupValue));
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    boolean headerHidden;

    /**
     * The adapter counts its rows, footer included, and types them from the list onSuccess hands
     * to setItems, which is the activity's items list.
     */
    private class CaidouDetailAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater;
        /**
         * View type 0 is a record row and 1 is a month title row.
         */
        private final int itemType = 0;
        private final int headType = 1;

        public CaidouDetailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than itemType inflates the month title layout.
            return viewType == itemType ? new ItemViewHolder(inflater.inflate(R.layout.item_consumer, parent, false))
                    : new HeadViewHolder(inflater.inflate(R.layout.item_consumer_head, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            final RespConsumerDetail.Bean bean = (RespConsumerDetail.Bean) item;
            if (getItemViewType(position) == itemType) {
                ItemViewHolder h = (ItemViewHolder) holder;
                // Zero and positive changes get an explicit "+", so 5 shows "+5猜豆", while -3 shows
                // "-3猜豆" using the number's own sign.
                if (bean.ChangeCount >= 0) {
                    h.goldView.setText("+" + bean.ChangeCount + "猜豆");
                } else {
                    h.goldView.setText(bean.ChangeCount + "猜豆");
                }

                Glide.with(activity).load(bean.TagIcon).into(h.iconView);
                h.dateView.setText(bean.Date + " " + bean.Time);
                h.typeView.setText(bean.TagName);
            } else {
                HeadViewHolder h = (HeadViewHolder) holder;
                h.monthView.setText(bean.GroupName);
                // The click captures this bound bean, so each header opens the bill for its own
                // group.
                h.detailView.setOnClickListener(v -> startActivity(new Intent(activity, MonthBillActivity.class)
                        .putExtra("month", bean.GroupName)
                        .putExtra("date", bean.GroupValue)));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the base adapter's 1001 value is remapped to title or record. Any other value
            // from the base class is returned unchanged.
            int type = super.getItemViewType(position);
            if (type == 1001) {
                type = ((RespConsumerDetail.Bean) items.get(position)).isTitle ? headType : itemType;
            }
            return type;
        }

        /**
         * Caches the record row's views so binding does no lookups.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView goldView;
            private ImageView iconView;
            private TextView typeView;
            private TextView dateView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                goldView = (TextView) itemView.findViewById(R.id.tvGold);
                iconView = (ImageView) itemView.findViewById(R.id.ivType);
                typeView = (TextView) itemView.findViewById(R.id.tvType);
                dateView = (TextView) itemView.findViewById(R.id.tvDate);
                goldView = (TextView) itemView.findViewById(R.id.tvGold);
            }
        }

        /**
         * Caches the month title row's views.
         */
        class HeadViewHolder extends RecyclerView.ViewHolder {
            TextView monthView;
            TextView detailView;

            public HeadViewHolder(View itemView) {
                super(itemView);
                monthView = (TextView) itemView.findViewById(R.id.tvMonth);
                detailView = (TextView) itemView.findViewById(R.id.tvDetail);
            }
        }
    }
}
