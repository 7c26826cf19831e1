/*
 * Shown when a recharge ends: a background thread sleeps 3 seconds and then sends a message with
 * arg1 0 to the handler, which closes this activity and recharge steps 1 and 2 through their
 * static instances. onDestroy interrupts the thread and removes pending handler messages, so the
 * delayed close cannot fire after destruction. When the activity is finishing, for example after
 * the back button, onDestroy closes the earlier steps itself.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class UserAddMoneyStep3Activity extends Activity {

    private TextView tv_back;
    private myThread thread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_add_money_step3);
        initView();
        // The timer starts as soon as the screen is created.
        thread = new myThread();
        thread.start();
        setOnClickListener();

    }

    @Override
    protected void onDestroy() {
        // Interrupting cuts the 3000 ms sleep short with InterruptedException, so no message is
        // sent.
        thread.interrupt();
        updateBarHandler.removeCallbacksAndMessages(null);
        if (isFinishing()) {
            // 提前返回时也关闭整个充值流程
            UserAddMoneyStep2Activity.instance.finish();
            UserAddMoneyStep1Activity.instance.finish();
        }
        super.onDestroy();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);

    }

    private void setOnClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    // Closes the whole recharge flow when the delayed message arrives
    Handler updateBarHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // The thread only ever sends arg1 0, so every delayed message closes the flow.
            if(msg.arg1==0){
                finish();
                UserAddMoneyStep2Activity.instance.finish();
                UserAddMoneyStep1Activity.instance.finish();
                thread.interrupt();
            }
            super.handleMessage(msg);
        }

    };

    class myThread extends Thread {
        @Override
        public void run() {
            try {
                // Delay before the automatic close, in milliseconds.
                sleep(3000);
                Message msg =new Message();

                msg.arg1 = 0;
                updateBarHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
