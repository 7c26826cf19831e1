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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mirevio.antique.bean.UserAddress;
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

// 用户地址列表页面
public class UserMyaddressActivity extends Activity {

	private TextView tv_back, rl1_iv_right;
	private ListView lv_myaddress;
	private TextView add_address;
	private ArrayList<UserAddress> userAddresses = new ArrayList<UserAddress>();
	private UserMyaddressAdapter adapter;
	private LinearLayout ll_loading_address;
	private TextView tv_no_address; // 没有地址时的提示
	private String uid;
	protected static final int ADDRESS_OK = 100;

	private PopupWindow popupWindow;
	private ImageView iv_have_message, iv_center_have_message; // 有消息的图标
	private LinearLayout tv_chat;
	private boolean isOpenPop = false;
	private Timer timer;

	public class UserMyaddressAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<UserAddress> addresses;

		public UserMyaddressAdapter(Context context,
				ArrayList<UserAddress> addresses) {
			this.context = context;
			this.addresses = addresses;
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.user_myaddress_adapter_item, null);
				viewHolder = new ViewHolder();
				viewHolder.select = (ImageView) convertView
						.findViewById(R.id.iv_select);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.mobile = (TextView) convertView
						.findViewById(R.id.mobile);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.address);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder.tv_edit = (TextView) convertView
						.findViewById(R.id.edit);
				viewHolder.tv_delete = (TextView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final UserAddress address = addresses.get(position);

			viewHolder.name.setText(address.getName());
			viewHolder.mobile.setText(address.getMobile());
			viewHolder.address.setText(address.getAddress());
			if (address.getType().equals("1")) {
				viewHolder.type.setText("默认地址");
				viewHolder.select
						.setBackgroundResource(R.drawable.pay_method_icon);
			} else {
				viewHolder.type.setText("设为默认");
				viewHolder.select
						.setBackgroundResource(R.drawable.default_address_icon);
			}

			viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 启动编辑活动
					Intent intent = new Intent(context,
							UserEditAddressActivity.class);
					intent.putExtra("id", address.getId());
					intent.putExtra("name", address.getName());
					intent.putExtra("phone", address.getMobile());
					intent.putExtra("address", address.getAddress());
					startActivity(intent);
				}
			});

			viewHolder.select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (UserAddress address2 : addresses) {
						address2.setType("0");
					}
					address.setType("1");
					setDefaultAddress(address);

					notifyDataSetChanged();
				}
			});

			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 弹出是否删除的alertdialog
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					View convertView = getLayoutInflater().inflate(
							R.layout.dialog_deletebankcard, null);
					builder.setView(convertView);
					dele_c = (TextView) convertView.findViewById(R.id.dele_c);
					dele_c.setText("是否删除该地址？");
					dialog_yes = (TextView) convertView.findViewById(R.id.sure);
					dialog_cancel = (TextView) convertView
							.findViewById(R.id.cancel);
					dialog_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 对话框消失
							dialog.dismiss();
							// 发送服务器请求
							deleteAddress(address);
						}
					});
					dialog_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog = builder.show();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			TextView name;
			TextView mobile;
			TextView address;
			TextView type;
			ImageView select;
			TextView tv_edit;
			TextView tv_delete;
		}

		// 设置默认地址的方法
		protected void setDefaultAddress(UserAddress address) {

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			String uid = CookieTask.getCookie("uid", context);
			String addrId = address.getId();
			NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
			params.addBodyParameter(nameValuePairs);
			params.addBodyParameter(new BasicNameValuePair("addrid", addrId));
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(addrId)
							+ Md5Utils.MD5("2"))));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					UrlPath.HOST + "/api/user_setaddrdefault.php",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							ProgressDialog.getInstance().stopProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(response.result);
								if (jsonObject.getString("status").equals("ok")) {
									Toast.makeText(context, "默认地址设置成功", Toast.LENGTH_SHORT).show();
								} else {
									reloadAddresses();
								}
							} catch (Exception e) {
			                    e.printStackTrace();
			                    ProgressDialog.getInstance().stopProgressDialog();
			                    reloadAddresses();
			                }
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
							ProgressDialog.getInstance().stopProgressDialog();
							reloadAddresses();
						}
					});
		}

		// 删除地址的方法
		private void deleteAddress(final UserAddress address) {
			// 使用xutils发送删除地址服务器端请求
			HttpUtils httpUtils = new HttpUtils();
			String uid = CookieTask.getCookie("uid", context);
			RequestParams params = new RequestParams();
			NameValuePair nameValuePairs = new BasicNameValuePair("aid",
					address.getId());
			params.addBodyParameter(nameValuePairs);
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(address.getId())
							+ Md5Utils.MD5("2"))));
			httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_DELETE_ADDRESS,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							ProgressDialog.getInstance().stopProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										response.result);
								if (jsonObject.getString("status").equals("ok")) {
									Toast.makeText(context, "删除成功",
											Toast.LENGTH_SHORT).show();
									userAddresses.remove(address);
									adapter.notifyDataSetChanged();
									// 删除成功之后,如果是默认地址,需要重新设置默认地址
									if (address.getType().equals("1")) {
										if (userAddresses.size() > 0) {
											UserAddress userAddress = userAddresses
													.get(0);
											if (userAddress != null) {
												userAddress.setType("1");
												setDefaultAddress(userAddress);
											}
										}
									}
									// 没有地址时显示提示
									if (userAddresses.size() <= 0) {
										tv_no_address.setVisibility(View.VISIBLE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								ProgressDialog.getInstance().stopProgressDialog();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDialog.getInstance().stopProgressDialog();
						}
					});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_myaddress);
		uid = getIntent().getStringExtra("uid");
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
		setContent();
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

	/**
	 * 获取消息数量
	 */
	private void getMessageCount() {
		String uid = CookieTask.getCookie("uid",
				UserMyaddressActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_msgcount.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok") && !jsonObject.getString("count").equals("0")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								iv_center_have_message.setVisibility(View.VISIBLE);
							}
						});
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
		if (timer != null) {
			timer.cancel();
		}
		GlobalParams.ISHAVEMESSAGE = false;
	}

	private int active = 0;

	@Override
	protected void onPause() {
		super.onPause();
		active = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (active == 1) {
			reloadAddresses();
		}
	}

	private void reloadAddresses() {
		userAddresses.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setContent();
	}

	private void showPopwindow(View parent) {
		if (popupWindow == null) {
			View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) v.findViewById(R.id.tv_top_first);
			iv_have_message = (ImageView) v.findViewById(R.id.iv_have_message);
			tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);

			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			} else {
				iv_have_message.setVisibility(View.GONE);
			}

			tv_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					RongIM.getInstance().startConversationList(
							UserMyaddressActivity.this);
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});

			tv_top_first.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserMyaddressActivity.this, PlayActivity.class);
					startActivity(intent);
				}
			});

			tv_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserMyaddressActivity.this, UserMessageActivity.class);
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
		popupWindow.showAsDropDown(parent, 10, 10);
	}

	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}

	// 设置控件监听
	public void setOnClickListner() {

		rl1_iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = CookieTask.getCookie("uid", UserMyaddressActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserMyaddressActivity.this, UserloginActivity.class);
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
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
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
				UserMyaddressActivity.this.finish();
			}

		});

		add_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到新建收货地址页面
				Intent intent = new Intent(UserMyaddressActivity.this,
						UserAddAddressActivity.class);
				intent.putExtra("uid", uid);
				UserMyaddressActivity.this.startActivity(intent);
			}
		});
	}

	// 获取控件实例
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		lv_myaddress = (ListView) findViewById(R.id.lv_myaddress);
		add_address = (TextView) findViewById(R.id.add_address);
		ll_loading_address = (LinearLayout) findViewById(R.id.ll_loading_address);
		tv_no_address = (TextView) findViewById(R.id.tv_no_address);
	}

	private AlertDialog dialog;
	private TextView dele_c;
	private TextView dialog_yes;
	private TextView dialog_cancel;

	// 设置内容
	private void setContent() {
		// 检测网络连接
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			lv_myaddress.setVisibility(View.GONE);
		} else {
			// 使用xutils发送获取所有地址的请求
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
			params.addBodyParameter(nameValuePairs);
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
			httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_ADDRESS_LIST, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try {
						JSONObject jsonObject = new JSONObject(info.result);
						if (jsonObject.getString("status").equals("ok")) {
							JSONArray data = jsonObject.getJSONArray("data");

							for (int i = 0; i < data.length(); i++) {

								JSONObject addressJson = (JSONObject) data.get(i);
								Gson gson = new Gson();
								UserAddress address = gson.fromJson(addressJson.toString(), UserAddress.class);
								userAddresses.add(address);
							}
							if (userAddresses.size() > 0) {
								tv_no_address.setVisibility(View.GONE);
								lv_myaddress.setVisibility(View.VISIBLE);
								adapter = new UserMyaddressAdapter(UserMyaddressActivity.this, userAddresses);
								lv_myaddress.setAdapter(adapter);
							} else {
								// 没有地址
								tv_no_address.setVisibility(View.VISIBLE);
							}
						} else {
							// 没有地址
							tv_no_address.setVisibility(View.VISIBLE);
						}
						ProgressDialog.getInstance().stopProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(UserMyaddressActivity.this, "获取用户地址失败", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// 显示提示文字
					tv_no_address.setVisibility(View.VISIBLE);
					tv_no_address.setText("获取用户地址失败");
					lv_myaddress.setVisibility(View.GONE);
					ProgressDialog.getInstance().stopProgressDialog();
				}
			});
		}
	}

	 private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
			@Override
			public boolean onReceived(Message arg0, int arg1) {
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
