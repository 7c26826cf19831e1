/*
 * Entry screen for uploading a treasure, where the user picks the video flow or the picture flow,
 * each of which starts its own step 1 screen. The back and cancel buttons both only finish this
 * screen. A header button routes by login state, read from the stored uid cookie. While alive, the
 * activity publishes itself through the static instance field.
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

public class UploadTreasureBeginActivity extends Activity {
	/**
	 * Static handle to the most recently created instance, assigned in onCreate and cleared when
	 * that instance is destroyed, so it may be null.
	 */
	public static UploadTreasureBeginActivity instance = null;
	private TextView tv_back, rl1_iv_right, upload_treasure_video, upload_treasure_picture, upload_treasure_qx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_begin);
		instance = this;
		initView();
		
		setOnClickListener();

	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points to this object, so destroying an older
		// instance does not wipe a newer one that has already set itself.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		upload_treasure_video = (TextView) findViewById(R.id.upload_treasure_video);
		upload_treasure_picture = (TextView) findViewById(R.id.upload_treasure_picture);
		upload_treasure_qx = (TextView) findViewById(R.id.upload_treasure_qx);
	}

	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			// Kept as fields of the listener and overwritten on every click; nothing else reads
			// them.
			private String uid;
			private Intent intent;
			@Override
			public void onClick(View arg0) {
				uid = CookieTask.getCookie("uid", UploadTreasureBeginActivity.this);
				// TextUtils.isEmpty treats both null and "" as empty, so a missing cookie also
				// leads to UserloginActivity.
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(UploadTreasureBeginActivity.this,UserloginActivity.class);
				}else {
					intent = new Intent(UploadTreasureBeginActivity.this,UsercenterActivity.class);
				}
				startActivity(intent);

			}
		});
		
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UploadTreasureBeginActivity.this.finish();

			}
		});
		
		upload_treasure_qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UploadTreasureBeginActivity.this.finish();
			}
		});
		
		upload_treasure_video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadTreasureBeginActivity.this,UploadTreasureVideoStep1Activity.class);
				startActivity(intent);
			}
		});
		
		upload_treasure_picture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadTreasureBeginActivity.this,UploadTreasurePictureStep1Activity.class);
				startActivity(intent);
			}
		});

	}
}
