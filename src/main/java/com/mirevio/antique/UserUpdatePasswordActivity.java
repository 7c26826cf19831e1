package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import io.rong.imkit.RongIM;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class UserUpdatePasswordActivity extends Activity {
	private TextView tv_back, rl1_iv_right;
	private ImageView iv_have_message, iv_center_have_message;
	private LinearLayout tv_chat;
	private PopupWindow popupWindow;
	private boolean isOpenPop = false;
	private Timer timer;
	private EditText ed_oldpass, ed_newpass, ed_newpass2;
	private TextView sure;
	private String oldpass, newpass, newpass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_update_password);
		initView();
		iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);
		if (GlobalParams.ISHAVEMESSAGE) {
			iv_center_have_message.setVisibility(View.VISIBLE);
		} else {
			iv_center_have_message.setVisibility(View.GONE);
		}
		setOnClickListner();
		getMessageCount();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getMessageCount();
			}
		}, 5000, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		GlobalParams.ISHAVEMESSAGE = false;
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		ed_oldpass = (EditText) findViewById(R.id.oldpass);
		ed_newpass = (EditText) findViewById(R.id.newpass);
		ed_newpass2 = (EditText) findViewById(R.id.newpass2);
		sure = (TextView) findViewById(R.id.sure);
	}

	/**
	 * 获取未读消息数
	 */
	private void getMessageCount() {
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GETMESSAGECOUNT, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								if (!jsonObject.getString("count").equals("0")) {
									iv_center_have_message.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 顶部 "更多"中的弹框
	private void showPopwindow(View v) {
		if (popupWindow == null) {
			LayoutInflater from = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = from.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) view.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) view.findViewById(R.id.tv_top_first);
			tv_chat = (LinearLayout) view.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) view.findViewById(R.id.iv_have_message);
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			} else {
				iv_have_message.setVisibility(View.GONE);
			}
			tv_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// 聊天列表
					RongIM.getInstance().startConversationList(UserUpdatePasswordActivity.this);
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});
			tv_top_first.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserUpdatePasswordActivity.this, PlayActivity.class);
					startActivity(intent);
				}
			});
			tv_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserUpdatePasswordActivity.this, UserMessageActivity.class);
					startActivity(intent);
				}
			});
		}
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopwindow();
			}
		});
		popupWindow.update();
		popupWindow.showAsDropDown(v, 10, 10);
	}

	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}

	private void setOnClickListner() {
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = CookieTask.getCookie("uid", UserUpdatePasswordActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserUpdatePasswordActivity.this, UserloginActivity.class);
					startActivity(intent);
				} else {
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable drawable = getResources().getDrawable(R.drawable.user_more_o);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
						showPopwindow(v);
					} else {
						if (popupWindow != null) {
							Drawable drawable = getResources().getDrawable(R.drawable.user_more);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
							popupWindow.dismiss();
						}
					}
				}
			}
		});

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
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			Toast.makeText(this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
			return;
		}
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		int num = new Random().nextInt(999);
		String oldpwd = EncryptionUtils.encryptionPwd(oldpass + num);
		String pwd = EncryptionUtils.encryptionPwd(newpass + num);
		String pwd2 = EncryptionUtils.encryptionPwd(newpass2 + num);
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("oldpass", oldpwd));
		params.addBodyParameter(new BasicNameValuePair("newpass", pwd));
		params.addBodyParameter(new BasicNameValuePair("newpass2", pwd2));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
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
							e.printStackTrace();
						}
					}
				});
	}
}
