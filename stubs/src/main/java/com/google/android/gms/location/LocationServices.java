/*
 * Stand-in for Google Play services' LocationServices (not served by any reachable registry): the
 * fused location API backed by the system's LocationManager, GPS for high accuracy and the
 * network otherwise, delivering on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the fused location API onto LocationManager; unlike Play services, the request's
 * interval and smallest displacement are ignored: the fastest interval becomes the minimum time
 * and the distance is always 0.
 */
public class LocationServices {
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, android.location.LocationListener> adapters =
                new HashMap<LocationListener, android.location.LocationListener>();

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            android.location.LocationListener adapter = listener::onLocationChanged;
            adapters.put(listener, adapter);
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager(client).requestLocationUpdates(provider, request.getFastestInterval(), 0f, adapter, Looper.getMainLooper());
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener adapter = adapters.remove(listener);
            if (adapter != null) manager(client).removeUpdates(adapter);
        }

        private LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    };
}
