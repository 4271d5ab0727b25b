/*
 * Abstract fragment base that stores one ChangeListener, set through setListener and visible to
 * subclasses, and makes each subclass implement refresh.
 */
package com.quanolio.weicai.guess.kuaisan;

import com.quanolio.weicai.base.BaseFragment;

public abstract class BetPanel extends BaseFragment {

    protected ChangeListener listener;

    public interface ChangeListener {

        void onChanged();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public abstract void refresh();
}
