/*
 * Stand-in for Android-PickerView's TimePickerView (library not served): a dialog with one wheel
 * per date field switched on by setType (year, month, day, hour, minute, second); the picked time
 * is kept inside the range set by setRangDate.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    private final Calendar start, end;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar shown;

    private TimePickerView(Builder builder) {
        super(builder.context, builder.cancelText, builder.submitText, Color.BLUE, Color.BLUE,
                builder.dividerColor, builder.contentSize, builder.backgroundId);
        listener = builder.listener;
        start = builder.startDate;
        end = builder.endDate;
        shown = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        clamp(shown);
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                final int field = FIELDS[i];
                wheels[i] = addWheel();
                wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        setField(field, newVal);
                    }
                });
            }
        }
        refreshWheels();
    }

    private void setField(int field, int value) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Keeps the day inside the new month, e.g. 31 March becomes 30 April.
            int day = shown.get(Calendar.DAY_OF_MONTH);
            shown.set(Calendar.DAY_OF_MONTH, 1);
            shown.set(field, value);
            shown.set(Calendar.DAY_OF_MONTH, Math.min(day, shown.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            shown.set(field, value);
        }
        clamp(shown);
        refreshWheels();
    }

    private void clamp(Calendar calendar) {
        if (start != null && calendar.before(start)) {
            calendar.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && calendar.after(end)) {
            calendar.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private void refreshWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int min, max;
            if (FIELDS[i] == Calendar.YEAR) {
                min = start != null ? start.get(Calendar.YEAR) : shown.get(Calendar.YEAR) - 100;
                max = end != null ? end.get(Calendar.YEAR) : shown.get(Calendar.YEAR) + 100;
            } else {
                min = shown.getActualMinimum(FIELDS[i]);
                max = shown.getActualMaximum(FIELDS[i]);
            }
            String[] texts = new String[max - min + 1];
            for (int v = min; v <= max; v++) {
                texts[v - min] = (FIELDS[i] == Calendar.MONTH ? v + 1 : v) + LABELS[i];
            }
            wheels[i].setDisplayedValues(null);
            wheels[i].setMinValue(min);
            wheels[i].setMaxValue(max);
            wheels[i].setDisplayedValues(texts);
            wheels[i].setValue(shown.get(FIELDS[i]));
        }
    }

    @Override
    protected void onSubmit(View v) {
        listener.onTimeSelect(shown.getTime(), v);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(java.util.Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private int dividerColor = Color.LTGRAY;
        private int contentSize = 18;
        private Calendar date, startDate, endDate;
        private Integer backgroundId;
        private String cancelText = "Cancel", submitText = "OK";

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels show: year, month, day, hour, minute, second. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Each wheel row carries its own label here, so there is no single centred label to set. */
        public Builder isCenterLabel(boolean centerLabel) {
            // The flag is ignored in this stub, while in Android-PickerView it decides whether the
            // unit label shows only beside the centre row or on every row.
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setContentSize(int sizeSp) {
            contentSize = sizeSp;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** Colour of the mask behind the picker; its alpha sets how much the screen is dimmed. */
        public Builder setBackgroundId(int color) {
            backgroundId = color;
            return this;
        }

        /** The picker is a dialog shown above the whole window, whatever view is given here. */
        public Builder setDecorView(ViewGroup decorView) {
            // The given view group is ignored here, while the library adds the picker view into
            // it.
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

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
