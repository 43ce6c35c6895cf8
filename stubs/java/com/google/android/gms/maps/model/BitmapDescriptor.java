/* Stand-in (stubs/) for the maps library: a marker icon. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap o_BITMAP;

    BitmapDescriptor(Bitmap o_BITMAP) {
        this.o_BITMAP = o_BITMAP;
    }
}
