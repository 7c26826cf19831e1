/*
 * Final step of resetting a forgotten password. The user enters the new password twice, and both
 * are encoded and posted together with the uid from the launching intent. On success, the earlier
 * step screens are closed through their static instance fields and the login screen opens.
 * Otherwise the server's msg is shown.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;

import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第三步：设置新密码
 */
public class UserresetpasswordStep3Activity extends Activity {
	private TextView tv_back;
	private EditText ed_pwd;
	private EditText ed_repwd;
	private TextView reset_finish;
	/**
	 * Taken from the "uid" intent extra rather than from the cookie store.
	 */
	private String uid;
	private String pwd;
	private String repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_resetpassword_step3);
		uid = getIntent().getStringExtra("uid");
		initView();
		setOnClickListener();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);
		reset_finish = (TextView) findViewById(R.id.reset_finish);
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reset_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd = ed_pwd.getText().toString().trim();
				repwd = ed_repwd.getText().toString().trim();
				// An empty field in either box stops the reset, so the equality check only runs
				// once both are filled.
				if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)) {
					Toast.makeText(UserresetpasswordStep3Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!pwd.equals(repwd)) {
					Toast.makeText(UserresetpasswordStep3Activity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					resetPassword();
				}
			}
		});
	}

	private void resetPassword() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// nextInt(999) gives 0 to 998, and the same draw is appended to both passwords before
		// encoding. With 7, "abc" is encoded from "abc7".
		int num = new Random().nextInt(999);
		String pass = EncryptionUtils.encryptionPwd(pwd + num);
		String pass2 = EncryptionUtils.encryptionPwd(repwd + num);
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("pass", pass));
		params.addBodyParameter(new BasicNameValuePair("pass2", pass2));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode hashes the joined MD5s of uid, pass, pass2 and source, in body order.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)
				+ Md5Utils.MD5(pass) + Md5Utils.MD5(pass2) + Md5Utils.MD5("2"))));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_RESET_PASS3, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserresetpasswordStep3Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.getString("status");
					if (status.equals("ok")) {
						Toast.makeText(UserresetpasswordStep3Activity.this, "密码重设成功，请重新登录", Toast.LENGTH_SHORT).show();
						// Each earlier step is finished only if its instance is set. After that
						// the login screen opens and this screen closes.
						if (UserresetpasswordStep2Activity.instance != null) {
							UserresetpasswordStep2Activity.instance.finish();
						}
						if (UserresetpasswordStep1Activity.instance != null) {
							UserresetpasswordStep1Activity.instance.finish();
						}
						Intent intent = new Intent(UserresetpasswordStep3Activity.this, UserloginActivity.class);
						startActivity(intent);
						finish();
					} else {
						String msg = jsonObject.getString("msg");
						Toast.makeText(UserresetpasswordStep3Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UserresetpasswordStep3Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
