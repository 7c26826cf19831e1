/*
 * Completion screen of the picture upload: one button opens MytreasureActivity and the other opens
 * PlayActivity, with no extras passed.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class UploadTreasurePictureStep3Activity extends Activity {
	private TextView upload_show_see,upload_show_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_picture_step3);
		initView();
		setOnClickListener();
	}
	
	private void initView() {
		upload_show_see = (TextView) findViewById(R.id.upload_show_see);
		upload_show_return = (TextView) findViewById(R.id.upload_show_return);
	}
	
	private void setOnClickListener() {
		// Neither click finishes this screen, so it remains on the back stack under the activity
		// it opens.
		upload_show_see.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadTreasurePictureStep3Activity.this,MytreasureActivity.class);
				startActivity(intent);
			}
		});
		
		upload_show_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadTreasurePictureStep3Activity.this,PlayActivity.class);
				startActivity(intent);
			}
		});
	}
}
