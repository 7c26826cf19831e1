/*
 * Last step of a withdrawal: shows that the request was submitted, then after 3 seconds closes
 * itself and step 1. A background thread sleeps and posts a message to a main-thread Handler.
 * onDestroy cancels both, and if the screen is leaving early it still closes step 1.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 提现第三步：提现申请已提交，3秒后关闭提现流程
 */
public class UserGetMoneyStep3Activity extends Activity {

    private TextView tv_back;
    private TextView is_success;
    private myThread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_get_money_step3);
        initView();
        is_success.setText("提现申请已提交，请等待到账");
        thread = new myThread();
        thread.start();
        setOnClickListener();
    }

    @Override
    protected void onDestroy() {
        // Interrupting the sleeping thread stops it before it posts, and removing queued messages
        // drops one that was already posted. Without both, the handler could call finish after the
        // activity is gone.
        thread.interrupt();
        updateBarHandler.removeCallbacksAndMessages(null);
        // isFinishing tells a real exit apart from a destroy caused by a configuration change, so
        // step 1 is closed only when the user actually leaves.
        if (isFinishing() && UserGetMoneyStep1Activity.instance != null) {
            // 提前返回时也关闭整个提现流程
            UserGetMoneyStep1Activity.instance.finish();
        }
        super.onDestroy();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        is_success = (TextView) findViewById(R.id.is_success);
    }

    private void setOnClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // Closes the whole withdrawal flow when the delayed message arrives; step 2 has closed itself
    Handler updateBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 0 is the only value the thread sends.
            if (msg.arg1 == 0) {
                finish();
                if (UserGetMoneyStep1Activity.instance != null) {
                    UserGetMoneyStep1Activity.instance.finish();
                }
                thread.interrupt();
            }
            super.handleMessage(msg);
        }
    };

    class myThread extends Thread {
        @Override
        public void run() {
            try {
                // sleep throws InterruptedException when onDestroy interrupts the thread, so the
                // message is skipped.
                sleep(3000);
                Message msg = new Message();
                msg.arg1 = 0;
                updateBarHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
