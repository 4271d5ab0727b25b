/*
 * Shared base for bet fragments hosted inside a FootballBetDialog: it edits labels that hold a
 * prefix followed by a number, and it forwards reads and notifications to that parent. Rates are
 * stepped by 0.01 within bounds taken from the parent's quotation, whose limits are stored in
 * hundredths, and each step clears the parent's input. Money values travel as integer hundredths
 * and are shown as the prefix plus whole.fraction text; getValueAfterOne and getValueAfterTwo
 * convert that text back. Every parent call casts getParentFragment(), so these fragments must be
 * children of a FootballBetDialog.
 */
package com.quanolio.weicai.guess.football;

import android.widget.TextView;

import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.util.StringUtils;

public abstract class FootballQuotaBase extends BaseFragment {

    /**
     * Keeps a one-character prefix, which fits the 大 and 小 labels; the two-character 主胜 and 客胜
     * labels need increaseRateBy with 2.
     */
    protected void increaseRate(TextView textView) {
        increaseRateBy(textView, 1);
    }

    // Raises the rate after the prefix by 0.01 while it is below the maximum for that bet.
    protected void increaseRateBy(TextView textView, int prefixCount) {
        // The label holds a bet name followed by the rate, such as 大1.50. Text shorter than
        // prefixCount makes substring throw StringIndexOutOfBoundsException, and a non-numeric
        // rest makes Float.valueOf throw NumberFormatException.
        String prefix = textView.getText().toString().substring(0, prefixCount);
        String rateStr = textView.getText().toString().substring(prefixCount);
        float maxMultiple = getMaxMultiple(prefix);
        // An empty rate part becomes 0.01 without any bound check. Example: 大1.50 with
        // MaxBigMultiple 200 gives max 2.0, so 1.50 rises to 1.51; at 2.00 or above it stays
        // unchanged.
        float rate = 0.01f;
        if (!rateStr.isEmpty()) {
            rate = Float.valueOf(rateStr);
            if (rate < maxMultiple) {
                rate += 0.01f;
            }
        }
        textView.setText(prefix + StringUtils.formatDecimal(rate));
        // Any change to the rate clears the parent dialog's input.
        notifyParent();
    }

    protected float getStep() {
        return 1.0f;
    }

    /**
     * Quotation limits are in hundredths, so 250 becomes 2.5. A name matching none of the four
     * bets keeps the default 1000, which gives 10.0.
     */
    private float getMaxMultiple(String name) {
        RespQuotationInfo.Bean quotation = getQuotation();
        float max = 1000;
        if ("大".equals(name)) {
            max = quotation.MaxBigMultiple;
        } else if ("小".equals(name)) {
            max = quotation.MaxSmallMultiple;
        } else if ("主胜".equals(name)) {
            max = quotation.MaxHomeMultiple;
        } else if ("客胜".equals(name)) {
            max = quotation.MaxGuestMultiple;
        }
        return max / 100;
    }

    protected RespQuotationInfo.Bean getQuotation() {
        // Throws ClassCastException when the parent fragment is not a FootballBetDialog.
        return ((FootballBetDialog) getParentFragment()).getQuotation();
    }

    /**
     * money is in hundredths: 1234 gives dollar 12 and cent 34, so a label 大0.00 becomes 大12.34.
     * Only the first character of the old text is kept.
     */
    protected void setPrefix1Money(TextView textView, int money) {
        String prefix = textView.getText().toString().substring(0, 1);
        int dollar = money / 100;
        int cent = money - dollar * 100;
        textView.setText(prefix + dollar + "." + StringUtils.padTwoDigits(cent));
    }

    /**
     * Same as setPrefix1Money, but keeps a two-character prefix such as 主胜.
     */
    protected void setPrefix2Money(TextView textView, int money) {
        String prefix = textView.getText().toString().substring(0, 2);
        int dollar = money / 100;
        int cent = money - dollar * 100;
        textView.setText(prefix + dollar + "." + StringUtils.padTwoDigits(cent));
    }

    protected String getValueAfterOne(TextView v) {
        // Inverse of setPrefix1Money: 12.34 after the prefix becomes the string 1234. Rounding,
        // rather than truncating, keeps float error from losing a hundredth.
        float input = Float.valueOf(v.getText().toString().substring(1));
        return String.valueOf(Math.round(input * 100));
    }

    protected String getValueAfterTwo(TextView v) {
        float input = Float.valueOf(v.getText().toString().substring(2));
        return String.valueOf(Math.round(input * 100));
    }

    protected abstract void submitBet();

    protected void decreaseRate(TextView textView) {
        decreaseRateBy(textView, 1);
    }

    // Lowers the rate after the prefix by 0.01 while it is above the minimum for that bet.
    protected void decreaseRateBy(TextView textView, int prefixCount) {
        String prefix = textView.getText().toString().substring(0, prefixCount);
        String rateStr = textView.getText().toString().substring(prefixCount);
        float minMultiple = getMinMultiple(prefix);
        // An empty rate part becomes 0.0. Example: 小1.20 with MinSmallMultiple 100 gives min 1.0,
        // so 1.20 falls to 1.19; at 1.00 or below it stays unchanged.
        float rate = 0.0f;
        if (!rateStr.isEmpty()) {
            rate = Float.valueOf(rateStr);
            if (rate > minMultiple) {
                rate -= 0.01f;
            }
        }
        textView.setText(prefix + StringUtils.formatDecimal(rate));
        notifyParent();
    }

    /**
     * Uses the same hundredths scaling as getMaxMultiple. An unmatched name keeps 0, so such a
     * rate is lowered only while it is above zero.
     */
    private float getMinMultiple(String name) {
        RespQuotationInfo.Bean quotation = getQuotation();
        float min = 0;
        if ("大".equals(name)) {
            min = quotation.MinBigMultiple;
        } else if ("小".equals(name)) {
            min = quotation.MinSmallMultiple;
        } else if ("主胜".equals(name)) {
            min = quotation.MinHomeMultiple;
        } else if ("客胜".equals(name)) {
            min = quotation.MinGuestMultiple;
        }
        return min / 100;
    }

    protected abstract String getDisplayText();

    /**
     * Delegates to the parent dialog's onBetSuccess.
     */
    protected void reloadParent() {
        ((FootballBetDialog) getParentFragment()).onBetSuccess();
    }

    private void notifyParent() {
        ((FootballBetDialog) getParentFragment()).clearInput();
    }

    protected String getParentMoney() {
        return ((FootballBetDialog) getParentFragment()).getInputText();
    }

    protected String getParentCode() {
        return ((FootballBetDialog) getParentFragment()).getCode();
    }

    protected String getParentWeek() {
        return ((FootballBetDialog) getParentFragment()).getWeekNum();
    }

}
