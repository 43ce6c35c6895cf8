/*
 * Loads the list of providers from the backend and, when one is tapped, opens CatalogoProveedor
 * for it. onCreateView wires the click listener and calls consultarProveedoresTae, which sends an
 * encrypted JWT-only request and opens a progress dialog. onEvent receives the reply on the main
 * thread, closes the dialog, decrypts it, and turns each PROVEEDORES entry into a Proveedor
 * appended to a_DATOS_LISTA. It then binds an adapter built with the reply's PATH. A click reads
 * the Proveedor at the tapped position and passes its id, name and operator key in a Bundle.
 * Replies are received between onResume and onDestroyView.
 */
package welterix.com.stx.welterix.TAE.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.TAE.Adaptador.AdaptadorOperadores;
import welterix.com.stx.welterix.TAE.Modelo.Proveedor;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

public class ListadoOperadores extends Fragment {

    /**
     * The same list object is given to the adapter, so a clicked position indexes straight into
     * it. Entries are appended on each reply and never cleared.
     */
    private ArrayList<Proveedor> a_DATOS_LISTA = new ArrayList<>();
    ProgressDialog o_DIALOGO_PROGRESO;
    ListView o_LV_OPERADORES;
    AdaptadorOperadores o_ADAPTADOR;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater o_INFLATE, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {

        View o_VISTA = o_INFLATE.inflate(R.layout.listado_operadores,
                o_PADRE,
                false);
        if (o_VISTA != null) {
            o_LV_OPERADORES = (ListView) o_VISTA.findViewById(R.id.lista_operadores);

            o_LV_OPERADORES.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Holds the last detail fragment this listener created. A new one is made on every
                // click.
                Fragment o_FRAGMENTO;
                @Override
                public void onItemClick(AdapterView<?> o_LISTA, View vista, int posicion, long id) {
                    try {
                        // Created by reflection. If that throws, the click does nothing.
                        o_FRAGMENTO = CatalogoProveedor.class.newInstance();
                    }
                    catch (Exception e) {
                        return;
                    }
                    // Position 2, for example, is the third Proveedor appended in onEvent, which
                    // is the third row the adapter shows.
                    Proveedor o_PROVEEDOR = a_DATOS_LISTA.get(posicion);
                    String e_ID = o_PROVEEDOR.obtenerID();
                    String e_NOMBRE = o_PROVEEDOR.obtenerNombre();
                    String e_OPERADOR = o_PROVEEDOR.obtenerOperador();
                    // These keys must match the ones CatalogoProveedor reads from its arguments,
                    // or it falls back to empty strings.
                    Bundle o_PAQUETE = new Bundle();
                    o_PAQUETE.putString("PROVEEDOR_ID", e_ID);
                    o_PAQUETE.putString("NOMBRE", e_NOMBRE);
                    o_PAQUETE.putString("OPERADOR_TELEFONIA", e_OPERADOR);
                    o_FRAGMENTO.setArguments(o_PAQUETE);
                    FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();
                    // add rather than replace keeps this fragment and its view under the new one,
                    // and the back stack entry lets Back remove the detail screen.
                    o_ADMIN_FRAGMENTO.beginTransaction().add(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
                    // Pushes a screen name onto the shared Application.a_PILA_NOMBRES list for
                    // every detail screen opened.
                    Application.a_PILA_NOMBRES.add("Venta de tiempo aire");

                }
            });
            consultarProveedoresTae();
        }
        return o_VISTA;
    }



    private void consultarProveedoresTae() {
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());
        String e_JWT = Comunicacion.obtener_jwt(getActivity());
        // Unlike the single-provider query, this payload carries only the JWT.
        Map<String, String> m_DATOS_PAYLOAD = new HashMap<String, String>();
        m_DATOS_PAYLOAD.put("JWT", e_JWT);
        JSONObject o_DATOS_PAYLOAD = new JSONObject(m_DATOS_PAYLOAD);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_DATOS_PAYLOAD, getActivity());
        Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE);
        BackendService.keyService(getActivity(), o_PETICION, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_TAE");
        // Stored so onEvent can close it when the reply arrives.
        o_DIALOGO_PROGRESO = ProgressDialog.show(getActivity(), "", "Cargando proveedores", true);
    }


        @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent (BackendService.RestEventKey o_EVENT_KEY) {

        // Closed first, so the dialog goes away whatever the outcome of the checks below.
        o_DIALOGO_PROGRESO.dismiss();
        Responses restEventItem = o_EVENT_KEY.getItem();

        if (restEventItem != null) {

            try {

                if (restEventItem.isStatus()) {

                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), getActivity());

                    if (o_DESCRY != null) {
                            // RESPUESTA is a JSON string holding an object with PATH and
                            // PROVEEDORES. getString and getJSONArray throw if either is missing,
                            // and the catch below then logs the error.
                            JSONObject o_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));
                            // PATH goes to the adapter unchanged, together with the list.
                            String e_RUTA = o_RESPUESTA.getString("PATH");
                            JSONArray a_PROVEEDORES = o_RESPUESTA.getJSONArray("PROVEEDORES");

                        // An empty array only shows a message. No adapter is set, so the list view
                        // stays empty.
                        if( a_PROVEEDORES.length() == 0) {
                            Utilidad.mostrar_mensaje(getActivity(), "Sin proveedores");
                        }
                        else {

                            // Each entry must carry PROVEEDOR_ID, OPERADOR_TELEFONIA and NOMBRE.
                            // If the third entry lacks NOMBRE, the first two are already appended,
                            // but the exception skips the adapter, so nothing is shown.
                            for (int e_INDICE = 0; e_INDICE < a_PROVEEDORES.length(); e_INDICE++) {
                                JSONObject o_JSON = a_PROVEEDORES.getJSONObject(e_INDICE);
                                Map<String, String> a_DATOS = new HashMap<String, String>();
                                a_DATOS.put("PROVEEDOR_ID", o_JSON.getString("PROVEEDOR_ID"));
                                a_DATOS.put("OPERADOR_TELEFONIA", o_JSON.getString("OPERADOR_TELEFONIA"));
                                a_DATOS.put("NOMBRE", o_JSON.getString("NOMBRE"));
                                // The map keys are the same names that the click handler later
                                // puts into the Bundle.
                                Proveedor o_PROVEEDOR = new Proveedor(a_DATOS);
                                a_DATOS_LISTA.add(o_PROVEEDOR);
                            }

                            // A fresh adapter is built over the same list on each successful
                            // reply.
                            o_ADAPTADOR = new AdaptadorOperadores(e_RUTA, getActivity(), a_DATOS_LISTA);
                            o_LV_OPERADORES.setAdapter(o_ADAPTADOR);

                        }
                    }
                }
            } catch (Exception o_EX) {
                // Failures are only logged. The dialog is already closed, and no message is shown.
                o_EX.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against registering twice, since onResume also runs when the detail screen is
        // popped off the back stack.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Registered while the view lives, so a reply posted while paused is still delivered here.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


}
