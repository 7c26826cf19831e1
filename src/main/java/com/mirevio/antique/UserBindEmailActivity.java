/*
 * Lets a logged-in user bind an email address to their account. onCreate reads the current email
 * from the launching Intent's "email" extra, and initView shows it masked. setOnClickListener
 * wires the back, menu and confirm buttons. The menu button opens the login screen when there is
 * no "uid" cookie; otherwise it toggles a dropdown popup, and isOpenPop and the popup's dismiss
 * listener keep the open state in step. Confirm posts the uid, the trimmed email, a fixed source
 * and a hashed vcode, and on an "ok" status shows a dialog whose buttons close the screen.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBindEmailActivity extends Activity {
	private TextView tv_back,rl1_iv_right,sure,now_email;
	private String email;
	private EditText ed_email;
	private PopupWindow popupWindow;
	/**
	 * Flipped on each menu click and cleared by hidePopwindow whenever the popup closes, so the
	 * next click knows whether to open or close.
	 */
	private boolean isOpenPop = false;
	/**
	 * Starts as the caller's email, then initView overwrites it with the masked form.
	 */
	private String isemail="";
	private LinearLayout message;
	/**
	 * Assigned from builder.show() before any click can happen, so the dialog's button listeners
	 * can dismiss it.
	 */
	private AlertDialog dialog;
	private TextView yes, cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_veri_email);
		 // A missing extra gives null; TextUtils.isEmpty treats null as empty, so initView then
		 // skips the masking block.
		 isemail = getIntent().getStringExtra("email");
		initView();
		setOnClickListener();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		sure = (TextView) findViewById(R.id.sure);
		now_email = (TextView) findViewById(R.id.now_email);
		ed_email = (EditText) findViewById(R.id.email);
		message = (LinearLayout) findViewById(R.id.message);
		// The message row is made visible only when a current email exists; otherwise it keeps its
		// layout visibility.
		if (!TextUtils.isEmpty(isemail)) {
			message.setVisibility(View.VISIBLE);
			String r = isemail;
			int l = r.length();
			String t = "";
			// mask the first four characters of the current email
			for (int i = 0; i < 4; i++) {

				t += "*";

			}
			// Keeps everything after the fourth character, so "abcdefg" becomes "****efg";
			// substring needs the stored email to have at least four characters.
			isemail = t + r.substring(4, l);
			now_email.setText(isemail);
			
		}
		
		
	}

	/**
	 * popwindow
	 */
	private void showPopwindow(View parent) {
		// The popup and its two item listeners are built once and reused; the settings below are
		// reapplied on every open.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
			View v = inflater.inflate(R.layout.user_info_top, null);
			// -2 is WRAP_CONTENT, so the popup sizes to its inflated layout.
			popupWindow = new PopupWindow(v, -2, -2);
			LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) v
					.findViewById(R.id.tv_top_first);
			tv_top_first.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Dismissing first runs hidePopwindow, which resets the flag and the icon
					// before the next screen starts.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserBindEmailActivity.this,
							PlayActivity.class);
					startActivity(intent);
				}
			});
			tv_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserBindEmailActivity.this,
							UserMessageActivity.class);
					startActivity(intent);
				}
			});

		}
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Every dismissal, whether from an item, the menu toggle or the system, goes through
		// hidePopwindow, so isOpenPop and the icon match the popup's real state.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopwindow();
			}
		});

		// 设置好参数之后再show

		popupWindow.update();
		// Shown 10 pixels right of and below the menu button.
		popupWindow.showAsDropDown(parent, 10, 10);

	}
    
	
	/**
	 * 隐藏pop
	 */
	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight()); 
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);

	}

	// 绑定监听
	private void setOnClickListener() {

		rl1_iv_right.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Without a uid cookie the login screen opens and isOpenPop is left unchanged.
				String uid = CookieTask.getCookie("uid",UserBindEmailActivity.this);
				if(TextUtils.isEmpty(uid)){
					Intent intent=new Intent(UserBindEmailActivity.this, UserloginActivity.class);
					startActivity(intent);
				}else{
				isOpenPop = !isOpenPop;
				if (isOpenPop) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.user_more_o);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					rl1_iv_right.setCompoundDrawables(null, null, drawable,
							null);
					showPopwindow(v);
				} else {
					// dismiss also fires hidePopwindow, which sets the same icon again and clears
					// the flag.
					if (popupWindow != null) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.user_more);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null, drawable,
								null);
						popupWindow.dismiss();						
					}
				}
				}

			}
		});
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, which shows the "请输入邮箱"
				// toast instead of sending.
				email = ed_email.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					Toast.makeText(UserBindEmailActivity.this, "请输入邮箱", Toast.LENGTH_SHORT).show();
				}else{
					veriEmail();					
				}
			}
		});
	}

	/**
	 * 绑定email
	 */
	private void veriEmail() {
		// The uid is read again at send time and goes into both the "uid" field and the vcode
		// hash.
		String uid = CookieTask.getCookie("uid", UserBindEmailActivity.this);	

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair user_id=new BasicNameValuePair("uid", uid);
		params.addBodyParameter(user_id);
		NameValuePair Email1=new BasicNameValuePair("email", email);
		params.addBodyParameter(Email1);			
		NameValuePair source=new BasicNameValuePair("source", "2");
		params.addBodyParameter(source);		
		NameValuePair verify;			
		// The vcode is the MD5 of MD5(uid) joined with MD5("2"); "2" is the same value sent as
		// source.
		String md5=Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("2"));
		verify=new BasicNameValuePair("vcode", md5);					
		params.addBodyParameter(verify);
		httpUtils.send(HttpMethod.POST, UrlPath.USER_VERI_EMAIL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {			
						Toast.makeText(
								UserBindEmailActivity.this,"邮箱绑定失败" , Toast.LENGTH_SHORT)
								.show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result);
							// A missing "status" or "msg" key throws JSONException, which the
							// catch below logs.
							if (jsonObject.getString("status").equals("ok")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										UserBindEmailActivity.this);
								View convertView = getLayoutInflater().inflate(
										R.layout.dialog_email, null);
								builder.setView(convertView);
								yes = (TextView) convertView
										.findViewById(R.id.sure);
								cancel = (TextView) convertView
										.findViewById(R.id.cancel);
								yes.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// Both dialog buttons dismiss the dialog and close this
										// screen.
										dialog.dismiss();
										finish();
									}
								});

								cancel.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										finish();
									}
								});
								dialog = builder.show();
								
								
							} else {

								// On a non-ok status the server's message is shown and the screen
								// stays open so the email can be edited.
								String msg = jsonObject.getString("msg");
								Toast.makeText(
										UserBindEmailActivity.this,msg , Toast.LENGTH_SHORT)
										.show();

							}
							// stopProgressDialog runs on the success path, the error-status path
							// and both failure paths.
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (JSONException e) {

							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});

	}
}
