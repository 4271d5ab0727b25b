/*
 * RxJava helpers: a once-a-second countdown, and Observables whose work runs on a background
 * thread and whose results arrive on the main thread.
 */
package com.quanolio.weicai.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CountdownUtils {

    /** Emits seconds, seconds - 1, ... 0 on the main thread: the first at once, then one a second. */
    public static Observable<Integer> countdown(final int seconds) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(tick -> seconds - tick.intValue())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> createAsync(ObservableOnSubscribe<T> source) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return createAsync(source);
    }

    public static <T> Observable<T> runAsync(ObservableOnSubscribe<T> source) {
        return createAsync(source);
    }
}
