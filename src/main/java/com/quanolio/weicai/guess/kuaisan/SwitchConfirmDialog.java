/*
 * Shows a confirmation dialog at 80% of the base width with a toggleable row, a cancel action and
 * a confirm action. newInstance stores the isBall flag in the arguments. onViewCreated reads that
 * flag to pick the orange styling (when false) or keep the layout's own look (when true), and to
 * pick which check icon the toggle shows. Callers set the confirm listener and can read isChecked
 * afterwards; confirm dismisses first and then forwards the click.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.FullWidthDialog;

/**
 * 切换确认弹窗
 */
public class SwitchConfirmDialog extends FullWidthDialog {

    /**
     * Starts false and flips on every tap of the show row; callers read it through isChecked.
     */
    private boolean checked;
    View.OnClickListener confirmListener;

    public boolean isChecked() {
        return checked;
    }

    public static SwitchConfirmDialog newInstance(boolean isBall) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBall", isBall);
        SwitchConfirmDialog dlg = new SwitchConfirmDialog();
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_switch_confirm;
    }

    @Override
    protected int getDialogWidth() {
        // The cast truncates: a base width of 1079 gives 863.
        return (int)(super.getDialogWidth() * 0.8f);
    }

    private TextView titleView;
    private LinearLayout showLayout;
    private ImageView showIcon;
    private TextView cancelView;
    private TextView confirmView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        showLayout = (LinearLayout) view.findViewById(R.id.llShow);
        showIcon = (ImageView) view.findViewById(R.id.ivShow);
        cancelView = (TextView) view.findViewById(R.id.tvCancel);
        confirmView = (TextView) view.findViewById(R.id.tvConfirm);

        showLayout.setOnClickListener(v -> {
            checked = !checked;
            if (checked) {
                showIcon.setImageResource(R.mipmap.circular_nor);
            } else {
                if (!getArguments().getBoolean("isBall")) {
                    showIcon.setImageResource(R.mipmap.checkicon_orange);
                } else {
                    showIcon.setImageResource(R.mipmap.checkicon_blue);
                }
            }
        });
        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            // Dismisses before notifying, so the listener runs while the dialog is already
            // closing; with no listener set, confirm only closes it.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });

        if (!getArguments().getBoolean("isBall")) {
            titleView.setBackgroundResource(R.color.orange);
            confirmView.setTextColor(getResources().getColor(R.color.orange));
            showIcon.setImageResource(R.mipmap.checkicon_orange);
        }
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

}
