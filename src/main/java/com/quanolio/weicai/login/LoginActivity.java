/*
 * Signs a user in with phone and password, or starts registration for a phone number the server
 * doesn't know yet. Login checks the input, sends the password hashed, keeps the returned token,
 * then loads the account summary; whether that load succeeds or fails, onLoggedIn posts ExitEvent,
 * returns RESULT_OK and finishes. Registration first asks the server about the phone, then opens
 * RegisterActivity2 for a result, and a successful registration also finishes this screen with
 * RESULT_OK. Closing without a session posts RefreshEvent instead.
 */
package com.quanolio.weicai.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.LoginInfo;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespPhoneCheck;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.XEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录：手机号和密码登录；新手机号先检查是否已注册，再进入注册第二步
 */
public class LoginActivity extends BaseActivityWithTitleWhite {
    /**
     * Request code that onActivityResult matches to know the result comes from RegisterActivity2.
     */
    private static final int REQUEST_REGISTER = 1;

    private XEditText phoneInput;
    private XEditText passwordInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setBarTitle("登录");

        phoneInput = (XEditText) findViewById(R.id.etPhone);
        passwordInput = (XEditText) findViewById(R.id.etPassword);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);

        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint("请输入手机号");
        // Together with the length checks in login and checkPhone, only a phone of exactly 11
        // characters after trimming is sent.
        phoneInput.setMaxLength(11);
        passwordInput.setShowPwdToggle(true);
        passwordInput.setHint("请输入登录密码");
        // setFilters replaces the EditText's whole filter array, so the password is capped at 16
        // characters and passed through chineseCharFilter, with no other filters.
        passwordInput.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(16),
                StringUtils.chineseCharFilter(),
        });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvLogin:
                login();
                break;
            case R.id.tvRegister:
                checkPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Trimmed, so a number typed with a trailing space still counts as 11 characters.
     */
    private String getPhone() {
        return phoneInput.getText().trim();
    }

    private void login() {
        String password = passwordInput.getText().trim();
        // The phone is checked before the password, so with both wrong only the phone toast shows.
        if (getPhone().length() != 11) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        if (password.isEmpty()) {
            ToastUtils.showToast("请输入登录密码");
            return;
        }
        // The loading indicator stays up through the account request too; only onError or
        // onLoggedIn hides it.
        showLoading();
        // The password goes out as StringUtils.md5 of the trimmed text, not as typed.
        getTask(1).setUrl("Account/Login")
                .addParam("phone", getPhone())
                .addParam("password", StringUtils.md5(password))
                .send(new HttpRequest.ResponseCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo data, boolean isFromCache) {
                        // The token is kept before the account is fetched, so the user counts as
                        // logged in even if that fetch fails and onDestroy posts no RefreshEvent.
                        UserSession.setToken(data.Data.UserUUID);
                        // Read by the profile screen: true while the user may still rename once.
                        SpUtils.putInfo("UserNameIsModify", data.Data.UserNameIsModify);
                        loadAccount();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    /**
     * The account is saved before the login is announced, so the screens that handle ExitEvent
     * already see the user's name.
     */
    private void loadAccount() {
        DataRepository.getInstance().fetchAccountSummary(new HttpRequest.ResponseCallback<RespAccount>() {
            @Override
            public void onSuccess(RespAccount account, boolean isFromCache) {
                UserSession.saveAccount(account);
                onLoggedIn();
            }

            @Override
            public void onError(Throwable e) {
                // A failed account fetch still completes the login; only the saved account is
                // missing.
                onLoggedIn();
            }
        });
    }

    private void onLoggedIn() {
        hideLoading();
        EventBus.getDefault().post(new EventModels.ExitEvent());
        // The result is set before finish so the screen that opened login receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Registration starts from a phone number the server does not know yet.
     */
    private void checkPhone() {
        if (getPhone().length() != 11) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        // No loading indicator here, and onError does nothing, so a failed check leaves the screen
        // as it was.
        getTask(2).setUrl("Account/CheckPhone")
                .addParam("phone", getPhone())
                .send(new HttpRequest.ResponseCallback<RespPhoneCheck>() {
                    @Override
                    public void onSuccess(RespPhoneCheck data, boolean isFromCache) {
                        // IsRegisted is the field name of the server's answer as it stands.
                        if (data.Data.IsRegisted) {
                            ToastUtils.showToast("该手机号已注册，请直接登录");
                        } else {
                            // The checked phone goes to the registration screen under the extra
                            // key "phone".
                            startActivityForResult(new Intent(activity, RegisterActivity2.class)
                                    .putExtra("phone", getPhone()), REQUEST_REGISTER);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Leaving without signing in tells the screens that need a user to close (RefreshEvent), as
     * signing in tells them to reload (ExitEvent).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is only being recreated, for example on rotation,
        // so RefreshEvent is posted only when the screen really closes without a session.
        if (isFinishing() && !UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new EventModels.RefreshEvent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration signs the user in and announces it itself.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
