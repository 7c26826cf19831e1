/*
 * Fetches the web address of a text document from the server and shows it in a full-screen WebView
 * with zoom enabled. onCreate reads the document type from the intent, sets the title for types 2
 * and 4, starts the request and configures the WebView. When the request succeeds, its callback
 * loads the returned address into the same WebView. Back presses step through the WebView's
 * history before leaving the screen, and both buttons simply close it.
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
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

/**
 * 拍卖条款
 */
public class UserTermeActivity extends Activity {
	private WebView webView;
	private WebSettings settings;
	private TextView btn_ok, btn_cancel,tv_title;
	private TextView tv_terms;
	/**
	 * Document selector sent to the server as the "request" value; it is 0 when the intent has no
	 * "type" extra, and only 2 and 4 change the title, so any other value keeps the layout's own
	 * title.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_terms);
		type = getIntent().getIntExtra("type", 0);
		webView = (WebView) findViewById(R.id.webview);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (type==2) {
			tv_title.setText("用户协议");
		}else if (type==4) {
			tv_title.setText("法律声明");
		}
		showAuctionContent(type);

		// Both buttons close the screen the same way; neither sends anything back to the caller.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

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
		settings.setUseWideViewPort(true);// 支持双击缩放
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);//开启 DOM storage API 功能
		// The database cache lives in a "webcache" folder under the app's private files directory.
		String appCachePath=getFilesDir().getAbsolutePath()+"/webcache";
		settings.setDatabasePath(appCachePath);//设置 数据库缓存路径
		settings.setAppCacheEnabled(true);//开启 Application Caches 功能
		webView.setWebViewClient(new HelloWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's page history; only when there is no earlier page does the
		// default handling run and leave the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads every followed link inside this same WebView; returning true tells the WebView the
	 * load has already been handled here.
	 */
	class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Posts the type, source "2" and a check value built as MD5 of the two joined MD5 hashes, e.g.
	 * type 4 gives MD5(MD5("4") + MD5("2")); the reply's data.url is then shown in the WebView.
	 */
	private void showAuctionContent(int type) {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("request", type + ""));

		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode",
				Md5Utils.MD5(Md5Utils.MD5(type + "") + Md5Utils.MD5("2"))));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/get_common.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"获取拍卖条款内容失败", Toast.LENGTH_SHORT).show();

						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Any status other than "ok" shows the failure toast, and a reply
							// without the expected fields throws into the catch, which shows the
							// same toast.
							if (jsonObject.getString("status").equals("ok")) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								String url = data.getString("url");
								webView.loadUrl(url);
							} else {
								Toast.makeText(getApplicationContext(),
										"获取拍卖条款内容失败", Toast.LENGTH_SHORT)
										.show();
							}
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
							Toast.makeText(getApplicationContext(),
									"获取拍卖条款内容失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
