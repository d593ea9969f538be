/*
 * A small stand-in for the AMap location SDK's client, because that SDK is not served here. It
 * reports the platform LocationManager's last known fix, shifted to GCJ-02 inside China as the
 * SDK reports it, with city and district from android.location.Geocoder. With no fix it reports
 * an error location.
 */
package com.amap.api.location;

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

public class AMapLocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    /** Bumped by every start and stop, so fixes of an earlier run are dropped. */
    private int run;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public synchronized void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Locates at once; the listener, read when the fix is delivered on the main thread, gets it.
     * Unless the option asks for one fix only, it locates again every interval until stopped.
     */
    public synchronized void startLocation() {
        locate(++run);
    }

    public synchronized void stopLocation() {
        run++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void locate(final int thisRun) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation fix = readFix();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(thisRun, fix);
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    private void deliver(final int thisRun, AMapLocation fix) {
        AMapLocationListener current;
        synchronized (this) {
            if (thisRun != run) {
                return;
            }
            current = listener;
            if (!option.isOnceLocation()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AMapLocationClient.this) {
                            if (thisRun == run) {
                                locate(thisRun);
                            }
                        }
                    }
                }, option.getInterval());
            }
        }
        if (current != null) {
            current.onLocationChanged(fix);
        }
    }

    /**
     * The newest last known fix of the enabled providers (gps, network, passive, fused), or an
     * error location when there is none or location permission is missing.
     */
    private AMapLocation readFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location last;
                try {
                    last = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    return new AMapLocation(AMapLocation.ERROR_NO_PERMISSION);
                }
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_NO_FIX);
        }

        String city = null;
        String district = null;
        if (Geocoder.isPresent()) {
            try {
                // Chinese names, as the SDK gives them.
                List<Address> addresses = new Geocoder(context, Locale.SIMPLIFIED_CHINESE)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                    district = address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea();
                }
            } catch (IOException e) {
                // The position still counts; city and district stay unknown.
            }
        }
        double[] gcj = Gcj02.fromWgs84(best.getLongitude(), best.getLatitude());
        return new AMapLocation(gcj[0], gcj[1], city, district);
    }
}
