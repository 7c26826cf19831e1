package com.mirevio.antique;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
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
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.GetUserInfo;
import com.mirevio.antique.utils.Md5Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserfinancialmanageActivity extends Activity {

	// 菜单面板
	private PopupWindow popupWindow;
	// 更多按钮
	private TextView rl1_iv_right;
	private boolean isOpenPop = false;
	// 返回按钮
	private TextView tv_back;
	// 聊天快捷按钮
	private LinearLayout tv_chat;
	// 可用金额
	private TextView money_can;
	// 总金额
	private TextView money_all;
	// 冻结金额
	private TextView money_freeze;
	// 资金管理按钮区域
	private RelativeLayout money_manage_t;
	// 我的银行卡按钮区域
	private RelativeLayout my_bankcard_t;
	// 提现按钮区域
	private RelativeLayout get_money_t;
	// 支付密码按钮区域
	private RelativeLayout my_pass_t;
	// 是否有新消息
	private ImageView iv_have_message;
	//个人中心是否有信息
	private ImageView iv_center_have_message;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_financial_manage);
		initView();
		iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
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
		setInfo();
		setOnClickListener();
		getMessageCount();
		// 读取服务器个人中心小红点
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getMessageCount();
			}
		}, 5000, 5000);
	}

	private void getMessageCount() {
		String uid = CookieTask.getCookie("uid", UserfinancialmanageActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_msgcount.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								String message_count = jsonObject
										.getString("count");
								if (!message_count.equals("0")) {// 拥有新消息显示小红点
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

	@Override
	protected void onResume() {
		super.onResume();
		setInfo();
	}

	private void setInfo() {
		String uid = CookieTask.getCookie("uid", UserfinancialmanageActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserfinancialmanageActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								JSONObject userObject = jsonObject
										.getJSONObject("data");
								Gson gson = new Gson();
								com.mirevio.antique.bean.UserInfo userInfo = gson.fromJson(
										userObject.toString(), com.mirevio.antique.bean.UserInfo.class);
								// 判断金额是否为空，如果为空,则设为0
								if (!TextUtils.isEmpty(userInfo.getAvailfee())) {
									money_can.setText(userInfo.getAvailfee());
								}else {
									money_can.setText("0");
								}
								if (!TextUtils.isEmpty(userInfo.getTotalfee())) {
									money_all.setText(userInfo.getTotalfee());
								}else {
									money_all.setText("0");
								}
								if (!TextUtils.isEmpty(userInfo.getFrozenfee())) {
									money_freeze.setText(userInfo.getFrozenfee());
								}else {
									money_freeze.setText("0");
								}
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserfinancialmanageActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		// 返回按钮
		tv_back = (TextView) findViewById(R.id.tv_back);
		// 右边更多按钮
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		// 我的银行卡
		my_bankcard_t = (RelativeLayout) findViewById(R.id.my_bankcard_t);
		// 资金管理
		money_manage_t = (RelativeLayout) findViewById(R.id.money_manage_t);
		// 提现
		get_money_t = (RelativeLayout) findViewById(R.id.get_money_t);
		// 支付密码
		my_pass_t = (RelativeLayout) findViewById(R.id.my_pass_t);
		// 可用金额
		money_can = (TextView) findViewById(R.id.money_can);
		// 总值金额
		money_all = (TextView) findViewById(R.id.money_all);
		// 冻结金额
		money_freeze = (TextView) findViewById(R.id.money_freeze);
	}

	/** 展示popupWindow */
	@SuppressLint("InflateParams")
	private void showPopwindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) v
					.findViewById(R.id.tv_top_first);
			tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) v.findViewById(R.id.iv_have_message);
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			} else {
				iv_have_message.setVisibility(View.GONE);
			}

			// 快捷聊天按钮
			tv_chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					// 进入聊天页面
					RongIM.getInstance().startConversationList(
							UserfinancialmanageActivity.this);
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});

			// 商品交易流程按钮
			tv_top_first.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserfinancialmanageActivity.this,
							PlayActivity.class);
					startActivity(intent);
				}
			});

			// 个人信息按钮
			tv_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserfinancialmanageActivity.this,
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
		popupWindow.update();
		popupWindow.showAsDropDown(parent, 10, 10);
	}

	// 隐藏popupwindow
	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}

	private void setOnClickListener() {
		// 更多
		rl1_iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String uid = CookieTask.getCookie("uid",
						UserfinancialmanageActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserfinancialmanageActivity.this,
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
						showPopwindow(view);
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
		// 返回
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				UserfinancialmanageActivity.this.finish();
			}
		});
		// 资金管理
		money_manage_t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserfinancialmanageActivity.this, UserFinancialLogActivity.class);
				startActivity(intent);
			}
		});
		// 我的银行卡
		my_bankcard_t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserfinancialmanageActivity.this, UserMybankcardActivity.class);
				startActivity(intent);
			}
		});
		// 提现
		get_money_t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserfinancialmanageActivity.this, UserGetMoneyStep1Activity.class);
				startActivity(intent);
			}
		});
		// 支付密码
		my_pass_t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserfinancialmanageActivity.this, UserUpdatePaypasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		GlobalParams.ISHAVEMESSAGE = false;
	}
	
	// 实现 OnReceiveMessageListener 接口，并复写 onReceived() 方法
	private class MyReceiveMessageListener implements
			RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(Message message, int arg1) {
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
}
