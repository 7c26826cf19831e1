/*
 * Runs the second step of a withdrawal: it takes the amount and card id passed from step one, asks
 * for the pay password, and posts the withdrawal. A successful reply opens step three and closes
 * this screen. Any other status shows the server's message and keeps the user here to try again.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.DialogUtils;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGetMoneyStep2Activity extends Activity {
    private TextView tv_back;
    private TextView next;
    private String money;
    private String bid;
    private String paycode;
    private String pass;
    private EditText ed_pass;
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this object.
     */
    public static UserGetMoneyStep2Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_get_money_step2);
        instance = this;
        // Both values arrive as strings and are sent to the server as they are; this screen does
        // no further checking of them.
        money = getIntent().getStringExtra("money");
        bid = getIntent().getStringExtra("bid");
        initView();
        setOnClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        next = (TextView) findViewById(R.id.next);
        ed_pass = (EditText) findViewById(R.id.pass);
    }

    private void setOnClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paycode = ed_pass.getText().toString().trim();
                // An empty password is rejected, and so is a network state of "error". getMoney is
                // only called when both checks pass.
                if (TextUtils.isEmpty(paycode)) {
                    Toast.makeText(UserGetMoneyStep2Activity.this, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else if(GlobalParams.NETWORKSTATE.equals("error")){
                    Toast.makeText(UserGetMoneyStep2Activity.this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
                }else{
                    getMoney();
                }
            }
        });
    }

    /*提现*/
    private void getMoney() {
        String uid = CookieTask.getCookie("uid", UserGetMoneyStep2Activity.this);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // A random number from 0 to 998 is appended to the password before encryption. The same
        // num has to be used for both the paycode and the vcode below, or the two values would not
        // match.
        int num = new Random().nextInt(999);
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        params.addBodyParameter(new BasicNameValuePair("bid", bid));
        params.addBodyParameter(new BasicNameValuePair("value", money));
        params.addBodyParameter(new BasicNameValuePair("paycode", EncryptionUtils.encryptionPwd(paycode + num)));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        // The signature hashes MD5 of uid, the encrypted paycode, bid, money and "2", joined in
        // that order. The parameters above therefore have to stay in step with it.
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(EncryptionUtils.encryptionPwd(paycode + num)) + Md5Utils.MD5(bid) + Md5Utils.MD5(money) + Md5Utils.MD5("2"))));
        // The progress dialog opens before sending and is closed in both callbacks, including
        // after a JSON parse error.
        ProgressDialog.getInstance().startProgressDialog(this, "加载中");
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_GET_MONEY, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                ProgressDialog.getInstance().stopProgressDialog();
                Toast.makeText(UserGetMoneyStep2Activity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    DialogUtils dialogUtils = new DialogUtils();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        Toast.makeText(UserGetMoneyStep2Activity.this, "提现成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(UserGetMoneyStep2Activity.this,UserGetMoneyStep3Activity.class);
                        startActivity(intent);
                        // Finishing removes the password screen, so going back from step three
                        // does not return to it.
                        finish();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(UserGetMoneyStep2Activity.this, msg, Toast.LENGTH_SHORT).show();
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
