/*
 * Wraps the app's server calls for account, layout, check-in, profile, banner and room entry. Each
 * call builds a request from ProviderFactory.createApiService() with a URL and parameters, and
 * sends it with an HttpRequest.ResponseCallback. The layout fetch stores the whole response and
 * its timestamp in SpUtils under the "json" group. findLayoutView, getAppVersion and
 * getLayoutVersion later parse that stored copy instead of calling the server, so they return
 * defaults until fetchViewLayout has succeeded once. Account refreshes are broadcast through
 * EventBus and kept as JSON, and entering a room updates UserSession before the caller is told.
 */
package com.quanolio.weicai.common;

import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespBanner;
import com.quanolio.weicai.model.RespBoolean;
import com.quanolio.weicai.model.RespCheckin;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; refreshAccountSummary and enterRoom are static, so they
 * need no instance.
 */
public class DataRepository {
    private DataRepository() {
    }

    public static DataRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which happens on the first
     * getInstance call, so creation is lazy and JVM class initialisation runs it once.
     */
    private static class SingletonHolder {
        static DataRepository INSTANCE = new DataRepository();
    }

    /**
     * Fetches the account summary with a loading indicator and hands the result to subscribers as
     * an AccountEvent.
     */
    public static void refreshAccountSummary() {
        ProviderFactory.createApiService().setUrl("Account/GetAccountSummary").withoutStateCheck()
                .send(new HttpRequest.ResponseCallback<RespAccount>() {
                    @Override
                    public void onSuccess(RespAccount resp, boolean cache) {
                        // Any State other than the exact lowercase "success" drops the response:
                        // no event is posted and the stored copy is not replaced.
                        if (!"success".equals(resp.State)) {
                            return;
                        }

                        EventModels.AccountEvent event = new EventModels.AccountEvent();
                        event.account = resp;
                        EventBus.getDefault().post(event);

                        // The response is stored as JSON under PERSONAL_DATA only after the event
                        // is posted, so subscribers run before the stored copy changes.
                        Gson gson = new Gson();
                        String info = gson.toJson(resp, RespAccount.class);
                        SpUtils.putInfo("PERSONAL_DATA", info);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure subscribers still get an AccountEvent, but its account field
                        // is left unset.
                        EventBus.getDefault().post(new EventModels.AccountEvent());
                    }
                });
    }

    /**
     * Same endpoint as refreshAccountSummary but with no loading indicator, event or storage; the
     * caller's callback gets the raw result.
     */
    public HttpRequest.Cancelable fetchAccountSummary(HttpRequest.ResponseCallback callback) {
        return ProviderFactory.createApiService().setUrl("Account/GetAccountSummary").send(callback);
    }

    /**
     * 拉取布局信息
     */
    public HttpRequest.Cancelable fetchViewLayout(final HttpRequest.ResponseCallback callback) {
        // The stored timestamp of the last accepted layout goes with the request; it is empty
        // until a layout has been stored.
        String timestamp = SpUtils.getValue("json", "LAYOUT_TIMESTAMP", "");
        HttpRequest req = ProviderFactory.createApiService().setUrl("Layout/GetViewLayout").withoutToken().withCache()
                .addParam("source", "android")
                .addParam("timestamp", timestamp)
                .addParam("appversion", AppUtils.getVersionCode());

        return req.sendGet(new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String resp, boolean cache) {
                try {
                    JSONObject json = new JSONObject(resp);
                    String state = json.getString("State");

                    // Only a "success" reply, in any letter case, replaces the stored layout and
                    // timestamp. The full response text is stored, and that text is what
                    // findLayoutView, getAppVersion and getLayoutVersion parse.
                    if ("success".equalsIgnoreCase(state)) {
                        String timestamp = json.getString("CurrentTimeStamp");
                        SpUtils.putValue("json", "LAYOUT_TIMESTAMP", timestamp);
                        SpUtils.putValue("json", "LAYOUT_DATA", resp);
                        callback.onSuccess(resp, cache);
                    } else if ("islatest".equalsIgnoreCase(state) || "failed".equalsIgnoreCase(state)) {
                        callback.onSuccess(resp, true);
                    } else {
                        // Any other state only shows the server's Message. The callback is not
                        // called then, nor when the body fails to parse.
                        ToastUtils.showToast(json.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A network error reaches the caller as a success with a null body and the cached
                // flag set, so callers of this method never get onError.
                callback.onSuccess(null, true);
            }
        });
    }

    /**
     * Finds one view's layout by its ViewCode in the stored layout data and maps it with Gson onto
     * clazz. Returns null when nothing is stored, nothing matches or an expected field is missing.
     */
    public <T> T findLayoutView(String identifier, Class<T> clazz) {
        T result = null;
        String pageData = SpUtils.getValue("json", "LAYOUT_DATA", "");
        if (pageData.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(pageData);
            JSONObject data = jsonObject.getJSONObject("Data");
            JSONArray groupArr = data.getJSONArray("LayoutGroup_List");

            // Starts as the group list and becomes the Layout_List of the first group whose Type
            // is "default". With no such group, the next loop searches the groups themselves, and
            // a group without ViewCode throws and ends in null.
            JSONArray layoutArr = groupArr;
            for (int i = 0; i < layoutArr.length(); i++) {
                JSONObject group = layoutArr.getJSONObject(i);
                String type = group.getString("Type");
                if ("default".equals(type)) {
                    layoutArr = group.getJSONArray("Layout_List");
                    break;
                }
            }

            String targetView = null;
            for (int i = 0; i < layoutArr.length(); i++) {
                JSONObject layout = layoutArr.getJSONObject(i);
                String viewCode = layout.getString("ViewCode");
                // The first matching layout wins.
                if (identifier.equals(viewCode)) {
                    targetView = layout.toString();
                    break;
                }
            }

            if (targetView != null) {
                result = new Gson().fromJson(targetView, clazz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads App_Version from the stored layout data, falling back to 1 when nothing is stored or
     * the value can't be read.
     */
    public int getAppVersion() {
        String pageData = SpUtils.getValue("json", "LAYOUT_DATA", "");
        if (pageData.isEmpty()) {
            return 1;
        }

        try {
            JSONObject jsonObject = new JSONObject(pageData);
            JSONObject data = jsonObject.getJSONObject("Data");
            return data.getInt("App_Version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * 获取布局版本号
     */
    public String getLayoutVersion() {
        String pageData = SpUtils.getValue("json", "LAYOUT_DATA", "");
        if (pageData.isEmpty()) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(pageData);
            JSONObject data = jsonObject.getJSONObject("Data");
            // The key is the lower-case "layout_Version"; a missing key lands in the catch and
            // gives null.
            return data.getString("layout_Version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public HttpRequest.Cancelable checkin(HttpRequest.ResponseCallback<RespCheckin> callback) {
        return ProviderFactory.createApiService().setUrl("Account/Checkin").withoutStateCheck().sendGet(callback);
    }

    public HttpRequest.Cancelable modifyUserInfo(String type, String content,
                                                 HttpRequest.ResponseCallback callback) {
        // type and content go through unchanged, and the request is sent with sendPut, unlike
        // the other calls here.
        return ProviderFactory.createApiService().setUrl("Account/ModifyUserInfo")
                .addParam("type", type)
                .addParam("content", content)
                .sendPut(callback);
    }

    public HttpRequest fetchBanner(String pageCode, String bannerCode,
                                   HttpRequest.ResponseCallback<RespBanner> callback) {
        // Returns the HttpRequest itself rather than the Cancelable from send.
        HttpRequest request = ProviderFactory.createApiService().setUrl("Content/GetBanner");
        request.addParam("PageCode", pageCode).addParam("BarnerCode", bannerCode).send(callback);
        return request;
    }

    public static HttpRequest enterRoom(final int roomId, final String password, final boolean roomVisible,
                                        final HttpRequest.ResponseCallback<RespBoolean> callback) {
        // On success the room id, visibility and owner flag are written to UserSession before the
        // optional callback runs, so code in the callback already sees the new session state.
        HttpRequest req = ProviderFactory.createApiService().setUrl("Room/EnterRoom")
                .addParam("RoomId", roomId)
                .addParam("password", password);

        req.send(new HttpRequest.ResponseCallback<RespBoolean>() {
            @Override
            public void onSuccess(RespBoolean resp, boolean cache) {
                UserSession.setRoomId(roomId);
                UserSession.setRoomVisible(roomVisible);
                UserSession.setRoomOwner(resp.Data);
                if (callback != null) {
                    callback.onSuccess(resp, cache);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

        return req;
    }
}
