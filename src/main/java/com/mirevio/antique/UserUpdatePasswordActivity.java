/*
 * Changes the login password. The user enters the old password and the new one twice, and the form
 * is checked locally. All three are then encoded and posted with the uid from the cookie store. A
 * success reply closes the screen, while a refused one shows the server's msg.
 */
package com.mirevio.antique;

import android.app.Activity;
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
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class UserUpdatePasswordActivity extends Activity {
	private TextView tv_back;
	private TopMenu topMenu; // 右上角菜单和未读消息红点
	private EditText ed_oldpass, ed_newpass, ed_newpass2;
	private TextView sure;
	/**
	 * Set from the trimmed inputs on each submit tap and read later by updatePassword.
	 */
	private String oldpass, newpass, newpass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_update_password);
		initView();
		setOnClickListner();
		topMenu = new TopMenu(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		topMenu.stop();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		ed_oldpass = (EditText) findViewById(R.id.oldpass);
		ed_newpass = (EditText) findViewById(R.id.newpass);
		ed_newpass2 = (EditText) findViewById(R.id.newpass2);
		sure = (TextView) findViewById(R.id.sure);
	}

	private void setOnClickListner() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldpass = ed_oldpass.getText().toString().trim();
				newpass = ed_newpass.getText().toString().trim();
				newpass2 = ed_newpass2.getText().toString().trim();
				// Checks run in order and stop at the first failure: empty old, empty new, empty
				// repeat, repeat differs, new equals old. For example, old "abc", new "abc" and
				// repeat "abc" pass the match check and are stopped by the last one.
				if (TextUtils.isEmpty(oldpass)) {
					Toast.makeText(UserUpdatePasswordActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newpass)) {
					Toast.makeText(UserUpdatePasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newpass2)) {
					Toast.makeText(UserUpdatePasswordActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
				} else if (!newpass.equals(newpass2)) {
					Toast.makeText(UserUpdatePasswordActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else if (newpass.equals(oldpass)) {
					Toast.makeText(UserUpdatePasswordActivity.this, "新密码不能和原密码一致", Toast.LENGTH_SHORT).show();
				} else {
					updatePassword();
				}
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void updatePassword() {
		// A network state of "error" stops here, before any request is built.
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			Toast.makeText(this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
			return;
		}
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// nextInt(999) gives 0 to 998. One draw is appended to all three plaintexts, so with 42
		// the old password "abc" is encoded from "abc42".
		int num = new Random().nextInt(999);
		String oldpwd = EncryptionUtils.encryptionPwd(oldpass + num);
		String pwd = EncryptionUtils.encryptionPwd(newpass + num);
		String pwd2 = EncryptionUtils.encryptionPwd(newpass2 + num);
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("oldpass", oldpwd));
		params.addBodyParameter(new BasicNameValuePair("newpass", pwd));
		params.addBodyParameter(new BasicNameValuePair("newpass2", pwd2));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode hashes the joined MD5s of uid, the three encoded passwords and source, in the
		// order they are sent.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)
				+ Md5Utils.MD5(oldpwd) + Md5Utils.MD5(pwd) + Md5Utils.MD5(pwd2) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_EDIT_PASSWORD, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserUpdatePasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								Toast.makeText(UserUpdatePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserUpdatePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A reply that is not JSON, or that lacks status or msg, is reported
							// with the same failure toast as a network error.
							e.printStackTrace();
							Toast.makeText(UserUpdatePasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
