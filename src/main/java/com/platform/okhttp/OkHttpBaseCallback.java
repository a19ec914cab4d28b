/*
 * Carries the parse target for OkHttpHelper: mType, which doRequest hands to Gson, is the
 * canonical form of the concrete subclass's first type argument.
 */
package com.platform.okhttp;

import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：T 由匿名子类的泛型参数决定，返回体由 Gson 解析成 T。所有方法都在主线程调用。
 */
public abstract class OkHttpBaseCallback<T> {
    Type mType;

    public OkHttpBaseCallback() {
        // A class extending the raw OkHttpBaseCallback has no ParameterizedType superclass, so
        // this cast throws ClassCastException.
        Type superclass = getClass().getGenericSuperclass();
        mType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public abstract void onBeforeRequest(Request request);

    public abstract void onFailure(Request request, IOException e);

    // 响应结束（在 onSuccess / onError 之前）
    public abstract void onResponse(Response response);

    public abstract void onSuccess(Response response, T t);

    public abstract void onError(Response response, int code, Exception e);
}
