/*
 * Shows a full-screen reward notice for the amount passed to newInstance. It spins a background
 * image and closes itself two seconds later through a Handler message, which onDestroyView clears
 * if the view goes away first.
 */
package com.quanolio.weicai.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseDialog;

public class CheckinSuccessDialog extends BaseDialog {

    /**
     * Puts the bonus in the argument Bundle under "value", where onViewCreated reads it back, so
     * the amount is kept when the fragment is recreated.
     */
    public static CheckinSuccessDialog newInstance(int bonusValue) {
        Bundle args = new Bundle();
        args.putInt("value", bonusValue);
        CheckinSuccessDialog f = new CheckinSuccessDialog();
        f.setArguments(args);
        return f;
    }

    private ImageView background;
    private TextView gainText, gainText2;
    private RotateAnimation rotateAnimation;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The screen may have been left within the two seconds, its state already saved.
            dismissAllowingStateLoss();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_checkin_success;
    }

    @Override
    public void onStart() {
        super.onStart();
        final WindowManager.LayoutParams windowParams = getDialog().getWindow().getAttributes();
        // Sizes the window to the full display width and height in pixels.
        windowParams.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        windowParams.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setAttributes(windowParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        background = (ImageView) view.findViewById(R.id.ivBackground);
        gainText = (TextView) view.findViewById(R.id.tvGain);
        gainText2 = (TextView) view.findViewById(R.id.tvGain2);

        int value = getArguments().getInt("value");
        gainText.setText("恭喜获得" + value + "猜豆");
        gainText2.setText("x "+value);

        // Rotates from 0 to 360 degrees about the image's centre, because both pivots are 0.5 of
        // its own size.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(10000);
        // Each turn lasts 10000 ms, and a repeat count of 1 plays the turn twice in all.
        rotateAnimation.setRepeatCount(1);

        background.startAnimation(rotateAnimation);
        // Close the dialog automatically after two seconds
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending message and callback, so the delayed dismiss cannot
        // run after the view has been destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
