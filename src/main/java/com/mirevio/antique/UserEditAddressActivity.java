package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.GetUserInfo;
import com.mirevio.antique.utils.Md5Utils;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.UserInfoProvider;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class UserEditAddressActivity extends Activity {
	private TextView tv_back, rl1_iv_right, sure;
	private EditText ed_name, ed_phone, ed_address;
	private String name, phone, address, id;
	private PopupWindow popupWindow;
	private boolean isOpenPop = false;
	private ImageView iv_center_have_message, iv_have_message;
	private LinearLayout tv_chat;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_add_address);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("address");
		initView();
		iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);

		RongIM.setUserInfoProvider(new UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String UserId) {
				return GetUserInfo.findUserById(UserId);
			}

		}, true);
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());

		if (GlobalParams.ISHAVEMESSAGE) {
			iv_center_have_message.setVisibility(View.VISIBLE);
		} else {
			iv_center_have_message.setVisibility(View.GONE);
		}
		setOnClickListener();
		getMessageCount();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				getMessageCount();
			}
		}, 5000, 5000);
	}

	/**
	 * 获取消息条数
	 */

	private void getMessageCount() {

		String uid = CookieTask.getCookie("uid", UserEditAddressActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		NameValuePair user_id = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(user_id);
		NameValuePair source = new BasicNameValuePair("source", "2");
		params.addBodyParameter(source);
		String md51 = Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"));
		NameValuePair Vcode = new BasicNameValuePair("vcode", md51);
		params.addBodyParameter(Vcode);
		httpUtils.send(HttpMethod.POST,
				UrlPath.HOST + "/api/user_msgcount.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);

					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								if (!jsonObject.getString("count").equals("0")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											iv_center_have_message
													.setVisibility(View.VISIBLE);
										}
									});

								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * init
	 */
	private void initView() {
		sure = (TextView) findViewById(R.id.sure);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_address = (EditText) findViewById(R.id.ed_address);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		ed_name.setText(name);
		ed_phone.setText(phone);
		ed_address.setText(address);
	}

	/**
	 * popwindow
	 */
	private void showPopwindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
			View v = inflater.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(v, -2, -2);
			LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) v
					.findViewById(R.id.tv_top_first);
			tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) v
					.findViewById(R.id.iv_have_message);

			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			} else {
				iv_have_message.setVisibility(View.GONE);
			}
			
			tv_chat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					RongIM.getInstance().startConversationList(
							UserEditAddressActivity.this);
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});

			tv_top_first.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserEditAddressActivity.this,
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
					Intent intent = new Intent(UserEditAddressActivity.this,
							UserMessageActivity.class);
					startActivity(intent);
				}
			});

		}
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopwindow();
			}
		});

		// 设置好参数之后再show

		popupWindow.update();
		popupWindow.showAsDropDown(parent, 10, 10);

	}

	// 关闭pop
	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight()); // 第一0是距左边距离
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);// 画在右边

	}

	// 绑定监听
	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String uid = CookieTask.getCookie("uid",
						UserEditAddressActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserEditAddressActivity.this,
							UserloginActivity.class);
					startActivity(intent);
				} else {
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
						if (popupWindow != null) {
							Drawable drawable = getResources().getDrawable(
									R.drawable.user_more);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							rl1_iv_right.setCompoundDrawables(null, null,
									drawable, null);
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
				name = ed_name.getText().toString().trim();
				phone = ed_phone.getText().toString().trim();
				address = ed_address.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(UserEditAddressActivity.this, "请输入收货人姓名",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(UserEditAddressActivity.this, "请输入收货人手机",
							Toast.LENGTH_SHORT).show();
				} else if (phone.length() != 11) {
					Toast.makeText(UserEditAddressActivity.this, "手机号码不合法",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(address)) {
					Toast.makeText(UserEditAddressActivity.this, "请输入收货人地址",
							Toast.LENGTH_SHORT).show();
				} else {
					editAddress(name, phone, address);
				}
			}
		});
	}

	private void editAddress(String name, String phone, String address) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair s_id = new BasicNameValuePair("aid", id);
		params.addBodyParameter(s_id);
		NameValuePair source = new BasicNameValuePair("source", "2");
		params.addBodyParameter(source);
		NameValuePair verify;
		String md5 = Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5(phone)
				+ Md5Utils.MD5("2"));
		verify = new BasicNameValuePair("vcode", md5);
		params.addBodyParameter(verify);
		NameValuePair key = new BasicNameValuePair("name", name);
		params.addBodyParameter(key);
		NameValuePair Mobile = new BasicNameValuePair("mobile", phone);
		params.addBodyParameter(Mobile);
		NameValuePair Address = new BasicNameValuePair("address", address);
		params.addBodyParameter(Address);

		httpUtils
				.send(HttpMethod.POST,
						UrlPath.HOST + "/api/address_edit.php",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									if (jsonObject.getString("status").equals(
											"ok")) {
										Toast.makeText(
												UserEditAddressActivity.this,
												"修改成功", Toast.LENGTH_SHORT)
												.show();
										finish();
									} else {
										Toast.makeText(
												UserEditAddressActivity.this,
												"修改失败", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

	}

	private class MyReceiveMessageListener implements OnReceiveMessageListener {

		@Override
		public boolean onReceived(Message message, int left) {

			GlobalParams.ISHAVEMESSAGE = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_center_have_message.setVisibility(View.VISIBLE);
					if (iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
						iv_have_message.setVisibility(View.VISIBLE);
					}
				}
			});

			return false;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		GlobalParams.ISHAVEMESSAGE = false;
	}
}
