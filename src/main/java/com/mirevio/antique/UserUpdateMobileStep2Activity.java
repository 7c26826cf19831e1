/*
 * Second step of changing the account's mobile number: the user enters a new number, requests a
 * verification code for it, then submits the number and the code. A code request validates the
 * number and posts it. On success it shows the number in the message panel, stores the checkcode
 * from the reply, and starts a two-minute countdown that keeps the request button disabled.
 * Submitting needs a non-empty checkcode, so a successful code request must come first. A
 * successful update closes this screen and also UserUpdateMobileStep1Activity when that instance
 * is set.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改手机号第二步：新手机号和验证码
 */
public class UserUpdateMobileStep2Activity extends Activity {
	private TextView tv_back;
	private TopMenu topMenu; // 右上角菜单和未读消息红点
	private EditText new_mobile, ed_vcode;
	private TextView get_vcode, sure, telephone;
	private LinearLayout message;
	/**
	 * Built once in initView. It is started only after a successful code request, and onDestroy
	 * cancels it.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Refreshed from the inputs on each click, so getVeriCode and editMobile send whatever the
	 * fields held at that moment.
	 */
	private String mobile, code;
	/**
	 * Starts empty, so submitting is refused until a code request has succeeded and set it from
	 * the reply.
	 */
	private String checkcode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_update_mobile_step2);
		initView();
		// Sets the same state as the countdown's onFinish, which is the idle state before any code
		// is requested.
		get_vcode.setClickable(true);
		get_vcode.setText("点击获取验证码");
		setOnClickListner();
		topMenu = new TopMenu(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		topMenu.stop();
		// The timer is created in initView, so it exists here even if it was never started.
		mCountDownTimer.cancel();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		new_mobile = (EditText) findViewById(R.id.new_mobile);
		ed_vcode = (EditText) findViewById(R.id.vcode);
		get_vcode = (TextView) findViewById(R.id.get_vcode);
		sure = (TextView) findViewById(R.id.sure);
		message = (LinearLayout) findViewById(R.id.message);
		telephone = (TextView) findViewById(R.id.telephone);
		mCountDownTimer = new CountDownTimer(120000, 1000) { // 2分钟倒计时
			@Override
			public void onTick(long millisUntilFinished) {
				get_vcode.setClickable(false);
				// Integer division truncates, so 119500 ms left shows 119. Clickability is
				// switched off again on every tick.
				get_vcode.setText("(" + millisUntilFinished / 1000 + "S)后重新获取");
			}

			@Override
			public void onFinish() {
				get_vcode.setClickable(true);
				get_vcode.setText("点击获取验证码");
			}
		};
	}

	private void setOnClickListner() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		get_vcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile = new_mobile.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(UserUpdateMobileStep2Activity.this, "请输入新手机号", Toast.LENGTH_SHORT).show();
				} else if (mobile.length() != 11) {
					Toast.makeText(UserUpdateMobileStep2Activity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
				} else {
					getVeriCode();
				}
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile = new_mobile.getText().toString().trim();
				code = ed_vcode.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(UserUpdateMobileStep2Activity.this, "请输入新手机号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(code)) {
					Toast.makeText(UserUpdateMobileStep2Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(checkcode)) {
					Toast.makeText(UserUpdateMobileStep2Activity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
				} else {
					editMobile();
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getVeriCode() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("mobile", mobile));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// This vcode is built in a different order from the others: the source "2" comes first,
		// joined to the MD5 of mobile, and the whole string is hashed once more.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5("2" + Md5Utils.MD5(mobile))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_CHECK_CODE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserUpdateMobileStep2Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								message.setVisibility(View.VISIBLE);
								telephone.setText(mobile);
								// A reply with status ok but no rs object or checkcode throws here
								// and is only logged, so the countdown does not start.
								JSONObject rsObj = jsonObject.getJSONObject("rs");
								checkcode = rsObj.getString("checkcode");
								mCountDownTimer.start();
							} else {
								// When the server refuses the request, the button goes back to its
								// idle state so the user can retry at once.
								get_vcode.setClickable(true);
								get_vcode.setText("点击获取验证码");
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserUpdateMobileStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 修改手机号
	 */
	private void editMobile() {
		// uid is read from the cookie store at send time rather than kept in a field.
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("mobile", mobile));
		params.addBodyParameter(new BasicNameValuePair("code", code));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode hashes the joined MD5s of uid, mobile, code and source, in body order.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)
				+ Md5Utils.MD5(mobile) + Md5Utils.MD5(code) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_EDIT_MOBILE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserUpdateMobileStep2Activity.this, "手机号修改失败", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								Toast.makeText(UserUpdateMobileStep2Activity.this, "手机号修改成功", Toast.LENGTH_SHORT).show();
								// Finishing step one as well as this screen closes the whole flow.
								// The instance can be null when step one is already gone.
								if (UserUpdateMobileStep1Activity.instance != null) {
									UserUpdateMobileStep1Activity.instance.finish();
								}
								finish();
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserUpdateMobileStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
