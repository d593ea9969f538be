/*
 * A small stand-in for the Baidu location SDK's LocationClient, because the Baidu location SDK (a
 * device's location service) is not served here. start() reports the platform's fix once: the
 * newest last known location of LocationManager's allowed providers, with city and province from
 * android.location.Geocoder, delivered to the registered listeners on the main thread. With no
 * provider to ask, or no permission, the result is TypeCriteriaException; with no fix,
 * TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mStarted = true;
        LocationClientOption option = mOption;
        new Thread(() -> {
            BDLocation location = locate(option);
            mMainHandler.post(() -> {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(location);
                }
            });
        }).start();
    }

    /**
     * A result still on its way is dropped.
     */
    public void stop() {
        mStarted = false;
    }

    private BDLocation locate(LocationClientOption option) {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        boolean asked = false;
        try {
            for (String provider : manager.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                asked = true;
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (fix == null || candidate.getTime() > fix.getTime())) {
                    fix = candidate;
                }
            }
        } catch (SecurityException e) {
            asked = false;
        }
        if (!asked) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        if (fix == null) {
            result.locType = BDLocation.TypeServerError;
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.radius = fix.getAccuracy();
        if (option.needDeviceDirect) {
            result.direction = fix.getBearing();
        }
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    result.city = addresses.get(0).getLocality();
                    result.province = addresses.get(0).getAdminArea();
                }
            } catch (IOException e) {
                // No geocoding service: the fix is reported without an address.
            }
        }
        return result;
    }
}
