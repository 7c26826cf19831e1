// Stands in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: what a request
// reports, always on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Called before the request starts. */
    public void onStart() {
    }

    /** Called as the request body is written; total is the body's length in bytes. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
