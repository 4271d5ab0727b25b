/*
 * Lets the user bind a phone number, or change it, by confirming with an SMS code and the login
 * password. The number and the mode come from the intent extras "phone" and "isBind", and every
 * endpoint, parameter name and label switches on that mode. Tapping the get-code view sends the
 * code request and starts a 60-step countdown on that view. The send-code reply stores an
 * operation code in SpUtils under "op_code", and the confirm request reads it back as Actioncode,
 * so a code has to be requested before confirming. On success the new number is posted on EventBus
 * and, after a dialog, the screen closes with RESULT_OK.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespGetVerifyCode;
import com.quanolio.weicai.util.CountdownUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.XEditText;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ModifyPhoneActivity2 extends BaseActivityWithTitleWhite {
    private XEditText codeInput, passwordInput;
    private TextView getCodeView;
    /**
     * opCode keeps the last operation code from the send-code reply, but the confirm request reads
     * the persisted SpUtils copy, not this field.
     */
    private String phone, opCode;
    /**
     * Handle received when a countdown starts; startCountdown checks it before starting another,
     * and onDestroy disposes it.
     */
    private Disposable countdownDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // The same number goes into both the send-code request and the confirm request.
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews() {
        if (isBindMode()) {
            setBarTitle("绑定手机号");
        } else {
            setBarTitle("修改手机号");
        }
        setRightTextRes(R.string.confirm);
        codeInput = (XEditText) findViewById(R.id.etCode);
        passwordInput = (XEditText) findViewById(R.id.etPassword);
        getCodeView = (TextView) findViewById(R.id.tvGetCode);
        getCodeView.setOnClickListener(this);
        codeInput.setShowDivider(false);
        codeInput.setHint("请输入手机短信验证码");
        // These caps (6 digits, 16 password chars) are the only limits on the inputs; nothing else
        // checks them before the confirm request.
        codeInput.setMaxLength(6);
        passwordInput.setShowPwdToggle(true);
        passwordInput.setHint("请输入登录密码");
        passwordInput.setMaxLength(16);
    }

    @Override
    public void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                bindOrModifyPhone();
                break;
            case R.id.tvGetCode:
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) break;
                sendVerifyCode();
                // The countdown starts as soon as the request is queued, without waiting for its
                // reply.
                startCountdown();
                break;
        }
    }

    //发送手机短信验证码
    private void sendVerifyCode() {
        // Bind and modify use separate endpoints, but both take the number under the parameter
        // "phone".
        String url = isBindMode() ? "Account/SendBindPhoneVerifyCode"//绑定手机号
                : "Account/SendModifyPhoneVerifyCode";//修改手机号
        ProviderFactory.createApiService()
                .setUrl(url)
                .addParam("phone", phone)
                .send(new HttpRequest.ResponseCallback<RespGetVerifyCode>() {
                    @Override
                    public void onSuccess(RespGetVerifyCode data, boolean isUpdated) {
                        // This check ignores case, while the confirm reply in bindOrModifyPhone is
                        // compared case-sensitively.
                        if ("success".equalsIgnoreCase(data.State)) {
                            opCode = data.Data;
                            // Persisted so bindOrModifyPhone can send it as Actioncode; if no code
                            // was ever stored, the empty default is sent instead.
                            SpUtils.putInfo("op_code", opCode);
                        } else {
                            ToastUtils.showToast(data.Message);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (countdownDisposable != null) countdownDisposable.dispose();
                        getCodeView.setText("获取验证码");
                    }
                });
    }

    private boolean isBindMode() {
        // The extra defaults to false, so an intent without "isBind" runs in modify mode.
        return getIntent().getBooleanExtra("isBind", false);
    }

    private void bindOrModifyPhone() {
        // Both callbacks hide the loading indicator, so any reply or error ends it.
        showLoading();
        String url = isBindMode() ? "Account/BindPhone"//绑定手机号
                : "Account/ModifyPhone";//修改手机号
        ProviderFactory.createApiService()
                .setUrl(url)
                .addParam(isBindMode() ? "phone" : "newPhone", phone)
                .addParam("password", StringUtils.md5(passwordInput.getText().toString().trim()))
                .addParam("Verifycode", codeInput.getText().toString().trim())
                .addParam("Actioncode", SpUtils.getInfo("op_code", ""))
                .send(new HttpRequest.ResponseCallback<BaseResp<String>>() {
                    @Override
                    public void onSuccess(BaseResp<String> data, boolean isUpdated) {
                        hideLoading();
                        if ("success".equals(data.State)) {
                            // Posted before the dialog appears, under the pair key "phone", so
                            // subscribers get the new number even if the user never taps the
                            // dialog.
                            EventBus.getDefault().post(new EventModels.StringPairEvent("phone", phone));
                            // The account is fetched again, so the safety screen shows the new phone.
                            EventBus.getDefault().post(new EventModels.StringPairEvent("account", null));
                            showSuccessAndFinish();
                        } else {
                            ToastUtils.showToast(data.Message);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                    }
                });
    }

    private void showSuccessAndFinish() {
        new ConfirmDialogBuilder(activity)
                .setMessage(isBindMode() ? "绑定手机号成功" : "修改手机号成功")
                .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                    @Override
                    public void onAction(ConfirmDialogBuilder builder) {
                        // The result is set only when the positive button is tapped.
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    private void startCountdown() {
        // A countdown starts only when no handle is stored yet or the stored handle reports itself
        // disposed; in any other case the tap leaves the label alone.
        boolean scheduled = countdownDisposable == null
                || countdownDisposable.isDisposed();
        if (!scheduled) return;
        // The callback stores the handle passed to onSubscribe, shows each value passed to onNext
        // as remaining seconds, and restores the "获取验证码" label when onComplete runs.
        CountdownUtils.countdown(60).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                countdownDisposable = disposable;
            }

            @Override
            public void onNext(Integer o) {
                showCountdown(o);
            }

            public void showCountdown(Integer integer) {
                // For example, a value of 42 renders an enlarged 42 followed by "s后重试".
                getCodeView.setText(Html.fromHtml(String.format("<big><font>%d</font></big>s后重试", integer)));
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                getCodeView.setText("获取验证码");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because the handle exists only after the first countdown was
        // started.
        if (countdownDisposable != null)
            countdownDisposable.dispose();
    }

}
