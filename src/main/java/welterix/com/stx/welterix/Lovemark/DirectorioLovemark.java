package welterix.com.stx.welterix.Lovemark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welterix.com.stx.welterix.R;

/**
 * Directorio de lovemarks. Su issue agrega la lista y su animacion.
 */
public class DirectorioLovemark extends Fragment {

    // Indica si la animacion del directorio esta activa; GestorFragmento la limpia al salir
    public static boolean e_ESTA_ANIMADO = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        return o_INFLATER.inflate(R.layout.fragmento_directorio_lovemark, o_PADRE, false);
    }
}
