/*
 * Shows a simulated upload progress: a background thread posts a value that grows by 10 each
 * second, and a main-thread Handler draws it on the bar and the percent label. Both sides share
 * the thread's volatile flag. Once the flag is set, the loop ends and the Handler ignores any late
 * messages. Passing the bar's maximum opens the next step, while cancel, retry and onDestroy all
 * stop the loop through stopProgress.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 上传文宝视频(进度条)
 * 
 * 
 */
public class UploadTreasureVideoStep4Activity extends Activity {
	private ProgressBar progressBar;
	private TextView progressBar_num;
	/**
	 * Created with the activity and started once in onCreate; a Thread cannot be started a second
	 * time.
	 */
	myThread thread = new myThread();// 建立一个线程
	private TextView upload_treasure_cancel, upload_treasure_again;

	Handler updateBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d("handleMessage", "id:" + Thread.currentThread().getId()
					+ " name:" + Thread.currentThread().getName());

			// Drops messages still queued after a stop or after navigation has already fired, so
			// Step5 is opened at most once per instance.
			if (thread.flag) {
				return;
			}
			// With a maximum of 100, the values 10 through 100 are drawn and the eleventh message
			// (110) triggers the jump, roughly 11 seconds after start.
			if (msg.arg1 > progressBar.getMax()) {
				thread.flag = true;

				Intent intent = new Intent(UploadTreasureVideoStep4Activity.this, UploadTreasureVideoStep5Activity.class);
				startActivity(intent);

			} else {
				progressBar.setProgress(msg.arg1);
				progressBar_num.setText(Integer.toString(msg.arg1) + "%");
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_video_step4);
		initView();
		setOnClickListener();
		thread.start();// 启动线程

	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setIndeterminate(false);

		progressBar_num = (TextView) findViewById(R.id.progressBar_num);
		upload_treasure_cancel = (TextView) findViewById(R.id.upload_treasure_cancel);
		upload_treasure_again = (TextView) findViewById(R.id.upload_treasure_again);
	}
	 
	private void setOnClickListener() {
		upload_treasure_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopProgress();
				Intent intent = new Intent(UploadTreasureVideoStep4Activity.this, MytreasureActivity.class);
				startActivity(intent);
			}
		});

	
		upload_treasure_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopProgress();
				Intent intent = new Intent(UploadTreasureVideoStep4Activity.this, UploadTreasureBeginActivity.class);
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Setting the flag ends the loop, interrupt cuts the current one-second sleep short, and
	 * clearing the queue drops messages already sent, so no late update or navigation runs.
	 */
	private void stopProgress() {
		thread.flag = true;
		thread.interrupt();
		updateBarHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		stopProgress();
		super.onDestroy();
	}

	/**
	 * 线程类
	 */
	class myThread extends Thread {
		public volatile boolean flag = false;

		@Override
		public void run() {
			int i = 0;
			while (!flag) {
				i += 10;
				Message msg = new Message();
				msg.arg1 = i;
				updateBarHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt lands here; the loop then rechecks flag, which stopProgress
					// sets before interrupting, and exits.
					e.printStackTrace();
				}
			}
		}
	}

}
