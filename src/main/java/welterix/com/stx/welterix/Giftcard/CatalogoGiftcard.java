package welterix.com.stx.welterix.Giftcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welterix.com.stx.welterix.R;

/**
 * Catalogo de giftcards (Mis Monederos). GestorFragmento lo crea por reflexion, con el constructor
 * sin argumentos. Su issue agrega la consulta de giftcards.
 */
public class CatalogoGiftcard extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        return o_INFLATER.inflate(R.layout.fragmento_catalogo_giftcard, o_PADRE, false);
    }
}
