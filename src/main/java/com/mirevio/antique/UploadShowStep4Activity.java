/*
 * Shows a simulated upload progress screen. A background thread posts a value that rises by 10
 * each second to a main-thread Handler, which draws it on the bar and the percent label. Both
 * sides share one volatile flag that stops the work. The flag is set when the value passes the
 * bar's maximum, when either button is pressed, or when the screen is destroyed. Past the maximum
 * the handler opens UploadShowStep5Activity; the buttons open MyshowActivity or
 * UploadShowStep1Activity instead.
 */
package com.mirevio.antique;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UploadShowStep4Activity extends Activity {
	private TextView upload_show_cancel,upload_show_again;
	private ProgressBar progressBar;
	private TextView progressBar_num;
	/**
	 * Created with the activity and started once in onCreate; a Thread cannot be started a second
	 * time, so each activity instance gets exactly one run.
	 */
	myThread thread = new myThread();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_show_step4);
		initView();
		setOnClickListener();
		thread.start();
		
	}
	
	@Override
	protected void onDestroy() {
		thread.flag = true;
		// Drops messages already queued, so none reach the handler after the views are gone.
		updateBarHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setIndeterminate(false);
		progressBar_num = (TextView) findViewById(R.id.progressBar_num);
		upload_show_cancel = (TextView) findViewById(R.id.upload_show_cancel);
		upload_show_again = (TextView) findViewById(R.id.upload_show_again);
	}
	
	private void setOnClickListener() {
		upload_show_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thread.flag = true;
				updateBarHandler.removeCallbacksAndMessages(null);
				Intent intent = new Intent(UploadShowStep4Activity.this,MyshowActivity.class);
				startActivity(intent);
			}
		});
		
		upload_show_again.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thread.flag = true;
				updateBarHandler.removeCallbacksAndMessages(null);
				Intent intent = new Intent(UploadShowStep4Activity.this,UploadShowStep1Activity.class);
				startActivity(intent);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler updateBarHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		//handlemessage被执行时是在主线程中执行的。这个类建议执行一些与UI相关的操作
		Log.d("handleMessage", "id:" + Thread.currentThread().getId() + " name:"
		+ Thread.currentThread().getName());
		// Messages queued before the flag was set still arrive; this return discards them, so no
		// further drawing or navigation happens.
		if (thread.flag) {
			return;
		}
		// The value is compared with the bar's own maximum. If that maximum is 100, the values 10
		// to 100 are drawn. The eleventh message, 110, arrives after about ten seconds and opens
		// step 5. This happens only once, because the flag is set first.
		if (msg.arg1 > progressBar.getMax()) {
			thread.flag = true;
			Intent intent = new Intent(UploadShowStep4Activity.this,UploadShowStep5Activity.class);
			startActivity(intent);
		} else {
		progressBar.setProgress(msg.arg1);
		progressBar_num.setText(Integer.toString(msg.arg1)+"%");
		}
		super.handleMessage(msg);
	}
	
	};


	class myThread extends Thread {
	public volatile boolean flag = false;


	@Override
	public void run() {
			int i = 0;
	// Sends 10, 20, 30 and so on, one per second. The loop ends when flag is set: by the handler,
	// by cancel or again, or when the screen is destroyed.
	while (flag==false) {
			i += 10;
			Message msg = new Message();
			msg.arg1 = i;
			//发送一个消息到UI线程
			updateBarHandler.sendMessage(msg);
			try {
			//每隔1s更新一次线程
				
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
			}
	}


	
	}
}
