/*
 * First registration step: the user must tick the agreement box and enter an 11-character phone
 * number. Two chained POST requests follow. The first goes to UrlPath.USER_RESET_PASS1; an "ok"
 * status there is treated as "number already registered" and ends the flow. Any other status
 * triggers a request to UrlPath.GET_CHECK_CODE_URL. When that returns "ok", the phone number and
 * the response's "sent" and "checkcode" values are passed to UserregisterStep2Activity and this
 * screen finishes. The tick state lives in selectCount and isSelect, which the agreement box
 * writes and the next button reads.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页面第一步
 */
public class UserregisterStep1Activity extends Activity {
	private TextView register_next; // 下一步
	private TextView tv_user_terms;//接受文玩派用户协议
	private TextView tv_back; // 返回球
	private EditText ed_phone; // 手机号码
	private TextView tv_falv_terms;// 法律条款
	private FrameLayout fr_select;
	private ImageView iv_select;

	/**
	 * Counts taps on the agreement box; an odd count means ticked. For example, 3 taps give 3 % 2
	 * = 1, so the box is ticked.
	 */
	private int selectCount = 0;
	/**
	 * Mirrors the parity of selectCount and is the only thing the next button checks for
	 * agreement.
	 */
	private boolean isSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_step1);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		tv_user_terms = (TextView) findViewById(R.id.tv_user_terms);
		tv_back = (TextView) findViewById(R.id.tv_back);
		register_next = (TextView) findViewById(R.id.register_next);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		tv_falv_terms = (TextView) findViewById(R.id.tv_falv_terms);
		// 用户协议的话下划线显示
		tv_user_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_falv_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		fr_select = (FrameLayout) findViewById(R.id.fr_select);
	}

	private void setOnClickListener() {
		// 接受文玩派协议点击事件
		fr_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectCount++;
				if(selectCount%2==0){
					isSelect = false;
					// Clearing the background to null removes the tick image.
					iv_select.setBackgroundDrawable(null);
				}else{
					isSelect = true;
					iv_select.setBackgroundResource(R.drawable.select);	
				}
			}
		});
		// 用户协议点击事件
		tv_user_terms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserregisterStep1Activity.this, UserTermeActivity.class);
				// Both term links open UserTermeActivity. Their only difference is the "type"
				// extra: 2 here and 4 for the legal terms link.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		// 法律条款点击事件
		tv_falv_terms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserregisterStep1Activity.this, UserTermeActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
		// 返回键点击事件
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserregisterStep1Activity.this.finish();
			}
		});

		// 下一步事件
		register_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Agreement is checked before the phone field is even read, so an unticked box
				// always wins over input errors.
				if(!isSelect){
					Toast.makeText(UserregisterStep1Activity.this, "请选择接受文顽派协议", Toast.LENGTH_SHORT).show();
					return ;
				}
				// Declared final so both nested callbacks can read the same number.
				final String phoneNum = ed_phone.getText().toString().trim();

				if(!TextUtils.isEmpty(phoneNum)){

					// Only the length is checked, so any 11 characters pass. A 10-digit entry such
					// as "1380013800" is rejected.
					if(phoneNum.length()!=11){
						Toast.makeText(UserregisterStep1Activity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
					}else{
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("mobile",phoneNum );
						BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("source", "2");
						// vcode here is MD5(MD5(phone) + MD5("2")), the digests of the sent values
						// in body order.
						BasicNameValuePair basicNameValuePair6 = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(phoneNum) +  Md5Utils.MD5("2")));
						// 判断要执行的方法，首先判断是否被注册
						params.addBodyParameter(basicNameValuePair1);
						params.addBodyParameter(basicNameValuePair5);
						params.addBodyParameter(basicNameValuePair6);
						// First request: its status decides whether a code is requested at all.
						httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_RESET_PASS1, params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								ProgressDialog.getInstance().stopProgressDialog();
								Toast.makeText(UserregisterStep1Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								ProgressDialog.getInstance().stopProgressDialog();
								try {
									JSONObject resutleJsonObject = new JSONObject(arg0.result);
									String status = resutleJsonObject.getString("status");
									// "ok" means the number is taken, so no code is requested and
									// the user stays on this screen.
									if(status.equals("ok")){
										Toast.makeText(UserregisterStep1Activity.this, "您的手机号码已经注册了，不能重复注册", Toast.LENGTH_SHORT).show();
									}else{
										// Built before the second request so its callback only
										// needs to add the returned extras and start it.
										final Intent intent = new Intent(UserregisterStep1Activity.this, UserregisterStep2Activity.class);
										intent.putExtra("phoneNum", phoneNum);
										HttpUtils httpUtils = new HttpUtils();
										RequestParams params = new RequestParams();
										NameValuePair nameValuePair1 = new BasicNameValuePair("mobile", phoneNum);
										params.addBodyParameter(nameValuePair1);
										NameValuePair nameValuePair5 = new BasicNameValuePair("source", "2");
										params.addBodyParameter(nameValuePair5);
										// This vcode has a different shape from the one at the
										// first request: "2" is joined unhashed in front of
										// MD5(phone), and the whole is hashed once.
										NameValuePair nameValuePair6 = new BasicNameValuePair("vcode", Md5Utils.MD5("2" + Md5Utils.MD5(phoneNum)));
										params.addBodyParameter(nameValuePair6);
										httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_CHECK_CODE_URL, params, new RequestCallBack<String>() {

											@Override
											public void onFailure(HttpException arg0, String arg1) {
												Toast.makeText(UserregisterStep1Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onSuccess(ResponseInfo<String> arg0) {

												try {
													List<String> checkCodeList = new ArrayList<String>();
													JSONObject resutleJsonObject = new JSONObject(arg0.result);
													String status = resutleJsonObject.getString("status");
													if(status.equals("ok")){
														JSONObject rsJsonObject = resutleJsonObject.getJSONObject("rs");
														// Both values must be present, or getString throws
														// and the catch below shows the network toast
														// instead of moving on.
														String sent = rsJsonObject.getString("sent");
														String checkcode = rsJsonObject.getString("checkcode");
														intent.putExtra("sent", sent);
														intent.putExtra("checkcode", checkcode);
														// Disabled before leaving, so a quick second tap
														// cannot fire the whole chain again while the
														// transition runs.
														register_next.setClickable(false);
														startActivity(intent);
														finish();
													}else{
														Toast.makeText(UserregisterStep1Activity.this, resutleJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
													}
													// Runs for both the ok and the error status, after
													// the toast or the navigation.
													ProgressDialog.getInstance().stopProgressDialog();
												} catch (JSONException e) {
													e.printStackTrace();
													ProgressDialog.getInstance().stopProgressDialog();
													Toast.makeText(UserregisterStep1Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
												}
											}
										});

									}
									// Runs as soon as the second request is sent, without waiting
									// for its answer.
									ProgressDialog.getInstance().stopProgressDialog();
								} catch (Exception e) {
									e.printStackTrace();
									ProgressDialog.getInstance().stopProgressDialog();
									Toast.makeText(UserregisterStep1Activity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}

				}else{
					Toast.makeText(UserregisterStep1Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
