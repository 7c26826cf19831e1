// Stands in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the reply body, converted to the
// callback's type argument.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
