/*
 * Success screen at the end of the box upgrade. The finish view opens MyshowActivity, the back
 * view closes this screen, and the right header view goes to the user center when a "uid" cookie
 * exists or to login otherwise. Opening MyshowActivity does not finish this activity, so it stays
 * on the back stack.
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
 * 显示升级包箱成功界面
 */
public class UpdateBoxStep3Activity extends Activity {

	private TextView finish;
	private TextView tv_back;
	private TextView rl1_iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_box_step3);

		initView();
		setOnClickListener();

	}

	private void initView() {
		
		// This field shares its name with Activity.finish(). In Java, fields and methods have
		// separate namespaces, so the back listener's finish() call still runs the method.
		finish = (TextView) findViewById(R.id.finish);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);


	}

	private void setOnClickListener() {

		rl1_iv_right.setOnClickListener(new OnClickListener() {

			private String uid;
			private Intent intent;

			@Override
			public void onClick(View view) {
				
				//判断是否登录,没有登录去登录页面
				uid = CookieTask.getCookie("uid", UpdateBoxStep3Activity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(UpdateBoxStep3Activity.this,UserloginActivity.class);
				} else {
					intent = new Intent(UpdateBoxStep3Activity.this,UsercenterActivity.class);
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

		finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到我的秀中去
				Intent intent = new Intent(UpdateBoxStep3Activity.this,MyshowActivity.class);
				startActivity(intent);

			}
		});

	}

}
