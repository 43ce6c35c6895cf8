/*
 * Builds the first carousel page of AdminPager by inflating the shared fragment_pagina1 layout and
 * setting pantallas_token_1 as its background image.
 */
package welterix.com.stx.welterix.MoveSplash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import welterix.com.stx.welterix.R;

/**
 * Pagina 1 de la sección de presentaciones.
 */
public class Pagina1 extends Fragment
{
    /**
     * The view is inflated against o_PADRE with attachToRoot false: layout params resolve against
     * the pager, while the pager does the attaching itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATE, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE)
    {
        // Copiando la vista para este contenedor.
        View o_VISTA = o_INFLATE.inflate(R.layout.fragment_pagina1, o_PADRE, false);

        ImageView o_IV = (ImageView) o_VISTA.findViewById(R.id.imagen_fondo);
        // onCreateView runs only while the fragment is attached, so getActivity() serves as the
        // Context here.
        o_IV.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.pantallas_token_1));
        return o_VISTA;
    }
}
