/*
 * Stand-in (stubs/) for the maps library's GoogleMap: keeps the camera and the markers it is given and
 * lists the markers' titles in the map fragment's view; no real map is drawn.
 */
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition o_POSICION);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker o_MARCADOR);
    }

    private final LinearLayout o_VISTA;
    private final UiSettings o_AJUSTES = new UiSettings();
    private CameraPosition o_POSICION = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener o_ESCUCHA_CAMARA;
    private boolean e_MI_UBICACION;

    GoogleMap(LinearLayout o_VISTA) {
        this.o_VISTA = o_VISTA;
    }

    public UiSettings getUiSettings() {
        return o_AJUSTES;
    }

    public CameraPosition getCameraPosition() {
        return o_POSICION;
    }

    public void moveCamera(CameraUpdate o_MOVIMIENTO) {
        o_POSICION = o_MOVIMIENTO.o_POSICION;
        if (o_ESCUCHA_CAMARA != null) {
            o_ESCUCHA_CAMARA.onCameraChange(o_POSICION);
        }
    }

    public Projection getProjection() {
        int e_ANCHO = o_VISTA.getWidth() > 0 ? o_VISTA.getWidth() : o_VISTA.getResources().getDisplayMetrics().widthPixels;
        int e_ALTO = o_VISTA.getHeight() > 0 ? o_VISTA.getHeight() : o_VISTA.getResources().getDisplayMetrics().heightPixels;
        return new Projection(o_POSICION, e_ANCHO, e_ALTO);
    }

    public void setMyLocationEnabled(boolean e_HABILITADO) {
        e_MI_UBICACION = e_HABILITADO;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener o_ESCUCHA) {
        o_ESCUCHA_CAMARA = o_ESCUCHA;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener o_ESCUCHA) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener o_ESCUCHA) {
    }

    public Marker addMarker(MarkerOptions o_OPCIONES) {
        TextView o_ETIQUETA = new TextView(o_VISTA.getContext());
        o_ETIQUETA.setText(o_OPCIONES.getTitle());
        o_VISTA.addView(o_ETIQUETA);
        return new Marker(o_OPCIONES, o_ETIQUETA);
    }
}
