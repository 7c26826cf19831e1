/*
 * First step of a recharge: the user enters an amount, and it is checked and forwarded to step 2
 * with the optional angoodsid and oprice extras from the launching intent. A top-right menu button
 * opens a popup with chat, a play screen and user messages, but only for a logged-in uid;
 * otherwise it sends the user to login. The popup is built lazily once and reused, isOpenPop
 * tracks whether it is open, and the button icon switches between user_more_o and user_more to
 * match. A RongIM receive listener sets the global ISHAVEMESSAGE flag and shows the unread dot,
 * and the static instance lets later steps finish this screen.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.task.CookieTask;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class UserAddMoneyStep1Activity extends Activity {

    private TextView tv_back;
    private TextView rl1_iv_right;
    private TextView add_money;
    private EditText ed_count_money;
    private String count_money;
    private PopupWindow popupWindow;
    private ImageView iv_have_message;
    private LinearLayout tv_chat;
    private boolean isOpenPop = false;
    /**
     * Set in onCreate and never cleared here; later recharge steps call finish on it to close the
     * whole flow.
     */
    public static UserAddMoneyStep1Activity instance = null;
    private String angoodsid;
    private String oprice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_add_money_step1);
        // Registered on each creation, so incoming messages reach this activity's listener while
        // it exists.
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        instance = this;
        Intent intent = getIntent();
        // Either extra may be absent; the next step receives them only when they are non-null.
        angoodsid = intent.getStringExtra("angoodsid");
        oprice = intent.getStringExtra("oprice");
        initView();
        setOnClickListener();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
        add_money = (TextView) findViewById(R.id.add_money);
        ed_count_money = (EditText) findViewById(R.id.count_money);
    }

    private void showPopwindow(View parent) {
        // The layout, child views and listeners are created only on the first show; later calls
        // reuse them. tv_chat and iv_have_message are fields so the message listener can reach the
        // dot.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.user_info_top, null);
            popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
            LinearLayout tv_top_first = (LinearLayout) v.findViewById(R.id.tv_top_first);
            tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
            iv_have_message = (ImageView) v.findViewById(R.id.iv_have_message);
            // When the popup is built, the dot reflects messages already received; later arrivals
            // are shown by MyReceiveMessageListener.
            if (GlobalParams.ISHAVEMESSAGE) {
                iv_have_message.setVisibility(View.VISIBLE);
            }
            tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    RongIM.getInstance().startConversationList(UserAddMoneyStep1Activity.this);
                    // Only hides the dot in this popup; GlobalParams.ISHAVEMESSAGE is left as it
                    // is.
                    iv_have_message.setVisibility(View.GONE);
                }
            });
            tv_top_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(UserAddMoneyStep1Activity.this, PlayActivity.class);
                    startActivity(intent);
                }
            });
            tv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent i = new Intent(UserAddMoneyStep1Activity.this, UserMessageActivity.class);
                    startActivity(i);
                }
            });

        }
        // These settings are reapplied on every show. The dismiss listener resets isOpenPop and
        // the icon, so dismissing by tapping an item or pressing back keeps the toggle in step.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hidePopwindow();
            }
        });
        popupWindow.update();
        // Shown below the tapped button, offset 10 px right and 10 px down.
        popupWindow.showAsDropDown(parent, 10, 10);

    }

    /**
     * Any unparsable text becomes 0, so it fails the greater-than-zero check: "abc" gives 0 and
     * the "金额必须大于0" toast, while "0.5" gives 0.5 and passes.
     */
    private double parseMoney(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Called from the dismiss listener; it resets the open flag and restores the closed-state
     * icon.
     */
    private void hidePopwindow() {
        isOpenPop = false;
        Drawable drawable = getResources().getDrawable(
                R.drawable.user_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
    }

    private void setOnClickListener() {
        rl1_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The uid cookie is the login test; an empty or missing value opens the login
                // screen and leaves the menu state untouched.
                String uid  = CookieTask.getCookie("uid",UserAddMoneyStep1Activity.this);
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(UserAddMoneyStep1Activity.this,UserloginActivity.class);
                    startActivity(intent);
                }else{
                    // Flipped before branching: a first tap sets it to true and opens the popup,
                    // and a second tap sets it to false and closes it.
                    isOpenPop = !isOpenPop;
                    if (isOpenPop) {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.user_more_o);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        rl1_iv_right.setCompoundDrawables(null, null, drawable, null);

                        showPopwindow(view);
                    } else {
                        // isOpenPop can only have been true after showPopwindow built the popup.
                        // dismiss also fires the dismiss listener, which sets the same closed icon
                        // and flag again.
                        if (popupWindow != null) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.user_more);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an input of only spaces hits the empty check below.
                count_money = ed_count_money.getText().toString().trim();
                if (TextUtils.isEmpty(count_money)) {
                    Toast.makeText(UserAddMoneyStep1Activity.this,"请输入充值金额",Toast.LENGTH_SHORT).show();
                }else if (parseMoney(count_money) <= 0){
                    Toast.makeText(UserAddMoneyStep1Activity.this,"金额必须大于0",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(UserAddMoneyStep1Activity.this,UserAddMoneyStep2Activity.class);
                    if(angoodsid != null)
                    {
                        intent.putExtra("angoodsid",angoodsid);
                    }
                    if(oprice != null)
                    {
                        intent.putExtra("oprice",oprice);
                    }
                    // The trimmed text goes forward as typed, not the parsed number: "010" passes
                    // the check as 10 but is sent as "010".
                    intent.putExtra("money",count_money);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Listens for incoming RongIM messages so the unread dot can be shown even while the popup is
     * closed.
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

            /**
             * 收到消息的处理。
             *
             * @param message 收到的消息实体。
             * @param left    剩余未拉取消息数目。
             */
            @Override
            public boolean onReceived(Message message, int left) {
                // The global flag is set before the UI update, so a popup built later still shows
                // the dot through the check in showPopwindow.
                GlobalParams.ISHAVEMESSAGE = true;
                // The view change is posted with runOnUiThread so that it runs on the UI thread
                // whatever thread delivers the message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
                        	iv_have_message.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Returns false for every message.
                return false;
            }
        }

}
