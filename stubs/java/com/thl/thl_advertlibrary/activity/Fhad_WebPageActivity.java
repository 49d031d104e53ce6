// A working replacement for the ad library's Fhad_WebPageActivity: a web page with a title bar.
package com.thl.thl_advertlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsarix.doutu.R;

/**
 * Shows the page at the "url" extra under the "title" extra; links open in the same view, back
 * goes back through the pages and then closes the screen.
 */
public class Fhad_WebPageActivity extends AppCompatActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    private WebView webView;

    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, Fhad_WebPageActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhad_activity_web_page);
        ((TextView) findViewById(R.id.fhad_tv_title)).setText(getIntent().getStringExtra(KEY_TITLE));
        findViewById(R.id.fhad_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final ProgressBar progressBar = findViewById(R.id.fhad_progress);
        webView = findViewById(R.id.fhad_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
