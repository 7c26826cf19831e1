/*
 * Second registration step: shows the phone number from step one and checks the typed code against
 * the "checkcode" that came with it. A Timer posts a SEND message to the main-thread handler every
 * second while secondCount counts down from 120. The resend link works only once the count reaches
 * 0; it resets the count and asks the server for a new code, which replaces checkcode. Next
 * requires the agreement tick and an exact code match. It then opens UserregisterStep3Activity
 * with the code and the number and finishes.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页面第二步
 */
public class UserregisterStep2Activity extends Activity {
	private TextView tv_back; // 返回键
	private TextView register_next; // 下一步
	private TextView tv_user_terms;//接受文玩派用户协议
	private FrameLayout fr_select;
	private ImageView iv_select;
	private TextView tv_falv_terms;// 法律条款
	private TextView tv_resend; // 重新发送
	private TextView tv_phone; // 手机号码
	private EditText ed_codenum; // 验证码

	private String checkcode;
	private String phoneNum;
	/**
	 * Shared by the Timer thread, which decrements it, the handler, which displays it, and the
	 * click listeners, which test and reset it. It is clamped so it never goes below 0.
	 */
	private int secondCount = 120; //重新发送按钮显示的倒计时
	protected final static int SEND = 1;
	protected final static int RE_SEND_ERROE = 2;
	protected final static int RE_SEND_SCUCCESS = 3;
	private int selectCount = 0;
	private boolean isSelect = false;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_step2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		// These two views are looked up here rather than in initView. They must exist before
		// setOnClickListener at the end of onCreate attaches listeners to them.
		tv_user_terms = (TextView) findViewById(R.id.tv_user_terms);
		tv_falv_terms = (TextView) findViewById(R.id.tv_falv_terms);
		// 用户协议下划线显示
		tv_user_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_falv_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		phoneNum = getIntent().getStringExtra("phoneNum"); // 从上一页面获得的手机号码
		// The code delivered by step one. Until a resend succeeds, the typed code must equal this
		// exact string.
		checkcode = getIntent().getStringExtra("checkcode");

		tv_phone.setText(phoneNum);
		// 重新发送按钮显示倒计时
		timer = new Timer();
		// First run at 0 ms, then every 1000 ms on the Timer's own thread. The message is queued
		// before the decrement, so the number shown depends on when the main thread handles it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SEND; // 倒计时时间
				handler.sendMessage(msg);
				secondCount--;
				if (secondCount<=0) {
					secondCount = 0;
				}
			}
		}, 0, 1000); // 表示每隔一秒执行该任务
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer and dropping queued messages keeps the handler from touching this
		// screen's views after it is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Created during activity construction without an explicit looper, so it binds to the main
	 * thread and can update views for the background Timer.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SEND: // 显示倒计时
					// At 0 the text invites a tap; otherwise it shows the remaining seconds. For
					// example, 57 gives "重新发送(57)".
					if (secondCount==0) {
						tv_resend.setText("点我重新发送");
					}else {
						tv_resend.setText("重新发送" + "(" + secondCount + ")");
					}
					break;
				case RE_SEND_ERROE:
					// Sets the count to 0 so the resend link works again at once after a failed
					// request.
					secondCount = 0; // 没有发出，可以立即重新发送
					Toast.makeText(UserregisterStep2Activity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * Sends the same three fields and the same vcode as step one's code request, to the same URL.
	 */
	private void reSendCheckCode(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePair1 = new BasicNameValuePair("mobile", phoneNum);
		params.addBodyParameter(nameValuePair1);
		NameValuePair nameValuePair5 = new BasicNameValuePair("source", "2");
		params.addBodyParameter(nameValuePair5);
		NameValuePair nameValuePair6 = new BasicNameValuePair("vcode", Md5Utils.MD5("2" + Md5Utils.MD5(phoneNum)));
		params.addBodyParameter(nameValuePair6);
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_CHECK_CODE_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Message msg = Message.obtain();
				msg.what = RE_SEND_ERROE;
				handler.sendMessage(msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				List<String> checkCodeList = new ArrayList<String>();
				try {
					JSONObject resutleJsonObject = new JSONObject(arg0.result);
					JSONObject rsJsonObject = resutleJsonObject.getJSONObject("rs");
					String sent = rsJsonObject.getString("sent");
					// Replaces the stored code, so after a resend only the newest code passes the
					// check on next. A body without "rs" or these keys sends RE_SEND_ERROE
					// instead.
					checkcode = rsJsonObject.getString("checkcode");
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RE_SEND_ERROE);
				}

			}
		});
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		register_next = (TextView) findViewById(R.id.register_next);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		ed_codenum = (EditText) findViewById(R.id.ed_codenum);
		tv_resend = (TextView) findViewById(R.id.tv_resend);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		fr_select = (FrameLayout) findViewById(R.id.fr_select);
	}

	private void setOnClickListener() {
		// 接受文玩派协议
		fr_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectCount++;
				if(selectCount%2==0){
					isSelect = false;
					iv_select.setBackgroundDrawable(null);
				}else{
					isSelect = true;
					iv_select.setBackgroundResource(R.drawable.select);
				}
			}
		});
		// 用户协议的点击事件
		tv_user_terms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserregisterStep2Activity.this, UserTermeActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		// 法律条款的点击事件
		tv_falv_terms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserregisterStep2Activity.this, UserTermeActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});

		tv_resend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps during the countdown are ignored. The count is set back to 120 before the
				// request, and a failed request later returns it to 0.
				if(secondCount == 0){
					secondCount = 120;
					reSendCheckCode(); //重新发送验证码
				}
			}
		});

		// 返回按钮点击事件
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UserregisterStep2Activity.this.finish();
			}
		});

		// 下一步事件
		register_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isSelect){
					Toast.makeText(UserregisterStep2Activity.this.getApplicationContext(), "请选择接受文顽派协议", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent resutleIntent = getIntent();
				// The number is read again from the launching intent, not from the field set in
				// onCreate.
				phoneNum = resutleIntent.getStringExtra("phoneNum");
				final String codenumStr = ed_codenum.getText().toString().trim();
				if(TextUtils.isEmpty(codenumStr)){
					Toast.makeText(UserregisterStep2Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else if(!checkcode.equals(codenumStr)){
					Toast.makeText(UserregisterStep2Activity.this.getApplicationContext(), "验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(UserregisterStep2Activity.this, UserregisterStep3Activity.class);
					// checkcode equals the entered code at this point, so it is passed on as
					// "entercode".
					intent.putExtra("entercode", checkcode);
					intent.putExtra("phoneNum", phoneNum);
					startActivity(intent);
					UserregisterStep2Activity.this.finish();
				}
			}
		});
	}
}
