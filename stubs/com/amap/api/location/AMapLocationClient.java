// Stand-in for AMap's AMapLocationClient (com.amap.api.location). The served AMap client (5.3.1) takes
// its fixes from AMap's location service and servers (cell and WiFi data, an API key) and answers
// error 13 under Robolectric even when Android has a fix. This one takes the newest last known fix of
// Android's LocationManager (gps or network provider; a run or test sets it), fills the address parts
// through Android's Geocoder, and answers an error code and info
// when there is no fix (13) or no location permission (12). Each fix is delivered on the main thread;
// a continuous option repeats every interval until stopLocation.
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
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locateOnce();
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locateOnce() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix == null || (!option.mockEnable && fix.isFromMockProvider())) {
                    continue;
                }
                if (best == null || fix.getTime() > best.getTime()) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "no location permission: " + e.getMessage());
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NO_FIX,
                    "location failed: no fix from the gps or network provider");
        }
        AMapLocation location = new AMapLocation(best);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    fillAddress(location, addresses.get(0));
                }
            } catch (IOException e) {
                // The fix stands without its address.
            }
        }
        return location;
    }

    private static void fillAddress(AMapLocation location, Address address) {
        location.address = address.getMaxAddressLineIndex() >= 0 ? text(address.getAddressLine(0)) : "";
        location.country = text(address.getCountryName());
        location.province = text(address.getAdminArea());
        location.city = text(address.getLocality());
        location.district = text(address.getSubLocality());
        location.street = text(address.getThoroughfare());
        location.streetNum = text(address.getSubThoroughfare());
        location.aoiName = text(address.getFeatureName());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
