/*
 * Places the dialog at the bottom of the screen in onStart, at full display width, with a slide-up
 * window animation and 30% dimming. Subclasses set the height by overriding getDialogHeight, which
 * defaults to wrap-content.
 */
package com.quanolio.weicai.base;

import android.view.Gravity;
import android.view.WindowManager;

import com.quanolio.weicai.R;

/**
 * 底部对话框
 */
public abstract class BottomDialog extends BaseDialog {

    @Override
    public void onStart() {
        super.onStart();

        getDialog().getWindow().setWindowAnimations(R.style.anim_bottom_up);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        params.height = getDialogHeight();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.3F;
        getDialog().getWindow().setAttributes(params);
    }

    protected int getDialogHeight(){
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
