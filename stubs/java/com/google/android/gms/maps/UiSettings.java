/* Stand-in (stubs/) for the maps library: map UI switches (kept, nothing drawn). */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean e_BARRA_HERRAMIENTAS = true;

    public void setMapToolbarEnabled(boolean e_HABILITADA) {
        e_BARRA_HERRAMIENTAS = e_HABILITADA;
    }
}
