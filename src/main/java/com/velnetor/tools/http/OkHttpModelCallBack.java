package com.velnetor.tools.http;

/**
 * Answer of a request, on the main thread. T is the model the reply is parsed into.
 */
public abstract class OkHttpModelCallBack<T> {

    /**
     * The parsed reply, or null when the reply could not be parsed.
     */
    public abstract void onSuccess(T model);

    /**
     * The request failed: "timeout" for a socket timeout, otherwise the error message.
     */
    public abstract void onFail(String message);
}
