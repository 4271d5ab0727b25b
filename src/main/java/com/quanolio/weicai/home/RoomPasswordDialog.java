/*
 * Dialog asking for a room password. Confirm passes the trimmed input to the listener and closes;
 * the close icon only closes. Without a listener, confirm just dismisses.
 */
package com.quanolio.weicai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.FullWidthDialog;

public class RoomPasswordDialog extends FullWidthDialog implements View.OnClickListener {

    /**
     * Package-private callback that receives the entered password.
     */
    interface OnPasswordConfirmListener {
        void onConfirm(String password);
    }

    private OnPasswordConfirmListener listener;

    private ImageView closeButton;
    private TextView confirmButton;
    private EditText passwordInput;
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_pwd;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.ivClose);
        passwordInput = (EditText) view.findViewById(R.id.etPassword);
        confirmButton = (TextView) view.findViewById(R.id.tvConfirm);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected int getDialogWidth() {
        // 90% of the screen width; for example, 1080 px gives 972 px.
        return (int) ((getActivity().getResources().getDisplayMetrics().widthPixels) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                if (listener != null) {
                    // The trimmed text is passed on, so input of only spaces arrives as an empty
                    // string. The dialog dismisses whether or not a listener is set.
                    listener.onConfirm(passwordInput.getText().toString().trim());
                }
                dismiss();
                break;
            case R.id.ivClose:
                dismiss();
                break;
        }
    }

    public void setListener(OnPasswordConfirmListener listener) {
        this.listener = listener;
    }
}
