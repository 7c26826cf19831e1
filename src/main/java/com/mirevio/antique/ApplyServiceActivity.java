/*
 * Lets a logged-in user ask customer service to step in on an order, whose id arrives in the
 * "orderid" intent extra. onCreate reads the uid cookie. Without one, it opens the login screen
 * and finishes; otherwise it binds the views and listeners. The submit listener checks the form
 * fields in order and only then calls applyService, which posts them with the order and user ids
 * to the service endpoint. An "ok" reply closes the screen, and every callback path stops the
 * shared ProgressDialog singleton.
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
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class ApplyServiceActivity extends Activity {
	private TextView tv_back;
	private EditText ed_yourname;
	private EditText ed_yourphone;
	private EditText ed_your_qq;
	private EditText ed_your_desc;
	private TextView tv_commit;
	/**
	 * orderid and uid are read once in onCreate and reused by applyService, both as body fields
	 * and inside the vcode.
	 */
	private String orderid;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_service);
		Intent intent = this.getIntent();
		orderid = intent.getStringExtra("orderid");
		uid = CookieTask.getCookie("uid", this);
		// An empty or absent uid cookie sends the user to login. initView is skipped on this path,
		// so the view fields stay null and no listener is attached.
		if (TextUtils.isEmpty(uid)) {
			intent = new Intent(this, UserloginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, orderid, Toast.LENGTH_SHORT).show();
			System.out.println(orderid + "=======");
			initView();
			setOnclickListner();
		}
	}

	private void setOnclickListner() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ApplyServiceActivity.this.finish();
			}
		});
		tv_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed values are checked in a fixed order, and only the first failing
				// field produces a toast. The QQ value is never checked, so it may be sent empty.
				String yourname = ed_yourname.getText().toString().trim();
				String yourphone = ed_yourphone.getText().toString().trim();
				String yourqq = ed_your_qq.getText().toString().trim();
				String yourdesc = ed_your_desc.getText().toString().trim();

				if (TextUtils.isEmpty(yourname)) {
					Toast.makeText(ApplyServiceActivity.this, "请输入您的名称", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(yourphone)) {
					Toast.makeText(ApplyServiceActivity.this, "请输入您的手机号码", Toast.LENGTH_SHORT)
							.show();
				} else if (yourphone.length() != 11) {
					Toast.makeText(ApplyServiceActivity.this, "输入的手机号码不合法", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(yourdesc)) {
					Toast.makeText(ApplyServiceActivity.this, "请输入您的描述信息",Toast.LENGTH_SHORT).show();
				} else {
					applyService(yourname, yourphone, yourqq, yourdesc);
				}
			}
		});
	}

	protected void applyService(String yourname, String yourphone,
			String yourqq, String yourdesc) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("oid", orderid));
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("name", yourname));
		params.addBodyParameter(new BasicNameValuePair("mobile", yourphone));
		params.addBodyParameter(new BasicNameValuePair("tencent", yourqq));
		params.addBodyParameter(new BasicNameValuePair("info", yourdesc));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode hashes each signed value separately, joins the three hex digests and hashes the
		// result: MD5(MD5(orderid) + MD5(uid) + MD5("2")). Name, phone, QQ and description are not
		// part of it.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(orderid) + Md5Utils.MD5(uid)
						+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/submit_service.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ApplyServiceActivity.this,
								"请检查网络链接", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// getString throws JSONException when "status" or "msg" is missing.
							// The catch below still stops the dialog but shows no message.
							if (jsonObject.getString("status").equals("ok")) {
								Toast.makeText(ApplyServiceActivity.this,
										"客服已经成功介入", Toast.LENGTH_SHORT).show();
								ApplyServiceActivity.this.finish();
							} else {
								Toast.makeText(ApplyServiceActivity.this,
										jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}

					}
				});
	}

	/**
	 * Must run after setContentView, because findViewById resolves against the inflated
	 * activity_apply_service layout.
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		ed_yourname = (EditText) findViewById(R.id.ed_yourname);
		ed_yourphone = (EditText) findViewById(R.id.ed_yourphone);
		ed_your_qq = (EditText) findViewById(R.id.ed_your_qq);
		ed_your_desc = (EditText) findViewById(R.id.ed_your_desc);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
	}
}
