/*
 * Asks the signed-in user to confirm their ID number before changing their phone number, posting
 * it with the uid from the cookie and opening UserUpdateMobileStep2Activity when the server
 * accepts it. Before that, setInfo loads the user's profile, and if no identity name or code is on
 * record, a dialog sends the user to UserIdenVeriActivity or closes the page; onPause and onResume
 * repeat this check whenever the user comes back. Meanwhile a Timer polls the unread message count
 * every five seconds and a RongIM listener reacts to incoming messages, and both only turn on the
 * unread badges. The shared flag GlobalParams.ISHAVEMESSAGE carries the unread state between the
 * listener, the top-right popup menu and other screens. The popup menu offers chat, PlayActivity
 * and UserMessageActivity.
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
import android.view.ViewGroup.LayoutParams;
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
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.GetUserInfo;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 原手机验证页面
 */
public class UserUpdateMobileStep1Activity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so
     * destroying an older instance cannot wipe a newer one's reference.
     */
    public static UserUpdateMobileStep1Activity instance = null;
    private TextView rl1_iv_right, tv_back, sure;
    private EditText ed_iden;
    private ImageView iv_have_message, iv_center_have_message;
    private String uid;
    private AlertDialog dialog;
    private TextView dele_c;
    private TextView dialog_yes;
    private TextView dialog_cancel;
    /**
     * Whether the top-right menu should be showing; each tap on the right button flips it, and
     * hidePopwindow resets it to false however the popup is dismissed.
     */
    private boolean isOpenPop = false;
    private int active = 0; // 为1表示页面曾暂停过，恢复时重新校验身份信息
    private PopupWindow popupWindow;
    private LinearLayout tv_chat;
    /**
     * Trimmed ID number taken from the input box by the confirm button and posted by editmobile.
     */
    private String iden;
    /**
     * Drives the repeated unread-count polling and is cancelled in onDestroy so polling stops with
     * the screen.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_update_mobile_step1);
        instance = this;
        initView();
        iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String UserId) {
                UserInfo userInfo = GetUserInfo.findUserById(UserId);
                return userInfo;
            }
        }, true);
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        // The centre badge starts from the global unread flag, which the message listener below
        // may already have set on another screen.
        if (GlobalParams.ISHAVEMESSAGE) {
            iv_center_have_message.setVisibility(View.VISIBLE);
        } else {
            iv_center_have_message.setVisibility(View.GONE);
        }

        setInfo();

        setOnClickListner();
        // One count request goes out at once, then the timer repeats it every 5000 ms after a 5000
        // ms delay; TimerTask runs on the timer's own thread, which is why the badge change in
        // getMessageCount is posted with runOnUiThread.
        getMessageCount();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                getMessageCount();
            }
        }, 5000, 5000);

    }

    /**
     * Posts uid, source "2" and an MD5 check value built from MD5(uid) and MD5("2"); an "ok" reply
     * with a count other than "0" (e.g. "3") shows the centre badge. This method only ever turns
     * the badge on; the chat menu entry is what hides it.
     */
    private void getMessageCount() {
        String uid = CookieTask.getCookie("uid", this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
        params.addBodyParameter(nameValuePairs);
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
                .MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_msgcount.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ProgressDialog.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            if (jsonObject.getString("status").equals("ok")) {
                                String count = jsonObject.getString("count");

                                if (!count.equals("0")) {
                                    UserUpdateMobileStep1Activity.this
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {

                                                    iv_center_have_message.setVisibility(View.VISIBLE);
                                                }
                                            });

                                }
                            }
                            ProgressDialog.getInstance().stopProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ProgressDialog.getInstance().stopProgressDialog();
                        }
                    }
                });
    }

    /**
     * Stopping the timer here is what ends the five-second polling; the global unread flag is also
     * cleared when this screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (instance == this) {
            instance = null;
        }

        GlobalParams.ISHAVEMESSAGE = false;

    }

    /**
     * Loads the user's profile with the same uid/source/vcode fields as the count request, and
     * blocks the flow with a dialog when identity data is missing.
     */
    private void setInfo() {
        // 个人信息验证
        String uid = CookieTask.getCookie("uid", this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
                .MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ProgressDialog.getInstance().stopProgressDialog();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress dialog is stopped before parsing, so it closes even when
                        // the JSON turns out to be malformed.
                        ProgressDialog.getInstance().stopProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            if (jsonObject.getString("status").equals("ok")) {
                                JSONObject userObject = jsonObject.getJSONObject("data");
                                Gson gson = new Gson();
                                com.mirevio.antique.bean.UserInfo userInfo = gson.fromJson(userObject.toString(),
                                        com.mirevio.antique.bean.UserInfo.class);
                                // The isEmpty checks run first, so equals is never called on a
                                // null value; the literal text "null" is treated as missing just
                                // like an empty value.
                                if (TextUtils.isEmpty(userInfo.getIdentityname())
                                        || TextUtils.isEmpty(userInfo.getIdentitycode())
                                        || userInfo.getIdentitycode().equals("null")
                                        || userInfo.getIdentityname().equals("null")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            UserUpdateMobileStep1Activity.this);

                                    View convertView = getLayoutInflater().inflate(
                                            R.layout.dialog_deletebankcard, null);
                                    builder.setView(convertView);

                                    dele_c = (TextView) convertView.findViewById(R.id.dele_c);
                                    dele_c.setText("请先验证身份信息");
                                    dialog_yes = (TextView) convertView.findViewById(R.id.sure);
                                    dialog_cancel = (TextView) convertView
                                            .findViewById(R.id.cancel);
                                    // Opening UserIdenVeriActivity keeps this page underneath;
                                    // onPause has set active to 1 by then, so returning here makes
                                    // onResume run setInfo again and recheck the identity.
                                    dialog_yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    UserUpdateMobileStep1Activity.this,
                                                    UserIdenVeriActivity.class);

                                            startActivity(intent);
                                        }
                                    });

                                    // Declining verification closes the whole page, because
                                    // changing the number cannot go on without it.
                                    dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });

                                    // builder.show() returns the dialog, which is stored in the
                                    // field so the two button handlers above can dismiss it.
                                    dialog = builder.show();
                                }

                            } else {
                                // A status other than "ok" shows the server's own "msg" text; a
                                // reply without that field throws and only stops the progress
                                // dialog.
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(UserUpdateMobileStep1Activity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ProgressDialog.getInstance().stopProgressDialog();
                        }

                    }
                });

    }

    private void initView() {
        rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
        tv_back = (TextView) findViewById(R.id.tv_back);
        sure = (TextView) findViewById(R.id.sure);
        ed_iden = (EditText) findViewById(R.id.iden);
    }

    /**
     * Any incoming message sets the global unread flag and switches on both badges on the UI
     * thread; the badge inside the menu only exists once the popup has been built.
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int left) {
            GlobalParams.ISHAVEMESSAGE = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_center_have_message.setVisibility(View.VISIBLE);
                    if (iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
                        iv_have_message.setVisibility(View.VISIBLE);
                    }
                }
            });
            return false;
        }

    }

    /**
     * The popup and its item handlers are built only on the first call and reused afterwards; each
     * call then reapplies the background, focus and dismiss listener and shows it 10 px right of
     * and below the anchor.
     */
    private void showPopwindow(View parent) {
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.user_info_top, null);
            popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // 自定义view添加触摸事件
            LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
            LinearLayout tv_top_first = (LinearLayout) v.findViewById(R.id.tv_top_first);
            tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
            iv_have_message = (ImageView) v.findViewById(R.id.iv_have_message);

            // The menu badge takes the global flag only when the popup is first built; after that
            // the message listener keeps it up to date.
            if (GlobalParams.ISHAVEMESSAGE) {
                iv_have_message.setVisibility(View.VISIBLE);
            } else {
                iv_have_message.setVisibility(View.GONE);
            }

            // Opening the chat list dismisses the menu and hides both badges, but it leaves
            // GlobalParams.ISHAVEMESSAGE as it is.
            tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    RongIM.getInstance().startConversationList(UserUpdateMobileStep1Activity.this);

                    iv_have_message.setVisibility(View.GONE);
                    iv_center_have_message.setVisibility(View.GONE);
                }
            });

            tv_top_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(UserUpdateMobileStep1Activity.this, PlayActivity.class);
                    startActivity(intent);
                }
            });

            tv_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(UserUpdateMobileStep1Activity.this,
                            UserMessageActivity.class);
                    startActivity(intent);
                }
            });
        }
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Every dismissal, whether from a menu item, the toggle button or a touch that closes the
        // focusable popup, goes through hidePopwindow, so the arrow icon and isOpenPop stay in
        // step.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hidePopwindow();
            }
        });

        // 刷新状态
        popupWindow.update();
        popupWindow.showAsDropDown(parent, 10, 10);
    }

    /**
     * Restores the closed-menu icon and marks the menu as closed; the bounds must be set because
     * setCompoundDrawables draws nothing without them.
     */
    private void hidePopwindow() {
        isOpenPop = false;
        Drawable drawable = getResources().getDrawable(R.drawable.user_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rl1_iv_right.setCompoundDrawables(null, null, drawable, null);

    }

    public void setOnClickListner() {
        /**
         * 右侧图片的点击事件
         */
        rl1_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a uid cookie the button opens the login screen instead of the menu, and
                // isOpenPop is left unchanged.
                String uid = CookieTask.getCookie("uid", UserUpdateMobileStep1Activity.this);
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(UserUpdateMobileStep1Activity.this,
                            UserloginActivity.class);
                    startActivity(intent);
                } else {
                    // On an opening tap the icon changes to the open arrow before the popup is
                    // shown.
                    isOpenPop = !isOpenPop;
                    if (isOpenPop) {
                        Drawable drawable = getResources().getDrawable(R.drawable.user_more_o);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        rl1_iv_right.setCompoundDrawables(null, null, drawable, null);

                        showPopwindow(view);
                    } else {
                        // On a closing tap the icon is reset here, and popupWindow.dismiss() then
                        // calls hidePopwindow through the dismiss listener, which sets the same
                        // icon again.
                        if (popupWindow != null) {
                            Drawable drawable = getResources().getDrawable(R.drawable.user_more);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
                            popupWindow.dismiss();
                        }
                    }
                }

            }
        });

        /**
         * 顶部第一行返回按钮
         */
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 确定按钮
         */
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed first, so input made only of spaces counts as empty and
                // shows the prompt without sending any request.
                iden = ed_iden.getText().toString().trim();
                if (TextUtils.isEmpty(iden)) {
                    Toast.makeText(UserUpdateMobileStep1Activity.this, "请输入您的身份证号",
                            Toast.LENGTH_SHORT).show();
                } else {

                    editmobile();
                }
            }
        });
    }

    /**
     * Reads the uid cookie into the field again and posts it with the ID number; the vcode is
     * built from uid and "2" only, not from the ID number. On "ok" it opens step 2 and keeps this
     * activity open; on any other status it shows the server's msg, and on network or parse
     * failure it shows the verification-failed toast.
     */
    private void editmobile() {
        uid = CookieTask.getCookie("uid", this);
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        params.addBodyParameter(new BasicNameValuePair("identitycode", iden));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
                .MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));

        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_INFO_VERI, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(UserUpdateMobileStep1Activity.this, "信息验证失败",
                                Toast.LENGTH_SHORT).show();
                        ProgressDialog.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            if (jsonObject.getString("status").equals("ok")) {
                                Toast.makeText(UserUpdateMobileStep1Activity.this, "信息验证成功",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserUpdateMobileStep1Activity.this,
                                        UserUpdateMobileStep2Activity.class);
                                UserUpdateMobileStep1Activity.this.startActivity(intent);

                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(UserUpdateMobileStep1Activity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                            ProgressDialog.getInstance().stopProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ProgressDialog.getInstance().stopProgressDialog();
                            Toast.makeText(UserUpdateMobileStep1Activity.this, "信息验证失败",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = 1;
    }

    /**
     * The first resume after onCreate skips this because active is still 0 and onCreate has
     * already called setInfo; after any pause, each resume fetches the profile again, e.g.
     * onCreate → setInfo, then pause for verification sets active to 1, then returning calls
     * setInfo once more.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (active == 1) {
            setInfo();
        }

    }

}
