/*
 * Finds the phone's city and district: the best provider's last known fix, else one update,
 * turned into an address by the host's geocoder. Without the location permission it asks for it
 * and reports nothing this time; with no fix or no address the listener is not called.
 */
package com.quanolio.weicai.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

    public interface LocationListener {
        void onLocated(String city, String region);
    }

    public void locate(Activity activity, int mode, final LocationListener listener) {
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
            return;
        }
        final Context context = activity.getApplicationContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        Location fix = manager.getLastKnownLocation(provider);
        if (fix != null) {
            geocode(context, fix, listener);
        } else {
            manager.requestSingleUpdate(provider, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    geocode(context, location, listener);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        }
    }

    /** The geocoder may ask the network, so it runs off the main thread; the answer comes back on it. */
    private static void geocode(final Context context, final Location fix, final LocationListener listener) {
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    new Handler(Looper.getMainLooper()).post(
                            () -> listener.onLocated(address.getLocality(), address.getSubLocality()));
                }
            } catch (IOException e) {
                // No geocoder service or network: the screens go on without a location.
            }
        }).start();
    }
}
