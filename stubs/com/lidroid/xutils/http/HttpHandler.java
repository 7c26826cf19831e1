// Stands in for xUtils 2's com.lidroid.xutils.http.HttpHandler: one request, run with
// HttpURLConnection on a background thread; every callback is posted to the main thread.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Unlike xUtils, which runs a request through Apache HttpClient in a cancellable async task, this
 * stub opens an HttpURLConnection on the given executor and has no cancel.
 */
public class HttpHandler<T> implements Runnable {

    private static final String CHARSET = "UTF-8";
    /** Requests started whose callback is not yet posted (a host, such as a test, can wait for none). */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final int timeout;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler(HttpMethod method, String url, RequestParams params, int timeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public static int running() {
        return RUNNING.get();
    }

    /** Calls onStart on the main thread, then runs the request on the executor. */
    public void start(Executor executor) {
        RUNNING.incrementAndGet();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        executor.execute(this);
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            String target = url;
            if (method == HttpMethod.GET && params != null && !params.names.isEmpty()) {
                target += (url.contains("?") ? "&" : "?") + formBody();
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                List<Object> parts = new ArrayList<Object>();
                if (params != null && params.hasFile()) {
                    String boundary = UUID.randomUUID().toString();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    multipartBody(boundary, parts);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                    parts.add(formBody().getBytes(CHARSET));
                }
                writeBody(conn, parts);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                fail(new HttpException(code + " " + conn.getResponseMessage()));
                return;
            }
            // The reply is read whole as UTF-8 text with no download progress, whereas xUtils also
            // calls onLoading with isUploading false while it reads the reply.
            final ResponseInfo<T> info = new ResponseInfo<T>(convert(read(conn.getInputStream())));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            fail(new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            RUNNING.decrementAndGet();
        }
    }

    private String formBody() throws IOException {
        if (params == null) {
            return "";
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.names.size(); i++) {
            if (i > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(params.names.get(i), CHARSET));
            Object value = params.values.get(i);
            if (value != null) {
                body.append('=').append(URLEncoder.encode(value.toString(), CHARSET));
            }
        }
        return body.toString();
    }

    /** Adds to parts the byte arrays and files that make up the multipart body, in order. */
    private void multipartBody(String boundary, List<Object> parts) throws IOException {
        for (int i = 0; i < params.names.size(); i++) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.names.get(i) + "\"";
            Object value = params.values.get(i);
            if (value instanceof File) {
                File file = (File) value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                parts.add((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(CHARSET));
                parts.add(file);
            } else {
                parts.add((head + "\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
                        + (value != null ? value : "")).getBytes(CHARSET));
            }
            parts.add("\r\n".getBytes(CHARSET));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(CHARSET));
    }

    /** Streams the parts to the connection, reporting progress after each chunk written. */
    private void writeBody(HttpURLConnection conn, List<Object> parts) throws IOException {
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        long written = 0;
        byte[] buffer = new byte[8192];
        for (Object part : parts) {
            if (part instanceof File) {
                InputStream in = new FileInputStream((File) part);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        loading(total, written);
                    }
                } finally {
                    in.close();
                }
            } else {
                byte[] bytes = (byte[]) part;
                out.write(bytes);
                written += bytes.length;
                loading(total, written);
            }
        }
        out.close();
    }

    private void loading(final long total, final long current) {
        if (total == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return body.toString(CHARSET);
    }

    /** Converts the body to the callback's type argument: JSONObject, else String. */
    @SuppressWarnings("unchecked")
    private T convert(String body) throws Exception {
        // The type argument is read from the class that extends RequestCallBack directly, so a
        // callback whose argument is a type variable there gets the String body.
        Class<?> type = callBack.getClass();
        while (type.getSuperclass() != RequestCallBack.class) {
            type = type.getSuperclass();
        }
        Type superType = type.getGenericSuperclass();
        if (superType instanceof ParameterizedType
                && ((ParameterizedType) superType).getActualTypeArguments()[0] == JSONObject.class) {
            return (T) new JSONObject(body);
        }
        return (T) body;
    }

    private void fail(final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
