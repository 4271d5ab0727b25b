/*
 * Common base for screens: it hands out request objects from ProviderFactory keyed by an integer
 * tag and shows or hides one lazily created LoadingDialog. It also filters clicks, so subclasses
 * receive them through onSafeClick only when at least 200 ms have passed since the last accepted
 * click. Requests from getTask and cancelables from registerCancelable are kept in sparse arrays
 * until onSaveInstanceState or onDestroy. There releaseResources cancels every one of them and
 * drops the arrays, so later calls start fresh collections.
 */
package com.quanolio.weicai.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;

import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener{

    protected AppCompatActivity activity;
    /**
     * Keyed by tag; putting a second cancelable under the same tag replaces the first, so only the
     * latest one per tag is cancelled on release.
     */
    private SparseArray<HttpRequest.Cancelable> cancelables;
    private SparseArray<HttpRequest> tasks;
    protected LoadingDialog loadingDialog;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    protected HttpRequest getTask(int tag) {
        if (tasks == null) {
            tasks = new SparseArray<>();
        }
        HttpRequest req = ProviderFactory.createApiService();
        tasks.put(tag, req);
        return req;
    }

    protected void showLoading(){
        showLoading(true);
    }

    protected void showLoading(boolean isCancel){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The flag is applied on every call because the dialog is reused, so a setting from an
        // earlier call does not carry over.
        loadingDialog.setCancelable(isCancel);
        loadingDialog.show();
    }

    protected void hideLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private long lastClickTime;

    protected boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick;
        // Rejected clicks leave lastClickTime unchanged, so the window is measured from the last
        // accepted click: taps at 1000, 1150 and 1250 ms give false, true, false.
        if (currentTime - lastClickTime < 200) {
            isFastClick = true;
        } else {
            lastClickTime = currentTime;
            isFastClick = false;
        }
        return isFastClick;
    }

    protected void registerCancelable(HttpRequest.Cancelable cancelable, int tag) {
        if (cancelables == null) {
            cancelables = new SparseArray<>();
        }
        cancelables.put(tag, cancelable);
    }

    @Override
    public final void onClick(View v) {
        if (!isFastClick())
            onSafeClick(v);
    }

    protected void onSafeClick(View v) {
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        releaseResources();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending requests are cancelled here as well, so their callbacks do not reach a screen
        // whose state is already saved; the arrays are nulled and rebuilt by later getTask or
        // registerCancelable calls.
        releaseResources();
    }

    private void releaseResources() {
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (cancelables != null) {
            for (int i = 0; i < cancelables.size(); i++) {
                cancelables.valueAt(i).cancel();
            }
            cancelables = null;
        }
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                tasks.valueAt(i).cancel();
            }
            tasks = null;
        }
    }
}
