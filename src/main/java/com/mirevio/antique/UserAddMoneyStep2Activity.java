/*
 * Second step of topping up the balance: the user picks Alipay or WeChat, PaymentGateway.pay takes
 * the payment, and the returned trade number is posted to the server to credit the balance. On a
 * server "ok" it opens step 3. Optional "angoodsid" and "oprice" extras, used when topping up for
 * an auction deposit, are sent along with the request. The running instance is exposed through a
 * static field.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import billing.PaymentGateway;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值第二步：选择支付宝或微信支付，付款成功后充值到余额，然后跳转到第三步
 */
public class UserAddMoneyStep2Activity extends Activity {

    private TextView tv_back;
    private TextView money;
    private TextView pay_money;
    private RelativeLayout zfb;
    private RelativeLayout wx;
    private ImageView zfb_p;
    private ImageView wx_p;
    /**
     * Amount as passed in the "money" extra; it is shown, paid and sent without any parsing.
     */
    private String count_money;
    /**
     * Both stay null unless the caller passes them; null means a plain top-up without an auction
     * item.
     */
    private String angoodsid;
    private String oprice;
    /**
     * Set together with paytype by the two method rows; stays null until one is tapped, and that
     * blocks payment.
     */
    private String channel;// 选择的支付渠道
    private String paytype;// 支付方式 2--支付宝 3--微信支付
    /**
     * Points to the most recently created instance; it is set in onCreate and never cleared in
     * this class.
     */
    public static UserAddMoneyStep2Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_add_money_step2);
        instance = this;
        Intent intent = getIntent();
        count_money = intent.getStringExtra("money");
        angoodsid = intent.getStringExtra("angoodsid");
        oprice = intent.getStringExtra("oprice");
        initView();
        money.setText(count_money);
        setOnClickListener();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        money = (TextView) findViewById(R.id.money);
        pay_money = (TextView) findViewById(R.id.pay_money);
        zfb = (RelativeLayout) findViewById(R.id.zfb);
        wx = (RelativeLayout) findViewById(R.id.wx);
        zfb_p = (ImageView) findViewById(R.id.zfb_p);
        wx_p = (ImageView) findViewById(R.id.wx_p);
    }

    private void setOnClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channel = PaymentGateway.ALIPAY;
                paytype = "2";
                // The chosen method shows the selected icon and the other row is reset, so only
                // one looks selected at a time.
                zfb_p.setBackgroundResource(R.drawable.pay_method_icon);
                wx_p.setBackgroundResource(R.drawable.default_address_icon);
            }
        });
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channel = PaymentGateway.WECHAT;
                paytype = "3";
                wx_p.setBackgroundResource(R.drawable.pay_method_icon);
                zfb_p.setBackgroundResource(R.drawable.default_address_icon);
            }
        });
        pay_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(channel)) {
                    Toast.makeText(UserAddMoneyStep2Activity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The payment call's return value decides the next step: an empty trade number
                // counts as unpaid, and nothing is sent to the server.
                String tradeno = PaymentGateway.pay(channel, "余额充值", count_money);
                if (TextUtils.isEmpty(tradeno)) {
                    Toast.makeText(UserAddMoneyStep2Activity.this, "支付未完成，充值失败", Toast.LENGTH_SHORT).show();
                } else {
                    addMoney(tradeno);
                }
            }
        });
    }

    /*充值*/
    private void addMoney(String tradeno) {
        String uid = CookieTask.getCookie("uid", UserAddMoneyStep2Activity.this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        params.addBodyParameter(new BasicNameValuePair("money", count_money));
        params.addBodyParameter(new BasicNameValuePair("paytype", paytype));
        // The trade number ties this top-up request to the payment that was just made.
        params.addBodyParameter(new BasicNameValuePair("tradeno", tradeno));
        // 竞拍冻结保证金时充值，带上拍品id和出价
        if (angoodsid != null) {
            params.addBodyParameter(new BasicNameValuePair("angoodsid", angoodsid));
        }
        if (oprice != null) {
            params.addBodyParameter(new BasicNameValuePair("oprice", oprice));
        }
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        // The check code hashes uid, money, paytype, tradeno and source "2" in this fixed order.
        // angoodsid and oprice are sent but not included, so adding or reordering fields here
        // changes the code the server receives.
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(count_money) + Md5Utils.MD5(paytype) + Md5Utils.MD5(tradeno) + Md5Utils.MD5("2"))));
        ProgressDialog.getInstance().startProgressDialog(this, "加载中");
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_ADD_MONEY, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                Toast.makeText(UserAddMoneyStep2Activity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                // The progress dialog is stopped on every path: network failure, ok, error status
                // and unparsable JSON.
                ProgressDialog.getInstance().stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        // This screen stays open under step 3.
                        Intent intent = new Intent(UserAddMoneyStep2Activity.this, UserAddMoneyStep3Activity.class);
                        startActivity(intent);
                    } else {
                        // Any status other than "ok" shows the server's "msg" to the user. A
                        // response without "msg" throws a JSONException, which is caught below.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(UserAddMoneyStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    ProgressDialog.getInstance().stopProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressDialog.getInstance().stopProgressDialog();
                }
            }
        });
    }
}
