/* Stand-in (stubs/) for the maps library: a marker on the map; its title shows in the map's view until removed. */
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {
    private final MarkerOptions o_OPCIONES;
    private final TextView o_ETIQUETA;

    public Marker(MarkerOptions o_OPCIONES, TextView o_ETIQUETA) {
        this.o_OPCIONES = o_OPCIONES;
        this.o_ETIQUETA = o_ETIQUETA;
    }

    public LatLng getPosition() {
        return o_OPCIONES.getPosition();
    }

    public String getTitle() {
        return o_OPCIONES.getTitle();
    }

    public void showInfoWindow() {
        o_ETIQUETA.setSelected(true);
    }

    public void remove() {
        ((ViewGroup) o_ETIQUETA.getParent()).removeView(o_ETIQUETA);
    }
}
