/*
 * Runs the first screen of a withdrawal: it fetches the user's available balance and bank card
 * list from the server, lets the user type an amount and pick a card, then checks the amount and
 * hands it on to the second step. setBank and setAvailMoney each send a POST through xUtils and
 * fill the views from the JSON reply. The field bid is shared by the card-list reply, the
 * card-selection result and the Next button. Either reply can open a blocking dialog when the
 * account has no card or no pay password. A top-right toggle opens a popup menu, and a chat
 * listener sets a global unread flag that the popup's badge shows.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.DialogUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserGetMoneyStep1Activity extends Activity {
    private TextView tv_back;
    private TextView next;
    private TextView rl1_iv_right;
    //is open more?
    private boolean isOpenPop = false;
    private TextView available_money;
    private EditText ed_money;
    private String money;
    private TextView bank_name;
    private TextView bank_detail;
    private LinearLayout bank;
    /**
     * Request code for the card-selection screen; onActivityResult only acts on this code when the
     * result code is 300.
     */
    private static int GET_BANK = 100;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
     * older instance being destroyed late cannot clear a newer one.
     */
    public static UserGetMoneyStep1Activity instance = null;
    /**
     * Id of the card to withdraw to. It is set either from the first card in the list reply or
     * from the card-selection result, and it stays null until one of those happens.
     */
    private String bid;
    private PopupWindow popupWindow;
    private AlertDialog dialog;
    private AlertDialog dialog2;
    private TextView dialog_yes;
    private TextView dialog_cancel;
    private TextView dele_c;
    private TextView dele_c2;
    private TextView dialog_yes2;
    private TextView dialog_cancel2;
    private LinearLayout tv_chat;
    private ImageView iv_have_message;
    /**
     * Stays 0 until the first onPause, so the onResume right after onCreate does not repeat the
     * two requests that onCreate already sent. After any pause it is 1, and every later resume
     * reloads the data.
     */
    private int active = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_get_money_step1);
        // The listener can be registered before the popup exists because it null-checks the badge
        // view before touching it.
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        instance = this;
        initView();
        // Both requests are asynchronous and independent, so their replies may arrive in either
        // order.
        setAvailMoney();
        setBank();
        setOnClickListener();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, returning from the add-card or pay-password screen triggers onPause and
        // then onResume, so the balance and the card list are fetched again.
        if(active == 1){
            setAvailMoney();
            setBank();
        }
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
        next = (TextView) findViewById(R.id.next);
        available_money = (TextView) findViewById(R.id.available_money);
        ed_money = (EditText) findViewById(R.id.money);
        bank_name = (TextView)findViewById(R.id.bank_name);
        bank_detail = (TextView)findViewById(R.id.bank_detail);
        bank = (LinearLayout)findViewById(R.id.bank);
    }


    /*
     * 弹出更多Button的PopWindow
     * */
    private void showPopwindow(View v) {
        // The popup and its click handlers are built only once. Later calls reuse the same views,
        // so tv_chat and iv_have_message keep the references from the first build.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View vPopupWindow = inflater.inflate(R.layout.user_info_top, null);
            popupWindow = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout tv_info = (LinearLayout) vPopupWindow.findViewById(R.id.tv_info);
            LinearLayout tv_top_first = (LinearLayout) vPopupWindow.findViewById(R.id.tv_top_first);
            tv_chat = (LinearLayout) vPopupWindow.findViewById(R.id.tv_chat);
            iv_have_message = (ImageView)vPopupWindow.findViewById(R.id.iv_have_message);
            // The global flag is read only when the popup is first built. Messages that arrive
            // afterwards reach the badge through MyReceiveMessageListener.
            if (GlobalParams.ISHAVEMESSAGE) {
                iv_have_message.setVisibility(View.VISIBLE);
            }

            tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    RongIM.getInstance().startConversationList(UserGetMoneyStep1Activity.this);
                    // Hides the badge once the conversation list opens. GlobalParams.ISHAVEMESSAGE
                    // itself is left unchanged here.
                    iv_have_message.setVisibility(View.GONE);
                }
            });

            tv_top_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(UserGetMoneyStep1Activity.this,PlayActivity.class);
                    startActivity(intent);
                }
            });

            //个人资料
            tv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    //跳转到用户信息页面
                    Intent intent = new Intent(UserGetMoneyStep1Activity.this, UserMessageActivity.class);
                    startActivity(intent);
                }
            });
        }
        popupWindow.setBackgroundDrawable(UserGetMoneyStep1Activity.this.getResources().getDrawable(R.drawable.pop_bg));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // Every way of closing the popup, including the explicit dismiss in the toggle handler,
        // ends up in hidePopwindow. This keeps isOpenPop and the arrow icon in step with what is
        // actually shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hidePopwindow();
            }
        });
        //显示在按钮下方
        popupWindow.update();
        // Anchors the popup below the tapped view, offset 10 pixels right and 10 pixels down.
        popupWindow.showAsDropDown(v, 10, 10);
    }

    /*隐藏弹窗*/
    private void hidePopwindow() {
        // Resets the toggle so the next tap on the "more" view opens the popup again instead of
        // trying to close it.
        isOpenPop = false;
        Drawable drawable = getResources().getDrawable(
                R.drawable.user_more);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set first, so the
        // bounds are sized to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        rl1_iv_right.setCompoundDrawables(null, null, drawable,
                null);
    }

    private void setOnClickListener() {
        rl1_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = CookieTask.getCookie("uid", UserGetMoneyStep1Activity.this);
                // With no uid cookie the user is sent to the login screen, and isOpenPop is not
                // flipped.
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(UserGetMoneyStep1Activity.this, UserloginActivity.class);
                    startActivity(intent);
                } else {
                    //点击打开或者隐藏更多Button的PopWindow
                    isOpenPop = !isOpenPop;
                    //已打开则隐藏，并替换更多的图片
                    if (isOpenPop) {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.user_more_o);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        rl1_iv_right.setCompoundDrawables(null, null, drawable,
                                null);
                        showPopwindow(v);
                    } else {
                        if (popupWindow != null) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.user_more);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            rl1_iv_right.setCompoundDrawables(null, null, drawable,
                                    null);
                            // Dismissing also runs the OnDismissListener, which calls
                            // hidePopwindow and sets the same icon again.
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is kept in the field money and passed on unchanged; the parsed
                // double is only used for the checks below.
                money = ed_money.getText().toString().trim();
                DialogUtils dialogUtils = new DialogUtils();
                if (TextUtils.isEmpty(money)) {
                    //提示请输入提现金额
                    Toast.makeText(UserGetMoneyStep1Activity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                } else {
                    double money_;
                    double canmoney_;
                    try {
                        money_ = Double.parseDouble(money);
                    } catch (NumberFormatException e) {
                        Toast.makeText(UserGetMoneyStep1Activity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The limit is parsed from the balance view's text rather than from a
                        // stored number. If that text does not parse, the user is told that
                        // loading failed.
                        canmoney_ = Double.parseDouble(available_money.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(UserGetMoneyStep1Activity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The checks run in order: balance, then minimum, then network. For example,
                    // with a balance of 50, an input of 60 shows the insufficient-balance dialog,
                    // 0.5 shows the minimum-1 dialog, and 20 goes on to step two as long as
                    // GlobalParams.NETWORKSTATE is not "error".
                    if (money_ > canmoney_) {
                        DialogUtils.showDialog(UserGetMoneyStep1Activity.this, "可用余额不足以提现");
                    } else if (money_ < 1) {
                        DialogUtils.showDialog(UserGetMoneyStep1Activity.this, "提现金额不能小于1元");
                    } else if(GlobalParams.NETWORKSTATE.equals("error")){
                        Toast.makeText(UserGetMoneyStep1Activity.this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent(UserGetMoneyStep1Activity.this, UserGetMoneyStep2Activity.class);
                        intent.putExtra("money", money);
                        // bid can still be null here if no card list reply or selection has set
                        // it; it is passed as it is.
                        intent.putExtra("bid", bid);
                        startActivity(intent);
                    }
                }
            }
        });
        //选择银行卡
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGetMoneyStep1Activity.this,UserSelectBankActivity.class);
                // The chosen card comes back through onActivityResult with request code GET_BANK.
                startActivityForResult(intent,GET_BANK);
            }
        });
    }

    /*设置银行卡列表*/
    private void setBank() {
        String uid = CookieTask.getCookie("uid", this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        // The signature is MD5(MD5(uid) + MD5("2")), built from the same uid and source values
        // sent above, so any change to those parameters has to be made here too.
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_BANK_CARD_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                Toast.makeText(UserGetMoneyStep1Activity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
                ProgressDialog.getInstance().stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressDialog.getInstance().stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        JSONArray bankcardArray = jsonObject.getJSONArray("data");
                        // Once bid is set, later reloads (for example on each resume) leave the
                        // user's chosen card in place and do not overwrite it with the first card
                        // in the list.
                        if(bid != null){
                            // 保留用户在选择银行卡页面选中的卡
                        }else if(bankcardArray.length()>0) {
                            // With no selection yet, the first card in the list becomes the
                            // default.
                            JSONObject object = (JSONObject) bankcardArray.get(0);
                            String cardid = object.getString("id");
                            String cardcode = object.getString("code");
                            String bankname = object.getString("bankname");
                            bank_name.setText(bankname);
                            // Keeps only the last four characters. For example, "6222000011112345"
                            // shows as "尾号  2345". A code shorter than four characters throws,
                            // which the catch below absorbs.
                            cardcode = cardcode.substring(cardcode.length() - 4, cardcode.length());
                            bank_detail.setText("尾号  " + cardcode + " 储蓄卡");
                            bid = cardid;
                        }else{
                            wantAddBancCard();
                        }
                    }else if(status.equals("08")){
                        // Status "08" is handled the same way as an empty card list: the user is
                        // prompted to add a card.
                        wantAddBancCard();
                    }else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(UserGetMoneyStep1Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ProgressDialog.getInstance().stopProgressDialog();
                }
            }
        });
    }

    /*
    * 引导用户添加银行卡
    * */
    private void wantAddBancCard(){
        // setBank runs again on every resume, so this guard stops a second prompt from stacking on
        // top of one that is already showing.
        if (dialog2 != null && dialog2.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(UserGetMoneyStep1Activity.this);
        View convertView = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
        builder.setView(convertView);
        dele_c2 = (TextView) convertView.findViewById(R.id.dele_c);
        dele_c2.setText("请先添加银行卡");
        dialog_yes2 = (TextView) convertView.findViewById(R.id.sure);
        dialog_cancel2 = (TextView) convertView.findViewById(R.id.cancel);
        dialog_yes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                Intent intent = new Intent(UserGetMoneyStep1Activity.this,UserAddBankcardStep1Activity.class);
                startActivity(intent);
            }
        });
        dialog_cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                // Cancelling leaves the whole withdrawal screen, because a withdrawal cannot go
                // ahead without a card.
                finish();
            }
        });
        // The dialog that builder.show() returns is kept both for the guard above and for the two
        // button handlers, which dismiss it.
        dialog2 = builder.show();
    }

    /*设置可用提现余额*/
    private void setAvailMoney() {
        String uid = CookieTask.getCookie("uid", this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                ProgressDialog.getInstance().stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressDialog.getInstance().stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("status").equals("ok")) {
                        JSONObject userObject = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        UserInfo userInfo = gson.fromJson(userObject.toString(), UserInfo.class);
                        // A checkpay of 0 triggers a pay-password prompt that reuses the card
                        // dialog layout. The dialog field keeps a second prompt from opening while
                        // one is showing.
                        if (userInfo.getCheckpay() == 0 && (dialog == null || !dialog.isShowing())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserGetMoneyStep1Activity.this);
                            View convertView = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
                            builder.setView(convertView);
                            dele_c = (TextView) convertView.findViewById(R.id.dele_c);
                            dele_c.setText("请先设置支付密码");
                            dialog_yes = (TextView) convertView.findViewById(R.id.sure);
                            dialog_cancel = (TextView) convertView.findViewById(R.id.cancel);
                            dialog_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(UserGetMoneyStep1Activity.this, UserUpdatePaypasswordActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog = builder.show();
                        }
                        if (!TextUtils.isEmpty(userInfo.getAvailfee())) {
                            available_money.setText(userInfo.getAvailfee());
                        } else {
                            // A missing balance is shown as "0", so the Next check still parses
                            // and then rejects any amount of 1 or more as exceeding the balance.
                            available_money.setText("0");
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(UserGetMoneyStep1Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ProgressDialog.getInstance().stopProgressDialog();
                }
            }
        });
    }

    /**
     * Marks that a chat message has arrived, so the popup's badge can show unread messages whether
     * or not the popup has been built yet.
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        /**
         * 收到消息的处理。
         *
         * @param message 收到的消息实体。
         * @param left    剩余未拉取消息数目。
         * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
         */
        @Override
        public boolean onReceived(Message message, int left) {
            // The global flag is set first so that a popup built later still shows the badge, even
            // when the view update below is skipped.
            GlobalParams.ISHAVEMESSAGE = true;
            // Views may only be changed on the UI thread, so the badge update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
                    	iv_have_message.setVisibility(View.VISIBLE);
                    }
                }
            });
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 300 with a non-null Intent is applied; any other result leaves the
        // current card unchanged.
        if(requestCode == GET_BANK && resultCode == 300 && data != null){
            String id = data.getStringExtra("id");
            String bankname = data.getStringExtra("bankname");
            String bankcode = data.getStringExtra("bankcode");
            // Each extra is applied on its own, so a result missing one value keeps the previous
            // value for that part.
            if(!TextUtils.isEmpty(id)){
                bid = id;
            }
            if(!TextUtils.isEmpty(bankname)){
                bank_name.setText(bankname);
            }
            if(!TextUtils.isEmpty(bankcode)){
                // Same last-four-characters display as in setBank. Here the code must have at
                // least four characters, because no catch surrounds this call.
                bankcode = bankcode.substring(bankcode.length() - 4, bankcode.length());
                bank_detail.setText("尾号  " + bankcode + " 储蓄卡");
            }
        }
    }
}
