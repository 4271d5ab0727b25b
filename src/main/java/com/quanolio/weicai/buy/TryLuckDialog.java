/*
 * Bottom sheet for joining a lucky draw. It shows the draw from a parcelled RespLuckInfo, lets the
 * user pick 1, 10, 20 or 50 entries, and shows the total bonus cost. Create it through
 * newInstance, because onViewCreated reads the info from the arguments. Picking an amount updates
 * attendCount and then redraws the selection and totals. Confirming sends the draw with the
 * current attendCount and closes at once; the result reaches other screens only through an
 * EventBus event.
 */
package com.quanolio.weicai.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BottomDialog;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.RespLuckInfo;
import com.quanolio.weicai.model.RespTryLuck;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TryLuckDialog extends BottomDialog implements View.OnClickListener{

    private ImageView closeButton;
    private List<TextView> amountViews = new ArrayList<>();

    private TextView totalMoney,totalTimes;
    private TextView confirmButton;

    private RespLuckInfo luckInfo;

    /**
     * Number of entries, starting at 1 to match the 1-entry button that onViewCreated preselects.
     */
    private int attendCount = 1;

    public static TryLuckDialog newInstance(RespLuckInfo info){
        Bundle bundle = new Bundle();
        bundle.putParcelable("info",info);
        TryLuckDialog dialog = new TryLuckDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_try_lucky;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        luckInfo = getArguments().getParcelable("info");

        closeButton = (ImageView)view.findViewById(R.id.ivClose);

        ImageView picView = (ImageView)view.findViewById(R.id.ivPic);

        // Order matters for the preselection below: index 0 must be the 1-entry button, since
        // attendCount starts at 1.
        amountViews.add((TextView)view.findViewById(R.id.tv1));
        amountViews.add((TextView)view.findViewById(R.id.tv10));
        amountViews.add((TextView)view.findViewById(R.id.tv20));
        amountViews.add((TextView)view.findViewById(R.id.tv50));

        totalMoney = (TextView)view.findViewById(R.id.tvTotalMoney);
        totalTimes = (TextView)view.findViewById(R.id.tvTotalTimes);

        TextView costView = (TextView)view.findViewById(R.id.tvCost);
        TextView nameView = (TextView)view.findViewById(R.id.tvName);

        TextView sendView = (TextView)view.findViewById(R.id.tvCaidouSend);
        View sendLayout = view.findViewById(R.id.llSend);

        Glide.with(this).load(luckInfo.SmallImgUrl).placeholder(R.mipmap.commodity).into(picView);

        costView.setText(StringUtils.formatThousands(luckInfo.RequireBonusOnce));
        nameView.setText(luckInfo.LuckName);

        // The send row is hidden when Remark is empty; otherwise it shows Remark.
        if(StringUtils.isEmpty(luckInfo.Remark)){
            sendLayout.setVisibility(View.GONE);
        }else{
            sendLayout.setVisibility(View.VISIBLE);
            sendView.setText(luckInfo.Remark);
        }

        confirmButton = (TextView)view.findViewById(R.id.tvConfirm);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        for(TextView amountView:amountViews){
            amountView.setOnClickListener(this);
        }

        selectAmount(amountViews.get(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvConfirm:
                // The callback only posts an event and refreshes the account summary, without
                // touching this dialog's views. So the dialog closes without waiting for the
                // response.
                startLuck(luckInfo.LuckId);
                dismiss();
                break;
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tv1:
                // Each amount case sets attendCount before calling selectAmount, because
                // selectAmount computes the totals from it.
                attendCount = 1;
                selectAmount((TextView)v);
                break;
            case R.id.tv10:
                attendCount = 10;
                selectAmount((TextView)v);
                break;
            case R.id.tv20:
                attendCount = 20;
                selectAmount((TextView)v);
                break;
            case R.id.tv50:
                attendCount = 50;
                selectAmount((TextView)v);
                break;
        }
    }

    /**
     * 抽奖
     */
    private void startLuck(final int luckId){
        // Sends the draw with the entry count current at send time. On success, subscribers get a
        // TryLuckEvent carrying luckId and the response, and the account summary is refreshed. A
        // failure is only logged.
        ProviderFactory.createApiService().setUrl("Luck/StartLuck")
                .addParam("luckId",luckId)
                .addParam("attendCount",attendCount)
                .send(new HttpRequest.ResponseCallback<RespTryLuck>() {
                    @Override
                    public void onSuccess(RespTryLuck response, boolean isFromCache) {
                        EventBus.getDefault().post(new EventModels.TryLuckEvent(luckId,response));
                        DataRepository.refreshAccountSummary();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("TryLuckDialog", "StartLuck failed for luckId " + luckId, throwable);
                    }
                });
    }

    private void selectAmount(TextView tv){
        // Resets every button to the grey style, then highlights tv in red, so only one button
        // looks selected. The totals use the current attendCount: at 20 entries the count text
        // reads "共20份" and the cost is 20 times the per-entry bonus, formatted by formatThousands.
        for(TextView amountView:amountViews){
            amountView.setTextColor(getResources().getColor(R.color.grey));
            amountView.setBackgroundResource(R.drawable.stroke_round_rect_grey);
        }

        tv.setBackgroundResource(R.drawable.stroke_round_rect_red);
        tv.setTextColor(getResources().getColor(R.color.red2));

        totalMoney.setText(StringUtils.formatThousands(totalCost()));
        totalTimes.setText("共" + attendCount + "份");
    }

    private int totalCost(){
        // The product is computed in int arithmetic; for example, 50 entries at 300 bonus each
        // give 15000.
        return attendCount * luckInfo.RequireBonusOnce;
    }
}
