/*
 * Shows the account and security screen with rows for phone, password, identity authentication and
 * WeChat binding. refreshAccountInfo fills the phone and WeChat texts from the cached UserSession
 * account; it runs at setup and again on each AccountEvent. Taps open other screens, or a bottom
 * dialog whose choices depend on the texts currently shown. Binding fetches WeChat profile data
 * through UMShareAPI and posts it to the server. Unbinding first clears the local WeChat
 * authorization, then calls the server.
 */
package com.quanolio.weicai.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BottomListDialog;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.my.ModifyPhoneActivity1;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description:账户和安全
 */

public class AccountSafeActivity extends BaseActivityWithTitleWhite implements View.OnClickListener {

    private TextView authStatusText;
    private TextView phoneText;
    private LinearLayout phoneLayout;
    private LinearLayout pwdLayout;
    private LinearLayout authLayout;
    private TextView weixinNameText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        setBarTitle("账户与安全");
        initViews();

        // Registration comes after initViews, so the text views already exist when an AccountEvent
        // triggers refreshAccountInfo.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventModels.AccountEvent event) {
        refreshAccountInfo();
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llPhone:
                // Bind-or-modify is decided from the visible text, not from account data. The
                // "未绑定" placeholder written by refreshAccountInfo is what adds isBind=true.
                if ("未绑定".equals(phoneText.getText().toString())) {
                    startActivity(new Intent(activity, ModifyPhoneActivity1.class).putExtra("isBind", true));
                } else {
                    startActivity(new Intent(activity, ModifyPhoneActivity1.class));
                }
                break;
            case R.id.llModifyPwd:
                startActivity(new Intent(activity, ModifyPwdActivity.class));
                break;
            case R.id.llAuth:
                startActivity(new Intent(activity, IDAuthActivity.class));
                break;
            case R.id.llWeixin:
                // Choices depend on the two texts. If WeChat shows "未绑定", the only choice is bind.
                // If WeChat is bound but the phone shows "未绑定", the only choice is change. Only
                // when both are bound is unbind offered, so position 1 exists only in that
                // two-item case.
                BottomListDialog dialog = "未绑定".equals(weixinNameText.getText().toString()) ?
                        BottomListDialog.newInstance(new String[]{"绑定微信"}) :
                        "未绑定".equals(phoneText.getText().toString()) ?
                                BottomListDialog.newInstance(new String[]{"更换微信"}) :
                                BottomListDialog.newInstance(new String[]{"更换微信", "微信解绑"});
                dialog.setItemSelectListener(new BottomListDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0: // 绑定微信 / 更换微信
                                // Bind and change share this path: getPlatformInfo authorizes with
                                // WeChat and hands the profile map to bindListener.
                                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, bindListener);
                                break;
                            case 1: // 微信解绑
                                // The server unbind request is sent only after the local
                                // authorization removal completes, via unbindListener.
                                UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, unbindListener);
                                break;
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * onComplete forwards the profile map to bindWechat. Every error is shown as the not-installed
     * toast whatever its cause, and start and cancel are ignored.
     */
    private UMAuthListener bindListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
            bindWechat(map);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
            ToastUtils.showToast("未安装微信");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {

        }
    };

    /**
     * Mirrors bindListener, but onComplete ignores the map and only triggers the server unbind.
     */
    private UMAuthListener unbindListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
            unbindWechat();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
            ToastUtils.showToast("未安装微信");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {

        }
    };

    /**
     * Maps UMeng profile keys to server parameter names: unionid→unionId, openid→openId,
     * name→nickName, gender→gender, iconurl→headImageUrl. On success it posts a StringPairEvent
     * keyed "account" with a null value; no text on this screen is changed here.
     */
    private void bindWechat(Map<String, String> info) {
        ProviderFactory.createApiService().setUrl("Account/WechatBind")
                .addParam("unionId", info.get("unionid"))
                .addParam("openId", info.get("openid"))
                .addParam("nickName", info.get("name"))
                .addParam("gender", info.get("gender"))
                .addParam("headImageUrl", info.get("iconurl"))
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp data, boolean isFromCache) {
                        ToastUtils.showToast("微信绑定成功");
                        EventBus.getDefault().post(new EventModels.StringPairEvent("account", null));
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.showToast("微信绑定失败");
                    }
                });
    }

    /**
     * Sends no parameters. As with binding, success only toasts and posts the "account"
     * StringPairEvent.
     */
    public void unbindWechat() {
        ProviderFactory.createApiService().setUrl("Account/WechatUnbind")
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp data, boolean isFromCache) {
                        ToastUtils.showToast("微信解绑成功");
                        EventBus.getDefault().post(new EventModels.StringPairEvent("account", null));
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.showToast("微信解绑失败");
                    }
                });
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.tvPhone);
        phoneLayout = (LinearLayout) findViewById(R.id.llPhone);
        phoneLayout.setOnClickListener(this);

        pwdLayout = (LinearLayout) findViewById(R.id.llModifyPwd);
        pwdLayout.setOnClickListener(this);

        authStatusText = (TextView) findViewById(R.id.tvAuthStatus);
        authLayout = (LinearLayout) findViewById(R.id.llAuth);
        authLayout.setOnClickListener(this);

        findViewById(R.id.llWeixin).setOnClickListener(this);
        weixinNameText = (TextView) findViewById(R.id.tvWeixinName);

        // Runs last, so all text views are found before they are filled.
        refreshAccountInfo();
    }

    /**
     * With no cached account nothing is written and the layout defaults remain. When WeChat is
     * bound, an empty phone shows "未绑定". For example, WechatBind=true with Phone="" makes the
     * phone row open the bind flow. When WeChat is unbound, the phone is shown as stored, even if
     * empty.
     */
    private void refreshAccountInfo() {
        RespAccount account = UserSession.getAccount();
        if (account != null) {
            if (account.Data.WechatBind) {
                weixinNameText.setText(account.Data.WechatNickName);
                if (StringUtils.isEmpty(account.Data.Phone)) {
                    phoneText.setText("未绑定");
                } else {
                    phoneText.setText(account.Data.Phone);
                }
            } else {
                phoneText.setText(account.Data.Phone);
                weixinNameText.setText("未绑定");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs this forwarding to deliver authorization results to bindListener and
        // unbindListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
