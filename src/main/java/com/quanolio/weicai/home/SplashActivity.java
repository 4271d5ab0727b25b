/*
 * Shows a splash page loaded from the server into a WebView while a five-step countdown runs, then
 * opens MainActivity. onCreate loads the page and starts the countdown; each emitted value updates
 * the skip label, and 0 triggers the move. Tapping the label moves at once. The subscription is
 * kept in disposable so onDestroy can stop it.
 */
package com.quanolio.weicai.home;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.ApiClient;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.util.CountdownUtils;

public class SplashActivity extends BaseActivity {
	Disposable disposable;
	/**
	 * Holds the last value emitted by the countdown.
	 */
	int countdown;
	private TextView timeText;
	private WebView webView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		timeText = findViewById(R.id.tvTime);
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, MainActivity.class));
				finish();
			}
		});
		webView = findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);//打开JavaScript
		// Returning false lets the WebView load followed links itself instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		webView.loadUrl(ApiClient.server() + "Viewpage/StartSplash");
		startCountdown();
	}

	private void startCountdown() {
		timeText.setVisibility(View.VISIBLE);
		// Each emitted Integer goes to updateCountdown; the cast assumes CountdownUtils emits
		// Integers.
		CountdownUtils.countdown(5)
				.subscribe(new Observer() {
					@Override
					public void onComplete() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(Object o) {
						updateCountdown((Integer) o);
					}

					@Override
					public void onSubscribe(Disposable d) {
						// Stored so onDestroy can dispose of the countdown.
						disposable = d;
					}

					public void updateCountdown(Integer time) {
						countdown = time;
						// At 0 the screen moves on; any other value is shown in the skip label.
						if (time == 0) {
							startActivity(new Intent(activity, MainActivity.class));
							finish();
						} else {
							timeText.setText(String.format("%d秒跳过", time));
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipping finishes this screen; the countdown must stop with it, or at 0 it would start
		// MainActivity a second time.
		if (disposable != null) {
			disposable.dispose();
		}
	}
}
