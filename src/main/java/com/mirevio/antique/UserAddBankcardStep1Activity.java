/*
 * First step of adding a bank card. On creation, and again on any resume after a pause, it fetches
 * the user's profile; if no payment password is set, a dialog offers the password screen or closes
 * this one. The bank is picked in BankCardListActivity and returned through onActivityResult,
 * while card number, branch and holder are typed in. Next validates the form, wraps it in a
 * Bankcard for step two and finishes this screen. A top-right button toggles a reusable popup
 * menu, and a RongIM listener shows an unread-message dot in that menu.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.bean.Bankcard;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserAddBankcardStep1Activity extends Activity {

	private TextView next;
	private TextView tv_back;
	private EditText ed_banktype, ed_code, ed_place, ed_name;
	/**
	 * banktype starts as "" so Next reports a missing bank until onActivityResult stores the
	 * chosen bank id; code, place and name are re-read from the fields on every Next click.
	 */
	private String banktype = "", code, place, name;
	private PopupWindow popupWindow;
	private LinearLayout tv_chat;
	private TextView rl1_iv_right;
	private String uid;
	/**
	 * Flipped on each click of the menu button and reset to false by hidePopwindow through the
	 * dismiss listener, so every way of closing the popup puts the state and icon back in step.
	 */
	private boolean isOpenPop = false; // 弹窗是否开启
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
	 * older instance being destroyed cannot clear a newer one.
	 */
	public static UserAddBankcardStep1Activity instance = null;
	private ImageView iv_have_message;
	private AlertDialog dialog;
	private TextView dele_c,dialog_yes,dialog_cancel;
	/**
	 * Stays 0 until the first onPause and is 1 from then on, so the first onResume skips the
	 * profile fetch that onCreate already started and later resumes repeat it.
	 */
	private int active = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_add_bankcard_step1);
		// Every creation of this screen installs its own listener with RongIM, so incoming
		// messages update this activity's menu dot.
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
		instance = this;
		uid = CookieTask.getCookie("uid", this);
		initView();
		setInfo();
		setOnClickListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		next = (TextView) findViewById(R.id.next);
		ed_code = (EditText) findViewById(R.id.code);
		ed_place = (EditText) findViewById(R.id.place);
		ed_name = (EditText) findViewById(R.id.name);
		ed_banktype = (EditText) findViewById(R.id.banktype);

	}
	/**
	 * Posts uid, source "2" and a vcode to the profile endpoint; only status "ok" with checkpay 0
	 * opens the password dialog, a non-ok status toasts the server's msg, and parse errors are
	 * only printed.
	 */
	private void setInfo() {
		String uid = CookieTask.getCookie("uid", UserAddBankcardStep1Activity.this);
			HttpUtils httpUtil = new HttpUtils();

			RequestParams params = new RequestParams();
			NameValuePair pair = new BasicNameValuePair("uid", uid);
			params.addBodyParameter(pair);

			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			String r = Md5Utils.MD5(uid);
			String r2 = Md5Utils.MD5("2");
			// vcode is MD5(MD5(uid) + MD5("2")), the concatenation of the two hex digests hashed
			// again; step two's profile request builds it the same way.
			String lastr = Md5Utils.MD5(r + r2);
			params.addBodyParameter(new BasicNameValuePair("vcode", lastr));

			httpUtil.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							ProgressDialog.getInstance().stopProgressDialog();

						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							ProgressDialog.getInstance().stopProgressDialog();
							try {
								JSONObject resultObject = new JSONObject(info.result);
								String status = resultObject.getString("status");
								if (status.equals("ok")) {

									JSONObject userObject = resultObject.getJSONObject("data");

									Gson gson = new Gson();
									UserInfo userInfo = gson.fromJson(
											userObject.toString(), UserInfo.class);

									// Any checkpay value other than 0 leaves the form usable with
									// no prompt.
									if(userInfo.getCheckpay()==0){
										
										AlertDialog.Builder builder = new AlertDialog.Builder(
												UserAddBankcardStep1Activity.this);
										View v = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
										builder.setView(v);
										
										dele_c = (TextView) v.findViewById(R.id.dele_c);
										dele_c.setText("请先设置支付密码");
										dialog_yes=(TextView) v.findViewById(R.id.sure);
										dialog_cancel=(TextView) v.findViewById(R.id.cancel);
										

										dialog_yes.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// After the password screen returns, onResume sees
												// active == 1 and no dialog showing, so setInfo runs
												// again and prompts once more if checkpay is still
												// 0.
												dialog.dismiss();
												Intent intent=new Intent(
														UserAddBankcardStep1Activity.this,UserUpdatePaypasswordActivity.class);
												startActivity(intent);
											}
										});
										
										dialog_cancel.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												// Declining closes the whole screen, so a card
												// cannot be entered without a payment password.
												finish();
											}
										});
										
										// Kept in the field so onResume can tell whether the
										// dialog is still up and not start a second fetch that
										// would stack another dialog.
										dialog = builder.show();
									}
								} else {
									String msg = resultObject.getString("msg");
									Toast.makeText(UserAddBankcardStep1Activity.this, msg, Toast.LENGTH_SHORT).show();
								}
								ProgressDialog.getInstance().stopProgressDialog();

							} catch (Exception e) {
								e.printStackTrace();
								ProgressDialog.getInstance().stopProgressDialog();
							}

						}
					});
		

	}
	/**
	 * The popup and its item listeners are built only on the first call and reused; background,
	 * focus, dismiss listener and position are reapplied each time, and it drops 10 px right and
	 * below the anchor.
	 */
	private void showPopwindow(View p) {
		// 加载布局文件
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View popview = inflater.inflate(R.layout.user_info_top, null);
			// 初始化窗口对象
			popupWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) popview
					.findViewById(R.id.tv_info);

			LinearLayout tv_top_first = (LinearLayout) popview
					.findViewById(R.id.tv_top_first);

			tv_chat = (LinearLayout) popview.findViewById(R.id.tv_chat);

			// 消息小提示图标
			iv_have_message = (ImageView) popview
					.findViewById(R.id.iv_have_message);
			// Shows the dot if a message arrived before the menu was first built; later messages
			// reach iv_have_message directly through the receive listener.
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			}

			tv_chat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}

					RongIM.getInstance().startConversationList(
							UserAddBankcardStep1Activity.this);
					iv_have_message.setVisibility(View.GONE);
				}
			});

		
			tv_top_first.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					// 跳转到对应的页面
					Intent intent = new Intent(UserAddBankcardStep1Activity.this,
							PlayActivity.class);
					startActivity(intent);

				}
			});

			tv_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					// 跳转到对应的页面
					Intent intent = new Intent(UserAddBankcardStep1Activity.this,
							UserMessageActivity.class);
					startActivity(intent);

				}
			});


		}

		popupWindow
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pop_bg));
		// 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Item clicks, back press and the toggle all dismiss through here, so hidePopwindow
		// restores the closed icon and isOpenPop in one place.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopwindow();
			}
		});
		// 刷新状态
		popupWindow.update();

		popupWindow.showAsDropDown(p, 10, 10);
	}

	/**
	 * Resets the toggle state and puts back the closed icon; setBounds is needed because
	 * setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}

	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断登录
				String uid = CookieTask.getCookie("uid",
						UserAddBankcardStep1Activity.this);
				// Without a uid cookie the user is sent to login and isOpenPop is left untouched.
				if (TextUtils.isEmpty(uid)) {
					// 说明未登录，跳转到登录页面
					Intent intent = new Intent(UserAddBankcardStep1Activity.this,
							UserloginActivity.class);
					startActivity(intent);

				} else {
					isOpenPop = !isOpenPop;

					if (isOpenPop) {
						Drawable drawableOpen = getResources().getDrawable(
								R.drawable.user_more_o);
						drawableOpen.setBounds(0, 0,
								drawableOpen.getMinimumWidth(),
								drawableOpen.getMinimumHeight()); // 这一步必须要做，否则不会显示
						rl1_iv_right.setCompoundDrawables(null, null,
								drawableOpen, null);
						showPopwindow(v);
					} else {
						// Closing click: if a popup exists, swap the icon and dismiss it; the
						// dismiss listener then runs hidePopwindow as well.
						if (popupWindow != null) {
							Drawable drawableClose = getResources().getDrawable(
									R.drawable.user_more);
							drawableClose.setBounds(0, 0,
									drawableClose.getMinimumWidth(),
									drawableClose.getMinimumHeight());
							rl1_iv_right.setCompoundDrawables(null, null,
									drawableClose, null); // 设置那个位置的图片
							popupWindow.dismiss();
						}
					}
				}
			}
		});

		ed_banktype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(UserAddBankcardStep1Activity.this,
						BankCardListActivity.class);
				
				// Request code 0 is what onActivityResult matches, together with result code 100.
				startActivityForResult(intent,0);				
			}
		});
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 下一步
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				code = ed_code.getText().toString().trim();
				place = ed_place.getText().toString().trim();
				name = ed_name.getText().toString().trim();

				// Checks run in order bank, card number, branch, holder, and only the first empty
				// one is reported; with everything filled except the branch, the toast asks for
				// the branch (开户行网点).
				if (TextUtils.isEmpty(banktype)) {
					Toast.makeText(UserAddBankcardStep1Activity.this, "请选择银行", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(code)) {
					Toast.makeText(UserAddBankcardStep1Activity.this, "请输入卡号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(place)) {
					Toast.makeText(UserAddBankcardStep1Activity.this, "请输入开户行网点", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(name)) {
					Toast.makeText(UserAddBankcardStep1Activity.this, "请输入持卡人", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Constructor order is card number, holder, branch, then the bank id kept in
					// banktype, not the displayed bank name.
					Bankcard userBankcard = new Bankcard(code, name, place, banktype);
					Intent intent = new Intent();
					intent.setClass(UserAddBankcardStep1Activity.this, UserAddBankcardStep2Activity.class);
					if (userBankcard != null) {
						intent.putExtra("userBankcard", userBankcard);
					}
					startActivity(intent);
					// Finishing here means backing out of step two does not return to this form.
					finish();

				}
			}
		});
	}

	/**
	 * 融云相关配置
	 */

	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

		@Override
		public boolean onReceived(Message message, int left) {
			// The flag is global, so a menu built later still shows the dot; the view change goes
			// through runOnUiThread because views may only be touched on the UI thread.
			GlobalParams.ISHAVEMESSAGE = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// iv_have_message is null until showPopwindow first inflates the menu, hence
					// the null check.
					if (iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
						iv_have_message.setVisibility(View.VISIBLE);
					}
				}
			});
			return false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		active = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the refetch while the checkpay dialog is still showing.
		if(active==1 && (dialog == null || !dialog.isShowing())){
			setInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result from the bank list with code 100 and data updates the choice; any other
		// result keeps the previous banktype and field text.
		if (requestCode==0&&resultCode==100&&data!=null) {
			String id=data.getStringExtra("id");
			String bankname=data.getStringExtra("bankname");
			
			banktype = id;
			ed_banktype.setText(bankname);

		
		}
	}
	
}
