// Stands in for the map SDK's com.baidu.mapapi.SDKInitializer. It keeps the application's context
// and, made from it, Android's Geocoder, which answers every GeoCoder search.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

    private static Context context;
    private static Geocoder geocoder;

    public static void initialize(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != SDKInitializer.context) {
            SDKInitializer.context = applicationContext;
            geocoder = new Geocoder(applicationContext);
        }
    }

    /** Android's Geocoder that GeoCoder hands its searches to (tests feed it through ShadowGeocoder). */
    public static Geocoder getGeocoder() {
        if (geocoder == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return geocoder;
    }
}
