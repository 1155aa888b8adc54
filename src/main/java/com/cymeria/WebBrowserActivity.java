/*
 * Shows the page named by the "url" extra in the layout's WebView with JavaScript enabled. All the
 * work happens once, in onCreate.
 */
package com.cymeria;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在程序内打开 "url" 指定的网页
 */
public class WebBrowserActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_main);

		mWebView = (WebView) findViewById(R.id.webBrowser);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接也在这里打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
