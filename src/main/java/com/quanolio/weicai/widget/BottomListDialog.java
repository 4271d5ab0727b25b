/*
 * Shows a full-width dialog at the bottom of the screen with one text row per string in an array,
 * followed by a cancel row. setItems stores the labels and the listener, and onCreateView reads
 * them when it builds the rows, so setItems has to run before the dialog's view is created.
 * onStart sizes and places the window each time the dialog starts. Clicking a row passes its array
 * index and the dialog to the listener, which decides whether to dismiss. The cancel row only
 * dismisses.
 */
package com.quanolio.weicai.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;

/**
 * 底部选项列表对话框
 */

public class BottomListDialog extends DialogFragment {

    private ItemClickListener itemListener;
    private String[] items;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of the inflated layout must be a LinearLayout, because rows are appended to it
        // in array order.
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.dialog_bottom,container,false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //透明背景
        getDialog().setCanceledOnTouchOutside(true);  //点击dialog外面可以取消dialog
        // With null items the dialog shows only the inflated layout, with no item rows and no
        // cancel row.
        if(items != null){
            // Every row shares this one LayoutParams object: full width, 46dp tall, with 10dp
            // margins on the left, right and bottom.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp(46.0F));
            lp.bottomMargin= DensityUtil.dp(10.0F);
            lp.leftMargin=DensityUtil.dp(10.0F);
            lp.rightMargin=DensityUtil.dp(10.0F);
            for(int i=0;i<items.length;i++){
                addItem(i,items[i],rootView,lp);
            }
            // The cancel row is always added last and has no index, so it never reaches the
            // listener.
            addCancelItem("取消",rootView,lp);
        }
        return rootView;
    }

    private void addItem(final int index, String name, LinearLayout root, LinearLayout.LayoutParams lp){
        TextView item = new TextView(getDialog().getContext());
        // With no listener the row is still shown, but clicking it does nothing.
        if(this.itemListener != null){
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row captures its own index; for example, with items {"A","B"} a click
                    // on "B" reports index 1.
                    BottomListDialog.this.itemListener.onItemClick(index,BottomListDialog.this);
                }
            });
        }
        styleItem(item);
        item.setText(name);
        root.addView(item,lp);
    }

    private void addCancelItem(String name, LinearLayout root, LinearLayout.LayoutParams lp){
        TextView item = new TextView(getDialog().getContext());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomListDialog.this.dismiss();
            }
        });
        styleItem(item);
        item.setText(name);
        root.addView(item,lp);
    }

    private void styleItem(TextView item){
        item.setBackgroundResource(R.drawable.selector_round_white);
        item.setGravity(Gravity.CENTER);
        // Rows use a selector drawable as background, centred text at 16sp and the app's text
        // colour.
        item.setTextColor(getActivity().getResources().getColor(R.color.app_text));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
    }

    public BottomListDialog setItems(String[] items,ItemClickListener listener){
        this.itemListener = listener;
        this.items = items;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setWindowAnimations(R.style.anim_bottom_up);   //用于设置动画
        WindowManager.LayoutParams attr = getDialog().getWindow().getAttributes();  //用于设置dialog宽高布局
        // The width equals the screen's pixel width and the height wraps the rows. The window sits
        // at the bottom with a 30% dim behind it.
        attr.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        attr.height =ViewGroup.LayoutParams.WRAP_CONTENT;
        attr.gravity=Gravity.BOTTOM;
        attr.dimAmount=0.3F;
        getDialog().getWindow().setLayout(attr.width, attr.height);
        getDialog().getWindow().setAttributes(attr);
    }

    public interface ItemClickListener{
        void onItemClick(int index, BottomListDialog dialog);
    }
}
