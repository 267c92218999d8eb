/*
 * Stand-in for Google Play services' OnMapReadyCallback (not served by any reachable registry).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
