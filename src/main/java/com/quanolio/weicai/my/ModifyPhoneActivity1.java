/*
 * First step of changing or binding a phone number: it collects a new number, checks it, then
 * opens ModifyPhoneActivity2 with the number and the same "isBind" flag. The registration layout
 * is reused, with its hint and input type set here. When step two returns RESULT_OK, this screen
 * also finishes, so a completed flow leaves both screens.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.util.PhoneUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.XEditText;

public class ModifyPhoneActivity1 extends BaseActivityWithTitleWhite {

    private XEditText phoneInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        initViews();
    }

    private void initViews() {
        if(isBindMode()){
            setBarTitle("绑定手机号");
        }else{
            setBarTitle("修改手机号");
        }
        setRightText("下一步");
        phoneInput = (XEditText)findViewById(R.id.etPhone);
        phoneInput.setHint("请输入新手机号码");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Input stops at 11 characters, the only length afterTextChanged treats as complete.
        phoneInput.setMaxLength(11);
        phoneInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length test runs first, so validatePhone and its toasts run only once 11
                // characters are present. A valid number then shows the check icon, and anything
                // else shows the clear icon.
                if(s.length() == 11 && validatePhone()){
                    phoneInput.setClearIcon(R.mipmap.ic_right);
                }else{
                    phoneInput.setClearIcon(R.mipmap.ic_clear);
                }
            }
        });
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()){
            case R.id.tvRight:
                if(validatePhone()){
                    // Uses request code 1, though onActivityResult checks only the result code.
                    startActivityForResult(new Intent(activity,ModifyPhoneActivity2.class)
                                        .putExtra("isBind",isBindMode())
                                        .putExtra("phone",getPhone()),1);
                }
                break;
        }
    }

    private String getPhone(){
        return phoneInput.getEditText().getText().toString().trim();
    }

    /**
     * Read from the launching intent on each call; when the extra is absent, the screen is in
     * modify mode.
     */
    private boolean isBindMode(){
        return getIntent().getBooleanExtra("isBind",false);
    }

    private boolean validatePhone(){
        String phone = getPhone();
        // The empty check comes before the format check, so each case shows its own toast.
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(getString(R.string.input_phone_number));
            return false;
        }else if(!PhoneUtils.isPhoneNumber(phone)){
            ToastUtils.showToast(getString(R.string.invalidate_phone_number));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves this screen open so the number can be edited.
        if(resultCode == RESULT_OK){
            finish();
        }
    }
}
