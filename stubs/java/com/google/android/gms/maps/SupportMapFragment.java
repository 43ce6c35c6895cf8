/* Stand-in (stubs/) for the maps library's SupportMapFragment: a view listing the markers, and the map callback. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap o_MAPA;

    @Override
    public View onCreateView(LayoutInflater o_INFLATER, ViewGroup o_PADRE, Bundle o_ESTADO) {
        LinearLayout o_VISTA = new LinearLayout(o_INFLATER.getContext());
        o_VISTA.setOrientation(LinearLayout.VERTICAL);
        o_MAPA = new GoogleMap(o_VISTA);
        return o_VISTA;
    }

    public void getMapAsync(final OnMapReadyCallback o_CALLBACK) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Before onCreateView the callback is dropped, while the real fragment calls it
                // once the map is ready.
                if (o_MAPA != null) {
                    o_CALLBACK.onMapReady(o_MAPA);
                }
            }
        });
    }
}
