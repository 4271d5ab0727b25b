/*
 * Second registration screen: takes the phone number passed in the starting intent, lets the user
 * request an SMS code and set a password, then submits both to the server. Tapping the get-code
 * button sends the code request and starts a 60-step countdown shown on that same button. The
 * countdown's Disposable also serves as the flag that blocks repeat taps. A successful code
 * request stores the returned op code in SpUtils under "op_code", and the later register call
 * reads it back from there. A successful registration stores the token and shows a confirm dialog
 * whose positive button finishes the screen with RESULT_OK.
 */
package com.quanolio.weicai.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespGetVerifyCode;
import com.quanolio.weicai.model.RespRegister;
import com.quanolio.weicai.util.CountdownUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.XEditText;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 注册第二步：填写验证码和登录密码
 */
public class RegisterActivity2 extends BaseActivityWithTitleWhite {
    /**
     * Serves both as the get-code button and as the countdown label. Its text goes back to the
     * prompt when the countdown completes or the code request fails.
     */
    private TextView getCodeButton;
    private XEditText codeInput;
    private XEditText passwordInput;

    private String phone;

    /**
     * Non-null and not disposed only while a countdown is running. The get-code click handler,
     * startCountdown and onDestroy all test or dispose it.
     */
    private Disposable countdownDisposable;

    /**
     * Also written to SpUtils on success, and submitRegister reads the SpUtils copy rather than
     * this field.
     */
    private String opCode;  // 发送验证码后返回的操作码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);

        // Null if the starting intent carries no "phone" extra. It is sent unchanged in both
        // requests.
        phone = getIntent().getStringExtra("phone");
        setupViews();
    }

    private void setupViews() {
        setBarTitle("注册");
        setRightTextRes(R.string.confirm);

        codeInput = (XEditText) findViewById(R.id.etCode);
        passwordInput = (XEditText) findViewById(R.id.etPassword);
        getCodeButton = (TextView) findViewById(R.id.tvGetCode);
        getCodeButton.setOnClickListener(this);

        // Phone-class input brings up a numeric keypad, and with the 6-character limit below a
        // code such as 123456 fits exactly.
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setShowDivider(false);
        codeInput.setHint("请输入手机短信验证码");
        codeInput.setMaxLength(6);

        passwordInput.setShowPwdToggle(true);
        passwordInput.setHint("请设置登录密码");
        // setFilters replaces any filters already on the EditText, so the 16-character cap and the
        // StringUtils filter are the only ones applied.
        passwordInput.getEditText().setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(16),
                StringUtils.chineseCharFilter(),
        });
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            // tvRight is the title bar's right-hand text, set to the confirm string in setupViews.
            case R.id.tvRight:
                submitRegister();
                break;

            case R.id.tvGetCode:
                // Ignores taps while a countdown is still running, so one press cannot send a
                // second code request until the timer ends or is disposed.
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) break;
                // 获取验证码
                requestVerifyCode();
                // 开启倒计时
                startCountdown();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the register request from the stored phone, the hashed password, the trimmed code and
     * the op code saved by requestVerifyCode. If no code was requested yet, the SpUtils default ""
     * is sent. Build.SERIAL goes out as deviceInfo.
     */
    private void submitRegister() {
        ProviderFactory.createApiService().setUrl("Account/Register")
                .addParam("Phone", phone)
                .addParam("password", getEncryptedPassword())
                .addParam("Verifycode", codeInput.getText().toString().trim())
                .addParam("Actioncode", SpUtils.getInfo("op_code", ""))
                .addParam("deviceInfo", Build.SERIAL)
                .send(new HttpRequest.ResponseCallback<RespRegister>() {


                    @Override
                    public void onSuccess(RespRegister data, boolean isFromCache) {
                        // Only the exact lowercase "success" counts here, and data.Data is read on
                        // this branch without a null check.
                        if ("success".equals(data.State)) {
                            UserSession.setToken(data.Data.UserUUID);  // 保存注册成功后的token
                            new ConfirmDialogBuilder(RegisterActivity2.this)
                                    .setMessage("注册成功")
                                    .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                                        @Override
                                        public void onAction(ConfirmDialogBuilder dialog) {
                                            // Broadcasts ExitEvent on the default EventBus to its
                                            // subscribers, then returns RESULT_OK to the caller
                                            // and closes this screen.
                                            EventBus.getDefault().post(new EventModels.ExitEvent());
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }).show();
                        } else {
                            ToastUtils.showToast(data.Message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Server failures were already shown by ApiClient with their own message.
                        if (e instanceof IOException) ToastUtils.showToast("注册失败，请稍后重试");
                    }
                });
    }

    private String getEncryptedPassword() {
        // The password text is trimmed before StringUtils.md5, so leading or trailing spaces never
        // reach the hash.
        return StringUtils.md5(passwordInput.getText().toString().trim());
    }

    /**
     * 请求发送注册验证码，返回的操作码在注册时提交
     */
    private void requestVerifyCode() {
        ProviderFactory.createApiService().setUrl("Account/SendRegistVerifyCode")
                .addParam("phone", phone)
                .send(new HttpRequest.ResponseCallback<RespGetVerifyCode>() {
                    @Override
                    public void onSuccess(RespGetVerifyCode data, boolean isFromCache) {
                        // Unlike the register response, State is compared ignoring case here.
                        if ("success".equalsIgnoreCase(data.State)) {
                            opCode = data.Data;
                            // 保存操作码，注册时需要用到
                            SpUtils.putInfo("op_code", opCode);
                        } else {
                            ToastUtils.showToast(data.Message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof IOException) ToastUtils.showToast("验证码发送失败，请稍后重试");
                        // The countdown was started on tap, before this reply arrived, so a failed
                        // request stops it and restores the button text by hand. Disposing does
                        // not run onComplete.
                        if (countdownDisposable != null) countdownDisposable.dispose();
                        getCodeButton.setText("获取验证码");
                    }
                });
    }

    private void startCountdown() {
        // Second guard against stacking timers: a new subscription starts only when none is
        // running.
        if (countdownDisposable == null || countdownDisposable.isDisposed()) {
            CountdownUtils.countdown(60).subscribe(new Observer<Integer>() {
                @Override
                public void onNext(Integer t) {
                    showCountdownTick(t);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Captured in onSubscribe, before any tick, so the click guard sees the
                    // countdown as running right away.
                    countdownDisposable = d;
                }

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {
                    // Restores the prompt once the countdown stream completes normally.
                    getCodeButton.setText("获取验证码");
                }

                public void showCountdownTick(Integer tick) {
                    // Each tick renders as an enlarged number followed by "s". For example, tick
                    // 42 becomes "<big><font>42</font></big>s", shown as 42s with the digits in
                    // the larger size.
                    getCodeButton.setText(Html.fromHtml(String.format(
                            "<big><font>%d</font></big>s",
                            tick)));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks update the button after the activity is
        // destroyed.
        if (countdownDisposable != null) countdownDisposable.dispose();
    }
}
