/*
 * Loads the "openUrl" page into a WebView with JavaScript on, under CommonActivity's commonBack.
 */
package com.zenrotro.localstrip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "openUrl" extra; links open in the same view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		super.commonBack();

		WebView webView = (WebView) findViewById(R.id.webviewbyurl);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes the view load clicked links itself instead of handing them
		// to a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("openUrl"));
	}
}
