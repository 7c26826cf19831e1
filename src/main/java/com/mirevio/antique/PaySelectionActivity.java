/*
 * Lets the user pay an order by balance, Alipay or WeChat. onCreate goes through the overridable
 * hooks layout() and readOrder(), and both payment paths end in payFinished(), so a subclass can
 * change the layout, where the order comes from, and what happens after payment. Balance payment
 * is handed to PayByRemainMoneyActivity and comes back through onActivityResult. Gateway payment
 * runs PaymentGateway.pay and then reports the trade number to the server.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import org.json.JSONObject;

/**
 * 订单详情页去付款：选择余额支付、支付宝或微信支付，付款成功后返回订单详情页
 */
public class PaySelectionActivity extends Activity {

    /**
     * Request code for the balance screen; a RESULT_OK from it is treated as a completed payment.
     */
    private static final int PAY_BY_REMAIN = 100;

    private TextView tv_back; // 返回
    private TextView tv_total_money; // 订单金额
    private RelativeLayout rl_pay; // 余额支付
    private RelativeLayout rl_alipay; // 支付宝
    private RelativeLayout rl_weichatPay; // 微信支付
    protected String orderid; // 订单id
    protected String money; // 订单金额
    protected String goods; // 商品名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Whatever layout() returns must contain the view ids that initView looks up.
        setContentView(layout());
        // readOrder must fill money before the total is shown below.
        readOrder();
        initView();
        tv_total_money.setText("¥" + money);
        setOnClickListner();
    }

    protected int layout() {
        return R.layout.pay_selection;
    }

    /**
     * 要支付的订单
     */
    protected void readOrder() {
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
        money = intent.getStringExtra("money");
        goods = intent.getStringExtra("goods");
    }

    /**
     * 订单已支付：通知订单详情页刷新并关闭本页
     */
    protected void payFinished() {
        // RESULT_OK tells the calling order screen that the order is paid. ConfirmPayActivity
        // closes the order screen first and then calls this.
        setResult(RESULT_OK);
        finish();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_weichatPay = (RelativeLayout) findViewById(R.id.rl_weichatPay);
    }

    private void setOnClickListner() {
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 余额支付，输入支付密码
        rl_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySelectionActivity.this,
                        PayByRemainMoneyActivity.class);
                // Only the order id is passed to the balance screen.
                intent.putExtra("orderid", orderid);
                startActivityForResult(intent, PAY_BY_REMAIN);
            }
        });
        rl_alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payByGateway(PaymentGateway.ALIPAY, "2");
            }
        });
        rl_weichatPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payByGateway(PaymentGateway.WECHAT, "3");
            }
        });
    }

    /**
     * 支付宝或微信支付，付款成功后通知服务器订单已支付
     *
     * @param channel 支付渠道
     * @param paytype 支付方式 2--支付宝 3--微信支付
     */
    private void payByGateway(String channel, final String paytype) {
        // A null or empty trade number stops here with a toast, and nothing is sent to the server.
        final String tradeno = PaymentGateway.pay(channel, goods, money);
        if (TextUtils.isEmpty(tradeno)) {
            Toast.makeText(this, "支付未完成，订单尚未付款", Toast.LENGTH_SHORT).show();
            return;
        }
        String uid = CookieTask.getCookie("uid", this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        params.addBodyParameter(new BasicNameValuePair("orderid", orderid));
        params.addBodyParameter(new BasicNameValuePair("paytype", paytype));
        params.addBodyParameter(new BasicNameValuePair("tradeno", tradeno));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        // Each field is hashed separately and the joined hashes are hashed again, in the order
        // uid, orderid, paytype, tradeno, source.
        params.addBodyParameter(new BasicNameValuePair("vcode",
                Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(orderid)
                        + Md5Utils.MD5(paytype) + Md5Utils.MD5(tradeno)
                        + Md5Utils.MD5("2"))));
        ProgressDialog.getInstance().startProgressDialog(this, "加载中");
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.CONFIRM_PAY, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        Toast.makeText(PaySelectionActivity.this, "请检查网络链接",
                                Toast.LENGTH_SHORT).show();
                        ProgressDialog.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress dialog stops before parsing, so it closes even when the
                        // reply isn't JSON; parse errors are only logged, with no toast.
                        ProgressDialog.getInstance().stopProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {
                                // PayOkActivity is started before payFinished finishes this
                                // screen.
                                Intent intent = new Intent(PaySelectionActivity.this,
                                        PayOkActivity.class);
                                startActivity(intent);
                                payFinished();
                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(PaySelectionActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a balance screen closed without RESULT_OK, leave this screen
        // open for another choice.
        super.onActivityResult(requestCode, resultCode, data);
        // 余额支付成功
        if (requestCode == PAY_BY_REMAIN && resultCode == RESULT_OK) {
            payFinished();
        }
    }
}
