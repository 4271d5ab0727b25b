/*
 * Stand-in for Android-PickerView's shared picker frame (library not served): a plain dialog at
 * the bottom of the screen with a cancel and a submit button above a row of NumberPicker wheels.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

abstract class BasePickerView {
    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout wheels;
    private final int contentSizeSp;

    BasePickerView(Context context, String cancelText, String submitText, int cancelColor,
                   int submitColor, int dividerColor, int contentSizeSp, Integer maskColor) {
        this.context = context;
        this.contentSizeSp = contentSizeSp;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(cancelText, cancelColor);
        View space = new View(context);
        final TextView submit = button(submitText, submitColor);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);

        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);

        // The picker is shown as its own Dialog window at the bottom of the screen, while
        // Android-PickerView by default adds its view into the activity's decor view.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (maskColor != null) {
                window.setDimAmount(Color.alpha(maskColor) / 255f);
            }
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit(v);
            }
        });
    }

    /** Hands the picked values to the caller's listener; v is the submit button. */
    protected abstract void onSubmit(View v);

    public void show() {
        dialog.show();
    }

    protected NumberPicker addWheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextSize exists only from API 29, so on older devices the content text
        // size is ignored here, while the library's wheels use it on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSizeSp,
                    context.getResources().getDisplayMetrics()));
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows texts on a wheel and keeps the current index when it still fits. */
    protected static void setTexts(NumberPicker picker, String[] texts) {
        int index = picker.getValue();
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(texts.length - 1, 0));
        picker.setDisplayedValues(texts.length == 0 ? new String[]{""} : texts);
        picker.setValue(Math.min(index, picker.getMaxValue()));
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }
}
