package welterix.com.stx.welterix.GanaInvitando;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welterix.com.stx.welterix.R;

/**
 * Pantalla para ganar dinero invitando amigos. Su issue agrega el envio de invitaciones.
 */
public class GanaInvitando extends Fragment {

    public static GanaInvitando newInstance() {
        return new GanaInvitando();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        return o_INFLATER.inflate(R.layout.fragmento_gana_invitando, o_PADRE, false);
    }
}
