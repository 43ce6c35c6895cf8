/*
 * Shows the user's friends in an expandable list and adds new ones. onCreateView binds the name
 * and phone fields and the add button, then calls consultarAmigos. consultarAmigos posts to the
 * server and, on success, decrypts the RETURN payload, stores SALDO in the static e_SALDO and
 * builds an AdaptadorListaAmigos from AMIGOS and PATH. guardarAmigo posts the typed name and
 * phone; after a successful save it clears the fields and calls consultarAmigos again so the list
 * includes the new friend. Each request opens a progress dialog that both of its callbacks dismiss
 * before doing anything else.
 */
package welterix.com.stx.welterix.ComparteSaldo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Pantalla para compartir saldo con los amigos: lista de amigos (OBTENER_AMIGOS) y alta de un amigo
 * por nombre y telefono (GUARDAR_AMIGO).
 */
public class ComparteSaldo extends Fragment {

    // Saldo disponible contra el que AdaptadorListaAmigos compara la cantidad
    public static double e_SALDO = 0;

    ExpandableListView o_ELV_AMIGOS;
    EditText o_ET_NOMBRE_AMIGO, o_ET_TELEFONO_AMIGO;
    /**
     * Kept from onCreateView because the asynchronous success callback of consultarAmigos needs it
     * later to build AdaptadorListaAmigos.
     */
    LayoutInflater o_INFLATER;

    public static ComparteSaldo newInstance() {
        return new ComparteSaldo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        // El layout trae la lista o_ELV_AMIGOS que busca AdaptadorListaAmigos
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_comparte_saldo, o_PADRE, false);
        this.o_INFLATER = o_INFLATER;
        o_ELV_AMIGOS = (ExpandableListView) o_VISTA.findViewById(R.id.o_ELV_AMIGOS);
        o_ET_NOMBRE_AMIGO = (EditText) o_VISTA.findViewById(R.id.o_ET_NOMBRE_AMIGO);
        o_ET_TELEFONO_AMIGO = (EditText) o_VISTA.findViewById(R.id.o_ET_TELEFONO_AMIGO);
        Button o_BTN_AGREGAR = (Button) o_VISTA.findViewById(R.id.o_BTN_AGREGAR_AMIGO);
        o_ET_NOMBRE_AMIGO.setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_ET_TELEFONO_AMIGO.setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_BTN_AGREGAR.setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_BTN_AGREGAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VIEW) {
                guardarAmigo();
            }
        });
        // The list is requested every time the view is created, so coming back to this fragment
        // reloads both the friends and the balance.
        consultarAmigos();
        return o_VISTA;
    }

    /**
     * Pide los amigos, la ruta de sus imagenes y el saldo que se puede compartir
     */
    private void consultarAmigos() {
        // Both callbacks dismiss this dialog as their first step, so it closes whether the request
        // succeeds or fails.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Cargando amigos");
        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        // This request sends no fields of its own; Utilidad.parametros builds the body from the
        // activity and an empty map.
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.TRASPASAR.OBTENER_AMIGOS", Utilidad.parametros(getActivity(), new HashMap<String, String>()), new ManejadorRespuestaJson() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                System.out.println(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                // The reply can arrive after the fragment has been detached, when getActivity()
                // would return null, so in that case nothing is touched.
                if (!isAdded())
                    return;
                try {
                    if (o_RESPUESTA.getBoolean("success")) {
                        // If decryption returns null, the list and e_SALDO keep their previous
                        // values and no message is shown.
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), getActivity());
                        if (o_DESCRY != null) {
                            // Overwritten on every successful load. The field is static, so all
                            // instances and AdaptadorListaAmigos read the latest value.
                            e_SALDO = o_DESCRY.getDouble("SALDO");
                            JSONArray a_AMIGOS = o_DESCRY.getJSONArray("AMIGOS");
                            ArrayList<AmigosItem> a_DATOS = new ArrayList<AmigosItem>();
                            for (int e_INDICE = 0; e_INDICE < a_AMIGOS.length(); e_INDICE++) {
                                JSONObject o_AMIGO = a_AMIGOS.getJSONObject(e_INDICE);
                                a_DATOS.add(new AmigosItem(o_AMIGO.getString("NOMBRE"), o_AMIGO.getString("TELEFONO"), o_AMIGO.getString("NOD_ID")));
                            }
                            // A new adapter replaces the old one on each load, so the list shows
                            // exactly the friends from the last response.
                            o_ELV_AMIGOS.setAdapter(new AdaptadorListaAmigos(o_DESCRY.getString("PATH"), getActivity(), a_DATOS, o_INFLATER));
                        }
                    } else {
                        // When the success flag is false, the error code is read from RETURN as a
                        // plain object, without decryption.
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                    }
                } catch (Exception o_EX) {
                    // A missing key or a wrong type stops parsing. The adapter is only set after
                    // the loop, so none of the friends read so far are shown.
                    o_EX.printStackTrace();
                }
            }
        });
    }

    /**
     * Agrega el amigo con el nombre y telefono escritos y vuelve a cargar la lista
     */
    private void guardarAmigo() {
        Map<String, String> m_DATOS = new HashMap<String, String>();
        // Both values are trimmed, but they are not checked before the request, so empty fields
        // are sent as they are.
        m_DATOS.put("NOMBRE", o_ET_NOMBRE_AMIGO.getText().toString().trim());
        m_DATOS.put("TELEFONO", o_ET_TELEFONO_AMIGO.getText().toString().trim());
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Agregando amigo");
        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.TRASPASAR.GUARDAR_AMIGO", Utilidad.parametros(getActivity(), m_DATOS), new ManejadorRespuestaJson() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                System.out.println(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                if (!isAdded())
                    return;
                try {
                    if (o_RESPUESTA.getBoolean("success")) {
                        // The fields are cleared only on success, so a rejected save leaves the
                        // typed data in place for another try.
                        o_ET_NOMBRE_AMIGO.setText("");
                        o_ET_TELEFONO_AMIGO.setText("");
                        Utilidad.mostrar_mensaje(getActivity(), "Amigo agregado");
                        // Reloads the list so the new friend and the current balance appear; this
                        // call opens its own progress dialog.
                        consultarAmigos();
                    } else {
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    /**
     * Amigo de la lista: nombre, telefono e id de nodo (para su imagen).
     */
    public static class AmigosItem {
        /**
         * These fields are set only in the constructor and are read through the getters.
         */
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
