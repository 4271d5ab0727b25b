/*
 * Shows a paged list of one month's "gold" balance changes, with that month's totals in the
 * header. onCreate sets both query bounds to the current month and loads the first page. The month
 * picker replaces both bounds with the chosen month and reloads from the top. loadDetails handles
 * first pages and later pages alike: an empty lastTime replaces the list and the header, and a
 * non-empty one appends rows. The shared details list is both the adapter's data and the source of
 * the paging cursor, so it must already hold a first page when scrolling asks for more.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.RespConsumerDetail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CouponDetailActivity extends BaseActivityWithTitleWhite {

    private RecyclerView recyclerView;
    private CouponDetailAdapter detailAdapter;
    private TextView monthText;
    private TextView couponGetText;
    private TextView couponUsedText;
    /**
     * Stays null until the picker first returns a date, so until then the picker opens on the
     * current time.
     */
    private String selectedMonth;
    /**
     * Produces the four-digit year followed by the two-digit month; the same format serves the
     * request bounds and the picker's starting value.
     */
    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    /**
     * The "0" values are placeholders; onCreate overwrites both bounds before the first request is
     * sent.
     */
    private String startTime = "0";
    private String endTime = "0";
    /**
     * The same list object is handed to the adapter, and later pages are appended into it in
     * place, so notifyDataSetChanged is enough to show them.
     */
    private List<RespConsumerDetail.Bean> details;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        setBarTitle("明细");
        initViews();
        // Both bounds are the same month, so the first request covers exactly the current month.
        startTime = monthFormat.format(new Date());
        endTime = startTime;
        showLoading();
        // The empty cursor marks a first-page load, which hides the full-screen loading on success
        // and replaces the list.
        loadDetails("");
    }

    private void initViews(){
        monthText = (TextView)findViewById(R.id.tvMonth);
        couponGetText = (TextView)findViewById(R.id.tvGet);
        couponUsedText = (TextView)findViewById(R.id.tvUsed);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        findViewById(R.id.llMonth).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        detailAdapter = new CouponDetailAdapter();
        detailAdapter.createFooter(this,recyclerView);
        detailAdapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // Passes the DataTime of the last row already loaded as lastTime, so each further
                // request continues from the end of details.
                loadDetails(details.get(details.size() - 1).DataTime);
            }
        });
        recyclerView.setAdapter(detailAdapter);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()){
            case R.id.llMonth:
                showMonthPicker();
                break;
        }
    }

    private void showMonthPicker(){
        Calendar chooseDate = Calendar.getInstance();
        try{
            // A month chosen earlier is parsed back so the picker reopens on it. The parsed Date
            // falls on the first day of that month, and Date.getYear counts from 1900, which is
            // why 1900 is added back.
            if(selectedMonth != null){
                Date selectedDate = monthFormat.parse(selectedMonth);
                chooseDate.set(selectedDate.getYear() + 1900,selectedDate.getMonth(),selectedDate.getDate());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The picker's range runs from the fixed lower bound set below up to the current instant
        // held by endDate.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1950,0,1);
        Calendar endDate = Calendar.getInstance();
        new com.bigkoo.pickerview.TimePickerView.Builder(this, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A picked date narrows both bounds to its month and reloads from the first page,
                // which replaces both the list and the header totals.
                selectedMonth = monthFormat.format(date);
                startTime = selectedMonth;
                endTime = selectedMonth;
                loadDetails("");
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(0xFF444444)
                .setContentSize(21)
                .setDate(chooseDate)
                .setRangDate(startDate,endDate)
                .setBackgroundId(0xFFFFFF)
                .setDecorView((ViewGroup) null)
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.confirm))
                .build()
                .show();
    }

    /**
     * Requests up to 20 rows of month-granular "gold" records between startTime and endTime. An
     * empty lastTime means a first page, and anything else means the rows that follow that cursor.
     */
    private void loadDetails(final String lastTime){
        getTask(1)
                .setUrl("Account/GetMoneyDeatils")
                .addParam("starttime", startTime)
                .addParam("endtime", endTime)
                .addParam("timetype", "month")
                .addParam("moneytype", "gold")
                .addParam("lastTime",lastTime)
                .addParam("pageCount",20)
                .send(new HttpRequest.ResponseCallback<RespConsumerDetail>() {
                    @Override
                    public void onSuccess(RespConsumerDetail resp, boolean cache) {
                        // First page: the list is replaced and the header is taken from the first
                        // row's GetMoney, UseMoney and GroupName.
                        if(lastTime.isEmpty()){
                            hideLoading();
                            details = resp.Data;
                            detailAdapter.setItems(details);
                            if(details.size() > 0){
                                couponGetText.setText("获取优惠券："+details.get(0).GetMoney);
                                couponUsedText.setText("使用优惠券："+details.get(0).UseMoney);
                                monthText.setText(details.get(0).GroupName);
                            }else{
                                // A month without records shows itself, with nothing got or used.
                                couponGetText.setText("获取优惠券：0");
                                couponUsedText.setText("使用优惠券：0");
                                monthText.setText(startTime.substring(0, 4) + "年" + Integer.parseInt(startTime.substring(4)) + "月");
                            }
                        }else{
                            // Later page: the footer's loading flag is cleared and the rows are
                            // appended. A short page such as 7 rows shows the end footer, while a
                            // full page of 20 leaves loading more enabled.
                            detailAdapter.setLoading(false);
                            details.addAll(resp.Data);
                            detailAdapter.notifyDataSetChanged();
                            if(resp.Data.size() < 20){
                                detailAdapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are cleared because either a first-page or a later-page
                        // request can end here.
                        hideLoading();
                        detailAdapter.setLoading(false);
                    }
                });
    }

    private class CouponDetailViewHolder extends RecyclerView.ViewHolder{
        private TextView typeText;
        private TextView dateText;
        private TextView goldText;
        public CouponDetailViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView)itemView.findViewById(R.id.tvType);
            dateText = (TextView)itemView.findViewById(R.id.tvDate);
            goldText = (TextView)itemView.findViewById(R.id.tvGold);
        }
    }

    private class CouponDetailAdapter extends BaseRecyclerAdapter{

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new CouponDetailViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_coupon_detail,parent,false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object itemData) {
            CouponDetailViewHolder holder = (CouponDetailViewHolder) viewHolder;
            RespConsumerDetail.Bean bean = (RespConsumerDetail.Bean)itemData;
            holder.dateText.setText(bean.Date);
            // Non-negative changes get an explicit plus sign, so 5 becomes "+5" and 0 becomes
            // "+0". Negative values already carry their minus, so -3 shows as "-3".
            if(bean.ChangeCount >= 0){
                holder.goldText.setText("+" + bean.ChangeCount);
            }else {
                holder.goldText.setText("" + bean.ChangeCount);
            }
            holder.typeText.setText(bean.TagName);
        }
    }
}
