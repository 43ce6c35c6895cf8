/* Stand-in (stubs/) for the maps library, which is served only for AndroidX: the map-ready callback. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap o_MAPA);
}
