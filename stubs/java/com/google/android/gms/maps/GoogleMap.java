/*
 * Stand-in (stubs/) for the maps library's GoogleMap: keeps the camera and the markers it is given and
 * lists the markers' titles in the map fragment's view; no real map is drawn. As the real map, it reports
 * the camera to a new camera listener once the view is up, and with my-location on it shows the
 * my-location button, which (unless its listener returns true) centres the camera on the device's last
 * known location.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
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
    private OnMyLocationButtonClickListener o_ESCUCHA_UBICACION;
    private boolean e_MI_UBICACION;
    private final ImageView o_BOTON_UBICACION;

    GoogleMap(LinearLayout o_VISTA) {
        this.o_VISTA = o_VISTA;
        o_BOTON_UBICACION = new ImageView(o_VISTA.getContext());
        o_BOTON_UBICACION.setContentDescription("Mi ubicación");
        o_BOTON_UBICACION.setImageResource(android.R.drawable.ic_menu_mylocation);
        o_BOTON_UBICACION.setVisibility(View.GONE);
        o_BOTON_UBICACION.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_BOTON) {
                if (o_ESCUCHA_UBICACION != null && o_ESCUCHA_UBICACION.onMyLocationButtonClick()) {
                    return;
                }
                Location o_UBICACION = ultima_ubicacion();
                if (o_UBICACION != null) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(o_UBICACION.getLatitude(), o_UBICACION.getLongitude()), o_POSICION.zoom));
                }
            }
        });
        o_VISTA.addView(o_BOTON_UBICACION);
    }

    /** The newest last known location of the enabled providers, or null */
    private Location ultima_ubicacion() {
        LocationManager o_ADMIN = (LocationManager) o_VISTA.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location o_MEJOR = null;
        try {
            for (String e_PROVEEDOR : o_ADMIN.getProviders(true)) {
                Location o_UBICACION = o_ADMIN.getLastKnownLocation(e_PROVEEDOR);
                if (o_UBICACION != null && (o_MEJOR == null || o_UBICACION.getTime() > o_MEJOR.getTime())) {
                    o_MEJOR = o_UBICACION;
                }
            }
        } catch (SecurityException o_EX) {
            return null;
        }
        return o_MEJOR;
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

    /**
     * No location permission is checked here, while the real map throws SecurityException when no
     * location permission is granted.
     */
    public void setMyLocationEnabled(boolean e_HABILITADO) {
        e_MI_UBICACION = e_HABILITADO;
        o_BOTON_UBICACION.setVisibility(e_HABILITADO ? View.VISIBLE : View.GONE);
    }

    public void setOnCameraChangeListener(final OnCameraChangeListener o_ESCUCHA) {
        o_ESCUCHA_CAMARA = o_ESCUCHA;
        o_VISTA.post(new Runnable() {
            @Override
            public void run() {
                if (o_ESCUCHA != null && o_ESCUCHA_CAMARA == o_ESCUCHA) {
                    o_ESCUCHA.onCameraChange(o_POSICION);
                }
            }
        });
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener o_ESCUCHA) {
        o_ESCUCHA_UBICACION = o_ESCUCHA;
    }

    /**
     * The listener is ignored here, so taps never reach it, unlike the real map, which calls it
     * when a marker's info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener o_ESCUCHA) {
    }

    public Marker addMarker(MarkerOptions o_OPCIONES) {
        TextView o_ETIQUETA = new TextView(o_VISTA.getContext());
        o_ETIQUETA.setText(o_OPCIONES.getTitle());
        o_VISTA.addView(o_ETIQUETA);
        return new Marker(o_OPCIONES, o_ETIQUETA);
    }
}
