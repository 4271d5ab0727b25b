/*
 * Runs a daily check-in popup. checkAndShow asks the server whether to offer a check-in, and
 * loadAndShow fetches a seven-day reward history and shapes it before the dialog adds itself to
 * the activity. onViewCreated then renders the header, the button state and a one-row grid from
 * the shared fields days, totalCount, claimed and bonusValue. Tapping the button calls
 * claimReward, which stores the server's check-in date, so isNewDay suppresses further prompts
 * that day. Responses that arrive after onSaveInstanceState are dropped by the stateSaved flag,
 * and the pending request is cancelled.
 */
package com.quanolio.weicai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseDialog;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespBoolean;
import com.quanolio.weicai.model.RespCheckin;
import com.quanolio.weicai.model.RespCheckinHistory;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment dialog that is created empty and filled by loadAndShow before it attaches itself. Its
 * view code reads fields that the network callbacks have already set, so the callbacks must run
 * before onViewCreated.
 */
public class CheckinDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Handle of the history request started by loadAndShow, so that onSaveInstanceState and
     * onDestroy can cancel it. The IsCheckin request from checkAndShow is not kept here.
     */
    private HttpRequest.Cancelable request;

    /**
     * Reads the outer days field on every call, so it shows whatever list loadAndShow left there.
     */
    private class CheckinAdapter extends RecyclerView.Adapter<CheckinAdapter.CheckinItemViewHolder> {

        class CheckinItemViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleText, valueText;

            public CheckinItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        public CheckinItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_chekcin, parent, false);
            CheckinItemViewHolder holder = new CheckinItemViewHolder(view);
            holder.titleText = (TextView) view.findViewById(R.id.tvTitle);
            holder.icon = (ImageView) view.findViewById(R.id.iv);
            holder.valueText = (TextView) view.findViewById(R.id.tvValue);
            return holder;
        }

        /**
         * Colours the cell by State. A State of 0 gets the grey icon and grey text; any other
         * value gets the yellow icon and yellow text. The value text comes from the day's
         * Description.
         */
        public void bindItemView(CheckinItemViewHolder holder, int position) {
            holder.valueText.setText(days.get(position).Description);
            if(days.get(position).State == 0) {
                holder.icon.setImageResource(R.mipmap.ic_gold_grey);
                holder.titleText.setTextColor(getResources().getColor(R.color.app_text2));
                holder.valueText.setTextColor(getResources().getColor(R.color.app_text2));
                holder.titleText.setText("待领取");
            } else {
                holder.titleText.setTextColor(getResources().getColor(R.color.yellow));
                holder.valueText.setTextColor(getResources().getColor(R.color.yellow));
                holder.icon.setImageResource(R.mipmap.ic_gold_checkin);
                holder.titleText.setText("已领取");
            }
        }

        @Override
        public void onBindViewHolder(CheckinItemViewHolder holder, int i) {
            bindItemView(holder, i);
        }

        @Override
        public CheckinItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, although days starts as an empty list and is replaced
            // only from the response.
            return days == null ? 0 : days.size();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_checkin;
    }

    /**
     * Holds up to seven reward days, in the order the grid's seven columns show them.
     */
    private List<RespCheckinHistory.CheckinBenefitsBean> days = new ArrayList<>();
    private TextView dayText;
    private TextView checkinButton;
    private TextView giftText;
    private CheckinAdapter adapter;
    /**
     * -1 means no history has loaded yet; onViewCreated skips the streak text while it holds this
     * value.
     */
    private int totalCount = -1;
    /**
     * Starts as true, so the button is inert and the text points to tomorrow. Only checkAndShow
     * sets it to false, before calling loadAndShow.
     */
    private boolean claimed = true;
    private FragmentActivity activity;
    /**
     * Set in onSaveInstanceState and cleared in onStart. While it is set, loadAndShow's callback
     * neither changes fields nor adds the dialog.
     */
    private boolean stateSaved;
    private RespCheckinHistory.Data checkinData;
    private int bonusValue;

    @Override
    public void onStart() {
        super.onStart();
        final WindowManager.LayoutParams windowParams = getDialog().getWindow().getAttributes();
        // Sets the width to 90% of the screen; for example, 1080 px gives (int)(972.0) = 972 px.
        // The height wraps the content.
        windowParams.width = (int) ((getActivity().getResources().getDisplayMetrics().widthPixels) * 0.9f);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.dimAmount = 0.3f;
        getDialog().getWindow().setAttributes(windowParams);
        stateSaved = false;
    }

    public CheckinDialog() {
    }

    /**
     * Requests the last seven check-in records, and shows the dialog only once they arrive. The
     * activity is kept for the fragment transaction here and later in claimReward.
     */
    public void loadAndShow(FragmentActivity activity) {
        this.activity = activity;
        request = ProviderFactory.createApiService().setUrl("Account/GetCheckinList")
                .addParam("takeCount", 7)
                .send(new HttpRequest.ResponseCallback<RespCheckinHistory>() {
                    @Override
                    public void onSuccess(RespCheckinHistory respCheckinHistory, boolean fromCache) {
                        if(!stateSaved) {
                            checkinData = respCheckinHistory.Data;
                            days = respCheckinHistory.Data.CheckInDays;
                            totalCount = respCheckinHistory.Data.TotalCount;
                            if(claimed) {
                                // With fewer than seven days counted, the reward is
                                // days[totalCount]; for example, a totalCount of 4 reads the fifth
                                // entry. This needs the response to contain more than totalCount
                                // days.
                                if (totalCount < 7) {
                                    bonusValue = days.get(totalCount).BonusValue;
                                } else {
                                    // Past the first week: drop the first day and append the extra bonus day
                                    List<RespCheckinHistory.CheckinBenefitsBean> benefits = new ArrayList<>();
                                    // Copies indices 1 through 6, then appends the extra day,
                                    // giving exactly seven entries for the seven-column grid. This
                                    // needs at least seven days in the response.
                                    for (int i = 1; i < 7; i++) {
                                        benefits.add(days.get(i));
                                    }
                                    benefits.add(respCheckinHistory.Data.ExtraCheckInDay);
                                    days = benefits;
                                    bonusValue = respCheckinHistory.Data.ExtraCheckInDay.BonusValue;
                                }
                            } else {
                                // Today's reward is the first unclaimed day: with 2 days claimed
                                // it is days[2].
                                if (totalCount < 7) {
                                    bonusValue = days.get(totalCount).BonusValue;
                                } else {
                                    List<RespCheckinHistory.CheckinBenefitsBean> benefits = new ArrayList<>();
                                    for (int i = 1; i < 7; i++) {
                                        benefits.add(days.get(i));
                                    }
                                    benefits.add(respCheckinHistory.Data.ExtraCheckInDay);
                                    days = benefits;
                                    bonusValue = respCheckinHistory.Data.ExtraCheckInDay.BonusValue;
                                }
                            }
                            // Adding the fragment in a transaction is what displays the dialog.
                            // Because it is allowed to lose state, a commit that races a state
                            // save does not throw.
                            activity.getSupportFragmentManager().beginTransaction()
                                    .add(CheckinDialog.this, "").commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the state as saved before cancelling, so a response already on its way is also
        // ignored by the stateSaved check.
        stateSaved = true;
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        dayText = (TextView) view.findViewById(R.id.tvDay);
        giftText = (TextView) view.findViewById(R.id.tvGift);
        checkinButton = (TextView) view.findViewById(R.id.btnCheckin);
        checkinButton.setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gv);
        // When claimed, the text shows tomorrow's amount and the button is styled grey. Otherwise
        // it offers today's bonusValue with the red style that onClick acts on.
        if(claimed) {
            giftText.setText(String.format("明日可领取%d猜豆", bonusValue));
            checkinButton.setBackgroundResource(R.drawable.stroke_round_rect_grey);
            checkinButton.setTextColor(getResources().getColor(R.color.app_text2));
            checkinButton.setText("已领取");
        } else {
            giftText.setText(String.format("今天可领取%d猜豆", bonusValue));
            checkinButton.setBackgroundResource(R.drawable.stroke_round_rect_red2);
            checkinButton.setTextColor(getResources().getColor(R.color.red3));
            checkinButton.setText("领取奖励");
        }
        // Seven columns put the whole week in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        adapter = new CheckinAdapter();
        recyclerView.setAdapter(adapter);
        if (totalCount != -1) {
            dayText.setText(String.format("已连续签到%s天", totalCount));
        }
    }

    /**
     * Entry point for showing the dialog. It does nothing without a session token or when today's
     * date is already stored, and a server reply of true switches the dialog to its unclaimed mode
     * before loading.
     */
    public void checkAndShow(FragmentActivity activity) {
        this.activity = activity;
        if(UserSession.getToken().isEmpty()) { return; }
        if(isNewDay()) {
            ProviderFactory.createApiService()
                    .setUrl("Account/IsCheckin")
                    .send(new HttpRequest.ResponseCallback<RespBoolean>() {
                        @Override
                        public void onSuccess(RespBoolean respBoolean, boolean fromCache) {
                            if(respBoolean.Data) {
                                claimed = false;
                                loadAndShow(activity);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Compares today's date, formatted as yyyy-MM-dd in the device's time zone, with the stored
     * CHECKIN_DATE, ignoring case. An empty stored value never matches, so a device that has not
     * checked in yet always counts as a new day.
     */
    public static boolean isNewDay() {
        String lastDay = SpUtils.getInfo("CHECKIN_DATE", "");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = Calendar.getInstance().getTime();
        String dateString = formatter.format(curDate);

        return !dateString.equalsIgnoreCase(lastDay);
    }

    /**
     * Sends the check-in. Only the state "success" dismisses the dialog, stores the server's date
     * for isNewDay, shows the reward and refreshes the account summary. "unlogin" logs the user
     * out; any other state does nothing.
     */
    private void claimReward() {
        DataRepository.getInstance().checkin(new HttpRequest.ResponseCallback<RespCheckin>() {
                @Override
                public void onSuccess(RespCheckin respCheckin, boolean fromCache) {
                    if (!"success".equals(respCheckin.State)) {
                        if ("unlogin".equals(respCheckin.State)) {
                            UserSession.logout();
                        }
                    } else {
                        // show success dialog
                        CheckinDialog.this.dismiss();
                        SpUtils.putInfo("CHECKIN_DATE", respCheckin.Data.CheckInDate);
                        // Uses the saved activity's fragment manager, because this dialog has just
                        // been dismissed.
                        CheckinSuccessDialog.newInstance(respCheckin.Data.BonusValue).show(activity.getSupportFragmentManager(), "");

                        DataRepository.refreshAccountSummary();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtils.showToast("领取失败，请稍后重试");
                }
            }
        );
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheckin:
                // The button calls claimReward only while claimed is false, so a claimed dialog
                // ignores taps.
                if(!claimed) {
                    claimReward();
                }
                break;
            case R.id.ivClose:
                dismiss();
                break;

        }
    }
}
