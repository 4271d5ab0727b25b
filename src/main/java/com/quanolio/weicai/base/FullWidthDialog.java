/*
 * Sizes the dialog window in onStart: width from getDialogWidth (the full display width by
 * default), wrap-content height, and dimming from getDimAmount (0.3 unless overridden).
 */
package com.quanolio.weicai.base;

import android.view.WindowManager;

public abstract class FullWidthDialog extends BaseDialog {

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getDialogWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = getDimAmount();
        getDialog().getWindow().setAttributes(params);
    }

    protected float getDimAmount(){
        return 0.3F;
    }

    protected int getDialogWidth(){
        return getActivity().getResources().getDisplayMetrics().widthPixels;
    }
}
