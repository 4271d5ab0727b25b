/*
 * Stand-in for Android-PickerView's OptionsPickerView (library not served): a dialog of up to
 * three linked wheels; the second and third wheels list the items under the one chosen before.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    private OptionsPickerView(Builder builder) {
        super(builder.context, builder.cancelText, builder.submitText, builder.cancelColor,
                builder.submitColor, Color.LTGRAY, builder.contentTextSize, null);
        listener = builder.listener;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        NumberPicker.OnValueChangeListener linked = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshLinked();
            }
        };
        wheel1.setOnValueChangedListener(linked);
        wheel2.setOnValueChangedListener(linked);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        setTexts(wheel1, texts(items1));
        refreshLinked();
    }

    public void setSelectOptions(int option1) {
        wheel1.setValue(Math.min(Math.max(option1, 0), wheel1.getMaxValue()));
        refreshLinked();
    }

    private void refreshLinked() {
        int i1 = wheel1.getValue();
        wheel2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        if (items2 != null && i1 < items2.size()) {
            setTexts(wheel2, texts(items2.get(i1)));
        }
        if (items3 != null && i1 < items3.size() && wheel2.getValue() < items3.get(i1).size()) {
            setTexts(wheel3, texts(items3.get(i1).get(wheel2.getValue())));
        }
    }

    private static String[] texts(List<?> items) {
        String[] texts = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < texts.length; i++) {
            // Items are always shown through String.valueOf here, while the library shows
            // getPickerViewText() for items that implement its IPickerViewData.
            texts[i] = String.valueOf(items.get(i));
        }
        return texts;
    }

    @Override
    protected void onSubmit(View v) {
        listener.onOptionsSelect(wheel1.getValue(), items2 == null ? 0 : wheel2.getValue(),
                items3 == null ? 0 : wheel3.getValue(), v);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int submitColor = Color.BLUE, cancelColor = Color.BLUE;
        private int contentTextSize = 18;
        private String cancelText = "Cancel", submitText = "OK";

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setContentTextSize(int sizeSp) {
            contentTextSize = sizeSp;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
