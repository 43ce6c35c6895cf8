/* Stand-in (stubs/) for the maps library: builds camera moves. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng o_CENTRO, float e_ZOOM) {
        return new CameraUpdate(new CameraPosition(o_CENTRO, e_ZOOM));
    }
}
