// Stands in for the map SDK's com.baidu.mapapi.search.geocode.GeoCoder: hands each search on to
// Android's Geocoder (SDKInitializer.getGeocoder()) and delivers the result, NO_ERROR or
// RESULT_NOT_FOUND, to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import java.util.Collections;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answers each search from Android's Geocoder with at most one match, where the map SDK's GeoCoder
 * queries its own service. The result holds only a location and an address. An empty reply and any
 * Geocoder error both end as RESULT_NOT_FOUND, where the SDK reports such failures with codes of
 * their own, such as NETWORK_ERROR.
 */
public class GeoCoder {

    private final Geocoder geocoder;
    private OnGetGeoCoderResultListener listener;

    private GeoCoder(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder(SDKInitializer.getGeocoder());
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final OnGetGeoCoderResultListener listener = this.listener;
        final GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        String city = option.city == null ? "" : option.city;
        // City and address go as one query, joined with no separator, unlike the SDK, which sends
        // them as separate fields.
        geocoder.getFromLocationName(city + option.address, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                if (!addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                    result.setLocation(new LatLng(address.getLatitude(), address.getLongitude()));
                    result.setAddress(addressText(address));
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetGeoCodeResult(result);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                onGeocode(Collections.<Address>emptyList());
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener listener = this.listener;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        result.setLocation(option.location);
        geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        if (!addresses.isEmpty()) {
                            result.error = SearchResult.ERRORNO.NO_ERROR;
                            result.setAddress(addressText(addresses.get(0)));
                        }
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetReverseGeoCodeResult(result);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        onGeocode(Collections.<Address>emptyList());
                    }
                });
        return true;
    }

    /** Android's Geocoder holds nothing to release. */
    public void destroy() {
    }

    /** The address's lines, joined. */
    private static String addressText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    private static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
