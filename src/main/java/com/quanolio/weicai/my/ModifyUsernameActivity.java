/*
 * Lets the user pick a new username, which can be changed only once, after checks on the text and
 * a confirmation dialog. Input filters block special characters and cap typing at 12 chars. On
 * confirm, isInputValid rejects empty text, phone numbers and names whose weighted length is too
 * long. A dialog then asks for confirmation before submitUsername sends the name through
 * DataRepository. On success the new name is posted on EventBus and, after a success dialog,
 * returned under the extra "name" with RESULT_OK.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.PhoneUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.XEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名修改页面
 */

public class ModifyUsernameActivity extends BaseActivityWithTitleWhite {
    private XEditText usernameInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_username);
        setBarTitle("用户名更改");
        setRightTextRes(R.string.confirm);
        usernameInput = (XEditText) findViewById(R.id.etUsername);
        // setFilters replaces the inner field's whole filter array, so the two filters set in
        // applyInputFilters become the only ones on it.
        usernameInput.post(() -> applyInputFilters(usernameInput.getEditText()));
        usernameInput.setHint("请输入要修改的用户名");
    }

    @Override
    public void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                if (isInputValid()) {
                    showConfirmDialog();
                }
                break;
        }
    }

    //禁止输入特殊字符
    public static void applyInputFilters(EditText editText) {
        // The whole inserted chunk is rejected if it contains any listed ASCII or full-width
        // punctuation: returning "" drops the chunk, and null keeps it as is. Pasting "ab!" drops
        // all three characters.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                //这里禁止用户输入特殊字符键盘上和输入法上出现的特殊字符
                Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher matcher = pattern.matcher(charSequence.toString());
                return matcher.find() ? "" : null;
            }
        };
        // This limit counts chars, with each Chinese character counted once; isInputValid later
        // applies a stricter weighted limit.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(12);
        editText.setFilters(new InputFilter[]{filter, lengthFilter});
    }

    /**
     * Shows a toast for the first rule that fails and returns false; it returns true only when
     * every rule passes.
     */
    private boolean isInputValid() {
        String input = getUsername();
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToast("用户名不能为空");
        } else if (PhoneUtils.isPhoneNumber(input)) {
            ToastUtils.showToast("用户名不能为手机号");
        } else {
            int chineseCount = countChineseChars(input);
            // Chinese characters count double: the length plus the Chinese count must be at most
            // 12, and at most 6 Chinese characters are allowed. For "张三abc" the total is 5 + 2 =
            // 7, which passes; seven Chinese characters fail here even though the input filter
            // lets them through.
            if (chineseCount <= 6) {
                if (input.length() + chineseCount <= 12) {
                    return true;
                } else {
                    ToastUtils.showToast("字符不能超过12");
                }
            } else {
                ToastUtils.showToast("汉字不能超过6");
            }
        }
        return false;
    }

    //统计汉字个数
    private int countChineseChars(String s) {
        int count = 0;
        // Only the range U+4E00 to U+9FA5 is counted; full-width punctuation and other scripts are
        // not.
        String pattern = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(s);
        while (m.find()) {
            count++;
        }
        return count;
    }

    private String getUsername() {
        return AppUtils.getText(usernameInput.getEditText());
    }

    private void showConfirmDialog() {
        // Captured once, so the dialog text and the submitted name are the same string.
        String username = getUsername();
        new ConfirmDialogBuilder(this)
                .setTitle("修改用户名")
                .setMessage(String.format("用户名只能修改一次，确认修改为%s?", username))
                .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                    @Override
                    public void onAction(ConfirmDialogBuilder builder) {
                        builder.dismiss();
                        // The dialog is dismissed first, then the loading indicator covers the
                        // request.
                        submitUsername(username);
                    }
                })
                .setNegativeCallback(new ConfirmDialogBuilder.ButtonCallback() {
                    @Override
                    public void onAction(ConfirmDialogBuilder builder) {
                        builder.dismiss();
                    }
                })
                .show();
    }

    private void submitUsername(final String username) {
        showLoading();
        JSONObject object = new JSONObject();
        try {
            object.put("userName", username);
            object.put("passWord", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with the type "username" and the JSON, which also carries an empty "passWord", as a
        // string.
        DataRepository.getInstance().modifyUserInfo("username", object.toString(),
                new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp data, boolean isUpdated) {
                        hideLoading();
                        showSuccessDialog(username);
                        // The success dialog and this event both use the captured name rather than
                        // rereading the field.
                        EventBus.getDefault().post(new EventModels.StringPairEvent("username", username));
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                    }
                });
    }

    private void showSuccessDialog(final String username) {
        new ConfirmDialogBuilder(this)
                .setMessage("用户名修改成功")
                .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                    @Override
                    public void onAction(ConfirmDialogBuilder builder) {
                        // Returns the new name under "name" with RESULT_OK, only once the user
                        // taps the success dialog's button.
                        setResult(RESULT_OK, new Intent().putExtra("name", username));
                        builder.dismiss();
                        finish();
                    }
                })
                .show();
    }

}
