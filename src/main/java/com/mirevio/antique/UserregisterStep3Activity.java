/*
 * Final step of sign-up: reads a password, its repeat and an optional referral number, and posts
 * them with the phone number and verification code passed in from the previous screen. onCreate
 * copies the intent extras into fields, then wires the buttons; the finish button checks for empty
 * passwords and calls register, which builds the form and sends it asynchronously. On an "ok"
 * reply a dialog offers either the pay-password screen with the new uid or the login screen, and
 * either choice dismisses the dialog and closes this screen. Any other reply shows the server's
 * msg in a dialog.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.utils.DialogUtils;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class UserregisterStep3Activity extends Activity {
	private EditText ed_pwd;
	private EditText ed_repwd;
	private EditText ed_recomand_num;
	private TextView register_finish;
	private TextView tv_back;
	private SharedPreferences sharedPreferences;
	/**
	 * code and phoneNum come from the "entercode" and "phoneNum" extras and are sent as they are,
	 * so they are null if the previous screen did not supply them.
	 */
	private String code;
	private String phoneNum;
	/**
	 * Assigned when the success dialog is shown; its button handlers dismiss it through this
	 * field, which works because a click can only come after builder.show() has returned and the
	 * field is set.
	 */
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_step3);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Intent intent=getIntent();
		code=intent.getStringExtra("entercode");
		phoneNum=intent.getStringExtra("phoneNum");
		
		initView();
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		register_finish = (TextView) findViewById(R.id.register_finish);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);
		ed_recomand_num = (EditText) findViewById(R.id.ed_recomand_num);
		tv_back = (TextView) findViewById(R.id.tv_back);
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		register_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String pwd = ed_pwd.getText().toString().trim();
				String repwd = ed_repwd.getText().toString().trim();
				String recomand_num = ed_recomand_num.getText().toString()
						.trim();
				
				// Only emptiness is checked here; whether the two passwords match is not tested on
				// this screen, since both go to the server. An empty referral number is still
				// sent.
				if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(repwd)) {
					UserregisterStep3Activity.this.register(phoneNum, pwd, repwd, code, recomand_num);					
				}else{
					Toast.makeText(UserregisterStep3Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	private void register(String mobile,String pwd,String repwd,String code,String recomand_num) {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		Random random = new Random();
		// nextInt(999) gives 0 to 998. That number is appended to both passwords before
		// encryptionPwd, so pwd "abc" with num 42 is encrypted as "abc42". The same num feeds
		// pass, pass2 and vcode, so all three agree.
		int num =random.nextInt(999);
		NameValuePair s =new BasicNameValuePair("mobile", mobile);
		params.addBodyParameter(s);
		params.addBodyParameter(new BasicNameValuePair("pass", EncryptionUtils.encryptionPwd(pwd+num)));
		params.addBodyParameter(new BasicNameValuePair("pass2", EncryptionUtils.encryptionPwd(repwd+num)));
		params.addBodyParameter(new BasicNameValuePair("code", code));
		params.addBodyParameter(new BasicNameValuePair("recode", recomand_num));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is MD5 over, in this order, MD5(mobile), MD5 of each encrypted password, the raw
		// code and MD5("2"). It must use the same encrypted values as pass and pass2, so any
		// change to those fields has to be mirrored here.
		params.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5(mobile)+Md5Utils.MD5(EncryptionUtils.encryptionPwd(pwd+num))+Md5Utils.MD5(EncryptionUtils.encryptionPwd(repwd+num))+code+Md5Utils.MD5("2"))));
		// send returns at once; the reply arrives later in one of the two callbacks below.
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_regnew.php", params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
				Toast.makeText(UserregisterStep3Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					// A reply that is not JSON, or that lacks status, rs or uid, throws into the
					// catch block and shows the same connection toast as a network failure.
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String status=jsonObject.getString("status");
					if(status.equals("ok")){
						JSONObject resultObj=jsonObject.getJSONObject("rs");
						// Declared final so the "去完善" click handler can capture it and pass it on
						// as passUid.
						final String uid=resultObj.getString("uid");
													
							android.app.AlertDialog.Builder builder = new AlertDialog.Builder(UserregisterStep3Activity.this);
							View inflate = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
							TextView tv_contentOne=(TextView) inflate.findViewById(R.id.tv_contentOne);
							TextView tv_contentTwo=(TextView) inflate.findViewById(R.id.tv_contentTwo);
							tv_contentOne.setText("恭喜您！注册成功，是否去完善个人资料？");
							// The layout has two text lines; only the first is used for the
							// success message.
							tv_contentTwo.setVisibility(View.GONE);
							builder.setView(inflate);
							TextView btbuy=(TextView) inflate.findViewById(R.id.buy);
							TextView btchange=(TextView) inflate.findViewById(R.id.cancel);
							btbuy.setText("去完善");
							btchange.setText("去登陆");
							btchange.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									Intent intent =new Intent(UserregisterStep3Activity.this,UserloginActivity.class);
									startActivity(intent);
									dialog.dismiss();
									finish();
									}
							});
							btbuy.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									Intent intent =new Intent(UserregisterStep3Activity.this,UserUpdatePaypasswordActivity.class);
									// isFirst true together with passUid hands the freshly created
									// uid to the next screen.
									intent.putExtra("isFirst", true);
									intent.putExtra("passUid", uid);
									System.out.println(uid+"------zhucue=======");
									startActivity(intent);
									dialog.dismiss();
									finish();
									}
							});
							dialog=builder.show();
					}else{
						String msg=jsonObject.getString("msg");
						new DialogUtils();
						DialogUtils.showDialog(UserregisterStep3Activity.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UserregisterStep3Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
		// Runs as soon as the request is queued, not when it completes; both callbacks stop the
		// progress dialog again when the reply arrives.
		ProgressDialog.getInstance().stopProgressDialog();
	};
}
