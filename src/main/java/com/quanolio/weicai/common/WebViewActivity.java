/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled. The bar
 * title comes from the "title" extra when that is non-empty, and later from the page's own title.
 * A thin horizontal ProgressBar placed inside the WebView follows loading progress and hides at
 * 100.
 */
package com.quanolio.weicai.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.util.StringUtils;

public class WebViewActivity extends BaseActivityWithTitleWhite {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webiew);

        String title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)) {
            setBarTitle(title);
        }

        String url = getIntent().getStringExtra("url");

        WebView webView = findViewById(R.id.webView);
        // Built in code rather than in the layout, full width and 4 pixels high, and added as a
        // child of the WebView so it draws over the page content.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));
        webView.addView(progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden, and any lower value makes it visible again, so a later
                // page load shows its progress too.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title beginning with "http" is taken to be a URL and ignored, which leaves the
                // current bar title in place.
                if (!title.startsWith("http")) {
                    setBarTitle(title);
                }
            }
        });

        webView.loadUrl(url);
    }
}
