/*
 * Dialog for creating a room. It collects a name, a password and a show-info toggle. setDefaults
 * stores the initial name and toggle, which bindViews applies when the view is built. Confirm
 * passes the trimmed text and the toggle to the listener, then dismisses; close only dismisses.
 */
package com.quanolio.weicai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.FullWidthDialog;

public class CreateRoomDialog extends FullWidthDialog implements View.OnClickListener {

    /**
     * Callback for the confirmed values. It is package-private, so only classes in this package
     * can implement it.
     */
    interface OnRoomCreateListener {
        void onRoomCreate(String name, String password, boolean showInfo);
    }

    private OnRoomCreateListener listener;

    private ImageView closeButton, showInfoIcon;
    private TextView confirmButton;
    private EditText nameInput, passwordInput;
    private LinearLayout showInfoLayout;
    private String defaultName;
    /**
     * Defaults to true unless setDefaults was called earlier. It also tracks each tap on the
     * toggle row.
     */
    private boolean showInfo = true;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_create_room;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.ivClose);
        nameInput = (EditText) view.findViewById(R.id.etName);
        passwordInput = (EditText) view.findViewById(R.id.etPassword);
        showInfoLayout = (LinearLayout) view.findViewById(R.id.llShowInfo);
        showInfoIcon = (ImageView) view.findViewById(R.id.ivShowInfo);
        confirmButton = (TextView) view.findViewById(R.id.tvConfirm);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        showInfoLayout.setOnClickListener(this);

        nameInput.setText(defaultName);
        // Puts the cursor after the prefilled name, so typing appends to it.
        nameInput.setSelection(nameInput.length());
        if (showInfo) {
            showInfoIcon.setImageResource(R.mipmap.room_sel);
        } else {
            showInfoIcon.setImageResource(R.mipmap.room_unsel);
        }
    }

    @Override
    protected int getDialogWidth() {
        // 90% of the screen width; for example, 720 px gives 648 px.
        return (int) ((getActivity().getResources().getDisplayMetrics().widthPixels) * 0.9f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                if (listener != null) {
                    // Both strings are trimmed, so a name of only spaces arrives as an empty
                    // string. The dialog dismisses even when no listener is set.
                    listener.onRoomCreate(nameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), showInfo);
                }
                dismiss();
                break;
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.llShowInfo:
                // Flips the flag and swaps the icon in the same way as bindViews, so the value
                // passed on confirm matches what the user sees.
                showInfo = !showInfo;
                if (showInfo) {
                    showInfoIcon.setImageResource(R.mipmap.room_sel);
                } else {
                    showInfoIcon.setImageResource(R.mipmap.room_unsel);
                }
                break;
        }
    }

    /**
     * Must be called before the view is created. The values are read only in bindViews, so calling
     * it later changes showInfo without updating the icon or the name field.
     */
    public void setDefaults(String name, boolean showInfo) {
        this.defaultName = name;
        this.showInfo = showInfo;
    }

    public void setListener(OnRoomCreateListener listener) {
        this.listener = listener;
    }
}
