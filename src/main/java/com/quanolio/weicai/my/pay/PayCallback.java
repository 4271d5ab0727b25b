/*
 * Declares the listener through which a payment reports its result text or an error message.
 */
package com.quanolio.weicai.my.pay;

/**
 * Description:支付回调接口
 */

public interface PayCallback {
    interface PayResultListener {
        void onSuccess(String result);

        void onFailure(String errMsg);
    }
}
