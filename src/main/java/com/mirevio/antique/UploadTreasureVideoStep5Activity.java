/*
 * Final screen of the video upload flow, reached from Step4 once its progress passes the maximum.
 * It offers two links: upload_show_see opens MytreasureActivity and upload_show_return opens
 * PlayActivity.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 上传文宝(show)
 * 
 * 
 */
public class UploadTreasureVideoStep5Activity extends Activity {

	private TextView upload_show_return, upload_show_see;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_video_step5);
		initView();
		setOnClickListener();
	}

	/**
	 * Both views must exist in upload_treasure_video_step5, because setOnClickListener
	 * dereferences them right after this call.
	 */
	private void initView() {
		upload_show_see = (TextView) findViewById(R.id.upload_show_see);
		upload_show_return = (TextView) findViewById(R.id.upload_show_return);
	}

	private void setOnClickListener() {
		upload_show_see.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						UploadTreasureVideoStep5Activity.this,
						MytreasureActivity.class);
				startActivity(intent);
			}
		});

		upload_show_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadTreasureVideoStep5Activity.this, PlayActivity.class);
				startActivity(intent);

			}
		});
	}
}
