package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UsercenterActivity extends Activity {
	private TextView tv_back, rl1_iv_right;
	private ImageView photo, iv_have_message, iv_center_have_message;
	private TextView accountnum, people_n, like_n, flower_n, logout;
	private RelativeLayout accountmanage, moneymanage, myorder, gonggao;
	private LinearLayout tv_chat;
	private PopupWindow popupWindow;
	private boolean isOpenPop = false;
	private AlertDialog dialog;
	private Timer timer;
	private String email; // 绑定的邮箱, 绑定邮箱页面显示

	// 设置默认的图片
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.peopla_default)
			.showImageForEmptyUri(R.drawable.peopla_default)
			.showImageOnFail(R.drawable.peopla_default)
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_center);
		initView();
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
	protected void onResume() {
		super.onResume();
		// 从账户管理返回时头像、用户名可能已修改
		initUserInfo();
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
		iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);
		photo = (ImageView) findViewById(R.id.photo);
		accountnum = (TextView) findViewById(R.id.accountnum);
		people_n = (TextView) findViewById(R.id.people_n);
		like_n = (TextView) findViewById(R.id.like_n);
		flower_n = (TextView) findViewById(R.id.flower_n);
		accountmanage = (RelativeLayout) findViewById(R.id.accountmanage);
		moneymanage = (RelativeLayout) findViewById(R.id.moneymanage);
		myorder = (RelativeLayout) findViewById(R.id.myorder);
		gonggao = (RelativeLayout) findViewById(R.id.gonggao);
		logout = (TextView) findViewById(R.id.logout);
	}

	/**
	 * 获取用户信息：头像、用户名、人气、粉丝、鲜花
	 */
	private void initUserInfo() {
		String uid = CookieTask.getCookie("uid", this);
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
						Toast.makeText(UsercenterActivity.this, "数据加载失败，请检查网络联接",
								Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								JSONObject userObject = jsonObject.getJSONObject("data");
								Gson gson = new Gson();
								UserInfo userInfo = gson.fromJson(userObject.toString(), UserInfo.class);
								email = userInfo.getEmail();
								if (TextUtils.isEmpty(userInfo.getUsername())) {
									accountnum.setText(userInfo.getMobile());
								} else {
									accountnum.setText(userInfo.getUsername());
								}
								people_n.setText(String.valueOf(userInfo.getPopular()));
								if (userInfo.getFans() != null) {
									like_n.setText(userInfo.getFans());
								}
								if (userInfo.getFlowercount() != null) {
									flower_n.setText(userInfo.getFlowercount());
								}
								ImageLoader.getInstance().displayImage(userInfo.getPhotourl(), photo, options);
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UsercenterActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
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
					RongIM.getInstance().startConversationList(UsercenterActivity.this);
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
					Intent intent = new Intent(UsercenterActivity.this, PlayActivity.class);
					startActivity(intent);
				}
			});
			tv_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UsercenterActivity.this, UserMessageActivity.class);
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
				String uid = CookieTask.getCookie("uid", UsercenterActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UsercenterActivity.this, UserloginActivity.class);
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

		// 账户管理
		accountmanage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsercenterActivity.this, UserinfoActivity.class);
				startActivity(intent);
			}
		});

		// 资金管理
		moneymanage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsercenterActivity.this, UserfinancialmanageActivity.class);
				startActivity(intent);
			}
		});

		// 我的订单
		myorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsercenterActivity.this, UserMyorderlistIndexActivity.class);
				startActivity(intent);
			}
		});

		// 公告
		gonggao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsercenterActivity.this, GongGaoActivity.class);
				startActivity(intent);
			}
		});

		// 绑定邮箱
		findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsercenterActivity.this, UserBindEmailActivity.class);
				intent.putExtra("email", email);
				startActivity(intent);
			}
		});

		// 退出登录
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UsercenterActivity.this);
				View convertView = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
				builder.setView(convertView);
				TextView dele_c = (TextView) convertView.findViewById(R.id.dele_c);
				dele_c.setText("确定退出登录吗？");
				TextView yes = (TextView) convertView.findViewById(R.id.sure);
				TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						CookieTask.addCookie("uid", "", UsercenterActivity.this);
						CookieTask.addCookie("account", "", UsercenterActivity.this);
						CookieTask.addCookie("token", "", getApplicationContext());
						Toast.makeText(UsercenterActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(UsercenterActivity.this, PlayActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog = builder.show();
			}
		});
	}
}
