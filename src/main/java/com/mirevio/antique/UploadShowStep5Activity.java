/*
 * Final screen of the show upload: one button opens MyshowActivity and the other opens
 * PlayActivity, neither passing extras, and the activity keeps no state of its own.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class UploadShowStep5Activity extends Activity {
	private TextView upload_show_see,upload_show_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_show_step5);
		initView();
		setOnClickListener();
	}
	
	private void initView() {
		upload_show_see = (TextView) findViewById(R.id.upload_show_see);
		upload_show_return = (TextView) findViewById(R.id.upload_show_return);
	}
	
	private void setOnClickListener() {
		// Each click starts a new activity without finishing this one, so this screen stays on the
		// back stack behind it.
		upload_show_see.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadShowStep5Activity.this,MyshowActivity.class);
				startActivity(intent);
			}
		});
		
		upload_show_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadShowStep5Activity.this,PlayActivity.class);
				startActivity(intent);
			}
		});
	}
}
