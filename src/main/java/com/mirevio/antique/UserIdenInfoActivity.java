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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import io.rong.imkit.RongIM;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 已通过的身份验证信息
 */
public class UserIdenInfoActivity extends Activity {
	private TextView tv_back, rl1_iv_right;
	private ImageView iv_have_message, iv_center_have_message;
	private LinearLayout tv_chat;
	private PopupWindow popupWindow;
	private boolean isOpenPop = false;
	private Timer timer;
	private TextView name, iden, back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_iden_info);
		initView();
		Intent intent = getIntent();
		name.setText(intent.getStringExtra("name"));
		// 身份证号只显示前四位和后四位
		String r = intent.getStringExtra("iden");
		if (r != null && r.length() > 8) {
			String t = "";
			for (int i = 4; i < r.length() - 4; i++) {
				t += "*";
			}
			r = r.substring(0, 4) + t + r.substring(r.length() - 4);
		}
		iden.setText(r);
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
		name = (TextView) findViewById(R.id.name);
		iden = (TextView) findViewById(R.id.iden);
		back = (TextView) findViewById(R.id.back);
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
					RongIM.getInstance().startConversationList(UserIdenInfoActivity.this);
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
					Intent intent = new Intent(UserIdenInfoActivity.this, PlayActivity.class);
					startActivity(intent);
				}
			});
			tv_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserIdenInfoActivity.this, UserMessageActivity.class);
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
				String uid = CookieTask.getCookie("uid", UserIdenInfoActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserIdenInfoActivity.this, UserloginActivity.class);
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

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
