package welterix.com.stx.welterix.ComparteSaldo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welterix.com.stx.welterix.R;

/**
 * Pantalla para compartir saldo con los amigos. Su issue agrega la consulta de amigos al servidor.
 */
public class ComparteSaldo extends Fragment {

    // Saldo disponible contra el que AdaptadorListaAmigos compara la cantidad
    public static double e_SALDO = 0;

    public static ComparteSaldo newInstance() {
        return new ComparteSaldo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        // El layout trae la lista o_ELV_AMIGOS que busca AdaptadorListaAmigos
        return o_INFLATER.inflate(R.layout.fragmento_comparte_saldo, o_PADRE, false);
    }

    /**
     * Amigo de la lista: nombre, telefono e id de nodo (para su imagen).
     */
    public static class AmigosItem {
        private String e_NOMBRE;
        private String e_TELEFONO;
        private String e_NOD_ID;

        public AmigosItem(String e_NOMBRE, String e_TELEFONO, String e_NOD_ID) {
            this.e_NOMBRE = e_NOMBRE;
            this.e_TELEFONO = e_TELEFONO;
            this.e_NOD_ID = e_NOD_ID;
        }

        public String getE_NOMBRE() {
            return e_NOMBRE;
        }

        public String getE_TELEFONO() {
            return e_TELEFONO;
        }

        public String getE_NOD_ID() {
            return e_NOD_ID;
        }
    }
}
