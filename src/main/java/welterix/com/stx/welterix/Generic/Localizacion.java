/*
 * Keeps the latest fix from a location provider in two static fields that other code reads without
 * holding the listener; the provider status callbacks do nothing.
 */
package welterix.com.stx.welterix.Generic;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Guarda la última posición recibida; las pantallas de pago la leen al enviar.
 */
public class Localizacion implements LocationListener {

    /**
     * Both fields read 0.0 until the first onLocationChanged call, and each new fix overwrites
     * both.
     */
    public static double e_LATITUD, e_LONGITUD;

    @Override
    public void onLocationChanged(Location o_LOCALIZACION) {
        e_LATITUD = o_LOCALIZACION.getLatitude();
        e_LONGITUD = o_LOCALIZACION.getLongitude();
    }

    @Override
    public void onStatusChanged(String e_PROVEEDOR, int e_ESTADO, Bundle o_EXTRAS) {

    }

    @Override
    public void onProviderEnabled(String e_PROVEEDOR) {

    }

    @Override
    public void onProviderDisabled(String e_PROVEEDOR) {

    }
}
