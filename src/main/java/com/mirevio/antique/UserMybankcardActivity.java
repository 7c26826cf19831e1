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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.adapter.UserMybankcardAdapter;
import com.mirevio.antique.bean.Bankcard;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserMybankcardActivity extends Activity {
	private TextView tv_back;
	private TextView rl1_iv_right;
	private LinearLayout tv_chat;
	private TextView add_bankcard;
	private ListView lv_mybankcard;
	private TextView nothing;
	private ArrayList<Bankcard> allBankcard = new ArrayList<Bankcard>();
	private UserMybankcardAdapter adapter;
	private PopupWindow popupWindow;
	private boolean isOpenPop = false;
	private ImageView iv_have_message, iv_center_have_message;
	private AlertDialog dialog;
	private TextView dialog_cancel, dialog_yes, dele_c;

	private int active = 0;
	public static UserMybankcardActivity instance = null;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_mybankcard);
		instance = this;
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
		loadData();
		setOnClickListner();
		getMessageCount();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				getMessageCount();
			}
		}, 5000, 5000);
	}

	// 获取消息数量
	private void getMessageCount() {
		String uid = CookieTask.getCookie("uid", UserMybankcardActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair pair = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(pair);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(
				new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_msgcount.php", params,
				new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok")) {
						if (!jsonObject.getString("count").equals("0")) {
							runOnUiThread(new Runnable() {
								public void run() {
									iv_center_have_message.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalParams.ISHAVEMESSAGE = false;
		if (timer != null) {
			timer.cancel();
		}
		if (instance == this) {
			instance = null;
		}
	}

	private void showPopwindow(View v) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.user_info_top, null);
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

			tv_chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					RongIM.getInstance().startConversationList(UserMybankcardActivity.this);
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
					Intent intent = new Intent(UserMybankcardActivity.this, PlayActivity.class);
					startActivity(intent);
				}
			});
			tv_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserMybankcardActivity.this, UserMessageActivity.class);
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

	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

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

	private void hidePopwindow() {
		isOpenPop = false;
		Drawable rightDrawables = getResources().getDrawable(R.drawable.user_more);
		rightDrawables.setBounds(0, 0, rightDrawables.getMinimumWidth(), rightDrawables.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, rightDrawables, null);
	}

	public void setOnClickListner() {
		// 跳转更多顶部菜单
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = CookieTask.getCookie("uid", UserMybankcardActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserMybankcardActivity.this, UserloginActivity.class);
					startActivity(intent);
				} else {
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable rightDrawables = getResources().getDrawable(R.drawable.user_more_o);
						rightDrawables.setBounds(0, 0, rightDrawables.getMinimumWidth(), rightDrawables.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null, rightDrawables, null);
						showPopwindow(v);
					} else {
						if (popupWindow != null) {
							Drawable rightDrawables = getResources().getDrawable(R.drawable.user_more);
							rightDrawables.setBounds(0, 0, rightDrawables.getMinimumWidth(), rightDrawables.getMinimumHeight());
							rl1_iv_right.setCompoundDrawables(null, null, rightDrawables, null);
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
		// 添加银行
		add_bankcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserMybankcardActivity.this, UserAddBankcardStep1Activity.class);
				startActivity(intent);
			}
		});
		lv_mybankcard.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserMybankcardActivity.this);
				View mView = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
				builder.setView(mView);
				dele_c = (TextView) mView.findViewById(R.id.dele_c);
				dele_c.setText("是否确认删除该银行卡？");
				dialog_yes = (TextView) mView.findViewById(R.id.sure);
				dialog_cancel = (TextView) mView.findViewById(R.id.cancel);
				dialog_yes.setOnClickListener(new OnClickListener() {// 确定
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						final String bid = allBankcard.get(position).getCardid();
						params.addBodyParameter(new BasicNameValuePair("bid", bid));
						params.addBodyParameter(new BasicNameValuePair("source", "2"));
						params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(bid) + Md5Utils.MD5("2"))));
						httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_BANKCARD_DELETE, params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(UserMybankcardActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
								ProgressDialog.getInstance().stopProgressDialog();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								ProgressDialog.getInstance().stopProgressDialog();
								try {
									JSONObject jsonObject = new JSONObject(arg0.result);
									if (jsonObject.getString("status").equals("ok")) {
										Toast.makeText(UserMybankcardActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
										for (int i = 0; i < allBankcard.size(); i++) {
											if (TextUtils.equals(bid, allBankcard.get(i).getCardid())) {
												allBankcard.remove(i);
												break;
											}
										}
										adapter.notifyDataSetChanged();
										if (allBankcard.size() > 0) {
											nothing.setVisibility(View.GONE);
										} else {
											nothing.setVisibility(View.VISIBLE);
										}
									} else {
										String msg = jsonObject.getString("msg");
										Toast.makeText(UserMybankcardActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									ProgressDialog.getInstance().stopProgressDialog();
								}
							}
						});
					}
				});
				dialog_cancel.setOnClickListener(new OnClickListener() {// 取消
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog = builder.show();
				return true;
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		lv_mybankcard = (ListView) findViewById(R.id.lv_mybankcard);
		add_bankcard = (TextView) findViewById(R.id.add_bankcard);
		nothing = (TextView) findViewById(R.id.nothing);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		String uid = CookieTask.getCookie("uid", UserMybankcardActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_BANK_CARD_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
				Toast.makeText(UserMybankcardActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				parseJson(arg0.result);
			}
		});
	}

	private void parseJson(String result) {
		ProgressDialog.getInstance().stopProgressDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if (status.equals("ok")) {
				JSONArray bankcardArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < bankcardArray.length(); i++) {
					JSONObject object = (JSONObject) bankcardArray.get(i);
					String cardid = object.getString("id");
					String carduser = object.getString("user");
					String cardcode = object.getString("code");
					String cardname = object.getString("name");
					String cardplace = object.getString("place");
					String cardpic = object.getString("bankpic");
					Bankcard bankcard = new Bankcard(cardid, carduser, cardcode, cardname, cardplace, cardpic);
					if (!allBankcard.contains(bankcard)) {
						allBankcard.add(bankcard);
					}
				}
				if (allBankcard.size() > 0) {
					nothing.setVisibility(View.GONE);
				} else {
					nothing.setVisibility(View.VISIBLE);
				}
				adapter = new UserMybankcardAdapter(UserMybankcardActivity.this, allBankcard);
				lv_mybankcard.setAdapter(adapter);
			} else if (status.equals("08")) {
				nothing.setVisibility(View.VISIBLE);
			} else {
				String msg = jsonObject.getString("msg");
				Toast.makeText(UserMybankcardActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
			Toast.makeText(UserMybankcardActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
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
		if (active == 1) {
			allBankcard.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			loadData();
		}
	}

}
