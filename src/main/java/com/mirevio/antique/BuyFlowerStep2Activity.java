/*
 * Shows the flower count from step 1 with its price. Pay_money opens a pay-password dialog whose
 * confirm button hands the password to buyFlower. buyFlower posts the purchase with an encrypted
 * password and an MD5 check code; on an ok status it closes this screen and, through its static
 * instance, step 1 too.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Second step of buying flowers: shows the count from step 1 and its price, and pay_money asks for
 * the pay password and buys the flowers from the wallet balance.
 */
public class BuyFlowerStep2Activity extends Activity {
	private TextView tv_back;
	private TextView buy_count, price, pay_money;
	/**
	 * The pay-password dialog that is showing; it is set when shown and dismissed by its own
	 * buttons.
	 */
	private AlertDialog dialog_p;
	// The flower count; step 1 passes it as the "money" extra.
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_flower_step2);
		// The extra must hold a decimal integer, because the price below runs it through parseInt,
		// which throws otherwise.
		count = getIntent().getStringExtra("money");
		initView();
		// With count 15 this shows 15朵, and the price line shows 15 × 0.2 = 3.00元.
		buy_count.setText(count + "朵");
		// Each flower costs 0.2, as in step 1.
		price.setText(String.format("%.2f", Integer.parseInt(count) * 0.2) + "元");
		setOnClickListener();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		buy_count = (TextView) findViewById(R.id.buy_count);
		price = (TextView) findViewById(R.id.price);
		pay_money = (TextView) findViewById(R.id.pay_money);
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pay_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, and its views are found in the inflated
				// dialog layout, not in the activity.
				AlertDialog.Builder builder_p = new AlertDialog.Builder(BuyFlowerStep2Activity.this);
				View convertView_p = getLayoutInflater().inflate(R.layout.dialog_pay_pass, null);
				builder_p.setView(convertView_p);
				TextView yes_p = (TextView) convertView_p.findViewById(R.id.sure);
				TextView cancel_p = (TextView) convertView_p.findViewById(R.id.cancel);
				final EditText paypass_ed = (EditText) convertView_p.findViewById(R.id.paypass);
				yes_p.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String paypassword = paypass_ed.getText().toString().trim();
						// An empty or all-space password stops here with a toast and leaves the
						// dialog open.
						if (TextUtils.isEmpty(paypassword)) {
							Toast.makeText(BuyFlowerStep2Activity.this, "支付密码不能为空", Toast.LENGTH_SHORT).show();
						} else {
							// The dialog closes before the request starts, so after a failed
							// purchase the user must tap pay_money again.
							dialog_p.dismiss();
							buyFlower(paypassword);
						}
					}
				});
				cancel_p.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_p.dismiss();
					}
				});
				dialog_p = builder_p.show();
			}
		});
	}

	/**
	 * Buys count flowers from the wallet; the server checks the pay password and the balance. On
	 * success both steps close.
	 */
	private void buyFlower(String paypassword) {
		String uid = CookieTask.getCookie("uid", this);
		// A random number from 0 to 998 is appended to the password before encryption, so the
		// input to EncryptionUtils changes between requests. The body's num parameter is the
		// flower count, not this value.
		int num = new Random().nextInt(999);
		String paycode = EncryptionUtils.encryptionPwd(paypassword + num);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("num", count));
		params.addBodyParameter(new BasicNameValuePair("paypassword", paycode));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is the MD5 of the joined MD5s of uid, count, the encrypted password and the
		// source, in the order the fields are sent.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)
				+ Md5Utils.MD5(count) + Md5Utils.MD5(paycode) + Md5Utils.MD5("2"))));
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.BUY_FLOWER, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok")) {
						Toast.makeText(BuyFlowerStep2Activity.this, "购买成功", Toast.LENGTH_SHORT).show();
						// Closing step 1's static instance returns the user past both steps; the
						// null check covers step 1 not being set.
						if (BuyFlowerStep1Activity.instance != null) {
							BuyFlowerStep1Activity.instance.finish();
						}
						finish();
					} else {
						String msg = jsonObject.getString("msg");
						Toast.makeText(BuyFlowerStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
					// The progress dialog is stopped on every path: here after either status, in
					// the catch, and in onFailure.
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that cannot be parsed does not say whether the purchase went
					// through, so the user is told to check the balance.
					Toast.makeText(BuyFlowerStep2Activity.this, "购买结果未知，请稍后查看余额", Toast.LENGTH_SHORT).show();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(BuyFlowerStep2Activity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}
		});
	}
}
