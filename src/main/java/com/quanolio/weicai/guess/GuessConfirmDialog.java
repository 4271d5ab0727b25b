/*
 * Confirmation dialog for placing a bet or opening a market. All inputs travel through the
 * arguments Bundle built by newInstance and are read back in onViewCreated. Two flags choose the
 * styling: isFootball picks the name label and blue versus orange accents, and isOpen picks the
 * title and amount label. The four strings are shown as given. A callback set separately with
 * setConfirmListener runs before the dialog closes.
 */
package com.quanolio.weicai.guess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.base.FullWidthDialog;

public class GuessConfirmDialog extends FullWidthDialog implements View.OnClickListener {
    private View.OnClickListener confirmListener;

    /**
     * Values go into the Bundle under fixed keys that onViewCreated reads back; a key renamed here
     * has to be renamed there too.
     */
    public static GuessConfirmDialog newInstance(boolean isOpen, boolean isFootball, String name, String type, String rate,
                                                 String money) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOpen", isOpen);
        bundle.putBoolean("isFootball", isFootball);
        bundle.putString("name", name);
        bundle.putString("type", type);
        bundle.putString("rate", rate);
        bundle.putString("money", money);
        GuessConfirmDialog dialog = new GuessConfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guess_confirm;
    }

    private TextView titleView, nameTipView, nameView, typeView, rateView, moneyTipView, moneyView, cancelView, confirmView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        nameTipView = (TextView) view.findViewById(R.id.tvNameTip);
        nameView = (TextView) view.findViewById(R.id.tvName);
        typeView = (TextView) view.findViewById(R.id.tvType);
        rateView = (TextView) view.findViewById(R.id.tvRate);
        moneyTipView = (TextView) view.findViewById(R.id.tvMoneyTip);
        moneyView = (TextView) view.findViewById(R.id.tvMoney);
        cancelView = (TextView) view.findViewById(R.id.tvCancel);
        confirmView = (TextView) view.findViewById(R.id.tvConfirm);
        boolean isOpen = getArguments().getBoolean("isOpen");
        boolean isFootball = getArguments().getBoolean("isFootball");
        if (isFootball) {
            nameTipView.setText("球        队：");
            titleView.setBackgroundResource(R.color.blue);
            confirmView.setTextColor(getResources().getColor(R.color.blue));
        } else {
            nameTipView.setText("期        号：");
            titleView.setBackgroundResource(R.color.orange);
            confirmView.setTextColor(getResources().getColor(R.color.orange));
        }
        if (isOpen) {
            titleView.setText("开盘确定");
            moneyTipView.setText("开盘金额：");
        } else {
            titleView.setText("投注确定");
            moneyTipView.setText("投注金额：");
        }
        nameView.setText(getArguments().getString("name"));
        typeView.setText(getArguments().getString("type"));
        rateView.setText(getArguments().getString("rate"));
        moneyView.setText(getArguments().getString("money"));
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected int getDialogWidth() {
        // Eighty percent of the screen width, truncated to int; a width of 1080 gives 864.
        return (int) (DensityUtil.getScreenWidth() * 0.8f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tvConfirm:
                // The listener is optional; with none set, confirm closes the dialog just as
                // cancel does. When set, it receives the confirm view and runs before dismiss.
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                dismiss();
                break;
        }
    }

    /**
     * Kept only in a field, not in the arguments, so it has to be set on the same instance that is
     * shown.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
