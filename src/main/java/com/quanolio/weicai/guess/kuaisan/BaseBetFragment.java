/*
 * Shared logic for fragments that edit one or more multiplier TextViews and submit a bet through a
 * parent BetDialogFragment. Each multiplier view holds one type-tag character followed by a
 * decimal value. The step, bound and conversion helpers all split the text at that first
 * character. Limits come from the parent's quotation, stored in hundredths and divided by 100
 * here, and each step clears the parent's input. Subclasses build the request in submitBet, report
 * their largest value in getBetValue and a summary in getDisplayText.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.widget.TextView;

import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.util.StringUtils;

public abstract class BaseBetFragment extends BaseFragment {

    /**
     * 乘数+0.01
     */
    protected void increase(TextView timesView) {
        // The text must have at least one character or substring throws; the tag alone chooses
        // which quotation limit applies.
        String tag = timesView.getText().toString().substring(0, 1);

        String str = timesView.getText().toString().substring(1);
        float max = getMaxMultiple(tag);

        float value;
        if (str.isEmpty()) {
            value = 0.01f;
        } else {
            // Float.valueOf throws NumberFormatException when the text after the tag is not a
            // number.
            value = Float.valueOf(str);
            // Only values below max are stepped, so a value already at or above max stays
            // unchanged; e.g. max 2.00 and value 2.00 leaves 2.00.
            if (value < max) {
                value += 0.01f;
            }
        }
        timesView.setText(tag + StringUtils.formatDecimal(value));
        // Every step, including one that changed nothing, clears the parent's input.
        clearParentInput();
    }

    private float getMaxMultiple(String typeTag) {
        // A tag other than the four checked characters keeps this default, giving an upper bound
        // of 10.00 after the division below.
        float max = 1000;
        RespQuotationInfo.Bean quotation = getQuotation();
        if ("大".equals(typeTag)) {
            max = quotation.MaxBigMultiple;
        } else if ("小".equals(typeTag)) {
            max = quotation.MaxSmallMultiple;
        } else if ("单".equals(typeTag)) {
            max = quotation.MaxSingleMultiple;
        } else if ("双".equals(typeTag)) {
            max = quotation.MaxDoubleMultiple;
        }
        // Quotation limits are in hundredths: a stored 250 becomes 2.50.
        return max / 100f;
    }

    protected RespQuotationInfo.Bean getQuotation() {
        // Requires this fragment to be a child of BetDialogFragment; otherwise the cast throws.
        // The parent helpers below share this precondition.
        BetDialogFragment fragment = (BetDialogFragment) getParentFragment();
        return fragment.getQuotation();
    }

    /**
     * @param multiple 倍数（分）
     */
    protected void setTimesText(TextView timesView, int multiple) {
        String tag = timesView.getText().toString().substring(0, 1);
        // Splits hundredths into whole and fractional parts: 150 gives first 1 and second 50,
        // shown as the tag, "1." and padTwoDigits(50).
        int first = multiple / 100;
        int second = multiple - first * 100;
        timesView.setText(tag + first + "." + StringUtils.padTwoDigits(second));
    }

    protected String toCentString(TextView timesView) {
        String valueText = timesView.getText().toString().substring(1);
        Float times = Float.valueOf(valueText);
        // Reverses setTimesText: "1.50" becomes 1.5 × 100 = 150. Rounding returns the whole number
        // "150" even when the float product lands slightly off, and drops the decimal point.
        return String.valueOf(Math.round(times * 100f));
    }

    /**
     * 乘数-0.01
     */
    protected void decrease(TextView timesView) {

        String type = timesView.getText().toString().substring(0, 1);
        String valueText = timesView.getText().toString().substring(1);

        float value;
        // Lower bound from the quotation; a tag other than the four checked characters gives 0.
        float min = getMinMultiple(type);
        // With no digits after the tag the value becomes 0, not the minimum.
        if (valueText.isEmpty()) {
            value = 0;
        } else {
            float current = Float.valueOf(valueText);
            // Steps down only while above min, so 0.50 with min 0.50 stays at 0.50.
            if (current > min) {
                current -= 0.01f;
            }
            value = current;
        }
        timesView.setText(type + StringUtils.formatDecimal(value));
        clearParentInput();
    }

    private float getMinMultiple(String type) {
        float min = 0f;
        final RespQuotationInfo.Bean quotation = getQuotation();
        if ("大".equals(type)) {
            min = quotation.MinBigMultiple;
        } else if ("小".equals(type)) {
            min = quotation.MinSmallMultiple;
        } else if ("单".equals(type)) {
            min = quotation.MinSingleMultiple;
        } else if ("双".equals(type)) {
            min = quotation.MinDoubleMultiple;
        }
        // Same hundredths scale as the maximum: a stored 50 becomes 0.50.
        return min / 100f;
    }

    protected void onBetSuccess() {
        BetDialogFragment parentFrag = (BetDialogFragment) getParentFragment();
        parentFrag.onBetSuccess();
    }

    private void clearParentInput() {
        BetDialogFragment fragment = (BetDialogFragment) getParentFragment();
        fragment.clearInput();
    }


    protected String getMoney() {
        BetDialogFragment parent = (BetDialogFragment) getParentFragment();
        return parent.getInputMoney();
    }

    protected String getCode() {
        BetDialogFragment fragment = (BetDialogFragment) getParentFragment();
        return fragment.getCode();
    }

    protected String getLotteryNumber() {
        BetDialogFragment fragment = (BetDialogFragment) getParentFragment();
        return fragment.getWeekNum();
    }

    protected abstract void submitBet();

    protected abstract float getBetValue();

    protected abstract String getDisplayText();
}
