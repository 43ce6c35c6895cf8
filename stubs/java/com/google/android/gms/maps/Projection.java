/* Stand-in (stubs/) for the maps library: the visible region around the camera, Web Mercator scale. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition o_POSICION;
    private final int e_ANCHO;
    private final int e_ALTO;

    Projection(CameraPosition o_POSICION, int e_ANCHO, int e_ALTO) {
        this.o_POSICION = o_POSICION;
        this.e_ANCHO = e_ANCHO;
        this.e_ALTO = e_ALTO;
    }

    /**
     * The corners are a linear estimate from zoom and view size, while the real map computes them
     * from its rendered camera.
     */
    public VisibleRegion getVisibleRegion() {
        /* 256 px cubren 360 grados en zoom 0 */
        double e_GRADOS_PIXEL = 360.0 / (256 * Math.pow(2, o_POSICION.zoom));
        double e_MEDIO_LNG = e_ANCHO * e_GRADOS_PIXEL / 2;
        double e_MEDIO_LAT = e_ALTO * e_GRADOS_PIXEL / 2 * Math.cos(Math.toRadians(o_POSICION.target.latitude));
        LatLng o_C = o_POSICION.target;
        return new VisibleRegion(
                new LatLng(o_C.latitude - e_MEDIO_LAT, o_C.longitude - e_MEDIO_LNG),
                new LatLng(o_C.latitude - e_MEDIO_LAT, o_C.longitude + e_MEDIO_LNG),
                new LatLng(o_C.latitude + e_MEDIO_LAT, o_C.longitude - e_MEDIO_LNG),
                new LatLng(o_C.latitude + e_MEDIO_LAT, o_C.longitude + e_MEDIO_LNG));
    }
}
