/*
 * Builds form or query HTTP requests through Retrofit and turns the JSON answers into callback
 * results. A caller sets the path, parameters and flags through the fluent setters, then calls one
 * of the send methods, which all funnel into request with a method code. request reads the target
 * type from the callback's generic superclass, may add a cached timestamp and the session token to
 * the shared parameter map, and enqueues the call. On the answer it checks the State field to
 * choose success, error, logout or reuse of the cached copy. Parameters and flags live on the
 * instance, so each setting carries into every later send on it.
 */
package com.quanolio.weicai.common;

import com.orhanobut.logger.Logger;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;

import java.io.EOFException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ApiClient implements HttpRequest{
    public interface ApiService {
        @POST
        @FormUrlEncoded
        Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, Object> params);

        @GET
        Call<ResponseBody> getQuery(@Url String url, @QueryMap Map<String, Object> params);

        @PUT
        @FormUrlEncoded
        Call<ResponseBody> putForm(@Url String url, @FieldMap Map<String, Object> params);

        @DELETE
        Call<ResponseBody> deleteQuery(@Url String url, @QueryMap Map<String, Object> params);
    }

    /** The server's address; the system property "weicai.server" points the app at another one. */
    public static String server() {
        return System.getProperty("weicai.server", "http://203.0.113.10/");
    }

    /**
     * Built during field initialisation, so configureBuilder runs before any subclass constructor
     * body and an override cannot rely on its own subclass fields.
     */
    private final Retrofit retrofit = configureBuilder(new Retrofit.Builder()).build();
    /**
     * tag keeps the path exactly as passed to setUrl and is the cache key; url is that path with
     * server() in front.
     */
    private String tag;
    private String url;
    private boolean raw;
    private boolean cache;
    private boolean noToken;
    /**
     * Shared by every send on this instance; request itself puts timestamp and usertoken entries
     * here, and they stay for later sends.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    private Call<ResponseBody> call;

    /**
     * Only the connect timeout is changed; the other OkHttp timeouts keep their defaults.
     */
    protected Retrofit.Builder configureBuilder(Retrofit.Builder builder) {
        return builder
                .baseUrl(server())
                // Answers reach the callbacks on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build());
    }

    /**
     * Each send variant only picks the code that request switches on: 2 is POST form, 1 is GET, 3
     * is PUT form, 4 is DELETE.
     */
    @Override
    public <T> Cancelable send(ResponseCallback<T> callback) {
        return request(2,callback);
    }

    @Override
    public <T> Cancelable sendGet(ResponseCallback<T> callback) {
        return request(1,callback);
    }

    @Override
    public <T> Cancelable sendPut(ResponseCallback<T> callback) {
        return request(3,callback);
    }

    @Override
    public <T> Cancelable sendDelete(ResponseCallback<T> callback) {
        return request(4,callback);
    }

    /**
     * Returns at once; the result arrives later through the callback on the main thread.
     */
    public <T> Cancelable request(int method, final ResponseCallback<T> callback) {
        Type responseType = null;
        // The callback's class must extend a parameterized type, e.g. new
        // ResponseCallback<RespAccount>() {...} gives RespAccount here; otherwise responseType
        // stays null and the body is handed over as a String.
        Type superclass = callback.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            responseType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }

        BaseResp lastResp = null;

        // With caching on, the last successful JSON for this path is parsed back and its
        // CurrentTimeStamp sent as timestamp, so the server can answer islatest; lastResp is what
        // that answer then delivers.
        if (cache) {
            String json = SpUtils.getValue("json", tag, "");
            String lastUpdateTime = null;

            // An empty stored string means nothing is cached yet, so no timestamp is sent.
            if (!json.isEmpty()) {
                lastResp = (BaseResp) new Gson().fromJson(json, responseType);
                lastUpdateTime = lastResp.CurrentTimeStamp;
            }

            if (lastUpdateTime != null) {
                addParam("timestamp", lastUpdateTime);
            }
        }
        // 设置API
        ApiService service = retrofit.create(ApiService.class);

        // The token is added unless withoutToken was called or the session holds none.
        if (!noToken && !UserSession.getToken().isEmpty()) {
            addParam("usertoken", UserSession.getToken());
        }

        switch (method) {
            case 2:
                call = service.postForm(url, params);
                break;
            case 1:
                call = service.getQuery(url, params);
                break;
            case 3:
                call = service.putForm(url, params);
                break;
            case 4:
                call = service.deleteQuery(url, params);
                break;

        }

        // Final copies so the anonymous callback can read them.
        final Type finalResponseType = responseType;
        final BaseResp finalLastResp = lastResp;

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status is logged with the token masked, shown as a toast and reported
                // through onError; the body is not parsed.
                if (!response.isSuccessful()) {

                    Logger.d(maskToken(response.code() + " 请求失败\n"
                            + call.request().toString() + "\n"
                            + requestBodyToString(call.request())));

                    ToastUtils.showToast("网络异常");
                    callback.onError(new Exception("网络异常"));

                } else {
                    String json = null;
                    try {
                        // The body can be read only once, so this string serves logging, parsing
                        // and caching.
                        json = response.body().string();

                        Logger.d(maskToken("请求\n" + call.request().toString() + "\n"
                                + requestBodyToString(call.request()) + "\n"
                                + "返回\n"
                                + json));
                        // Without a known type, or when T is String, the raw JSON text is
                        // delivered as it is; the second onSuccess argument is false for every
                        // fresh answer.
                        if (finalResponseType == null) {
                            callback.onSuccess((T) json,false);
                        } else {
                            if (String.class.equals(finalResponseType)) {
                                callback.onSuccess((T) json,false);
                            } else {
                                // 解析json
                                Object resp = new Gson().fromJson(json, finalResponseType);
                                // withoutStateCheck lets T be any type Gson can fill; otherwise T
                                // must be a BaseResp subclass, or the cast throws and the catch
                                // reports onError.
                                if (raw) {
                                    // 不检查 State，直接返回
                                    callback.onSuccess((T) resp,false);
                                } else {
                                    // 检查 State
                                    BaseResp r = (BaseResp) resp;

                                    // Only a success answer is cached, after onSuccess, under the
                                    // path tag; apply() writes it asynchronously.
                                    if ("success".equals(r.State)) {
                                        callback.onSuccess((T) resp,false);
                                        if (cache) {
                                            SpUtils.putStringAsync("json", tag, json).apply();
                                        }
                                    } else if("exception".equals(r.State)){
                                        ToastUtils.showToast(r.Message);
                                        callback.onError(new Exception(r.State));
                                    } else if("failed".equals(r.State)){
                                        ToastUtils.showToast(r.Message);
                                        callback.onError(new Exception(r.State));
                                    } else if("unlogin".equals(r.State)){
                                        UserSession.logout();
                                        AppUtils.gotoLogin();
                                        ToastUtils.showToast(r.Message);
                                        callback.onError(new Exception("unlogin"));
                                    } else if ("islatest".equals(r.State)) {
                                        callback.onSuccess((T) finalLastResp,true);
                                    } else {
                                        ToastUtils.showToast(r.Message);
                                        callback.onError(new Exception(r.State));
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                        e.printStackTrace();
                        callback.onError(e);
                    }

                }
            }

            // A network failure or a cancelled call reaches onError without a toast.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                callback.onError(t);
            }
        });
        // The handle cancels whatever Call the field holds when cancel runs, which is the latest
        // one sent through this instance.
        return new Cancelable() {
            @Override
            public void cancel() {
                call.cancel();
            }
        };
    }

    // 日志中隐藏用户 token
    private String maskToken(String text) {
        String token = UserSession.getToken();
        if (token == null || token.isEmpty()) {
            return text;
        }
        // Every occurrence is replaced, in URL and body alike, e.g. usertoken=abc becomes
        // usertoken=***.
        return text.replace(token, "***");
    }

    /**
     * Writes the body into a fresh buffer to render it, using the Content-Type charset or UTF-8 by
     * default; a failure while writing is printed and the text built so far is still closed with
     * ].
     */
    private String requestBodyToString(Request request){
        RequestBody copy = request.body();
        StringBuilder sb = new StringBuilder("Request Body [");

        if (copy != null) {
            Buffer buffer = new Buffer();
            try {
                copy.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = copy.contentType();
                if (contentType != null) {
                    charset = contentType.charset(charset);
                }

                if (isPrintable(buffer)) {
                    sb.append(buffer.readString(charset));
                    sb.append(" (Content-Type = ").append(contentType.toString())
                            .append(",").append(copy.contentLength()).append("-byte body)");
                } else {
                    sb.append(" (Content-Type = ").append(contentType.toString())
                            .append(",binary ").append(copy.contentLength()).append("-byte body omitted)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sb.append("]");
        return sb.toString();
    }

    /**
     * Judges the body by at most its first 16 code points within its first 64 bytes: any ISO
     * control character other than whitespace means binary, and a multi-byte character cut at the
     * 64-byte end throws EOFException, also counted as binary. E.g. a=1&b=2 is printable; a body
     * starting with byte 0x00 is not.
     */
    static boolean isPrintable(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // copyTo leaves the source buffer unread, so the caller can still read the whole body
            // afterwards.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }


    @Override
    public HttpRequest setUrl(String url) {
        this.tag = url;
        this.url = server() + url;
        return this;
    }

    @Override
    public HttpRequest addParam(String name, Object value) {
        // Null becomes an empty string so the map never holds null; a repeated name overwrites the
        // earlier value.
        if (value == null) {
            value = "";
        }
        params.put(name, value);
        return this;
    }

    /**
     * These flags are only ever set, never cleared, so each one holds for every later send on this
     * instance.
     */
    @Override
    public HttpRequest withoutStateCheck() {
        raw = true;
        return this;
    }

    @Override
    public HttpRequest withCache() {
        cache = true;
        return this;
    }

    @Override
    public HttpRequest withoutToken() {
        noToken = true;
        return this;
    }

    /**
     * Cancels the latest enqueued call, if any request has been made.
     */
    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
