/*
 * Explains why a permission is needed before requesting it, and passes the request to the host
 * activity only if the user agrees. newInstance stores the message, permissions, request code and
 * refusal message in the fragment arguments, and onCreateDialog reads them back when it builds the
 * alert. Agreeing calls ActivityCompat.requestPermissions, so the host's
 * onRequestPermissionsResult receives the given request code; refusing shows the refusal message
 * and finishes the host.
 */
package com.quanolio.weicai.my.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.quanolio.weicai.R;

public class PermissionRationaleDialog extends DialogFragment {

    /**
     * @param messageResId 显示在权限请求弹窗中的信息
     * @param permissions 允许权限请求的权限列表
     * @param requestCode 权限请求码
     * @param notGrantedMessageResId 权限被拒绝后显示的信息
     */
    public static PermissionRationaleDialog newInstance(@StringRes int messageResId, String[] permissions, int requestCode, @StringRes int notGrantedMessageResId) {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog();
        // Not cancelable, so the back key and outside touches cannot dismiss it without a choice;
        // onCreateDialog sets the same flag on the dialog itself.
        dialog.setCancelable(false);
        // The values go in the arguments rather than in fields, so they survive the fragment being
        // recreated.
        Bundle args = new Bundle();
        args.putInt("message", messageResId);
        args.putStringArray("permissions", permissions);
        args.putInt("request_code", requestCode);
        args.putInt("not_granted_message", notGrantedMessageResId);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(arguments.getInt("message"))
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String[] permissions = arguments.getStringArray("permissions");
                        // A null array, as when the key was never set, throws at once instead of
                        // sending an empty request.
                        if (permissions == null) {
                            throw new IllegalArgumentException();
                        }
                        ActivityCompat.requestPermissions(getActivity(), permissions, arguments.getInt("request_code"));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(getActivity(), arguments.getInt("not_granted_message"), Toast.LENGTH_SHORT).show();
                        // Finishes the host activity, because the user declined to grant the
                        // permission it asked for.
                        getActivity().finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        return dialog;
    }

}
