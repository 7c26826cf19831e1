/*
 * Second step of adding a bank card: it takes the Bankcard from step one, fetches the user's
 * profile to learn the mobile number, shows it, and at once requests an SMS check code for it. A
 * successful code request stores the returned checkcode and starts a two-minute countdown that
 * locks the resend button. Next compares the typed code with the stored one and opens step three
 * with the Bankcard only on a match. initView must run before getPhone because the network
 * callbacks use its views and timer.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.bean.Bankcard;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddBankcardStep2Activity extends Activity {

	private TextView next;
	private TextView tv_back;	
	private TextView getvcode;
	private EditText ed_vericode;
	private String vericode;
	private TextView phone;
	private String userphone;
	public static UserAddBankcardStep2Activity instance = null;
	/**
	 * Created in initView, started only after a successful code request, and cancelled in
	 * onDestroy.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Null until a code response arrives, so Next before that always reports a wrong code.
	 */
	private String checkcode;
	private Bankcard userBankcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_add_bankcard_step2);
		instance = this;
		// Stays null if the screen was started without the extra; it is then not forwarded to step
		// three.
		userBankcard=(Bankcard) getIntent().getSerializableExtra("userBankcard");
		initView();
		getPhone();
		setOnClickListener();

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from writing to views after the screen is gone.
		mCountDownTimer.cancel();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Posts mobile, source "2" and vcode MD5("2" + MD5(mobile)), a different order from the
	 * profile request's vcode; userphone is filled by getPhone's success callback.
	 */
	private void veriCode() {
		String phoneNum =userphone;
			
			HttpUtils util = new HttpUtils();
			RequestParams params = new RequestParams();
			NameValuePair nameValue=new BasicNameValuePair("mobile", phoneNum);
			params.addBodyParameter(nameValue);
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			String r=Md5Utils.MD5(phoneNum);
			String lastR=Md5Utils.MD5("2"+r);
			params.addBodyParameter(new BasicNameValuePair("vcode",lastR));
			util.send(HttpRequest.HttpMethod.POST, UrlPath.GET_CHECK_CODE_URL, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					Toast.makeText(UserAddBankcardStep2Activity.this, "请检查网络联接",
							Toast.LENGTH_SHORT).show();
							
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try {

						JSONObject resultObject = new JSONObject(info.result);
						String status = resultObject.getString("status");
						if (status.equals("ok")) {
							JSONObject checkObject = resultObject .getJSONObject("rs");
							checkcode = checkObject.getString("checkcode");
							// start() runs the full two minutes again from the beginning.
							mCountDownTimer.start();
							
							
						} else {
							// A refused request re-enables the button and resets its label so the
							// user can retry at once.
							getvcode.setClickable(true);
							getvcode.setText("点击获取验证码");
							
							String msg = resultObject.getString("msg");
							Toast.makeText(UserAddBankcardStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
		});
	}
	
	
	/**
	 * Posts the same uid/source/vcode profile request as step one; on "ok" it stores and shows the
	 * mobile and then requests the code, so no code is sent until the number is known.
	 */
	private void getPhone(){	
				// 获取用户信息
				String uid = CookieTask.getCookie("uid",this);
				HttpUtils httpUtil = new HttpUtils();

				RequestParams params = new RequestParams();
				NameValuePair pair = new BasicNameValuePair("uid", uid);
				params.addBodyParameter(pair);
				params.addBodyParameter(new BasicNameValuePair("source", "2"));
				String r = Md5Utils.MD5(uid);
				String r2 = Md5Utils.MD5("2");
				String lastr = Md5Utils.MD5(r + r2);
				params.addBodyParameter(new BasicNameValuePair("vcode", lastr));

				httpUtil.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO,
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception, String msg) {
								
								Toast.makeText(UserAddBankcardStep2Activity.this, "网络链接失败", Toast.LENGTH_SHORT).show();

							}
							

							@Override
							public void onSuccess(ResponseInfo<String> info) {

								try {
									JSONObject resultObject = new JSONObject(info.result);
									String status = resultObject.getString("status");
									if (status.equals("ok")) {
										JSONObject userObject = resultObject.getJSONObject("data");
										
										Gson gson=new Gson();
										
										UserInfo userInfo=gson.fromJson(userObject.toString(),  
												  UserInfo.class); 
										
										userphone = userInfo.getMobile();
										phone.setText(userphone);
										veriCode();		
									} else {
										String msg = resultObject.getString("msg");
										Toast.makeText(UserAddBankcardStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
									}

									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
		
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		next = (TextView) findViewById(R.id.next);
		phone=(TextView) findViewById(R.id.phone);
		getvcode=(TextView) findViewById(R.id.getvcode);
		ed_vericode=(EditText) findViewById(R.id.vericode);
		
		// 120000 ms with one-second ticks; the label shows whole seconds by integer division, so
		// 59500 ms left shows 59.
		mCountDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				
				// Disabled again on every tick so the resend button stays locked until onFinish.
				getvcode.setClickable(false);
				getvcode.setText("(" + millisUntilFinished / 1000 + "S)后重新获取");	

			}

			@Override
			public void onFinish() {
				getvcode.setClickable(true);
				getvcode.setText("点击获取验证码");
			}
						
						
					};

	}

	private void setOnClickListener() {
		getvcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				veriCode();

			}
		});
		
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//下一步
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vericode=ed_vericode.getText().toString().trim();
				if (TextUtils.isEmpty(vericode)) {
					Toast.makeText(UserAddBankcardStep2Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();

				}else{
					
						Intent intent=new Intent();
						intent.setClass(UserAddBankcardStep2Activity.this, UserAddBankcardStep3Activity.class);
						
						// The Bankcard is forwarded unchanged, and this screen stays open, so back
						// from step three returns here.
						if (userBankcard!=null) {
							intent.putExtra("userBankcard", userBankcard);		
						}
						// Only an exact match with the stored checkcode, after trimming the input,
						// moves on; otherwise a wrong-code toast is shown.
						if (vericode.equals(checkcode)) {						
						   startActivity(intent);
						}else{
							Toast.makeText(UserAddBankcardStep2Activity.this, "验证码错误", Toast.LENGTH_SHORT).show();
						}
					
					
				}	
			}
		});

	}

}
