/*
 * Changes the login password. Two XEditText fields take the old and new passwords, each with a
 * visibility toggle and a 16-character limit. Tapping the right title text validates the input,
 * shows loading and sends MD5 hashes of both passwords to "Account/ModifyPassWord". Success shows
 * a dialog whose button closes the screen; failure shows a toast.
 */
package com.quanolio.weicai.my.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.XEditText;

/**
 * Description:修改密码
 */

public class ModifyPwdActivity extends BaseActivityWithTitleWhite {

    private XEditText oldPwdInput;
    private XEditText newPwdInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        setBarTitle("修改密码");
        setRightTextRes(R.string.confirm);
        initViews();
    }

    private void initViews() {
        oldPwdInput = (XEditText) findViewById(R.id.etPwdOld);
        newPwdInput = (XEditText) findViewById(R.id.etPwdNew);

        oldPwdInput.setShowPwdToggle(true);
        oldPwdInput.setHint("请输入旧的登录密码");
        oldPwdInput.setMaxLength(16);

        newPwdInput.setShowPwdToggle(true);
        newPwdInput.setHint("请设置新的登录密码");
        newPwdInput.setMaxLength(16);
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        // Only the confirm text submits; the back icon just leaves.
        if (v.getId() == R.id.tvRight && isInputValid()) {
            showLoading();
            submitNewPassword();
        }
    }

    /**
     * After trimming, both passwords must have at least 6 characters and must differ; with the
     * 16-character cap, lengths run from 6 to 16. For example, old "abc123" and new " abc123 "
     * trim to the same string and are rejected. Invalid input returns false without any message.
     */
    private boolean isInputValid() {
        String newPwd = newPwdInput.getEditText().getText().toString().trim();
        String oldPwd = oldPwdInput.getEditText().getText().toString().trim();

        return !TextUtils.isEmpty(newPwd) &&
                newPwd.length() >= 6 &&
                !TextUtils.isEmpty(oldPwd) &&
                oldPwd.length() >= 6 &&
                !newPwd.equals(oldPwd);
    }

    private void submitNewPassword() {
        // Reads and trims the same way as isInputValid, so the hashed values are exactly the ones
        // that passed validation.
        String newPwd = newPwdInput.getEditText().getText().toString().trim();
        String oldPwd = oldPwdInput.getEditText().getText().toString().trim();

        getTask(1)
                .setUrl("Account/ModifyPassWord")
                .addParam("oldPwd", StringUtils.md5(oldPwd))
                .addParam("newPwd", StringUtils.md5(newPwd))
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp data, boolean isFromCache) {
                        // Loading is hidden before the dialog appears. The screen closes only when
                        // the dialog's positive button is pressed.
                        hideLoading();
                        showSuccessDialog();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the screen stays open, so the user can edit the fields and
                        // retry.
                        ToastUtils.showToastWithContext(activity, "修改密码失败");
                        hideLoading();
                    }
                });
    }

    private void showSuccessDialog() {
        new ConfirmDialogBuilder(this)
                .setMessage("修改密码成功")
                .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                    @Override
                    public void onAction(ConfirmDialogBuilder dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
