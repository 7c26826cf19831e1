/*
 * Shows a payment-success screen that closes after three seconds or when back is tapped. A
 * background thread sleeps 3000 ms, then sends a message with arg1 0 to a handler on the main
 * thread. The handler finishes the activity and interrupts the thread.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class PayOkActivity extends Activity {

	private myThread thread;
	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_ok);
		initView();
		thread = new myThread();
		thread.start();
		setOnClickListener();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayOkActivity.this.finish();
			}
		});
	}

	// 3秒后发送关闭页面的消息
	class myThread extends Thread {
		@Override
		public void run() {
			Message msg;
			try {
				Thread.sleep(3000);
				msg = new Message();
				msg.arg1 = 0;
				updateBarHandler.sendMessage(msg);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during field setup on the main thread, so it uses the main looper and finish runs on
	 * the UI thread.
	 */
	Handler updateBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				PayOkActivity.this.finish();
				thread.interrupt();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
