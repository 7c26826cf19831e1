/*
 * Screen for setting or changing the payment password. On entry and on each later return, it
 * fetches the user profile; if the identity name or code is blank, it asks the user to verify
 * identity first. The submit button checks that the four inputs are filled in. It then posts the
 * identity code, phone, both passwords (each with a shared random number appended and passed
 * through EncryptionUtils) and a vcode built from Md5Utils digests of every field. The isFirst and
 * passUid intent extras decide which uid is sent and whether success leads on to the login screen.
 * A top-right toggle opens a popup menu, built on first use, whose unread-message dot is driven by
 * a RongIM receive listener.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 支付密码修改页面
 */
public class UserUpdatePaypasswordActivity extends Activity {

	/**
	 * Top-right button; its right-hand compound drawable switches between user_more and
	 * user_more_o to show whether the popup is open.
	 */
	private TextView rl1_iv_right;

	private LinearLayout tv_chat;

	/**
	 * Built on the first showPopwindow call and reused afterwards; it stays null until then, so
	 * every use checks for null.
	 */
	private PopupWindow popupWindow;
	// 是否弹出窗口
	private boolean isOpenPop = false;

	private TextView tv_back; // 返回
	private TextView submit;

	private EditText ed_pay_pwd1, ed_pay_pwd2; // 密码
	private EditText ed_phone; // 手机号码
	private EditText ed_iden; // 身份证号码

	/**
	 * Filled by the submit handler from the trimmed inputs and read by updatePaypassword, so that
	 * method must only run after that handler has set them.
	 */
	private String pay_pwd1, pay_pwd2, iden, phone; // 密码、身份证号码、手机号码
	/**
	 * Set from the uid cookie inside updatePaypassword; setInfo reads the cookie into its own
	 * local instead.
	 */
	private String uid;

	private TextView dele_c2;
	private TextView dialog_yes2;
	private TextView dialog_cancel2;

	private AlertDialog dialog2;

	/**
	 * Read from the isFirst intent extra, false if absent; when true, requests send passUid
	 * instead of the cookie uid, and a successful save opens the login screen.
	 */
	private boolean isFirst;
	/**
	 * The uid taken from the intent extra, also handed on to UserIdenVeriActivity together with
	 * isFirst.
	 */
	private String passUid;

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_update_paypassword);

		initView();
		// Registered before the profile request, so messages arriving while this screen is open
		// can mark the unread indicator.
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
		isFirst = getIntent().getBooleanExtra("isFirst", false);
		passUid = getIntent().getStringExtra("passUid");
		System.out.println(isFirst + "\\\\\\\\" + passUid);
		// 初始化个人信息
		setInfo();
		setOnClickListner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sets the global GlobalParams.ISHAVEMESSAGE flag and shows the popup's unread dot, if the
	 * popup has been built; the flag is set even when the dot does not exist yet.
	 */
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(Message message, int left) {
			GlobalParams.ISHAVEMESSAGE = true;
			// The dot is changed through runOnUiThread, since Android views may only be touched on
			// the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (iv_have_message != null) { // 菜单还没打开过时还没有这个图标
						iv_have_message.setVisibility(View.VISIBLE);
					}
				}
			});

			return false;
		}
	}

	private void initView() {
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		tv_back = (TextView) findViewById(R.id.tv_back);
		submit = (TextView) findViewById(R.id.submit);
		ed_pay_pwd1 = (EditText) findViewById(R.id.pay_pwd1);
		ed_pay_pwd2 = (EditText) findViewById(R.id.pay_pwd2);
		ed_phone = (EditText) findViewById(R.id.phone);
		ed_iden = (EditText) findViewById(R.id.iden);
	}

	// 个人信息
	private void setInfo() {
		// This local hides the field of the same name and is used only when isFirst is false.
		String uid = CookieTask.getCookie("uid", this);

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		if (isFirst) {
			params.addBodyParameter(new BasicNameValuePair("uid", passUid));
			// vcode here is Md5Utils.MD5 of the concatenated digests of the uid and the source
			// value "2", so it must be built from the same uid that is sent in the uid parameter.
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(passUid) + Md5Utils.MD5("2"))));
		} else {
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure only the progress dialog is stopped; the identity
						// prompt is not shown.
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// A missing status or data key throws JSONException, which the catch
							// below turns into a logged stack trace and a stopped progress dialog.
							if (jsonObject.getString("status").equals("ok")) {
								JSONObject userObject = jsonObject
										.getJSONObject("data");
								Gson gson = new Gson();
								UserInfo userInfo = gson.fromJson(
										userObject.toString(), UserInfo.class);

								// Identity counts as missing when either field is empty or holds
								// the literal text "null"; for example, identityname "null" with a
								// real identitycode still triggers the prompt.
								if (TextUtils.isEmpty(userInfo.getIdentityname())|| TextUtils.isEmpty(userInfo.getIdentitycode())
										|| userInfo.getIdentitycode().equals("null")
										|| userInfo.getIdentityname().equals("null")) {
									AlertDialog.Builder builder2 = new AlertDialog.Builder(
											UserUpdatePaypasswordActivity.this);
									View convertView2 = getLayoutInflater()
											.inflate(
													R.layout.dialog_deletebankcard,
													null);
									builder2.setView(convertView2);
									dele_c2 = (TextView) convertView2
											.findViewById(R.id.dele_c);
									dele_c2.setText("请先验证身份信息");
									dialog_yes2 = (TextView) convertView2
											.findViewById(R.id.sure);
									dialog_cancel2 = (TextView) convertView2
											.findViewById(R.id.cancel);

									dialog_yes2
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Sure opens identity verification with this screen
													// left underneath; on return, onResume calls setInfo
													// again, so the prompt reappears if identity is
													// still missing.
													dialog2.dismiss();
													// 进入身份验证界面
													Intent intent = new Intent(
															UserUpdatePaypasswordActivity.this,
															UserIdenVeriActivity.class);
													intent.putExtra("isFirst",
															isFirst);
													intent.putExtra("passUid",
															passUid);
													startActivity(intent);
												}
											});

									dialog_cancel2
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Cancel closes both the dialog and this screen.
													dialog2.dismiss();
													finish();

												}
											});
									// dialog2 is assigned here, before either button can be
									// tapped, which both click handlers above rely on.
									dialog2 = builder2.show();
								}

							} else {
								// Any status other than "ok" just shows the server's msg text.
								String msg = jsonObject.getString("msg");
								Toast.makeText(
										UserUpdatePaypasswordActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}

							ProgressDialog.getInstance()
									.stopProgressDialog();

						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance()
									.stopProgressDialog();
						}
					}
				});

	}

	/**
	 * Unread-message dot inside the popup; it is null until the popup is first built, which the
	 * receive listener checks for.
	 */
	private ImageView iv_have_message;

	/**
	 * 0 until the first onPause, then 1; it lets onResume skip the fetch that onCreate has just
	 * made.
	 */
	private int active = 0;

	// 顶部右侧点开触发弹出窗口
	private void showPopwindow(View parent) {
		// The popup view and its click handlers are created only once; later calls reuse them and
		// only reapply the settings below.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) v
					.findViewById(R.id.tv_top_first);
			tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) v
					.findViewById(R.id.iv_have_message);
			tv_chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					RongIM.getInstance().startConversationList(UserUpdatePaypasswordActivity.this);
					// Opening the conversation list hides the unread dot again.
					iv_have_message.setVisibility(View.GONE);
				}
			});

			tv_top_first.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserUpdatePaypasswordActivity.this,
							PlayActivity.class);
					startActivity(intent);
				}
			});

			tv_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserUpdatePaypasswordActivity.this,
							UserMessageActivity.class);
					startActivity(intent);
				}
			});
		}

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Every dismissal, whether from the toggle or from the popup itself, goes through
		// hidePopwindow, so isOpenPop and the icon stay in step with what is on screen.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hidePopwindow();
			}
		});
		popupWindow.update();
		// Shown below the tapped button, offset 10 pixels right and 10 down.
		popupWindow.showAsDropDown(parent, 10, 10);
	}

	// 弹出框消失方法
	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}

	// 各控件的点击事件
	public void setOnClickListner() {
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a uid cookie the user is sent to login, and the popup state is left
				// untouched.
				String uid = CookieTask.getCookie("uid",
						UserUpdatePaypasswordActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserUpdatePaypasswordActivity.this,
							UserloginActivity.class);
					startActivity(intent);
				} else {
					// isOpenPop flips on each tap: one tap opens the popup and swaps in the
					// user_more_o icon, the next closes it.
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.user_more_o);
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null, drawable,
								null);
						showPopwindow(view);
					} else {
						// Closing only happens once the popup exists; dismiss() then also runs
						// hidePopwindow, which sets the same icon and flag again.
						if (popupWindow != null) {
							Drawable drawable = getResources().getDrawable(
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

		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are trimmed, so an entry made only of spaces counts as empty.
				pay_pwd1 = ed_pay_pwd1.getText().toString().trim();
				pay_pwd2 = ed_pay_pwd2.getText().toString().trim();
				phone = ed_phone.getText().toString().trim();
				iden = ed_iden.getText().toString().trim();

				// Fields are checked in this order and only the first empty one is reported; the
				// request is sent only when all four are filled.
				if (TextUtils.isEmpty(pay_pwd1)) {
					Toast.makeText(UserUpdatePaypasswordActivity.this, "请输入支付密码",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(pay_pwd2)) {
					Toast.makeText(UserUpdatePaypasswordActivity.this, "请再次输入支付密码",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(UserUpdatePaypasswordActivity.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(iden)) {
					Toast.makeText(UserUpdatePaypasswordActivity.this, "请输入身份证号码",
							Toast.LENGTH_SHORT).show();
				} else {
					updatePaypassword();
				}
			}
		});

	}

	// 修改支付密码方法
	private void updatePaypassword() {
		// When GlobalParams.NETWORKSTATE is "error", a toast is shown and no request is built.
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			Toast.makeText(this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
			return;
		}

		uid = CookieTask.getCookie("uid", this);

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		Random random = new Random();
		// num lies between 0 and 998 and is appended as text to both passwords; for example,
		// "123456" with num 42 becomes "12345642" before EncryptionUtils.encryptionPwd, and the
		// same num feeds the vcode so both match.
		int num = random.nextInt(999);
		params.addBodyParameter(new BasicNameValuePair("identitycode", iden));
		params.addBodyParameter(new BasicNameValuePair("paypassword",
				EncryptionUtils.encryptionPwd(pay_pwd1 + num)));
		params.addBodyParameter(new BasicNameValuePair("paypassword2",
				EncryptionUtils.encryptionPwd(pay_pwd2 + num)));
		params.addBodyParameter(new BasicNameValuePair("mobile", phone));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is Md5Utils.MD5 over the concatenated digests of uid, both encrypted passwords,
		// phone, identity code and "2", in that order; changing any field or the order changes the
		// result.
		if (isFirst) {
			params.addBodyParameter(new BasicNameValuePair("uid", passUid));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(passUid)
							+ Md5Utils.MD5(EncryptionUtils
									.encryptionPwd(pay_pwd1 + num))
							+ Md5Utils.MD5(EncryptionUtils
									.encryptionPwd(pay_pwd2 + num))
							+ Md5Utils.MD5(phone) + Md5Utils.MD5(iden)
							+ Md5Utils.MD5("2"))));
		} else {
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(uid)
							+ Md5Utils.MD5(EncryptionUtils
									.encryptionPwd(pay_pwd1 + num))
							+ Md5Utils.MD5(EncryptionUtils
									.encryptionPwd(pay_pwd2 + num))
							+ Md5Utils.MD5(phone) + Md5Utils.MD5(iden)
							+ Md5Utils.MD5("2"))));
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_EDIT_PAYPWD,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure stops the progress dialog and reports that the change
						// failed.
						ProgressDialog.getInstance()
								.stopProgressDialog();
						Toast.makeText(UserUpdatePaypasswordActivity.this,
								"密码修改失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Stopped before parsing, so the dialog closes whatever the response
						// contains.
						ProgressDialog.getInstance()
								.stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								Toast.makeText(
										UserUpdatePaypasswordActivity.this, "支付密码设置成功",
										Toast.LENGTH_SHORT).show();
								// A first-time setup continues to the login screen; otherwise the
								// screen simply closes.
								if (isFirst) {
									Intent intent = new Intent(
											UserUpdatePaypasswordActivity.this,
											UserloginActivity.class);
									startActivity(intent);
									finish();
								} else {
									finish();
								}

							} else {
								// Any other status shows the server's msg and keeps the form
								// filled, so the user can retry.
								String msg = jsonObject.getString("msg");
								Toast.makeText(
										UserUpdatePaypasswordActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A response that is not valid JSON, or lacks status, is reported the
							// same way as a network failure.
							e.printStackTrace();
							ProgressDialog.getInstance()
									.stopProgressDialog();
							Toast.makeText(UserUpdatePaypasswordActivity.this,
									"密码修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the screen has left the foreground, so the next onResume refreshes the
		// profile.
		active = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume after onCreate, which has already called setInfo.
		if (active == 1) {
			setInfo();
		}
	}
}
