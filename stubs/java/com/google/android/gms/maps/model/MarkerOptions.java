/* Stand-in (stubs/) for the maps library: what a new marker holds. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng o_POSICION;
    private String e_TITULO;
    private BitmapDescriptor o_ICONO;

    public MarkerOptions position(LatLng o_POSICION) {
        this.o_POSICION = o_POSICION;
        return this;
    }

    public MarkerOptions title(String e_TITULO) {
        this.e_TITULO = e_TITULO;
        return this;
    }

    /**
     * Unlike the maps library, this stub has no getIcon to read it back.
     */
    public MarkerOptions icon(BitmapDescriptor o_ICONO) {
        this.o_ICONO = o_ICONO;
        return this;
    }

    public LatLng getPosition() {
        return o_POSICION;
    }

    public String getTitle() {
        return e_TITULO;
    }
}
