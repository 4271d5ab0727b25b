/*
 * An abstract base view that holds a button label, a click-enabled flag, a counting flag and a
 * countdown length. Subclasses supply the tick, start-check and finish handling.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class TurntableView2 extends View {

    private String buttonText = "开始";
    private boolean clickEnabled = true;
    private boolean counting;

    /**
     * Set by setCountingTime; subclasses read it directly because no getter exists.
     */
    protected int countdownTime;

    public TurntableView2(Context context) {
        super(context);
    }

    public TurntableView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isCounting() {
        return counting;
    }


    public void setCounting(boolean counting) {
        this.counting = counting;
    }

    /**
     * A positive time also sets counting to true. Zero or a negative value stores the time but
     * leaves counting as it was.
     */
    public void setCountingTime(int countingTime) {
        this.countdownTime = countingTime;
        if(countingTime>0) setCounting(true);
    }

    public void setClickEnable(boolean clickEnable) {
        this.clickEnabled = clickEnable;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public abstract void onTick(int seconds);

    public abstract boolean canStart();

    public abstract void onFinish();
}
