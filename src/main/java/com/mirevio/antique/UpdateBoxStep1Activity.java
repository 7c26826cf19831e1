/*
 * Shows the first step of the box upgrade flow. The pay view opens UpdateBoxStep2Activity and the
 * back view finishes this screen. The right header view opens the user center when a "uid" cookie
 * is present, or the login screen otherwise. onCreate has to run initView before
 * setOnClickListener, because the listeners are attached to the views that initView looks up.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.mirevio.antique.task.CookieTask;

/**
 * 显示选择拍卖打包还是一口价打包页面,选择以后跳转到选择支付方式页面
 */
public class UpdateBoxStep1Activity extends Activity {

	private TextView pay_now;
	private TextView tv_back;
	private TextView rl1_iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, because calling it after
		// the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.update_box_step1);

		initView();
		setOnClickListener();

	}

	private void initView() {
		
		pay_now = (TextView) findViewById(R.id.pay_now);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);

	}

	private void setOnClickListener() {

		
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View view) {
				
				//判断是否已经登录,登录后去个人中心,否则去登录页面
				uid = CookieTask.getCookie("uid", UpdateBoxStep1Activity.this);
				// A null or empty uid cookie is treated as logged out, so the user is sent to the
				// login screen.
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(UpdateBoxStep1Activity.this,UserloginActivity.class);
				} else {
					intent = new Intent(UpdateBoxStep1Activity.this,UsercenterActivity.class);
				}
				startActivity(intent);
				
			}
		});
		
		

		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();

			}
		});

		pay_now.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				Intent intent = new Intent(UpdateBoxStep1Activity.this,UpdateBoxStep2Activity.class);
				startActivity(intent);
				
			}
		});
	}

}
