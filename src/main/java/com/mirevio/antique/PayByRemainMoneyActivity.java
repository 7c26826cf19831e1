/*
 * Pays an existing order from the account balance using a pay password. Tapping confirm reads the
 * trimmed password, the uid cookie and the "orderid" extra. An empty password only shows a toast,
 * and a missing uid opens the login screen instead. Otherwise it posts the encrypted password,
 * uid, order id, source "2" and a check code to the confirm endpoint. An "ok" reply opens the
 * success screen, returns RESULT_OK to the caller and closes this screen; any other reply shows a
 * failure dialog.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.DialogUtils;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 使用余额支付界面
 */
public class PayByRemainMoneyActivity extends Activity {

    private EditText ed_pwd;// 支付密码
    private Button btn_confirm_pay;// 确认支付按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_remainy_pay);
        initView();
        setOnclickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setOnclickListener() {
        btn_confirm_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payByRemainMoney();
            }
        });
    }

    /**
     * 使用余额支付
     */
    private void payByRemainMoney() {
        // Trimmed first, so a password of only spaces counts as empty.
        String pwd = ed_pwd.getText().toString().trim();
        String uid = CookieTask.getCookie("uid", getApplicationContext());
        // Read on each tap from the launching intent; it is sent and hashed as is, without an
        // emptiness check.
        String orderid = getIntent().getStringExtra("orderid");
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(uid)) {
            // With no uid cookie the user is sent to login and no payment request is made.
            Intent intent = new Intent(getApplicationContext(),
                    UserloginActivity.class);
            startActivity(intent);
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // nextInt(999) gives 0 to 998, appended as decimal text before encryption, for example
            // "abc" with 42 becomes "abc42". num is fixed before both uses, so the password field
            // and the hash receive the same input.
            int num = new Random().nextInt(999);
            BasicNameValuePair param1 = new BasicNameValuePair("paypassword",
                    EncryptionUtils.encryptionPwd(pwd + num));
            params.addBodyParameter(param1);
            BasicNameValuePair param2 = new BasicNameValuePair("uid", uid);
            params.addBodyParameter(param2);
            params.addBodyParameter(new BasicNameValuePair("orderid", orderid));
            BasicNameValuePair param3 = new BasicNameValuePair("source", "2");
            params.addBodyParameter(param3);
            // The check code is the MD5 of the joined MD5 digests of uid, orderid, the encrypted
            // password and source "2", in that order.
            BasicNameValuePair param4 = new BasicNameValuePair(
                    "vcode",
                    Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(orderid)
                            + Md5Utils.MD5(EncryptionUtils
                            .encryptionPwd(pwd + num))
                            + Md5Utils.MD5("2")));
            params.addBodyParameter(param4);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    UrlPath.CONFIRM_PAY, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException exception,
                                              String errorMsg) {
                            // A transport failure closes the progress dialog and shows "支付失败"; the
                            // screen stays open for another try.
                            ProgressDialog.getInstance().stopProgressDialog();// 加载完关闭
                            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        responseInfo.result);
                                String status = jsonObject.getString("status");
                                if (status.equals("ok")) {
                                    // The success screen is started before setResult and finish,
                                    // so a caller that used startActivityForResult receives
                                    // RESULT_OK.
                                    Intent intent = new Intent(
                                            PayByRemainMoneyActivity.this,
                                            PayOkActivity.class);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // Any non-"ok" status shows the same failure dialog and keeps
                                    // this screen and the typed password.
                                    DialogUtils.showDialog(
                                            PayByRemainMoneyActivity.this, "支付失败");
                                }
                                ProgressDialog.getInstance().stopProgressDialog();// 加载完关闭
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ProgressDialog.getInstance().stopProgressDialog();
                            }
                        }
                    });
        }
    }

    private void initView() {
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        btn_confirm_pay = (Button) findViewById(R.id.btn_confirm_pay);
    }
}
