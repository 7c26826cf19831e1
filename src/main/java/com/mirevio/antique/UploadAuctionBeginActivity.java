/*
 * Entry screen before uploading an auction item. The video view opens UploadAuctionVideoActivity
 * and the picture view opens UploadAuctionActivity; the cancel and back views both just finish
 * this screen. onCreate publishes the instance through a static field that onDestroy clears. The
 * right header view goes to the user center or login depending on the "uid" cookie.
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
 * 在上传拍品之前需要显示选择图片拍品还是视频拍品的页面
 * 显示进入图片拍品页或进入视频拍品页,然后跳转到填写拍品信息的页面
 */
public class UploadAuctionBeginActivity extends Activity {

	/**
	 * Holds the most recently created instance so other code can reach it without a reference. The
	 * static reference keeps the activity in memory until onDestroy clears it.
	 */
	public static UploadAuctionBeginActivity instance = null;
	private TextView upload_auction_video;
	private TextView upload_auction_picture;
	private TextView upload_auction_qx;

	private TextView tv_back;
	private TextView rl1_iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_auction_begin);
		
		instance = this;
		
		
		initView();
		setOnClickListener();
		
	
	}

	

	@Override
	protected void onDestroy() {
		// The field is cleared only when it still points at this object. A newer instance created
		// before this one is destroyed therefore keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initView() {
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		
		upload_auction_video = (TextView) findViewById(R.id.upload_auction_video);
		upload_auction_picture = (TextView) findViewById(R.id.upload_auction_picture);
		upload_auction_qx = (TextView) findViewById(R.id.upload_auction_qx);

		

	}


	private void setOnClickListener() {
		
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View view) {
				//判断是否登录,如果登录了去个人中心,否则去登录页面
				uid = CookieTask.getCookie("uid", UploadAuctionBeginActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(UploadAuctionBeginActivity.this,UserloginActivity.class);
				} else {
					intent = new Intent(UploadAuctionBeginActivity.this,UsercenterActivity.class);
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

		upload_auction_qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();

			}
		});
	

		// Neither choice finishes this screen, so pressing back on the chosen upload page returns
		// here.
		upload_auction_video.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//进入视频拍品页
				Intent intent = new Intent(UploadAuctionBeginActivity.this, UploadAuctionVideoActivity.class);
				startActivity(intent);

			}
		});
		
		upload_auction_picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//进入图片拍品页
				Intent intent = new Intent(UploadAuctionBeginActivity.this, UploadAuctionActivity.class);
				startActivity(intent);

			}
		});

	}
	
	

}
