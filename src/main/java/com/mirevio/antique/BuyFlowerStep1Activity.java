/*
 * First step of buying flowers: the user types a flower count, sees the price at 0.2 per flower,
 * and moves on to BuyFlowerStep2Activity with that count. setInfo fetches the user's profile. When
 * checkpay is 0, it shows a dialog that either opens the pay-password screen or closes this one.
 * Because onResume repeats setInfo after any pause, returning from that screen checks again. The
 * text watcher keeps f_count_s and the price label in step with the input, and the pay button
 * reads f_count_s.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BuyFlowerStep1Activity extends Activity {
	private TextView tv_back;
	private TextView rl1_iv_right;
	private TextView f_money, dele_c, pay_now, dialog_yes, dialog_cancel;
	private EditText f_num_ed;
	/**
	 * Latest raw text of the count field, kept current by the watcher. It starts empty, so
	 * pressing pay before typing shows the prompt toast.
	 */
	private String f_count_s = "";
	private int active = 0;
	/**
	 * Assigned from builder.show(); both dialog buttons dismiss the dialog through this field.
	 */
	private AlertDialog dialog;
	public static BuyFlowerStep1Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_flower_step1);
		instance = this;
		initView();
		setInfo();
		setOnClickListener();
	}

	private void setInfo() {
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is MD5 of the joined hex digests MD5(uid) + MD5("2").
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok")) {
						JSONObject userObject = jsonObject.getJSONObject("data");
						Gson gson = new Gson();
						UserInfo userInfo = gson.fromJson(userObject.toString(), UserInfo.class);
						// A checkpay of 0 is the only value that raises the prompt; any other
						// value leaves the screen as it is.
						if (userInfo.getCheckpay() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(BuyFlowerStep1Activity.this);
							// The dialog_deletebankcard layout is reused, with its message text
							// replaced by the pay-password prompt.
							final View convertView = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
							builder.setView(convertView);

							dele_c = (TextView) convertView.findViewById(R.id.dele_c);
							dele_c.setText("请先设置支付密码");
							dialog_yes = (TextView) convertView.findViewById(R.id.sure);
							dialog_cancel = (TextView) convertView.findViewById(R.id.cancel);
							dialog_yes.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Only the dialog closes here. This screen stays underneath,
									// and onResume runs setInfo again when the user comes back.
									dialog.dismiss();
									Intent intent = new Intent(BuyFlowerStep1Activity.this,
											UserUpdatePaypasswordActivity.class);
									startActivity(intent);
								}
							});
							dialog_cancel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Declining closes this screen as well, which leaves the
									// purchase flow.
									finish();
								}
							});
							dialog = builder.show();
						}
					} else {
						String msg = jsonObject.getString("msg");
						Toast.makeText(BuyFlowerStep1Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
					ProgressDialog.getInstance().stopProgressDialog();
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

	private void initView() {
		pay_now = (TextView) findViewById(R.id.pay_now);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		f_money = (TextView) findViewById(R.id.f_money);
		f_num_ed = (EditText) findViewById(R.id.f_num_ed);
	}

	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {

			// These fields belong to the listener and are overwritten on every click.
			private Intent intent;
			private String uid;

			@Override
			public void onClick(View arg0) {
				uid = CookieTask.getCookie("uid", BuyFlowerStep1Activity.this);
				// Without a uid cookie, the top-right button opens login instead of the user
				// center.
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(BuyFlowerStep1Activity.this, UserloginActivity.class);
				} else {
					intent = new Intent(BuyFlowerStep1Activity.this, UsercenterActivity.class);
				}
				startActivity(intent);

			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BuyFlowerStep1Activity.this.finish();

			}
		});
		pay_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(f_count_s)) {
					Toast.makeText(BuyFlowerStep1Activity.this, "请输入购买的朵数", Toast.LENGTH_SHORT).show();
				} else {
					int count;
					try {
						// Text that is not an int, such as "1.5" or a number past
						// Integer.MAX_VALUE, becomes 0. It then gets the greater-than-0 toast, as
						// "0" and negative counts do.
						count = Integer.parseInt(f_count_s);
					} catch (NumberFormatException e) {
						count = 0;
					}
					if (count > 0) {
						Intent intent = new Intent(BuyFlowerStep1Activity.this, BuyFlowerStep2Activity.class);
						// The extra named money carries the flower count text, not a price; a
						// count of "15" is passed as "15".
						intent.putExtra("money", f_count_s);
						startActivity(intent);
					} else {
						Toast.makeText(BuyFlowerStep1Activity.this, "请输入大于0的整数", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		f_num_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				f_count_s = f_num_ed.getText().toString();
				if (TextUtils.isEmpty(f_count_s)) {
					f_money.setText("0.00");
				} else {
					try {
						// Price is count times 0.2, shown to two decimals: "15" gives 3.00 and "7"
						// gives 1.40. A negative count shows a negative price, and unparsable text
						// shows 0.00.
						f_money.setText(String.format("%.2f", Integer.parseInt(f_count_s) * 0.2));
					} catch (NumberFormatException e) {
						f_money.setText("0.00");
					}
				}

			}
		});
	}

	protected void onPause() {
		super.onPause();
		// Set on the first pause and never reset, so every later resume fetches the profile again.
		active = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (active == 1) {
			setInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only while it still points at this activity.
		if (instance == this) {
			instance = null;
		}
	}
}
