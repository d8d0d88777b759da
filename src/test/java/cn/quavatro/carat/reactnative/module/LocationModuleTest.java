/*
 * Checks both outcomes of getLocation on one activity. With no known position, the failure
 * callback gets a message containing "no fix". Once the location manager holds a last-known GPS
 * fix, the success callback gets the geocoder's city and the fix's coordinates. The @Config
 * shadows list puts CityGeocoder in place of the platform Geocoder for this class, so the city is
 * the same whatever coordinates are looked up.
 */
package cn.quavatro.carat.reactnative.module;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import cn.quavatro.carat.JsSide;
import cn.quavatro.carat.reactnative.ReactNativeActivity;

import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A one-shot location through ReactNativeModuleManager.getLocation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationModuleTest.CityGeocoder.class)
public class LocationModuleTest {

    /** The device's geocoder, as this run sets it: every place is in Hangzhou. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Reports a geocoder as available, so code that checks for one goes on to the lookup.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("Hangzhou");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void fixGivesCityAndCoordinatesAndNoFixGivesErrorInfo() {
        ReactNativeActivity activity = Robolectric.buildActivity(ReactNativeActivity.class).setup().get();
        JsSide js = new JsSide(activity);

        // Nothing has been set on the location manager yet, so no fix exists.
        JsSide.Result none = js.call("ReactNativeModuleManager.getLocation", "[false]");
        assertFalse(none.callback(0).invoked());
        assertTrue(String.valueOf(none.callback(1).args()[0]).contains("no fix"));

        // The fix is stamped with the current time, 30.27 north and 120.15 east, on the GPS
        // provider.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The second getLocation call answers from this last-known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        JsSide.Result located = js.call("ReactNativeModuleManager.getLocation", "[false]");
        assertFalse(located.callback(1).invoked());
        ReadableMap map = (ReadableMap) located.callback(0).args()[0];
        assertEquals("Hangzhou", map.getString("city"));
        // A tolerance of 1e-9 means the coordinates must come through essentially unchanged.
        assertEquals(30.27, map.getDouble("latitude"), 1e-9);
        assertEquals(120.15, map.getDouble("longitude"), 1e-9);
    }
}
