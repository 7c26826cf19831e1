/*
 * Collects an account and password, rejects empty input locally, then posts the login to
 * UrlPath.USER_LOGIN. The password is never sent as typed: EncryptionUtils.encryptionPwd runs on
 * it with a random number appended, and a vcode digest is built from all the sent field values. On
 * an "ok" status the returned uid and token and the typed account go through CookieTask, a RongIM
 * connection is started with the token, and the screen closes. Any other status shows the server's
 * "msg". The register and forgot-password links replace this screen with the first step of those
 * flows.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户登录页面
 *
 */
public class UserloginActivity extends Activity {
	private Button login; // 登录
	private TextView register; // 注册
	private TextView forgetpass; // 忘记密码
	private EditText ed_account; // 用户名
	private EditText ed_pwd; // 密码
	/**
	 * Overwritten with the trimmed field text on every login tap, and read only by that tap.
	 */
	private String account;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		// Keeps the soft keyboard closed when the screen opens, until a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		login = (Button) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);
		forgetpass = (TextView) findViewById(R.id.forgetpass);
		ed_account = (EditText) findViewById(R.id.ed_account);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
	}

	/**
	 * 点击事件
	 */
	private void setOnClickListener(){
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty in the checks below.
				account = ed_account.getText().toString().trim();
				pwd = ed_pwd.getText().toString().trim();

				// 本地验证
				if (TextUtils.isEmpty(account)){
					Toast.makeText(UserloginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(pwd)){
					Toast.makeText(UserloginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else {
					// Reached only when both trimmed values are non-empty.
					userLogin(account, pwd);
				}
			}
		});

		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserloginActivity.this, UserregisterStep1Activity.class);
				startActivity(intent);
				// This screen finishes after starting the next one, so Back from there does not
				// return here.
				finish();
			}
		});

		forgetpass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserloginActivity.this, UserresetpasswordStep1Activity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 用户登录
	 */
	private void userLogin(final String account, String pwd){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// nextInt(999) gives 0 to 998. It is appended to the password as decimal text, so "abc"
		// with 42 becomes "abc42" before encryptionPwd. The same enc is reused in vcode so both
		// fields come from the same string.
		int enc = new Random().nextInt(999);
		SharedPreferences channelPref = getSharedPreferences("getIds", MODE_PRIVATE);
		// When no channelId was stored, the default "" is sent, so the field is always present in
		// the body.
		String channelId = channelPref.getString("channelId", "");
		System.out.println(channelId + "=====");
		NameValuePair nameValuePair1 = new BasicNameValuePair("account", account);
		params.addBodyParameter(nameValuePair1);
		NameValuePair nameValuePair2 = new BasicNameValuePair("pass", EncryptionUtils.encryptionPwd(pwd + enc));
		params.addBodyParameter(nameValuePair2);
		NameValuePair nameValuePair3 = new BasicNameValuePair("channelId",channelId);
		params.addBodyParameter(nameValuePair3);
		NameValuePair nameValuePair4 = new BasicNameValuePair("source","2");
		params.addBodyParameter(nameValuePair4);
		// vcode is the MD5 of the MD5s of account, encrypted password, channelId and "2", joined
		// in that order. The password part recomputes encryptionPwd(pwd + enc) with the same enc
		// as the "pass" field.
		NameValuePair nameValuePair5 = new BasicNameValuePair("vcode", Md5Utils.MD5(
				Md5Utils.MD5(account) +
				Md5Utils.MD5(EncryptionUtils.encryptionPwd(pwd + enc)) +
				Md5Utils.MD5(channelId) + Md5Utils.MD5("2")));
		params.addBodyParameter(nameValuePair5);
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_LOGIN, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
				Toast.makeText(UserloginActivity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject resutleJsonObject = new JSONObject(arg0.result);
					// getString throws when "status" is missing; the catch below then shows the
					// network message.
					String status = resutleJsonObject.getString("status");
					if (status.equals("ok")){

						JSONObject rsJsonObject = resutleJsonObject.getJSONObject("rs");
						String uid = rsJsonObject.getString("uid");
						System.out.println(uid + "---------------");
						String token = rsJsonObject.getString("token");
						Toast.makeText(UserloginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// uid and account are stored with the activity as context, the token with
						// the application context.
						CookieTask.addCookie("uid", uid, UserloginActivity.this);
						CookieTask.addCookie("account", account, UserloginActivity.this);
						CookieTask.addCookie("token", token, getApplicationContext());

						// 连接融云服务器。
						RongIM.connect(token, new RongIMClient.ConnectCallback() {
							@Override
							public void onTokenIncorrect() {
							}

							@Override
							public void onSuccess(String userid) {
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								Toast.makeText(UserloginActivity.this, "connect onError", Toast.LENGTH_SHORT).show();
							}
						});

						// Runs right after connect is started and does not wait for its callbacks.
						finish();
					}else {
						String msg = resutleJsonObject.getString("msg");
						Toast.makeText(UserloginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
					Toast.makeText(UserloginActivity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}
}
