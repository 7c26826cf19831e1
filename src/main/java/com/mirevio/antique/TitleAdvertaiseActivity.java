/*
 * Shows an advertisement's web page, taking the address from the "addUrl" extra, in a full-screen
 * WebView. If the extra is empty, the WebView is hidden and a no-content text is shown instead.
 * Links open inside the same WebView, and the hardware back key steps back through its history
 * before it leaves the screen.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 广告位详情：显示广告链接(addUrl)的网页
 */
public class TitleAdvertaiseActivity extends Activity {
	private WebView webView;
	private WebSettings settings;
	private TextView tv_back, tv_no_content;
	private String addUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_titleadvertaise);
		// Read before the views are set up, but only used once the WebView settings are applied
		// below.
		addUrl = getIntent().getStringExtra("addUrl");
		initView();
		setOnClickListener();

		// These settings must be applied before loadUrl so that the first page already gets
		// JavaScript, DOM storage and the zoomed-out wide-viewport layout.
		settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);// 隐藏webview缩放按钮
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		// Without this client, tapped links would be handed to an outside browser instead of
		// staying in this screen.
		webView.setWebViewClient(new HelloWebViewClient());

		// 没有链接的广告显示暂无内容
		if (TextUtils.isEmpty(addUrl)) {
			webView.setVisibility(View.GONE);
			tv_no_content.setVisibility(View.VISIBLE);
		} else {
			webView.loadUrl(addUrl);
		}
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_no_content = (TextView) findViewById(R.id.tv_no_content);
		webView = (WebView) findViewById(R.id.webview);
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while the WebView has history; on the first page it falls
		// through, and the activity closes as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in the same view and returns true, so the WebView does not also
			// handle the URL itself.
			view.loadUrl(url);
			return true;
		}
	}
}
