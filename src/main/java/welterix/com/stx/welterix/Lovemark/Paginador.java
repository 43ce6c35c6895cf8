package welterix.com.stx.welterix.Lovemark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welterix.com.stx.welterix.R;

/**
 * Paginador de Lovemark. GestorFragmento lo crea por reflexion, con el constructor sin argumentos.
 * Su unica pagina es el directorio de lovemarks.
 */
public class Paginador extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_paginador, o_PADRE, false);

        // Las paginas son fragmentos hijos, se quitan junto con el paginador
        ViewPager o_PAGINADOR = (ViewPager) o_VISTA.findViewById(R.id.paginador_lovemark);
        o_PAGINADOR.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int e_POSICION) {
                return new DirectorioLovemark();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

        return o_VISTA;
    }
}
