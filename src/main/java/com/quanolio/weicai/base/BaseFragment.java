/*
 * Fragment counterpart of the activity base: it lazily creates one LoadingDialog on the host
 * activity, hands out tagged request objects from ProviderFactory, and filters clicks through a
 * 200 ms window before calling onSafeClick. Requests are cancelled and their array dropped in both
 * onSaveInstanceState and onDestroy. Only requests from getTask are tracked here.
 */
package com.quanolio.weicai.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment implements View.OnClickListener {

    private SparseArray<HttpRequest> tasks;
    private LoadingDialog loadingDialog;

    protected void showLoading(){
        showLoading(true);
    }

    protected void showLoading(boolean isCancel){
        if (loadingDialog == null) {
            // Built from getActivity(), so the first showLoading call must come while the fragment
            // is attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.setCancelable(isCancel);
        loadingDialog.show();
    }

    protected void hideLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected HttpRequest getTask(int tag) {
        if (tasks == null) {
            tasks = new SparseArray<>();
        }
        HttpRequest req = ProviderFactory.createApiService();
        // A reused tag replaces the stored request, so only the latest request per tag is
        // cancelled on release.
        tasks.put(tag, req);
        return req;
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
        releaseResources();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        releaseResources();
    }

    private void releaseResources() {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                tasks.valueAt(i).cancel();
            }
            tasks = null;
        }
    }

    private long lastClickTime;

    protected boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick;
        // Only accepted clicks move lastClickTime: with the last accepted click at t, a tap at
        // t+150 is rejected and one at t+300 is accepted, because the rejected tap did not move
        // the reference.
        if (currentTime - lastClickTime < 200) {
            isFastClick = true;
        } else {
            lastClickTime = currentTime;
            isFastClick = false;
        }
        return isFastClick;
    }

    @Override
    public final void onClick(View v) {
        if (!isFastClick())
            onSafeClick(v);
    }

    protected void onSafeClick(View v) {
    }
}
