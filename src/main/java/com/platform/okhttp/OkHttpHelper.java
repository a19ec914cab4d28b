/*
 * Sends form POST and GET requests through one OkHttpClient and parses JSON replies into the
 * callback's type with Gson. doRequest calls onBeforeRequest on the caller's thread, then enqueues
 * the call. It reads and parses the body on OkHttp's background thread, then posts the hooks to
 * the main thread through mHandler. postSync is a separate blocking path that parses into a plain
 * class.
 */
package com.platform.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 封装：表单 POST 与 GET，返回的 JSON 由 Gson 解析，回调切回主线程。
 */
public class OkHttpHelper {
    /**
     * Set on the first getInstance call; a direct new OkHttpHelper() still builds a separate
     * client.
     */
    private static OkHttpHelper mInstance;
    private OkHttpClient mHttpClient;
    private Gson mGson = new Gson();
    /**
     * Bound to the main looper, so every posted hook runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public OkHttpHelper() {
        // Connect and read give up after 10 s each and writes after 30 s; a timeout arrives as an
        // IOException in onFailure.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpHelper();
        }
        return mInstance;
    }

    public void get(String url, OkHttpBaseCallback callback) {
        doRequest(new Request.Builder().url(url).get().build(), callback);
    }

    public void post(String url, Map<String, String> params, OkHttpBaseCallback callback) {
        doRequest(new Request.Builder().url(url).post(buildForm(params)).build(), callback);
    }

    // 值为 null 的参数不发送
    static FormBody buildForm(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map yields an empty form body, so the POST is still sent with no fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    private void doRequest(final Request request, final OkHttpBaseCallback callback) {
        // Runs synchronously on the calling thread, before the call is queued.
        callback.onBeforeRequest(request);
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Object result = null;
                Exception error = null;
                // Only 2xx replies have their body read. Other codes go to onError with a null
                // exception, e.g. a 404 calls onError(response, 404, null).
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    try {
                        // A malformed body is caught rather than thrown, so a 200 with bad JSON
                        // ends in onError(response, 200, e). An empty body parses to null and
                        // still reaches onSuccess.
                        result = mGson.fromJson(body, callback.mType);
                    } catch (Exception e) {
                        error = e;
                    }
                }
                // The body is consumed and closed here, so the main-thread hooks must not read it
                // again.
                response.close();
                final Object t = result;
                final Exception e = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                        // Success needs both a 2xx code and a clean parse; onResponse runs first
                        // whichever branch follows.
                        if (response.isSuccessful() && e == null) {
                            callback.onSuccess(response, t);
                        } else {
                            callback.onError(response, response.code(), e);
                        }
                    }
                });
            }
        });
    }

    // 同步请求（在后台线程执行并等待），供重新登录使用
    public <T> T postSync(String url, Map<String, String> params, final Class<T> cls) {
        final Request request = new Request.Builder().url(url).post(buildForm(params)).build();
        final Object[] result = new Object[1];
        // The call runs on a new thread while the caller waits in join, so the caller blocks for
        // the whole round trip, up to the client timeouts.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = mHttpClient.newCall(request).execute()) {
                    // The body is parsed whatever the HTTP code, and any network or parse
                    // exception leaves result[0] null.
                    result[0] = mGson.fromJson(response.body().string(), cls);
                } catch (Exception e) {
                    result[0] = null;
                }
            }
        });
        thread.start();
        try {
            // If the waiting thread is interrupted, join returns early and the method returns
            // whatever result[0] holds then, usually null.
            thread.join();
        } catch (InterruptedException ignored) {
        }
        return cls.cast(result[0]);
    }
}
