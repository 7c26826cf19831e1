/*
 * Lets the user file a return request for the order whose id arrives as the "oid" intent extra.
 * onCreate binds the views and wires four click handlers. Tapping the reason label opens a popup
 * list. Picking a row stores a reason code and, for the fourth row only, reveals a free-text box.
 * Submit checks that choice, then goodsReturn posts the form and closes the screen when the server
 * answers "ok". A separate header menu popup, shown only when a "uid" cookie exists, links to two
 * other screens.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货界面
 */
public class UserListGoodsReturnActivity extends Activity {

	private TextView tv_back;
	private TextView rl1_iv_right;
	private TextView submit;
	private PopupWindow popupWindow;
	private TextView excuse;
	Context mContext;
	private ListView list;
	private PopupWindow window;
	/**
	 * Order id read once in onCreate; it is sent as the "oid" field and hashed into vcode, so a
	 * missing extra leaves it null.
	 */
	private String oid;
	private EditText ed_myexcuse;
	/**
	 * Custom reason text, sent as "returncontent"; the submit handler resets it to empty unless
	 * reason code 4 is chosen.
	 */
	private String myexcuse = "";
	/**
	 * Tracks whether the reason popup is meant to be open; the popup's dismiss listener sets it
	 * back to false so the next label tap reopens it.
	 */
	private boolean isOpenPop = false;
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	public static final String KEY = "key";

	/**
	 * String form of returnvalue, built just before submission and both sent and hashed into
	 * vcode.
	 */
	private String returntype = "";
	/**
	 * Reason code: 0 means nothing chosen yet, otherwise the tapped list row's position plus one
	 * (1 to 4).
	 */
	private int returnvalue = 0;
	private LinearLayout isshow;
	/**
	 * Open state of the header menu popup; the menu's dismiss path through hidePopwindow resets it
	 * and restores the closed icon.
	 */
	private boolean isOpenPop_ = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_goods_return);
		oid = getIntent().getStringExtra("oid");
		this.initView();
		mContext = this;
		this.setOnClickListner();

	}

	private void initView() {
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) this.findViewById(R.id.rl1_iv_right);
		submit = (TextView) this.findViewById(R.id.submit);
		excuse = (TextView) this.findViewById(R.id.excuse);
		isshow = (LinearLayout) this.findViewById(R.id.isshow);
		ed_myexcuse = (EditText) this.findViewById(R.id.myexcuse);
	}

	/**
	 * Builds the header menu popup only on first use and reuses it later. Each of its two rows
	 * dismisses the popup before starting its target activity.
	 */
	private void showPopwindow(View view) {
		if (popupWindow == null) {
			LayoutInflater myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myView = myInflater.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(myView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) myView.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) myView.findViewById(R.id.tv_top_first);
			tv_top_first.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserListGoodsReturnActivity.this, PlayActivity.class);
					startActivity(intent);
				}
			});
			tv_info.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserListGoodsReturnActivity.this, UserMessageActivity.class);
					startActivity(intent);
				}
			});
		}
		// These settings are reapplied on every show, so they also hold for the cached popup.
		// Focusable lets a touch outside or the back key dismiss it, which then runs
		// hidePopwindow.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				hidePopwindow();
			}
		});
		popupWindow.update();
		popupWindow.showAsDropDown(view, 10, 10);
	}

	/*
	 * * 隐藏popwindow视图
	 */
	private void hidePopwindow() {
		// Called from the popup's dismiss listener, so the flag and the closed-state icon stay in
		// step however the menu was closed.
		isOpenPop_ = false;
		Drawable img = getResources().getDrawable(R.drawable.user_more);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, img, null);
	}

	public void setOnClickListner() {

		/**
		 *头部弹窗出来
		 */
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// With no "uid" cookie the user is sent to login and the menu toggle is left
				// untouched.
				String uid = CookieTask.getCookie("uid", UserListGoodsReturnActivity.this);
				if (TextUtils.isEmpty(uid)) {
					// 跳转到登陆
					Intent intent = new Intent(UserListGoodsReturnActivity.this, UserloginActivity.class);
					startActivity(intent);
				} else {
					isOpenPop_ = !isOpenPop_;
					if (isOpenPop_) {
						Drawable img = getResources().getDrawable(R.drawable.user_more_o);
						img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null, img, null);
						showPopwindow(view);
					} else {
						// Dismissing triggers the dismiss listener, which repeats this icon swap
						// through hidePopwindow.
						if (popupWindow != null) {
							Drawable img = getResources().getDrawable(R.drawable.user_more);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							rl1_iv_right.setCompoundDrawables(null, null, img, null);
							popupWindow.dismiss();
						}
					}
				}

			}
		});

		/**
		 * 返回
		 */
		tv_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		/**
		 * 提交退货申请
		 */
		submit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Validation runs in order: no reason chosen blocks submission; code 4 requires
				// non-blank trimmed text; any other code clears leftover text typed before
				// switching reasons.
				if (returnvalue == 0) {
					Toast.makeText(UserListGoodsReturnActivity.this, "请选择退货原因", Toast.LENGTH_SHORT).show();
					return;
				} else if (returnvalue == 4) {
					myexcuse = ed_myexcuse.getText().toString().trim();
					if (TextUtils.isEmpty(myexcuse)) {
						Toast.makeText(UserListGoodsReturnActivity.this, "请输入您的退货原因", Toast.LENGTH_SHORT).show();
						return;
					}

				} else {
					myexcuse = "";
				}
				// Example: choosing the third row gives returnvalue 3, so the request carries
				// returntype "3" and an empty returncontent.
				returntype = returnvalue + "";
				goodsReturn();
			}
		});

		/**
		 * 退货原因
		 */
		excuse.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isOpenPop = !isOpenPop;
				if (isOpenPop) {
					popAwindow(v);
				} else {
					if (window != null) {
						window.dismiss();
					}
				}
			}
		});
	}

	/***
	 * 提交退货申请
	 */
	protected void goodsReturn() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("oid", oid));
		params.addBodyParameter(new BasicNameValuePair("returntype", returntype));
		params.addBodyParameter(new BasicNameValuePair("returncontent", myexcuse));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// Signature over oid, returntype and the same "2" sent as source: each is MD5-hashed, the
		// three digests are concatenated, and the result is hashed again. returncontent is not
		// part of it.
		String vcode = Md5Utils.MD5(Md5Utils.MD5(oid) + Md5Utils.MD5(returntype) + Md5Utils.MD5("2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", vcode));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_GOODS_RETURN, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserListGoodsReturnActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0.result);
					// getString throws JSONException when "status" is absent; the catch below then
					// shows the same toast as a network failure.
					String status = jsonObject.getString("status");
					// Only a status of exactly "ok" closes the screen; any other status shows the
					// server's "msg" text, which must also be present or the catch runs.
					if (status.equals("ok")) {
						Toast.makeText(UserListGoodsReturnActivity.this, "退货成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(UserListGoodsReturnActivity.this, UserMyorderlistIndexActivity.class);
						finish();
					} else {
						String msg = jsonObject.getString("msg");
						Toast.makeText(UserListGoodsReturnActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UserListGoodsReturnActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 弹出
	 */
	private void popAwindow(View view) {
		// The list popup and its adapter are built once. CreateData therefore runs only here, so
		// the items list gets its four rows a single time.
		if (window == null) {
			// 初始化弹出PupWindow
			LayoutInflater titleMenu = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myNoEvaluation = titleMenu.inflate(R.layout.popwindow_good_return, null);
			list = (ListView) myNoEvaluation.findViewById(R.id.pop_list);
			SimpleAdapter adapter = new SimpleAdapter(this, CreateData(), R.layout.popwindow_goodreturn_list_item, new String[] { KEY }, new int[] { R.id.title });
			list.setAdapter(adapter);
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(listClickListener);
			// Popup width and height come from dimension resources rather than wrapping the list
			// content.
			int width = (int) getResources().getDimension(R.dimen.pop_x);
			int height = (int) getResources().getDimension(R.dimen.pop_y);
			window = new PopupWindow(myNoEvaluation, width, height);
		}
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// Resetting isOpenPop here covers dismissal by an outside touch, by the back key, or by
		// picking a row.
		window.setOnDismissListener(new OnDismissListener() {

			public void onDismiss() {
				isOpenPop = false;
			}
		});
		window.update();
		window.showAsDropDown(view, 10, 40);
	}

	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows come from CreateData, so each is a map holding its display text under KEY.
			Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
			// The row position maps directly to the reason code: position 3, "explain myself",
			// gives 4, the only code that shows the text box and requires typed text.
			returnvalue = position + 1;
			if (returnvalue == 4) {
				isshow.setVisibility(View.VISIBLE);
			} else {
				isshow.setVisibility(View.GONE);
			}
			excuse.setText(item.get(KEY) + "");
			if (window != null) {
				window.dismiss();
			}
		}
	};

	/**
	 * Appends four single-entry maps, in code order 1 to 4, to the shared items field and returns
	 * that same list. The popup's row order, and so the reason codes, depend on this order.
	 */
	public ArrayList<Map<String, Object>> CreateData() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(KEY, "卖家缺货");
		items.add(item);

		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put(KEY, "拍错了/订单信息错误");
		items.add(item1);

		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put(KEY, "不想要了");
		items.add(item2);

		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put(KEY, "我要自己说明原因");
		items.add(item3);

		return items;
	}

}
