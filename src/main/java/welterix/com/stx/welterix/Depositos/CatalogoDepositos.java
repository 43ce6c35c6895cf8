package welterix.com.stx.welterix.Depositos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welterix.com.stx.welterix.R;

/**
 * Catalogo de depositos bancarios del usuario. Su issue agrega la lista y el registro de depositos.
 */
public class CatalogoDepositos extends Fragment {

    public static CatalogoDepositos newInstance() {
        return new CatalogoDepositos();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        return o_INFLATER.inflate(R.layout.fragmento_catalogo_depositos, o_PADRE, false);
    }
}
