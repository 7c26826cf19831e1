/*
 * Shows the user's verified name and ID number from intent extras. The ID number is masked to its
 * first and last four characters. A TopMenu adds the top-right menu and red-dot polling, and is
 * stopped in onDestroy.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 已通过的身份验证信息
 */
public class UserIdenInfoActivity extends Activity {
	private TextView tv_back;
	private TopMenu topMenu; // 右上角菜单和未读消息红点
	private TextView name, iden, back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_iden_info);
		initView();
		Intent intent = getIntent();
		name.setText(intent.getStringExtra("name"));
		// 身份证号只显示前四位和后四位
		String r = intent.getStringExtra("iden");
		// Only strings longer than 8 characters are masked; shorter or null values are shown as
		// they are.
		if (r != null && r.length() > 8) {
			String t = "";
			for (int i = 4; i < r.length() - 4; i++) {
				t += "*";
			}
			// Every character between the first four and the last four becomes "*". For example,
			// "1234567890" has indexes 4 and 5 replaced and becomes "1234**7890".
			r = r.substring(0, 4) + t + r.substring(r.length() - 4);
		}
		iden.setText(r);
		setOnClickListner();
		// Created last, after setContentView, because TopMenu looks up its views in this
		// activity's layout.
		topMenu = new TopMenu(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the TopMenu timer, which otherwise keeps polling every 5 seconds after this screen
		// is gone.
		topMenu.stop();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		name = (TextView) findViewById(R.id.name);
		iden = (TextView) findViewById(R.id.iden);
		back = (TextView) findViewById(R.id.back);
	}

	private void setOnClickListner() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
