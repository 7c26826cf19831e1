/*
 * Shows a page in a WebView, taking its URL from the "content" intent extra, with a button that
 * closes the screen. Links clicked inside the page load in the same WebView. The Back key steps
 * back through that history before it leaves the activity.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class AuctionTermsActivity extends Activity {
	private Button btn_next;
	private WebView webView;
	private WebSettings settings;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auction_terms);
		Intent intent = this.getIntent();
		content = intent.getStringExtra("content");
		initView();
		setOnClickListner();
		// The WebView is looked up here, separately from initView, which binds only the button.
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(content);
		settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);

		settings.setDomStorageEnabled(true);

		// The database path points at a webcache folder inside the app's private files directory.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";

		settings.setDatabasePath(cacheDirPath);

		settings.setAppCacheEnabled(true);

		webView.setWebViewClient(new HelloWebViewClient());

	}

	// 点击返回上一页面而不是退出浏览器
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Web视图
	class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private void setOnClickListner() {
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closing is the button's only action; no result is set for the caller.
				finish();
			}
		});
	}

	private void initView() {
		btn_next = (Button) findViewById(R.id.btn_next);
	}
}
