/*
 * Keeps one xUtils HttpUtils client behind a holder-class singleton and posts uploads through it,
 * passing the response text or error message to a listener. The holder class is initialized on the
 * first getInstance call, and the client itself on the first getHttpUtils call.
 */
package com.mirevio.antique.utils;

import com.baidu.navisdk.util.common.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class XHttpUtils {

    private static class XHttpUtilsHolder{
        public static final XHttpUtils INSTANCE = new XHttpUtils();
    }
    private HttpUtils httpUtils ;

    public static XHttpUtils getInstance(){
        return XHttpUtilsHolder.INSTANCE;
    }

    public HttpUtils getHttpUtils() {
        if(httpUtils != null) {
            return httpUtils;
        }else{
            httpUtils = new HttpUtils();
            // Created and configured once: cached responses expire after 3000 ms and requests time
            // out after 10000 ms. Later calls return this same client.
            httpUtils.configCurrentHttpCacheExpiry(3000);
            httpUtils.configTimeout(10000);
            return httpUtils;
        }
    }

    public HttpHandler<String> upload(String path , RequestParams params , final OnUploadSuccessListener onUploadSuccessListener) {
        // Returns the handler at once, and the caller can cancel the request through it. The
        // callback runs later, when the POST finishes.
        HttpHandler<String> httpHandler = getHttpUtils().send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null or empty body is ignored, so onUploadSuccess fires only for a non-empty
                // successful response; a failed request goes to onUploadFailure.
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    onUploadSuccessListener.onUploadSuccess(responseInfo.result);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                onUploadSuccessListener.onUploadFailure(msg);
            }
        });
        return httpHandler;
    }
    public interface OnUploadSuccessListener {
        /**
         * Receives the non-empty response body, which this interface calls path.
         */
        public abstract void onUploadSuccess(String path);

        /**
         * The request failed: no connection, a timeout or a server error.
         */
        public abstract void onUploadFailure(String msg);
    }
}
