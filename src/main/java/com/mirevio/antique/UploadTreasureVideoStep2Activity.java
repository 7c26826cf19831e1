/*
 * Intermediate video-upload screen whose single next button opens UploadTreasureVideoStep3Activity
 * without extras, so step 3 gets no video or cover path from here.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class UploadTreasureVideoStep2Activity extends Activity {
	private TextView uploadtreasure_video_next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_video_step2);
		initView();
		setOnClickListener();
	}
	
	private void initView() {
		uploadtreasure_video_next = (TextView) findViewById(R.id.uploadtreasure_video_next);
	}
	
	private void setOnClickListener() {
		// The click does not finish this screen, so going back from step 3 returns here.
		uploadtreasure_video_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadTreasureVideoStep2Activity.this,UploadTreasureVideoStep3Activity.class);
				startActivity(intent);
			}
		});
	}
}
