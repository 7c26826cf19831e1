/*
 * Loads the url extra into a WebView with JavaScript, DOM storage, pinch zoom and overview fit
 * enabled. Links open in the same view, and the back key steps back through its history before
 * leaving the screen.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 公告详情：显示公告(或交易须知)链接 url 的网页
 */
public class GongGaoDetailActivity extends Activity {
	private WebView webView;
	private WebSettings settings;
	private TextView tv_back;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gonggao_detail);
		url = getIntent().getStringExtra("url");
		tv_back = (TextView) findViewById(R.id.tv_back);
		webView = (WebView) findViewById(R.id.webview);

		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);// 隐藏webview缩放按钮
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new HelloWebViewClient());
		// Without a url extra the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page only when the WebView has history; otherwise the default
		// back closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url here and returning true keeps link clicks inside this WebView
			// instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
