/*
 * Hosts the bank's page in a WebView built in code, with JavaScript enabled, and checks the URL
 * each time a page starts loading. The launching intent chooses how the first page is fetched. If
 * req_load_type equals posturl, req_load_type_param is posted as the body to web_url; any other
 * value, or none, loads web_url with a plain request.
 */
package com.belbevel.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the bank's 3-D Secure page. When the bank returns to a URL carrying msg and tpsl_mrct_cd,
 * it ends with RESULT_OK and both as extras.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check runs when a page starts loading, before the return page is shown. If
                // either parameter is missing, the page loads as usual and the screen stays open.
                Uri uri = Uri.parse(url);
                String msg = uri.getQueryParameter("msg");
                String merchantCode = uri.getQueryParameter("tpsl_mrct_cd");
                if (msg != null && merchantCode != null) {
                    setResult(RESULT_OK, new Intent().putExtra("msg", msg).putExtra("tpsl_mrct_cd", merchantCode));
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        if ("posturl".equals(intent.getStringExtra("req_load_type"))) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            webView.postUrl(intent.getStringExtra("web_url"), intent.getStringExtra("req_load_type_param").getBytes());
        } else {
            webView.loadUrl(intent.getStringExtra("web_url"));
        }
    }
}
