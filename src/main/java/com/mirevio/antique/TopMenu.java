/*
 * Builds the top-right "more" menu and the unread-message red dot for a screen whose layout
 * contains rl1_iv_right and iv_center_have_message. The constructor wires the menu button, queries
 * the unread count once and then every 5 seconds on a Timer. The popup is inflated lazily on first
 * open and reused after that. The owning activity must call stop() when it is destroyed, or the
 * timer keeps polling.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
 * 账户页面右上角的"更多"菜单(首页、消息、聊天)和未读消息的红点，每5秒查询一次未读消息数；
 * 页面的布局中有 rl1_iv_right 和 iv_center_have_message
 */
class TopMenu {
	private final Activity activity;
	private final TextView rl1_iv_right;
	private final ImageView iv_center_have_message;
	/**
	 * Red dot inside the popup; stays null until the popup is first built.
	 */
	private ImageView iv_have_message;
	private PopupWindow popupWindow;
	/**
	 * Tracks whether the popup is meant to be open; the dismiss listener resets it, so it also
	 * stays correct when the popup closes by other means.
	 */
	private boolean isOpenPop = false;
	private final Timer timer = new Timer();

	TopMenu(Activity activity) {
		this.activity = activity;
		rl1_iv_right = (TextView) activity.findViewById(R.id.rl1_iv_right);
		iv_center_have_message = (ImageView) activity.findViewById(R.id.iv_center_have_message);
		// The starting state of the dot comes from the shared GlobalParams.ISHAVEMESSAGE flag;
		// after that, only the polling result or the chat entry changes it.
		if (GlobalParams.ISHAVEMESSAGE) {
			iv_center_have_message.setVisibility(View.VISIBLE);
		} else {
			iv_center_have_message.setVisibility(View.GONE);
		}
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = CookieTask.getCookie("uid", TopMenu.this.activity);
				// Without a "uid" cookie, tapping the menu opens the login screen and leaves the
				// popup state alone.
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(TopMenu.this.activity, UserloginActivity.class);
					TopMenu.this.activity.startActivity(intent);
				} else {
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						setMoreIcon(R.drawable.user_more_o);
						showPopwindow(v);
					} else {
						// Guards the case where the flag is flipped to closed before a popup was
						// ever created.
						if (popupWindow != null) {
							setMoreIcon(R.drawable.user_more);
							popupWindow.dismiss();
						}
					}
				}
			}
		});
		// The first query runs at once; the timer then repeats it every 5000 ms, starting 5000 ms
		// later.
		getMessageCount();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getMessageCount();
			}
		}, 5000, 5000);
	}

	/**
	 * 页面关闭时停止查询
	 */
	void stop() {
		timer.cancel();
		// Clears the shared flag, so the next screen that builds a TopMenu starts with the dot
		// hidden.
		GlobalParams.ISHAVEMESSAGE = false;
	}

	/**
	 * 获取未读消息数
	 */
	private void getMessageCount() {
		String uid = CookieTask.getCookie("uid", activity);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The uid is sent even when it is empty or null, for example when the user is not logged
		// in.
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// The check code is the MD5 of the concatenated MD5s of uid and the source "2", in that
		// order.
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
							// A status of "ok" with any count string other than "0" shows the dot;
							// this path never hides it, so it stays visible until the chat entry
							// is opened.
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
		// Views and click listeners are created only once; the settings below are applied again on
		// every open.
		if (popupWindow == null) {
			LayoutInflater from = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = from.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) view.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) view.findViewById(R.id.tv_top_first);
			LinearLayout tv_chat = (LinearLayout) view.findViewById(R.id.tv_chat);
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
					RongIM.getInstance().startConversationList(activity);
					// Opening the chat list clears both red dots at once.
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
					activity.startActivity(new Intent(activity, PlayActivity.class));
				}
			});
			tv_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					activity.startActivity(new Intent(activity, UserMessageActivity.class));
				}
			});
		}
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		// Together with setFocusable(true), outside touches are meant to dismiss the popup and not
		// reach the screen behind it.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Keeps isOpenPop in step with the popup however it is closed, so the next tap on
				// the button opens it again.
				isOpenPop = false;
				setMoreIcon(R.drawable.user_more);
			}
		});
		popupWindow.update();
		// Shows the popup below the button, shifted 10 px right and 10 px down.
		popupWindow.showAsDropDown(v, 10, 10);
	}

	private void setMoreIcon(int id) {
		Drawable drawable = activity.getResources().getDrawable(id);
		// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set first
		// to the drawable's own minimum size, or the icon would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}
}
