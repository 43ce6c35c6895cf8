/*
 * Shows the catalog of service providers in a grid. Each time the view is inflated, it sends an
 * encrypted request with the JWT through BackendService and opens a progress dialog. The reply
 * comes back through EventBus as a RestEventKey on the main thread. It is decrypted and its
 * RESPUESTA text is parsed again, and each provider becomes a Servicios item handed to
 * AdaptadorServicios with the logo and reference paths. The fragment is registered only from
 * onResume to onPause, so it only receives the reply while it is resumed.
 */
package welterix.com.stx.welterix.Servicios;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.Servicios.Adaptador.AdaptadorServicios;
import welterix.com.stx.welterix.Servicios.Modelos.Servicios;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Catalogo de proveedores de servicios. PantallaPrincipal lo crea por reflexion, con el constructor
 * sin argumentos. Al tocar un proveedor AdaptadorServicios abre PagoUnServicio.
 */
public class CatalogoServicios extends Fragment {

    /**
     * Set when the request goes out; onEvent dismisses it without a null check, so it relies on
     * consultarProveedoresServicios having run first.
     */
    ProgressDialog o_DIALOGO_PROGRESO;
    GridView o_GV_SERVICIOS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_catalogo_servicios, o_PADRE, false);
        if (o_VISTA != null) {
            o_GV_SERVICIOS = (GridView) o_VISTA.findViewById(R.id.grid_servicios);
            // onCreateView runs again when the fragment comes back from the back stack, so the
            // catalog is fetched again each time.
            consultarProveedoresServicios();
        }
        return o_VISTA;
    }

    private void consultarProveedoresServicios() {
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());
        // The payload carries only the JWT; it is encrypted with the public key, while the
        // fingerprint travels beside it unencrypted.
        Map<String, String> m_DATOS_PAYLOAD = new HashMap<String, String>();
        m_DATOS_PAYLOAD.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(new JSONObject(m_DATOS_PAYLOAD), getActivity());
        // The reply does not return here; BackendService delivers it later as the RestEventKey
        // handled in onEvent.
        BackendService.keyService(getActivity(), new Request(e_FINGERPRINT, o_JSON_PARSE), "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_SERVICIOS");
        // The dialog is indeterminate and stays open until onEvent runs.
        o_DIALOGO_PROGRESO = ProgressDialog.show(getActivity(), "", "Cargando servicios", true);
    }

    /**
     * RESPUESTA es un texto JSON con PATH (logos), PATH_REFERENCIA (recibos de ejemplo) y
     * PROVEEDORES (PROVEEDOR_ID, NOMBRE, REFERENCIA, PROVEEDOR_SERVICIO).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {

        // The dialog closes for every reply, including a null item or a failed status.
        o_DIALOGO_PROGRESO.dismiss();
        Responses o_RESPUESTA_REST = o_EVENT_KEY.getItem();

        // A null item or a false status shows nothing more than the closed dialog.
        if (o_RESPUESTA_REST != null) {
            try {
                if (o_RESPUESTA_REST.isStatus()) {
                    // A null result means the text could not be decrypted, and the grid is left as
                    // it was.
                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA_REST.getRespuesta(), getActivity());
                    if (o_DESCRY != null) {
                        // RESPUESTA is itself JSON text inside the decrypted object, so it is
                        // parsed a second time.
                        JSONObject o_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));
                        JSONArray a_PROVEEDORES = o_RESPUESTA.getJSONArray("PROVEEDORES");

                        // An empty PROVEEDORES array only shows a toast; the grid keeps any
                        // earlier adapter.
                        if (a_PROVEEDORES.length() == 0) {
                            Utilidad.mostrar_mensaje(getActivity(), "Sin servicios");
                        } else {
                            ArrayList<Servicios> a_DATOS_LISTA = new ArrayList<>();
                            // getString throws JSONException when a provider lacks any of the four
                            // keys. In that case the whole list is dropped in the catch below, not
                            // just that provider.
                            for (int e_INDICE = 0; e_INDICE < a_PROVEEDORES.length(); e_INDICE++) {
                                JSONObject o_JSON = a_PROVEEDORES.getJSONObject(e_INDICE);
                                Map<String, String> a_DATOS = new HashMap<String, String>();
                                a_DATOS.put("PROVEEDOR_ID", o_JSON.getString("PROVEEDOR_ID"));
                                a_DATOS.put("NOMBRE", o_JSON.getString("NOMBRE"));
                                a_DATOS.put("REFERENCIA", o_JSON.getString("REFERENCIA"));
                                a_DATOS.put("PROVEEDOR_SERVICIO", o_JSON.getString("PROVEEDOR_SERVICIO"));
                                a_DATOS_LISTA.add(new Servicios(a_DATOS));
                            }
                            o_GV_SERVICIOS.setAdapter(new AdaptadorServicios(o_RESPUESTA.getString("PATH"),
                                    o_RESPUESTA.getString("PATH_REFERENCIA"), a_DATOS_LISTA, getActivity()));
                        }
                    }
                }
            } catch (Exception o_EX) {
                // Any parsing error is only printed; the user sees the dialog close and no grid.
                o_EX.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // After this, replies posted while the fragment is paused no longer reach it.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
