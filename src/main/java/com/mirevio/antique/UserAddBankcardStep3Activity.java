/*
 * Final step of adding a bank card: it takes the Bankcard passed in by the previous step, asks for
 * the payment password and posts the card details with a signature to the server. The next button
 * stores the trimmed password in a field, and addBankcard reads that field both to compute vcode
 * and to send it as paycode. vcode is the MD5 of the concatenated MD5 digests of uid, card type,
 * account, password and the fixed source "2". When the server returns status "ok", this activity
 * and both earlier steps close through their static instance fields; otherwise the server's msg is
 * shown.
 */
package com.mirevio.antique;

import android.app.Activity;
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
import com.mirevio.antique.bean.Bankcard;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserAddBankcardStep3Activity extends Activity {
    private TextView tv_back;
    private TextView next;
    private EditText ed_password;
    private String password;
    private Bankcard userBankcard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_add_bankcard_step3);
        // Read only here, so the launching step must put a Bankcard under the "userBankcard" key;
        // addBankcard takes its code, name, place and type from it.
        userBankcard = (Bankcard) getIntent().getSerializableExtra("userBankcard");
        initView();
        setOnClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        next = (TextView) findViewById(R.id.next);
        ed_password = (EditText) findViewById(R.id.password);
    }

    private void setOnClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field rather than passed as an argument because addBankcard reads it
                // directly; trimming means a password made only of spaces counts as empty and is
                // rejected below.
                password = ed_password.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(UserAddBankcardStep3Activity.this,"请输入支付密码", Toast.LENGTH_SHORT).show();
                }else{
                    addBankcard(userBankcard);
                }
            }
        });
    }

    private void addBankcard(Bankcard userBankcard) {
        // The uid from the cookie store is the first of the five signed values.
        String uid = CookieTask.getCookie("uid", UserAddBankcardStep3Activity.this);
        String code = userBankcard.getCardcode();
        String name = userBankcard.getCardname();
        String place = userBankcard.getCardplace();
        String bankcardtype = userBankcard.getCardtype();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid",uid));
        params.addBodyParameter(new BasicNameValuePair("bankcardtype",bankcardtype));
        params.addBodyParameter(new BasicNameValuePair("account",code));
        // The source value "2" must stay equal to the literal hashed as part5, or the vcode no
        // longer matches the request.
        params.addBodyParameter(new BasicNameValuePair("source","2"));
        String part1 = Md5Utils.MD5(uid);
        String part2 = Md5Utils.MD5(bankcardtype);
        String part3 = Md5Utils.MD5(code);
        String part4 = Md5Utils.MD5(password);
        String part5 = Md5Utils.MD5("2");
        // The order is uid, type, account, password, source; swapping any two parts or changing
        // one value gives a different vcode. Name and place are sent but are not part of the
        // signature.
        String vcode = Md5Utils.MD5(part1+part2+part3+part4+part5);
        params.addBodyParameter(new BasicNameValuePair("vcode",vcode));
        params.addBodyParameter(new BasicNameValuePair("name",name));
        params.addBodyParameter(new BasicNameValuePair("paycode",password));
        params.addBodyParameter(new BasicNameValuePair("place",place));
        // The request runs asynchronously, so the click returns at once and the result only
        // arrives through these callbacks.
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_ADD_BANK_CARD,params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ProgressDialog.getInstance().stopProgressDialog();
                Toast.makeText(UserAddBankcardStep3Activity.this, "银行卡添加失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws if "status" is missing, and the catch block below then
                    // reports a generic failure.
                    if (jsonObject.getString("status").equals("ok")) {
                        Toast.makeText(UserAddBankcardStep3Activity.this, "银行卡添加成功", Toast.LENGTH_SHORT).show();
                        UserAddBankcardStep3Activity.this.finish();
                        // Each earlier step is checked for null before it is finished, so a
                        // missing step activity does not stop the flow from closing.
                        if (UserAddBankcardStep1Activity.instance != null) {
                            UserAddBankcardStep1Activity.instance.finish();
                        }
                        if (UserAddBankcardStep2Activity.instance != null) {
                            UserAddBankcardStep2Activity.instance.finish();
                        }

                    }else {
                        // A non-"ok" reply must carry "msg"; if it is missing, the JSONException
                        // goes to the catch block instead.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(UserAddBankcardStep3Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    ProgressDialog.getInstance().stopProgressDialog();
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(UserAddBankcardStep3Activity.this, "银行卡添加失败", Toast.LENGTH_SHORT).show();
                    ProgressDialog.getInstance().stopProgressDialog();
                }
            }
        });
    }

}
