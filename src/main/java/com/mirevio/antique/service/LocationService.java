package com.mirevio.antique.service;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.mirevio.antique.global.GlobalParams;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps GlobalParams.LOCATION at the device's position while it runs: the last known position at
 * once on every start, then each update from the enabled providers. When the user is choosing a
 * place (GlobalParams.LOCATION_MODE "selectLocation") each position also gets its address, which
 * that screen hands back. LOCATION keeps the last position after the service stops.
 */
public class LocationService extends Service {

    private static final String MODE_SELECT_LOCATION = "selectLocation";
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            storeLocation(location);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                storeLocation(last);
            }
            locationManager.removeUpdates(locationListener);
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
                }
            }
        } catch (SecurityException e) {
            // Without the location permission there is no position; LOCATION stays as it was.
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
    }

    private void storeLocation(Location location) {
        final BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        GlobalParams.LOCATION = bdLocation;
        if (MODE_SELECT_LOCATION.equals(GlobalParams.LOCATION_MODE) && Geocoder.isPresent()) {
            final Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            // The geocoder asks the network, so off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> addresses = geocoder.getFromLocation(
                                bdLocation.getLatitude(), bdLocation.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            bdLocation.setAddrStr(addresses.get(0).getAddressLine(0));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
