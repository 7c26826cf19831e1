/*
 * Lets the user rename their account. The launching intent supplies the uid and the current name,
 * and the name prefills the text box. Tapping the use view validates the edit and posts it to
 * user_rename.php. On an "ok" status the new name goes back to the caller through setResult with
 * code 200 and the screen closes; any other outcome shows a toast and leaves the screen open.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

/**
 * 修改用户名
 */
public class UpdateUsernameActivity extends Activity {
	
	private TextView tv_back;
	private TextView tv_use;
	private EditText ed_username;
	
	private String uid;
	private String username;
	private String name;//用户输入修改后的用户名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_username);
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		ed_username = (EditText) findViewById(R.id.ed_username);
		tv_use = (TextView) findViewById(R.id.tv_use);
		
		Intent intent = getIntent();
		// Both extras are null if the caller leaves them out; a missing username blocks the rename
		// in the click handler below.
		uid = intent.getStringExtra("uid");
		username = intent.getStringExtra("username");
		ed_username.setText(username);
		
		tv_use.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This check also makes sure username is non-null before updateUserName calls
				// username.equals on it.
				if(TextUtils.isEmpty(username)){
					Toast.makeText(UpdateUsernameActivity.this, "获取用户名失败", Toast.LENGTH_SHORT).show();
				}else{
					updateUserName();
				}
			}
		});
		
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
	}

	private void updateUserName() {
		// NETWORKSTATE is compared as a string, and only the exact value "error" stops the
		// request.
		if(GlobalParams.NETWORKSTATE.equals("error")){
			Toast.makeText(UpdateUsernameActivity.this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			NameValuePair nameValuePairs = new BasicNameValuePair("uid",uid);
			params.addBodyParameter(nameValuePairs);
			//获取输入后的用户名
			name = ed_username.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				Toast.makeText(UpdateUsernameActivity.this, "请输入新的用户名", Toast.LENGTH_SHORT).show();
			}else{
				// The comparison is case-sensitive, so renaming "Bob" to "bob" is accepted.
				if(username.equals(name)){
					Toast.makeText(UpdateUsernameActivity.this, "新用户名不能和旧的一致", Toast.LENGTH_SHORT).show();
				}else{
					params.addBodyParameter(new BasicNameValuePair("name",name));
					params.addBodyParameter(new BasicNameValuePair("source","2"));
					// vcode is MD5(MD5(uid) + MD5("2")), where "2" is the same value sent as
					// source, so a given uid always produces the same vcode.
					String toCompareMD5 = Md5Utils.MD5(uid);
					String vCode = Md5Utils.MD5(toCompareMD5 + Md5Utils.MD5("2"));
					params.addBodyParameter(new BasicNameValuePair("vcode",vCode));
					String url = UrlPath.HOST + "/api/user_rename.php";
					httpUtils.send(HttpRequest.HttpMethod.POST,
							url, 
							params,new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {//请求失败
							ProgressDialog.getInstance().stopProgressDialog();
							Toast.makeText(UpdateUsernameActivity.this, "修改用户名失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							ProgressDialog.getInstance().stopProgressDialog();
							
							try {
								JSONObject object = new JSONObject(response.result);
								String status = object.getString("status");
								// Only a status of exactly "ok" counts as success. A response with
								// no status key throws a JSONException, which the catch turns into
								// the same failure toast.
								if(status.equals("ok")){
									Intent intent = new Intent();
									intent.setClass(UpdateUsernameActivity.this, UserinfoActivity.class);
									if(!TextUtils.isEmpty(name)){
										intent.putExtra("name", name);
										// 200 is a custom result code, not RESULT_OK, so the
										// caller has to test for 200 to read the "name" extra.
										setResult(200,intent);
									}
									finish();
								}else{
									Toast.makeText(UpdateUsernameActivity.this, "修改用户名失败", Toast.LENGTH_SHORT).show();
								}
								
								ProgressDialog.getInstance().stopProgressDialog();
								
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(UpdateUsernameActivity.this, "修改用户名失败", Toast.LENGTH_SHORT).show();
								ProgressDialog.getInstance().stopProgressDialog();
							}
						}
					});
				}
			}
		}
	}
}
