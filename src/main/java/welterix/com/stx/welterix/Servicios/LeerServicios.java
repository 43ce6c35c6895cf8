package welterix.com.stx.welterix.Servicios;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welterix.com.stx.welterix.R;

/**
 * Lectura de la referencia de un servicio. Su issue la vuelve un lector de codigos como LeerCodigo.
 */
public class LeerServicios extends Fragment {

    // Referencia leida; PagoUnServicio la toma en onResume y la limpia en onDestroy
    public static String e_RESULTADO = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        return o_INFLATER.inflate(R.layout.fragmento_leer_servicios, o_PADRE, false);
    }
}
