/*
 * Personal center screen: it shows the user's avatar, account name and three counters, and links
 * to account, funds, orders, gonggao, email binding and logout. The profile is fetched in
 * onResume, so it loads on first display and again each time the user comes back, picking up edits
 * made on other screens. The email from that reply is kept and passed to the email-binding screen.
 * Logout asks for confirmation in a dialog, blanks the stored uid, account and token, and returns
 * to PlayActivity.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UsercenterActivity extends Activity {
	private TextView tv_back;
	private ImageView photo;
	private TextView accountnum, people_n, like_n, flower_n, logout;
	private RelativeLayout accountmanage, moneymanage, myorder, gonggao;
	/**
	 * Assigned by builder.show() after its buttons' listeners are set. Those listeners read the
	 * field only when tapped, and by then it has been assigned.
	 */
	private AlertDialog dialog;
	private TopMenu topMenu; // 右上角菜单和未读消息红点
	/**
	 * Null until the first successful profile load, and passed on as it stands in the "email"
	 * extra.
	 */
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
		setOnClickListner();
		// TopMenu is created last, after the views and listeners, and onDestroy stops it.
		topMenu = new TopMenu(this);
	}

	@Override
	protected void onResume() {
		// onResume also follows onCreate, so the single profile request here covers the first load
		// as well as every return.
		super.onResume();
		// 从账户管理返回时头像、用户名可能已修改
		initUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		topMenu.stop();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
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
		// vcode is MD5(MD5(uid) + MD5("2")), the same form used for the other uid-only requests.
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
								// Gson maps the data object onto UserInfo by field name.
								UserInfo userInfo = gson.fromJson(userObject.toString(), UserInfo.class);
								email = userInfo.getEmail();
								// An empty or null username shows the mobile number instead.
								if (TextUtils.isEmpty(userInfo.getUsername())) {
									accountnum.setText(userInfo.getMobile());
								} else {
									accountnum.setText(userInfo.getUsername());
								}
								people_n.setText(String.valueOf(userInfo.getPopular()));
								// A null fans or flowercount leaves the previous text in place
								// rather than clearing it.
								if (userInfo.getFans() != null) {
									like_n.setText(userInfo.getFans());
								}
								if (userInfo.getFlowercount() != null) {
									flower_n.setText(userInfo.getFlowercount());
								}
								// options supplies the default avatar while loading, for an empty
								// URL, and when loading fails.
								ImageLoader.getInstance().displayImage(userInfo.getPhotourl(), photo, options);
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UsercenterActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(UsercenterActivity.this, "数据加载失败，请检查网络联接",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void setOnClickListner() {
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
				// email is still null if the profile reply has not arrived or has failed.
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
						// Logout writes empty strings over the stored uid, account and token. No
						// request is sent to the server.
						CookieTask.addCookie("uid", "", UsercenterActivity.this);
						CookieTask.addCookie("account", "", UsercenterActivity.this);
						CookieTask.addCookie("token", "", getApplicationContext());
						Toast.makeText(UsercenterActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(UsercenterActivity.this, PlayActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
						// PlayActivity in the task, and finish then closes this one too.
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
				// show() both builds and displays the dialog. Keeping the result lets either
				// button dismiss it.
				dialog = builder.show();
			}
		});
	}
}
