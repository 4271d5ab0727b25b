package com.quanolio.weicai.common;

import com.a.a.e_2;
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

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ad;
import okhttp3.v;
import okhttp3.x;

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
        Call<ad> postForm(@Url String url, @FieldMap Map<String, Object> params);

        @GET
        Call<ad> getQuery(@Url String url, @QueryMap Map<String, Object> params);

        @PUT
        @FormUrlEncoded
        Call<ad> putForm(@Url String url, @FieldMap Map<String, Object> params);

        @DELETE
        Call<ad> deleteQuery(@Url String url, @QueryMap Map<String, Object> params);
    }

    private final Retrofit retrofit = configureBuilder(new Retrofit.Builder()).build();
    private String tag;
    private String url;
    private boolean raw;
    private boolean cache;
    private boolean noToken;
    private Map<String, Object> params = new HashMap<String, Object>();
    private Call<ad> call;

    protected Retrofit.Builder configureBuilder(Retrofit.Builder builder) {
        return builder
                .baseUrl("http://203.0.113.10/")
                .client(new x.a_2()
                        .a(15, TimeUnit.SECONDS)
                        .a());
    }

    @Override
    public <T> Cancelable send(ResponseCallback<T> callback) {
        return request(2,callback);
    }

    @Override
    public <T> Cancelable sendSilently(ResponseCallback<T> callback) {
        return request(1,callback);
    }

    @Override
    public <T> Cancelable sendCached(ResponseCallback<T> callback) {
        return request(3,callback);
    }

    @Override
    public <T> Cancelable sendPaged(ResponseCallback<T> callback) {
        return request(4,callback);
    }

    public <T> Cancelable request(int method, final ResponseCallback<T> callback) {
        Type responseType = null;
        Type superclass = callback.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            responseType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }

        BaseResp lastResp = null;

        if (cache) {
            String json = SpUtils.getValue("json", tag, "");
            String lastUpdateTime = null;

            if (!json.isEmpty()) {
                lastResp = (BaseResp) new com.google.b.e().a(json, responseType);
                lastUpdateTime = lastResp.CurrentTimeStamp;
            }

            if (lastUpdateTime != null) {
                addParam("timestamp", lastUpdateTime);
            }
        }
        // 设置API
        ApiService service = retrofit.create(ApiService.class);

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

        final Type finalResponseType = responseType;
        final BaseResp finalLastResp = lastResp;

        call.enqueue(new Callback<ad>() {
            @Override
            public void onResponse(Call<ad> call, Response<ad> response) {
                if (!response.isSuccessful()) {

                    e_2.a(maskToken(response.code() + " 请求失败\n"
                            + call.request().toString() + "\n"
                            + requestBodyToString(call.request())));

                    ToastUtils.showToast("网络异常");
                    callback.onError(new Exception("网络异常"));

                } else {
                    String json = null;
                    try {
                        json = response.body().string();

                        e_2.a(maskToken("请求\n" + call.request().toString() + "\n"
                                + requestBodyToString(call.request()) + "\n"
                                + "返回\n"
                                + json));
                        if (finalResponseType == null) {
                            callback.onSuccess(json,false);
                        } else {
                            if (String.class.equals(finalResponseType)) {
                                callback.onSuccess(json,false);
                            } else {
                                // 解析json
                                Object resp = new com.google.b.e().a(json, finalResponseType);
                                if (raw) {
                                    // 不检查 State，直接返回
                                    callback.onSuccess(resp,false);
                                } else {
                                    // 检查 State
                                    BaseResp r = (BaseResp) resp;

                                    if ("success".equals(r.State)) {
                                        callback.onSuccess(resp,false);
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
                                        callback.onSuccess(finalLastResp,true);
                                    } else {
                                        ToastUtils.showToast(r.Message);
                                        callback.onError(new Exception(r.State));
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        e_2.c(e.getMessage());
                        com.google.a.a.a.a.a.a_2.a(e);
                        callback.onError(e);
                    }

                }
            }

            @Override
            public void onFailure(Call<ad> call, Throwable t) {

                callback.onError(t);
            }
        });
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
        return text.replace(token, "***");
    }

    private String requestBodyToString(aa request){
        ab copy = request.d();
        StringBuilder sb = new StringBuilder("Request Body [");

        if (copy != null) {
            b.c buffer = new b.c();
            try {
                copy.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                v contentType = copy.contentType();
                if (contentType != null) {
                    charset = contentType.a(charset);
                }

                if (isPrintable(buffer)) {
                    sb.append(buffer.a(charset));
                    sb.append(" (Content-Type = ").append(contentType.toString())
                            .append(",").append(copy.contentLength()).append("-byte body)");
                } else {
                    sb.append(" (Content-Type = ").append(contentType.toString())
                            .append(",binary ").append(copy.contentLength()).append("-byte body omitted)");
                }
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.a(e);
            }
        }

        sb.append("]");
        return sb.toString();
    }

    static boolean isPrintable(b.c buffer) {
        try {
            b.c prefix = new b.c();
            long byteCount = buffer.a() < 64 ? buffer.a() : 64;
            buffer.a(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.e()) {
                    break;
                }
                int codePoint = prefix.r();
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
        this.url = "http://203.0.113.10/" + url;
        return this;
    }

    @Override
    public HttpRequest addParam(String name, Object value) {
        if (value == null) {
            value = "";
        }
        params.put(name, value);
        return this;
    }

    @Override
    public HttpRequest withLoading() {
        raw = true;
        return this;
    }

    @Override
    public HttpRequest withoutCache() {
        cache = true;
        return this;
    }

    @Override
    public HttpRequest ignoreError() {
        noToken = true;
        return this;
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
