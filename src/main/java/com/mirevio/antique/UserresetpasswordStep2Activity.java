/*
 * Second step of a password reset: shows the phone number, asks the server for an SMS code on open
 * and on demand, then posts the typed code with the uid for checking and, on "ok", opens step 3
 * with the uid. getVeriCode stores the server's checkcode and starts a two-minute countdown that
 * keeps the request button disabled. The next button needs both a typed code and a stored
 * checkcode before it calls checkCodeRight. onDestroy cancels the timer and clears the static
 * instance.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.mirevio.antique.utils.Md5Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserresetpasswordStep2Activity extends Activity {
	private TextView tv_phone;
	private EditText ed_codenum;
	private TextView reset_next;
	private TextView tv_back;
	private TextView getvcode;
	private CountDownTimer mCountDownTimer;
	/**
	 * Starts empty so the next button is blocked until a code request succeeds; it is set only in
	 * getVeriCode's "ok" branch. Only its presence is checked here, and the typed code is judged
	 * by the server in checkCodeRight.
	 */
	private String checkcode="";
	private String codenum;
	private String uid;
	private String mobile;
	/**
	 * Same rule as step 1: onDestroy clears it only when it still refers to this object.
	 */
	public static UserresetpasswordStep2Activity instance=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_resetpassword_step2);
		instance=this;
		
		Intent intent=getIntent();
		// uid and mobile come from step 1's extras and are needed by both server calls.
		uid=intent.getStringExtra("uid");
		mobile=intent.getStringExtra("mobile");
		
		initView();
		tv_phone.setText(mobile);
		// The button starts enabled with its default text before the automatic first request; a
		// successful request then hands it over to the countdown.
		getvcode.setClickable(true);
		getvcode.setText("点击获取验证码");
    	getVeriCode();
		setOnClickListener();
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from updating the button's text after the screen is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	private void initView() {
		tv_back=(TextView) findViewById(R.id.tv_back);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		reset_next=(TextView) findViewById(R.id.reset_next);
		ed_codenum=(EditText) findViewById(R.id.ed_codenum);
		getvcode=(TextView) findViewById(R.id.getvcode);
		// 120000 ms in 1000 ms ticks, built once and restarted with start() after each successful
		// request. onTick shows whole seconds left, e.g. 119000 ms left gives "(119S)后重新获取".
		mCountDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) { // 2分钟倒计时

            @Override
            public void onTick(long millisUntilFinished) {
            	// Set on every tick, so the button stays unclickable for the whole countdown until
            	// onFinish re-enables it.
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
		getvcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click sends a new request; while the countdown runs, the button is not
				// clickable, so this does not fire.
				getVeriCode();
				
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reset_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codenum = ed_codenum.getText().toString().trim();
				if(TextUtils.isEmpty(codenum)){
					Toast.makeText(UserresetpasswordStep2Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else if(checkcode==null||checkcode.length()<=0){
					Toast.makeText(UserresetpasswordStep2Activity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
				}else{
					UserresetpasswordStep2Activity.this.checkCodeRight();
				}
			}
		});
	}
	private void checkCodeRight() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("code", codenum));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is MD5(MD5(uid) + MD5(code) + MD5("2")), with the typed code hashed rather than
		// sent raw into the checksum.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5(codenum)+Md5Utils.MD5("2"))));
		
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_RESET_PASS2, params, new RequestCallBack<String>(){
						
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserresetpasswordStep2Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String status=jsonObject.getString("status");
					if(status.equals("ok")){
						Intent intent=new Intent(UserresetpasswordStep2Activity.this,UserresetpasswordStep3Activity.class);
						intent.putExtra("uid", uid);
						// This screen stays open, so step 3 can return to it.
						startActivity(intent);
					}else{
						String msg=jsonObject.getString("msg");
						Toast.makeText(UserresetpasswordStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UserresetpasswordStep2Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void getVeriCode() {	
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("mobile", mobile));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// Unlike the other calls, the raw "2" comes first and is not hashed: MD5("2" +
		// MD5(mobile)).
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5("2"+Md5Utils.MD5(mobile))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_CHECK_CODE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserresetpasswordStep2Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonobject = new JSONObject(responseInfo.result);
					String status=jsonobject.getString("status");
					if(status.equals("ok")){
						JSONObject rsObj =jsonobject.getJSONObject("rs");
						checkcode = rsObj.getString("checkcode");
						// The countdown starts only after an "ok" reply, so a failed request
						// leaves the button usable.
						mCountDownTimer.start();
					}else{
						// Restores the button in case it was left disabled, so the user can
						// request again at once.
						getvcode.setClickable(true);
						getvcode.setText("点击获取验证码");
						String msg=jsonobject.getString("msg");
						Toast.makeText(UserresetpasswordStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UserresetpasswordStep2Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
