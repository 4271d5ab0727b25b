/*
 * Keeps the login token, room id, room-owner flag and room-visibility flag in static fields backed
 * by SpUtils preferences. Each value is loaded lazily on first read and written through on every
 * set. Being logged in simply means having a non-empty token, and the room id and saved account
 * are returned only while logged in. logout clears the token, room, check-in date and saved
 * account, then posts a ReloadEvent.
 */
package com.quanolio.weicai.common;

import com.google.gson.Gson;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class UserSession {
    private static String token;
    private static Integer roomId;
    private static Boolean roomOwner;
    private static Boolean roomVisible;
    /**
     * A null field means the value has not yet been read from preferences; after the first read,
     * the cached field is returned.
     */
    public static String getToken() {
        if (token == null) {
            token = SpUtils.getInfo("USER_TOKEN", "");
        }
        return token;
    }

    public static void setToken(String token) {
        if (token == null) {
            // Null is stored as "", which isLoggedIn treats as logged out.
            token = "";
        }

        UserSession.token = token;
        SpUtils.putInfo("USER_TOKEN", token);
    }

    public static boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    public static void logout() {
        setToken("");
        setRoomId(0);
        SpUtils.putInfo("CHECKIN_DATE", "");
        SpUtils.putInfo("PERSONAL_DATA", "");
        setAccountName(null);
        EventBus.getDefault().post(new EventModels.ReloadEvent());
    }

    private static String accountName;

    public static void setAccountName(String accountName) {
        UserSession.accountName = accountName;
    }

    /**
     * An empty cached name is not trusted, so each call retries the saved account's AccountName
     * until a non-empty name is found; with no saved account the result is "".
     */
    public static String getAccountName(){
        if(!StringUtils.isEmpty(accountName)){
            return accountName;
        } else {
            RespAccount account = UserSession.getAccount();
            if(account != null){
                accountName = account.Data.AccountName;
            } else {
                accountName = "";
            }
            return accountName;
        }
    }

    /**
     * Deserializes the JSON written by saveAccount; returns null when logged out or when nothing
     * has been saved.
     */
    public static RespAccount getAccount() {
        RespAccount account = null;
        if (isLoggedIn()) {
            String json = SpUtils.getInfo("PERSONAL_DATA", "");
            if (!json.isEmpty()) {
                account = new Gson().fromJson(json, RespAccount.class);
            }
        }
        return account;
    }

    public static void saveAccount(RespAccount account) {
        String json = new Gson().toJson(account, RespAccount.class);
        SpUtils.putInfo("PERSONAL_DATA", json);
    }

    public static void setRoomId(Integer id) {
        roomId = id;
        // Leaving a room (id 0) also clears the visibility flag, so isRoomVisible cannot report a
        // stale value.
        if (id == 0) {
            setRoomVisible(false);
        }
        SpUtils.putInfo("ROOM_ID", roomId);
    }

    public static int getRoomId() {
        if (isLoggedIn()) {
            if (roomId == null) {
                roomId = SpUtils.getInfo("ROOM_ID", 0);
            }
            return roomId;
        }
        return 0;
    }

    public static Boolean getRoomOwner() {
        if (roomOwner == null) {
            roomOwner = SpUtils.getInfo("ROOM_OWNER", false);
        }
        return roomOwner;
    }

    public static void setRoomOwner(Boolean owner) {
        roomOwner = owner;
        SpUtils.putInfo("ROOM_OWNER", owner);
    }

    /**
     * Checks run in order: no room means hidden, an owner always sees the room, and otherwise the
     * stored ROOM_VISIBLE flag decides.
     */
    public static boolean isRoomVisible() {
        if (getRoomId() == 0) {
            return false;
        } else if (getRoomOwner()) {
            return true;
        }
        if (roomVisible == null) {
            roomVisible = SpUtils.getInfo("ROOM_VISIBLE", false);
        }
        return roomVisible;
    }

    public static void setRoomVisible(boolean visible) {
        roomVisible = visible;
        SpUtils.putInfo("ROOM_VISIBLE", visible);
    }
}
