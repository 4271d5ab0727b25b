/*
 * Shows a success message: newInstance stores the text under "content" in the arguments,
 * onViewCreated puts it in tvSuccess, and the confirm button only dismisses the dialog.
 */
package com.quanolio.weicai.guess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.base.FullWidthDialog;

public class GuessSuccessDialog extends FullWidthDialog {
    public static GuessSuccessDialog newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        GuessSuccessDialog dialog = new GuessSuccessDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private TextView messageView, confirmView;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guess_success;
    }

    @Override
    protected int getDialogWidth() {
        // Same rule as the confirm dialog: eighty percent of the screen width, truncated to int.
        return (int) (DensityUtil.getScreenWidth() * 0.8f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        messageView = (TextView) view.findViewById(R.id.tvSuccess);
        confirmView = (TextView) view.findViewById(R.id.tvConfirm);
        messageView.setText(getArguments().getString("content"));
        confirmView.setOnClickListener(v -> dismiss());
    }
}
