/* Stand-in (stubs/) for the maps library: a latitude/longitude pair. */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike the maps library, keeps latitude unclamped and longitude unwrapped.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o_OTRO) {
        return o_OTRO instanceof LatLng && ((LatLng) o_OTRO).latitude == latitude && ((LatLng) o_OTRO).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }
}
