/*
 * Collects a consignee's name, phone and address, checks them locally and posts them to the
 * server's address-add endpoint, closing the screen on success. The title-bar button toggles a
 * lazily built popup menu with links to chat, the home page and user info. isOpenPop and the
 * dismiss listener keep the button icon in step with that menu. An IM receive listener sets the
 * global new-message flag and shows a badge dot in the menu once the menu exists. The uid from the
 * launching Intent signs the request, while the menu button checks the login cookie separately.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

/**
 *
 * 添加地址
 * 
 */
public class UserAddAddressActivity extends Activity {
	private EditText ed_name, ed_phone, ed_address;
	private String name, phone, address;
	private TextView sure, tv_back, rl1_iv_right;
	/**
	 * Taken from the launching Intent, not the cookie; it is sent in the request body and also
	 * hashed into vcode.
	 */
	private String uid;
	private ImageView iv_have_message;
	private PopupWindow popupWindow;
	private LinearLayout tv_chat;
	/**
	 * True while the menu icon shows its open state; each menu-button click flips it, and
	 * hidePopwindow resets it to false whenever the popup is dismissed.
	 */
	private boolean isOpenPop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_add_address);
		// Registered before any views exist, which is why the listener checks iv_have_message for
		// null: that view is only created together with the popup.
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
		uid = getIntent().getStringExtra("uid");

		initView();
		setOnClickListener();

	}

	private void initView() {
		sure = (TextView) findViewById(R.id.sure);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_address = (EditText) findViewById(R.id.ed_address);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);

	}
	/**
	 * Builds the popup and its three click handlers only on the first call. Later calls reuse it,
	 * reapply the background, focus and dismiss listener, and show it offset 10 px right and below
	 * the anchor.
	 */
	private void showPopwindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) v
					.findViewById(R.id.tv_top_first);

			tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) v.findViewById(R.id.iv_have_message);
			// The badge state is read only when the popup is first built; after that, the chat
			// click hides the badge and the receive listener shows it.
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			}
			tv_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (popupWindow != null && popupWindow.isShowing()) {

						popupWindow.dismiss();
					}
					RongIM.getInstance().startConversationList(UserAddAddressActivity.this);
					iv_have_message.setVisibility(View.GONE);

				}
			});
			tv_top_first.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent in = new Intent(UserAddAddressActivity.this,
							PlayActivity.class);
					startActivity(in);

				}
			});
			tv_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent in = new Intent(UserAddAddressActivity.this,
							UserMessageActivity.class);
					startActivity(in);

				}
			});

		}
		popupWindow.setBackgroundDrawable(UserAddAddressActivity.this.getResources()
				.getDrawable(R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Any dismissal, whether from a menu item or the menu button, runs hidePopwindow, so
		// isOpenPop and the icon reset together.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopwindow();

			}
		});
		popupWindow.update();
		popupWindow.showAsDropDown(parent, 10, 10);
	}

	private void hidePopwindow() {

		isOpenPop = false;
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; otherwise the icon would have zero size.
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}


	
	/*
	 * ***************************点击事件********************************
	 */
	private void setOnClickListener() {
		
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Login is judged by the uid cookie, not the Intent extra; an empty or missing
				// cookie sends the user to the login screen without touching the menu.
				String uid = CookieTask.getCookie("uid",UserAddAddressActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserAddAddressActivity.this, UserloginActivity.class);
					startActivity(intent);

				} else {
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable drawable = UserAddAddressActivity.this.getResources()
								.getDrawable(R.drawable.user_more_o);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null,
								drawable, null);
						showPopwindow(view);
					} else {
						// dismiss also fires hidePopwindow, which sets the same closed icon again
						// and leaves isOpenPop false.
						if (popupWindow != null) {
							Drawable drawable = UserAddAddressActivity.this
									.getResources().getDrawable(
											R.drawable.user_more);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							rl1_iv_right.setCompoundDrawables(null, null,
									drawable, null);
							popupWindow.dismiss();
						}
					}
				}
			}
		});
		
		
		
		
		
		tv_back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				UserAddAddressActivity.this.finish();
				
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in the order name, phone, phone length, address, and only the
				// first failure is shown. trim removes only leading and trailing spaces, so "138
				// 0000 0000" has length 13 and is rejected, while any 11 characters pass the
				// length test.
				name = ed_name.getText().toString().trim();
				phone = ed_phone.getText().toString().trim();
				address = ed_address.getText().toString().trim();
				
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(UserAddAddressActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(UserAddAddressActivity.this, "请输入收货人手机", Toast.LENGTH_SHORT)
							.show();
				} else if (phone.length() != 11) {
					Toast.makeText(UserAddAddressActivity.this, "手机号码不合法",
							Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(address)){
					Toast.makeText(UserAddAddressActivity.this, "请输入收货人地址", Toast.LENGTH_SHORT)
					.show();
				}else {
					addAddress(name,phone,address);
				}
				
				
				
				
			}

		});
	
		
		
		
	}

	
	

	/**
	 * Posts uid, source "2", vcode, name, mobile and address as form fields. vcode is the MD5 of
	 * the concatenated MD5 strings of uid, phone and "2"; name and address take no part in it.
	 */
	private void addAddress(String name, String phone,String address2) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair(
				"vcode",
				Md5Utils.MD5(Md5Utils.MD5(uid)
						+ Md5Utils.MD5(phone)+ Md5Utils.MD5("2"))));
		params.addBodyParameter(new BasicNameValuePair("name", name));
		params.addBodyParameter(new BasicNameValuePair("mobile", phone));
		params.addBodyParameter(new BasicNameValuePair("address", address2));

		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlPath.HOST + "/api/user_addradd.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserAddAddressActivity.this, "添加失败",
								Toast.LENGTH_SHORT).show();
						UserAddAddressActivity.this.finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// getString throws if "status" is absent, and the JSONObject
							// constructor throws on a body that is not JSON; both cases land in
							// the catch below.
							String state = jsonObject.getString("status");
							if (state.equals("ok")) {
								Toast.makeText(UserAddAddressActivity.this,
										"添加成功", Toast.LENGTH_SHORT).show();
								UserAddAddressActivity.this.finish();
							} else {
								Toast.makeText(UserAddAddressActivity.this,
										"地址添加失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(UserAddAddressActivity.this,
									"地址添加失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	
	
	}

	
	
	
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(Message message, int arg1) {
			// Set before switching threads, so a popup built later still shows the badge.
			GlobalParams.ISHAVEMESSAGE = true;
			// Views may only be touched on the main thread, so the badge update is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (UserAddAddressActivity.this.iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
						UserAddAddressActivity.this.iv_have_message.setVisibility(View.VISIBLE);
					}
				}
			});
			return false;
		}
	}
	
}
