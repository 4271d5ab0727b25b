/*
 * Builder-style request contract: setUrl, addParam and the option methods return an HttpRequest so
 * calls can be chained, and a send variant returns a Cancelable for that call. Results arrive
 * through ResponseCallback, whose onSuccess also reports whether the response came from cache.
 */
package com.quanolio.weicai.base;

public interface HttpRequest {

    HttpRequest setUrl(String url);

    HttpRequest addParam(String key, Object param);

    HttpRequest withoutStateCheck();

    HttpRequest withoutToken();

    HttpRequest withCache();

    <T> Cancelable send(ResponseCallback<T> callback);

    <T> Cancelable sendGet(ResponseCallback<T> callback);

    <T> Cancelable sendPut(ResponseCallback<T> callback);

    <T> Cancelable sendDelete(ResponseCallback<T> callback);

    /**
     * The base screens call this on every request obtained through getTask when they release their
     * resources.
     */
    void cancel();

    interface Cancelable{
        void cancel();
    }

    abstract class ResponseCallback<T> {
        public abstract void onSuccess(T response, boolean isFromCache);
        public abstract void onError(Throwable e);
    }
}
