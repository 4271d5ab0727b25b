/*
 * Stands in for the device location service (city and district of the phone). No position can be
 * had here, so locate reports no fix: the listener is never called, and the screens go on
 * without a location, as they do when locating fails.
 */
package com.quanolio.weicai.util;

import android.app.Activity;

public class LocationHelper {

    public interface LocationListener {
        void onLocated(String city, String region);
    }

    public void locate(Activity activity, int mode, LocationListener listener) {
    }
}
