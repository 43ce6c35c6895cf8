/* Stand-in (stubs/) for the maps library: a camera move to a position. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition o_POSICION;

    CameraUpdate(CameraPosition o_POSICION) {
        this.o_POSICION = o_POSICION;
    }
}
