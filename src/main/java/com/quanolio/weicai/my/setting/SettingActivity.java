/*
 * Settings screen with entries for account security, address management, cache clearing and
 * logout. During setup the logout entry appears only if UserSession reports a login, and the
 * current cache size is computed through CountdownUtils.createAsync and written to its text view
 * by the subscriber. Account security first fetches the account summary through DataRepository and
 * opens AccountSafeActivity only on success. Clearing the cache deletes cached files and the
 * "json" preferences, then shows the recomputed size.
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
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.buy.ManagerAddressActivity;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.CountdownUtils;
import com.quanolio.weicai.util.FileUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Description:设置
 */

public class SettingActivity extends BaseActivityWithTitleWhite {

    private LinearLayout clearCacheLayout;
    private LinearLayout accountSafeLayout;
    private TextView cacheSizeText;
    private TextView logoutText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        setBarTitle("设置");
    }

    private void initViews() {
        accountSafeLayout = (LinearLayout) findViewById(R.id.llAccountSafe);
        clearCacheLayout = (LinearLayout) findViewById(R.id.llClearCache);
        LinearLayout addrManagerLayout = (LinearLayout) findViewById(R.id.llAddrManager);
        cacheSizeText = (TextView) findViewById(R.id.tvCacheSize);
        logoutText = (TextView) findViewById(R.id.tvLogout);

        accountSafeLayout.setOnClickListener(this);
        addrManagerLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);

        // Checked once at creation, so a login or logout made elsewhere does not change this entry
        // until the screen is recreated.
        if (UserSession.isLoggedIn()) {
            logoutText.setVisibility(View.VISIBLE);
            logoutText.setOnClickListener(this);
        } else {
            logoutText.setVisibility(View.GONE);
        }

        CountdownUtils.createAsync(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                // The size text comes from FileUtils.getCacheSize inside the emitter source, and
                // the subscriber only displays it.
                e.onNext(FileUtils.getCacheSize());
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                cacheSizeText.setText(s);
            }
        });
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llAccountSafe:
                // When the user is not logged in, the tap does nothing.
                if (AppUtils.isLoggedIn()) {
                    showLoading();
                    // Loading is hidden in both callbacks. AccountSafeActivity opens only after a
                    // successful fetch, and a failure shows a toast and stays on this screen.
                    DataRepository.getInstance().fetchAccountSummary(new HttpRequest.ResponseCallback<RespAccount>() {
                        @Override
                        public void onSuccess(RespAccount data, boolean isFromCache) {
                            hideLoading();
                            startActivity(new Intent(activity, AccountSafeActivity.class));
                        }

                        @Override
                        public void onError(Throwable t) {
                            hideLoading();
                            ToastUtils.showToast("获取账户信息失败");
                        }
                    });
                }
                break;
            case R.id.llAddrManager:
                startActivity(new Intent(activity, ManagerAddressActivity.class));
                break;
            case R.id.llClearCache:
                CountdownUtils.createAsync(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) {
                        // Files are cleared first, then the "json" preferences, and only then is
                        // the size measured, so the text shows the size after clearing.
                        FileUtils.clearCache();
                        SpUtils.clear("json");
                        e.onNext(FileUtils.getCacheSize());
                    }
                }).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        cacheSizeText.setText(s);
                        ToastUtils.showToast("已清空");
                    }
                });
                break;
            case R.id.tvLogout:
                // The session is cleared before the screen closes.
                UserSession.logout();
                finish();
                break;
        }
    }
}
