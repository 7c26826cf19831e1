/*
 * Shows the details of one payment record, chosen by the "id" extra, and gives a top-right menu
 * that leads to chat, another screen or the user's info. onCreate finds the views, registers chat
 * callbacks and sets the unread badge from GlobalParams.ISHAVEMESSAGE, then initData posts a
 * signed request whose callback fills the views. The menu is a lazily built PopupWindow toggled by
 * rl1_iv_right; isOpenPop and the button icon are reset on every dismissal. The shared
 * ISHAVEMESSAGE flag is set by the message listener and cleared in onDestroy.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.GetUserInfo;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DetailIntoMoneyActivity extends Activity {

	private TextView tv_back;
	private TextView rl1_iv_right;

	private PopupWindow popupWindow;
	private TextView time_;
	private TextView money;
	private TextView goodsname;
	private TextView name;
	private ImageView photo;

	/**
	 * Avatar options: loading waits 1000 ms, the default logo covers the loading, empty-URI and
	 * failure cases, and images are cached in memory and on disk and decoded as RGB_565 at
	 * power-of-two downsampling to save memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.default_logo)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.default_logo)
			// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnFail(R.drawable.default_logo)
			// 设置下载的图片是否缓存在内存中
			.delayBeforeLoading(1000).cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
			.build();
	/**
	 * Payment record id from the launching Intent, sent as "pid" and hashed into the vcode.
	 */
	private String id;
	/**
	 * Whether the menu is meant to be open; flipped by the menu button and forced back to false by
	 * hidePopwindow on any dismissal.
	 */
	private boolean isOpenPop = false;
	/**
	 * Badge inside the menu; stays null until the menu is first built, so code outside
	 * showPopwindow must null-check it.
	 */
	private ImageView iv_have_message;
	private LinearLayout tv_chat;
	private ImageView iv_center_have_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_into_money);

		// Must be read before initData, which sends it; a missing extra gives null here.
		id = getIntent().getStringExtra("id");
		// Views must exist before initData, because its network callback writes straight into
		// them.
		initView();
		// Found before the receive listener is registered, since onReceived sets this view's
		// visibility.
		iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);

		// 设置用户信息提供者，页面会根据 userId 通过 getUserInfo 设置用户信息。
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String UserId) {
				// 实现方需要根据 Userid 返回一个 UserInfo 对象
				return GetUserInfo.findUserById(UserId);
			}
		}, true);
		// Replaces any previously registered receive listener with one tied to this activity's
		// views.
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());

		// Restores the badge for messages that arrived while another screen was showing.
		if (GlobalParams.ISHAVEMESSAGE) {
			iv_center_have_message.setVisibility(View.VISIBLE);
		} else {
			iv_center_have_message.setVisibility(View.GONE);
		}

		initData();
		setOnClickListener();

	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		photo = (ImageView) findViewById(R.id.userphoto);
		name = (TextView) findViewById(R.id.name);
		money = (TextView) findViewById(R.id.money);
		goodsname = (TextView) findViewById(R.id.goodsname);
		time_ = (TextView) findViewById(R.id.time);

	}

	private void initData() {
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);// 用户id
		params.addBodyParameter(new BasicNameValuePair("pid", id));// 充值记录id
		params.addBodyParameter(new BasicNameValuePair("source", "2"));// 源
		// vcode is MD5 of the concatenated MD5s of uid, id and the source "2", in that order; the
		// server is expected to recompute the same hash, so the order must match.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(id) + Md5Utils.MD5("2"))));// 验证码
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_PAY_DETAIL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(DetailIntoMoneyActivity.this, "失败", Toast.LENGTH_SHORT)
								.show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {

							// Any missing key, bad JSON or unparsable time throws and lands in the
							// catch below, leaving the views partly filled.
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								JSONObject detailObject = jsonObject
										.getJSONObject("data");

								ImageLoader.getInstance().displayImage(
										detailObject.getString("userphoto"),
										photo, options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												super.onLoadingComplete(
														imageUri, view,
														loadedImage);
												// Sets the decoded bitmap explicitly; on failure
												// nothing is set and the showImageOnFail drawable
												// stays.
												photo.setImageBitmap(loadedImage);
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
												super.onLoadingFailed(
														imageUri, view,
														failReason);

											}
										});
								name.setText(detailObject
										.getString("username"));
								money.setText(detailObject.getString("fee"));
								goodsname.setText(detailObject
										.getString("goodsname"));
								// 格式化时间
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// The server time is in seconds, so appending "000" makes
								// milliseconds for SimpleDateFormat, e.g. "12" becomes 12000 ms;
								// the text is formatted in the device's default time zone.
								long l = Long.parseLong(detailObject
										.getString("time") + "000");
								String timestring = formatter.format(l);
								time_.setText(timestring);
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(DetailIntoMoneyActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
							// Reached on both the ok and the error branch; the catch below repeats
							// it for exceptions.
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});
	}

	/**
	 * Builds the popup and wires its three items only on the first call; later calls reuse the
	 * same view and listeners and only reapply the settings below before showing it 10 px right of
	 * and below the button.
	 */
	private void showPopwindow(View parent) {
		if (popupWindow == null) {
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) v
					.findViewById(R.id.tv_top_first);
			tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) v.findViewById(R.id.iv_have_message);
			// The badge state is read only when the menu is built; later updates come from the
			// receive listener.
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			} else {
				iv_have_message.setVisibility(View.GONE);
			}
			tv_chat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					RongIM.getInstance().startConversationList(
							DetailIntoMoneyActivity.this);
					// Hides both badges, but GlobalParams.ISHAVEMESSAGE stays true until
					// onDestroy.
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});
			tv_top_first.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (popupWindow != null) {
						popupWindow.dismiss();

					}
					Intent intent = new Intent(
							DetailIntoMoneyActivity.this,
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
					Intent intent = new Intent(DetailIntoMoneyActivity.this,
							UserMessageActivity.class);
					startActivity(intent);

				}
			});

		}

		// A background drawable is applied on every show; with it and focus set, the popup can be
		// dismissed by a touch outside or the back key.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Routing every dismissal through hidePopwindow keeps isOpenPop and the icon in sync even
		// when the item listeners or an outside touch close the menu.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hidePopwindow();
			}
		});
		popupWindow.update();

		popupWindow.showAsDropDown(parent, 10, 10);

	}

	/**
	 * Restores the closed-menu icon and state; also called indirectly after the toggle branch
	 * below has already done the same.
	 */
	private void hidePopwindow() {

		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}

	private void setOnClickListener() {

		rl1_iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = CookieTask.getCookie("uid",
						DetailIntoMoneyActivity.this);
				// Without a uid cookie the menu is never shown and isOpenPop is left unchanged;
				// the user is sent to login instead.
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(DetailIntoMoneyActivity.this,
							UserloginActivity.class);
					startActivity(intent);

				} else {
					// The flag is flipped before the check, so true here means the user is opening
					// the menu.
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.user_more_o);
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null, drawable,
								null);
						showPopwindow(v);

					} else {
						if (popupWindow != null) {
							Drawable drawable = getResources().getDrawable(
									R.drawable.user_more);
							// 这一步必须要做,否则不会显示.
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
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared unread flag, so a later screen starts without a badge unless a new
		// message arrives.
		GlobalParams.ISHAVEMESSAGE = false;
	}

	/**
	 * 消息接收的监听器
	 *
	 */
	private class MyReceiveMessageListener implements
			RongIMClient.OnReceiveMessageListener {

		/**
		 * Marks unread mail globally and updates the badges; the view changes are posted with
		 * runOnUiThread so they run on the main thread whatever thread delivers the message.
		 */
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
			// Returns false for every message.
			return false;
		}

	}
}
