/*
 * First step of a password reset: takes a phone number, posts it with a vcode checksum, and on an
 * "ok" reply opens step 2 with the mobile and the uid the server returns. Empty input only shows a
 * toast, an error reply shows the server's msg, and a network or parse failure shows a connection
 * toast.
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
import com.mirevio.antique.utils.Md5Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserresetpasswordStep1Activity extends Activity {
	private EditText ed_phone;
	private String phoneNum;
	private TextView tv_back;
	private TextView reset_next;
	/**
	 * Holds the most recently created instance of this screen.
	 */
	public static UserresetpasswordStep1Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_resetpassword_step1);
		instance=this;
		
		initView();
		setOnClickListener();
	}
	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this object, so destroying an older instance does not
		// wipe a newer one's reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	private void initView() {
		tv_back=(TextView) findViewById(R.id.tv_back);
		reset_next=(TextView) findViewById(R.id.reset_next);
		ed_phone=(EditText) findViewById(R.id.ed_phone);
	}
	private void setOnClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reset_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in a field at click time and read again in the callback; a second click
				// before the reply arrives overwrites it.
				phoneNum = ed_phone.getText().toString().trim();
				if(TextUtils.isEmpty(phoneNum)){
					Toast.makeText(UserresetpasswordStep1Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else{
					HttpUtils httpUtils=new HttpUtils();
					RequestParams params=new RequestParams();
					params.addBodyParameter(new BasicNameValuePair("mobile", phoneNum));
					params.addBodyParameter(new BasicNameValuePair("source", "2"));
					// vcode is MD5(MD5(mobile) + MD5("2")), so it has to follow any change to the
					// mobile or source values above.
					params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(phoneNum)+Md5Utils.MD5("2"))));
				
					httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_RESET_PASS1, params, new RequestCallBack<String>(){
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(UserresetpasswordStep1Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject=new JSONObject(responseInfo.result);
								String status=jsonObject.getString("status");
								if(status.equals("ok")){
									// Here uid is read from the top level of the reply, not from
									// an rs object.
									String uid=jsonObject.getString("uid");
									Intent intent=new Intent(UserresetpasswordStep1Activity.this,UserresetpasswordStep2Activity.class);
									intent.putExtra("mobile", phoneNum);
									intent.putExtra("uid", uid);
									// This screen is not finished, so pressing back on step 2
									// returns here.
									startActivity(intent);
								}else{
									String msg=jsonObject.getString("msg");
									Toast.makeText(UserresetpasswordStep1Activity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(UserresetpasswordStep1Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
							}
						}	
					});
		}}
		});
	}
}
