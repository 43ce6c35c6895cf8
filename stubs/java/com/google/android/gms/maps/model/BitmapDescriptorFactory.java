/* Stand-in (stubs/) for the maps library: builds marker icons. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap o_BITMAP) {
        return new BitmapDescriptor(o_BITMAP);
    }
}
