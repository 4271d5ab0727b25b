package com.quanolio.weicai.my.pay;

import android.support.v7.app.AppCompatActivity;

import com.quanolio.weicai.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Description:微信支付
 * Sends the payment the server prepared (the Data of its pay answer: appid, partnerid, prepayid,
 * package, noncestr, timestamp, sign) to WeChat through the open SDK. WeChat reports the result to
 * wxapi.WXPayEntryActivity, which posts it as EventModels.BaseRespEvent. Without the WeChat app
 * nothing is sent and the payment stays unpaid.
 */
public class PayHelper {

    /** The app id of the last payment; WXPayEntryActivity opens the SDK with it. */
    private static String appId;

    public static String getAppId() {
        return appId;
    }

    public void pay(AppCompatActivity activity, JSONObject data) {
        appId = data.optString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast("请先安装微信");
            return;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.sign = data.optString("sign");
        api.sendReq(req);
    }
}
