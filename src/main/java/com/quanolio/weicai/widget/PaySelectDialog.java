/*
 * Shows a bottom sheet with three payment rows from the dialog_pay_select layout, all handled by
 * one click listener. setClickListener stores the listener, and onCreateView inflates the layout
 * and calls bindViews, which attaches the stored listener to each row. onStart sizes the window to
 * the screen width, anchors it at the bottom and dims the background more strongly.
 */
package com.quanolio.weicai.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quanolio.weicai.R;

public class PaySelectDialog extends DialogFragment {

    private LinearLayout weixinLayout;
    private LinearLayout aliLayout;
    private LinearLayout bankLayout;

    /**
     * Read only once, when the views are bound. Set it before the dialog's view is created, or the
     * rows get whatever value it held at that moment, possibly null.
     */
    private View.OnClickListener clickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 透明背景
        getDialog().setCanceledOnTouchOutside(true); // 点击dialog外面可以取消dialog
        View view = inflater.inflate(R.layout.dialog_pay_select,container,false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setWindowAnimations(R.style.anim_bottom_up); // 用于设置动画
        WindowManager.LayoutParams attr = getDialog().getWindow().getAttributes(); // 用于设置dialog宽高布局
        // Full screen width, height wrapping the content, anchored at the bottom and dimmed by
        // 58%.
        attr.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;
        attr.dimAmount = 0.58F; // 背景黑色阴影
        getDialog().getWindow().setLayout(attr.width, attr.height);
        getDialog().getWindow().setAttributes(attr);
    }

    private void bindViews(View container) {
        weixinLayout = (LinearLayout) container.findViewById(R.id.llWeixin);
        aliLayout = (LinearLayout) container.findViewById(R.id.llAli);
        bankLayout = (LinearLayout) container.findViewById(R.id.llBank);

        // All three rows share one listener, so it tells them apart by comparing v.getId() with
        // R.id.llWeixin, R.id.llAli and R.id.llBank.
        weixinLayout.setOnClickListener(clickListener);
        aliLayout.setOnClickListener(clickListener);
        bankLayout.setOnClickListener(clickListener);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
