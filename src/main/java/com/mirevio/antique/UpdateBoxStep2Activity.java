/*
 * Second step of the box upgrade. Tapping the wx or zfb row toggles two indicator icons, and
 * tapping the pay view moves on to UpdateBoxStep3Activity. The chosen row is shown only through
 * the icons: it is not kept in a field or passed to the next screen. The header views behave as in
 * step one: back finishes, and the right view goes to login or the user center depending on the
 * "uid" cookie.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.antique.task.CookieTask;

/**
 * 升级包箱第二步的显示支付宝和微信支付的页面,支付完成后跳转到第三步
 */
public class UpdateBoxStep2Activity extends Activity {

	private TextView tv_back;
	private TextView rl1_iv_right;
	private TextView pay_money;
	
	private ImageView wx_p;
	private ImageView zfb_p;
	
	private RelativeLayout wx;
	private RelativeLayout zfb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_box_step2);

		// Every field that setOnClickListener dereferences is filled by initView, so this order
		// must be kept.
		initView();
		setOnClickListener();

	}

	private void initView() {
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		
		pay_money = (TextView) findViewById(R.id.pay_money);
		
		wx = (RelativeLayout) findViewById(R.id.wx);
		zfb = (RelativeLayout) findViewById(R.id.zfb);
		
		wx_p = (ImageView) findViewById(R.id.wx_p);
		zfb_p= (ImageView) findViewById(R.id.zfb_p);
		
		

	}

	private void setOnClickListener() {

		
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View view) {
				
				//判断是否登录,没有登录去登录页面
				uid = CookieTask.getCookie("uid", UpdateBoxStep2Activity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(UpdateBoxStep2Activity.this,UserloginActivity.class);
				} else {
					intent = new Intent(UpdateBoxStep2Activity.this,UsercenterActivity.class);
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
		
		pay_money.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//因为支付还没对接,这里就跳转到第三个页面
				Intent intent = new Intent(UpdateBoxStep2Activity.this,UpdateBoxStep3Activity.class);
				startActivity(intent);
				
			}
		});
		wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each tap sets the tapped row's icon to pay_method_icon and resets the other
				// row's icon to default_address_icon, so after any tap only one of the two looks
				// selected. Before the first tap, both icons keep the backgrounds set in the
				// layout.
				wx_p.setBackgroundResource(R.drawable.pay_method_icon);
				zfb_p.setBackgroundResource(R.drawable.default_address_icon);
				
			}
		});
		
		zfb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				zfb_p.setBackgroundResource(R.drawable.pay_method_icon);
				wx_p.setBackgroundResource(R.drawable.default_address_icon);
				
			}
		});

	}

}
