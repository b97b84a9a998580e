package com.velnetor.tools.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnetor.tools.JrmfClient;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the wallet server, answered on the main thread.
 */
public class OkHttpWork {
    private static OkHttpWork instance;

    /**
     * One client for all wallet requests. After 10 s of connecting, reading or writing, onFail
     * gets "timeout".
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Every callback is posted through this handler, so it runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private OkHttpWork() {
    }

    public static synchronized OkHttpWork getInstance() {
        if (instance == null) {
            instance = new OkHttpWork();
        }
        return instance;
    }

    /**
     * Posts the params to getBaseUrl() + path and parses the reply into the callback's model type.
     */
    public void post(Context context, String path, Map<String, Object> params, final OkHttpModelCallBack callBack) {
        // Read on the caller's thread before enqueueing. It only works for an anonymous or direct
        // subclass with a concrete T. Otherwise the reply parses as Object, which Gson gives as
        // maps, lists and numbers.
        final Type type = modelType(callBack);
        // An invalid url throws here, on the caller's thread, instead of going to onFail.
        client.newCall(buildRequest(JrmfClient.getBaseUrl() + path, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // Runs on OkHttp's thread. The HTTP status is not read, so an error reply is
                    // parsed like any other.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(callBack, e);
                    return;
                } finally {
                    // Closed on both paths, so the connection goes back to the pool.
                    response.close();
                }
                Object model;
                try {
                    // An empty body also gives null.
                    model = gson.fromJson(body, type);
                } catch (JsonParseException e) {
                    // 解析不了的回复当作网络错误，交给页面处理
                    model = null;
                }
                final Object result = model;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * Posts the params to an absolute url; the answer and any failure are ignored.
     */
    public void uploadConent(String url, Map<String, Object> params) {
        client.newCall(buildRequest(url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    private Request buildRequest(String url, Map<String, Object> params) {
        // Values are sent as String.valueOf, e.g. Integer 3 becomes "3". A null map throws.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // 没有值的参数不发送
            if (entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    private void fail(final OkHttpModelCallBack callBack, IOException e) {
        // getMessage() may be null, so onFail can get null.
        final String message = e instanceof SocketTimeoutException ? "timeout" : e.getMessage();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(message);
            }
        });
    }

    // 从 new OkHttpModelCallBack<T>() {...} 的父类泛型取出 T，取不到就按 Object 解析
    private static Type modelType(OkHttpModelCallBack callBack) {
        Type superType = callBack.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            // T is the first and only argument: new OkHttpModelCallBack<A>() {} gives A. A
            // subclass of a non-generic subclass falls through to Object.
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
