/*
 * Small confirmation dialog for a refund, driven by the "refundid" and "flag" extras. Pressing
 * "no" just closes it; pressing "yes" with the flag "fahuoqianquxiao" posts status "5" for that
 * refund and closes at once without waiting for the reply. userCancelApplyOrMaiJiaFaHuo builds the
 * signed multipart form, attaching up to five files, and reports only failures by toast.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class DialogActivity extends Activity {

    private TextView tv_no;
    private TextView tv_yes;
    private TextView tv_content;

    /**
     * Selects what "yes" does; only "fahuoqianquxiao" is handled, so any other value leaves the
     * dialog open.
     */
    private String flag;

    private String refundid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_dialog);
        refundid = getIntent().getStringExtra("refundid");
        flag = getIntent().getStringExtra("flag");
        initView();
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag.equals("fahuoqianquxiao")) {
                    tv_content.setText("您是否确认撤销退款");
                    // Sends empty courier, tracking and refusal fields and no files, so only the
                    // signed fields carry meaning.
                    userCancelApplyOrMaiJiaFaHuo(refundid, "5", "", "", "", "", null, null, null, null, null);
                    // finish() runs right after the request starts; the response toast may
                    // therefore appear after the dialog is gone.
                    finish();
                }

            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts a refund state change to user_refund_do.php. Text fields are always sent, even when
     * empty, while each file is attached only when non-null. The vcode is MD5 of the concatenated
     * MD5s of uid, refundid, status and "2", so courier, tracking, refusal fields and files are
     * not covered by it.
     */
    protected void userCancelApplyOrMaiJiaFaHuo(String refundid, String status, String courier, String tracknumber, String refusereason, String refuseinfo,
                                                File file1, File file2, File file3, File file4, File file5) {
        System.out.println(refundid + "===" + status);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = CookieTask.getCookie("uid", this);


        params.addBodyParameter(new BasicNameValuePair("userid",
                uid));
        params.addBodyParameter(new BasicNameValuePair("refundid",
                refundid));
        params.addBodyParameter(new BasicNameValuePair("status",
                status));
        params.addBodyParameter(new BasicNameValuePair("courier",
                courier));
        params.addBodyParameter(new BasicNameValuePair("tracknumber",
                tracknumber));
        params.addBodyParameter(new BasicNameValuePair("refusereason",
                refusereason));
        params.addBodyParameter(new BasicNameValuePair("refuseinfo",
                refuseinfo));
        if (file1 != null) {
            params.addBodyParameter("file1", file1);
        }
        if (file2 != null) {
            params.addBodyParameter("file2", file2);
        }
        if (file3 != null) {
            params.addBodyParameter("file3", file3);
        }
        if (file4 != null) {
            params.addBodyParameter("file4", file4);
        }
        if (file5 != null) {
            params.addBodyParameter("file5", file5);
        }
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)
                + Md5Utils.MD5(refundid) + Md5Utils.MD5(status) + Md5Utils.MD5("2"))));


        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                UrlPath.HOST + "/api/user_refund_do.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(DialogActivity.this,
                                "请检查网络联接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> arg0) {
                        try {

                            JSONObject jsonObject = new JSONObject(arg0.result);
                            // A reply of "ok" is silent; any other status shows the server's "msg"
                            // text.
                            if (!jsonObject.getString("status").equals("ok")) {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(DialogActivity.this,
                                        msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON gets the same toast as a network
                            // failure.
                            Toast.makeText(DialogActivity.this,
                                    "请检查网络联接", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
