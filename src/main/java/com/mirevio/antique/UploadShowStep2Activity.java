/*
 * Second step of uploading a show video. On first creation it picks a timestamped .mp4 file in
 * external storage and starts the system camera to record into that file. The path is saved in the
 * instance state, so a recreation while the camera is open restores the path instead of starting
 * another recording. On RESULT_OK the path is passed to UploadShowStep3Activity.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import java.io.File;

/**
 * 上传视频第二步:进入视频拍摄页
 */
public class UploadShowStep2Activity extends Activity {

	public static UploadShowStep2Activity instance = null;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_show_step2);
		instance = this;

		// Only a fresh start launches the camera. A recreated activity restores the file path and
		// waits for the pending camera result.
		if (savedInstanceState == null) {
			initView();
		} else if (savedInstanceState.getString("videofile") != null) {
			file = new File(savedInstanceState.getString("videofile"));
		}
		
	}

	private void initView() {
		
		//视频保存存放的位置
		file = new File(Environment.getExternalStorageDirectory(),System.currentTimeMillis()+".mp4");
		
		Uri url = Uri.fromFile(file);
		
		//跳转到相机模块
		Intent recordintent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// An EXTRA_VIDEO_QUALITY of 1 asks the camera for high quality, and EXTRA_DURATION_LIMIT
		// is in seconds, so recording stops after 10 seconds.
		recordintent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		//保存地址和最长录制的时间
		recordintent.putExtra(MediaStore.EXTRA_OUTPUT, url);
		recordintent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		
		startActivityForResult(recordintent, 0);
	}


	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString("videofile", file.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		finish();
		super.onActivityResult(requestCode, resultCode, intent);
		// -1 is Activity.RESULT_OK. file is read here, and it is set either by initView or by the
		// restore from saved state.
		if (requestCode == 0 && resultCode == -1) {
 			Intent showIntent = new Intent(this,UploadShowStep3Activity.class);
 			String path = file.getAbsolutePath();
 			showIntent.putExtra("videopath", path);
 			
 			startActivity(showIntent);
 			
 			finish();
		} else {
			Toast.makeText(this, "视频拍摄失败", Toast.LENGTH_SHORT).show();
		}
	}


	

	

}
