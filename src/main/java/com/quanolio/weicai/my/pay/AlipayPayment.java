/*
 * Runs an Alipay payment off the UI thread and reports the outcome on the UI thread through a
 * PayResultListener. pay wraps the SDK call in an Observable: its source builds a PayTask for the
 * activity, calls payV2 with the order string and emits the returned map. subscribeOn(io) keeps
 * the blocking SDK call off the main thread, and observeOn(mainThread) delivers the map back there
 * so the listener may update views.
 */
package com.quanolio.weicai.my.pay;

import android.support.v7.app.AppCompatActivity;

import com.orhanobut.logger.Logger;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Description:支付宝支付
 */

public class AlipayPayment implements PayCallback {
    public void pay(final AppCompatActivity activity, final String orderInfo, final PayResultListener listener) {
        Observable.create(new ObservableOnSubscribe<Map>() {
            @Override
            public void subscribe(ObservableEmitter<Map> e) {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                e.onNext(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map>() {
                    @Override
                    public void accept(Map stringStringMap) {
                        Map<String, String> payResult = (Map<String, String>) stringStringMap;
                        // Only a "resultStatus" of "9000" counts as success. Any other status, or
                        // a missing key, goes to onFailure with the "memo" text.
                        if ("9000".equals(payResult.get("resultStatus"))) {
                            listener.onSuccess(payResult.get("result"));
                        } else {
                            listener.onFailure(payResult.get("memo"));
                        }
                        Logger.d(stringStringMap.toString());
                    }
                });
    }
}
