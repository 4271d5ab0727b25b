/*
 * Full-screen splash that shows a server web page while a five-step countdown runs. It closes when
 * the count reaches zero, when the skip text is tapped, or after the first link navigation opens
 * WebViewActivity. While the instance state is saved, the countdown records its value instead of
 * dismissing, and onStart finishes the dismissal on return. onDestroy disposes the countdown
 * subscription.
 */
package com.quanolio.weicai.home;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.ApiClient;
import com.quanolio.weicai.base.BaseDialog;
import com.quanolio.weicai.common.WebViewActivity;
import com.quanolio.weicai.util.CountdownUtils;

public class SplashDialog extends BaseDialog implements View.OnClickListener {
    private WebView webView;

    private TextView skipText;
    private boolean ignoreFirstLoad = true;
    /**
     * Makes sure that only one WebViewActivity is started, however many later URL overrides
     * follow.
     */
    boolean navigated;
    private Disposable disposable;
    private boolean stateSaved;
    /**
     * -1 until the first tick arrives. After that it holds the latest value, which onStart checks
     * for zero.
     */
    private int countdown = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        makeStatusBarTransparent();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        skipText = (TextView) view.findViewById(R.id.tvTime);
        skipText.setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Skip the first URL override; later ones open once in WebViewActivity
                if (ignoreFirstLoad) {
                    ignoreFirstLoad = false;
                } else {
                    if (!navigated) {
                        startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
                        navigated = true;
                        dismiss();
                    }
                }
                // Returning false lets the WebView load the URL itself, even when an activity was
                // started for it.
                return false;
            }
        });
        webView.loadUrl(ApiClient.server() + "Viewpage/StartSplash");
        startCountdown();

        // A non-cancelable dialog ignores back presses and outside touches, so only the countdown,
        // the skip tap or a navigation closes it.
        setCancelable(false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        stateSaved = false;
        // Covers a countdown that reached 0 while the state was saved and dismissing was skipped;
        // the dialog closes as soon as it is visible again.
        if (countdown == 0) {
            skipText.setText(String.format("%d秒跳过", countdown));
            dismiss();
        }
    }

    private void startCountdown() {
        skipText.setVisibility(View.VISIBLE);
        // Each value emitted goes to updateCountdown, and a value of 0 ends the splash.
        CountdownUtils.countdown(5).subscribe(new Observer<Integer>() {
            @Override
            public void onNext(Integer o) {
                updateCountdown(o);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            public void updateCountdown(Integer time) {
                countdown = time;
                // Dismissing commits a fragment transaction, which would fail after
                // onSaveInstanceState. So while the state is saved, only the value is recorded.
                if (!stateSaved) {
                    if (time == 0) {
                        dismiss();
                    } else {
                        skipText.setText(String.format("%d秒跳过", time));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise dismiss a dialog that is no longer attached.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onClick(View v) {
        // The skip text is the only view registered here, so any click here means skip.
        dismiss();
    }
}
