package com.mirevio.antique.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNetUtils {

    /** Posted when the request itself failed (no connection, timeout, HTTP error). */
    private static final int REQUEST_FAILED = 100;
    /** Posted when the reply is not a JSON object. */
    private static final int REPLY_NOT_JSON = 101;

    /**
     * Posts the params to url while the loading dialog shows. On a JSON reply the handler gets a
     * message with the given what and the reply as a JSONObject in obj; otherwise 100 or 101 with
     * no obj. Every handler stops the loading dialog itself.
     */
    public static void loadDataFromNet(Context context, String url, RequestParams params,
                                       final Handler handler, final int what) {
        ProgressDialog.getInstance().startProgressDialog(context, "加载中");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(REPLY_NOT_JSON);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(REQUEST_FAILED);
            }
        });
    }

}
