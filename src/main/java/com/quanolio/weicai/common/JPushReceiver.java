/*
 * Receives push broadcasts and branches on the intent action. A new registration ID and a custom
 * message are each handed to the logger, and the message is also posted on the default EventBus as a
 * MessageEvent. Notification arrivals and taps go to private handlers. A tapped notification's
 * JSON extras are turned into an ActionBean and passed to ActionRouter, so the payload decides
 * which screen opens.
 */
package com.quanolio.weicai.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.ParametersBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The extras bundle is read without a null check, so every branch relies on the broadcast
        // carrying one.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.d(id);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.i(msg);
            // Subscribers to MessageEvent on the default bus receive the same raw message text
            // that was just passed to the logger.
            EventBus.getDefault().post(new EventModels.MessageEvent(msg));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            this.onNotificationReceived(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            this.onNotificationOpened(context, bundle);
        }
    }

    /**
     * Parses the extras JSON only to hand its string form to the logger. A missing or malformed extras
     * string makes the JSONObject constructor throw; the exception is caught and printed, so a bad
     * payload does not escape the receiver.
     */
    private void onNotificationReceived(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject json = new JSONObject(extra);
            Logger.d(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects extras shaped like {"Action":..., "ActionValue":..., "Url":...}. Action becomes the
     * ActionType, ActionValue becomes the target, and Url is wrapped as a single "url" parameter.
     * optString yields "" for an absent key, so a payload with no Action matches neither
     * "activity" nor "url" in ActionRouter and nothing opens.
     */
    private void onNotificationOpened(Context context, Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject json = new JSONObject(extra);
            Logger.d(json.toString());
            String action = json.optString("Action");
            String actionValue = json.optString("ActionValue");
            String url = json.optString("Url");
            ActionBean actionBean = new ActionBean();
            actionBean.ActionType = action;
            actionBean.ActionValue = actionValue;
            actionBean.Parameters = new ArrayList<>();
            actionBean.Parameters.add(new ParametersBean("url", url));
            ActionRouter.route(actionBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
