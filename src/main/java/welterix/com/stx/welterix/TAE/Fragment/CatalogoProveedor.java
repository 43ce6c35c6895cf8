/*
 * Shows the products of a single provider picked in the operator list. onCreateView reads the
 * provider id, name and operator key from the fragment arguments, shows the name as the title,
 * then calls consultarProveedor. That method sends an encrypted request through BackendService and
 * opens a progress dialog. The reply comes back later as a RestEventKey on the main thread to
 * onEvent, which closes the dialog, decrypts the reply, maps it to a ProveedorTae and binds it to
 * the RecyclerView. The fragment listens for replies from onResume until onDestroyView.
 */
package welterix.com.stx.welterix.TAE.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welterix.com.stx.welterix.Generic.VerticalSpaceItemDecoration;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.TAE.Adaptador.AdaptadorCatProveedor;
import welterix.com.stx.welterix.TAE.Modelo.ProveedorTae;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

public class    CatalogoProveedor extends Fragment {

    private RecyclerView o_RV_PRODUCTOS;
    /**
     * Set only by onEvent from the decrypted reply; stays null until a successful reply arrives.
     */
    ProveedorTae o_PROVEEDOR;
    AdaptadorCatProveedor o_ADAPTADOR;
    private ProgressDialog o_DIALOGO_PROGRESO;
    /**
     * The three strings below come from the arguments bundle, under the keys that
     * ListadoOperadores puts there.
     */
    String e_PROVEEDOR;
    String e_ID_PROVEEDOR;
    String e_TITULO;

    @Override
    @Nullable
    public View onCreateView (LayoutInflater o_INFLATE, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {

        View o_VISTA = o_INFLATE.inflate(R.layout.catalogo_proveedor,
                o_PADRE,
                false);
        if (o_VISTA != null) {
            o_RV_PRODUCTOS = (RecyclerView) o_VISTA.findViewById(R.id.rvProductos);
            o_RV_PRODUCTOS.setHasFixedSize(true);
            o_RV_PRODUCTOS.setLayoutManager(new LinearLayoutManager(getActivity()));
            TextView o_TV_TITULO = (TextView) o_VISTA.findViewById(R.id.tvNombreOperador);
            // getArguments() must not be null here. A missing key gives an empty string instead of
            // null.
            e_TITULO = getArguments().getString("NOMBRE", "" );
            e_ID_PROVEEDOR = getArguments().getString("PROVEEDOR_ID", "" );
            e_PROVEEDOR = getArguments().getString("OPERADOR_TELEFONIA", "" );
            o_TV_TITULO.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            o_TV_TITULO.setText(e_TITULO);
            // The query runs each time the view is created, so returning to this screen through
            // the back stack sends it again.
            consultarProveedor();
        }
        return o_VISTA;
    }


    private void consultarProveedor() {
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());
        String e_JWT = Comunicacion.obtener_jwt(getActivity());

        Map<String, String> m_DATOS_PAYLOAD = new HashMap<String, String>();
        m_DATOS_PAYLOAD.put("JWT", e_JWT);
        m_DATOS_PAYLOAD.put("PROVEEDOR_ID", e_ID_PROVEEDOR );
        JSONObject o_DATOS_PAYLOAD = new JSONObject(m_DATOS_PAYLOAD);

        // The payload holds the session JWT and the provider id. It is encrypted as a whole, and
        // the request pairs the ciphertext with the device fingerprint.
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_DATOS_PAYLOAD, getActivity());
        Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE);
        BackendService.keyService(getActivity(), o_PETICION, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDOR_TAE");
        // The dialog is kept in a field because onEvent dismisses it when the reply arrives.
        o_DIALOGO_PROGRESO = ProgressDialog.show(getActivity(), "", "Cargando proveedor", true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent (BackendService.RestEventKey o_EVENT_KEY) {

        // Dismissed before any check, so the dialog also closes on a false status, a failed
        // decryption or a parse error.
        o_DIALOGO_PROGRESO.dismiss();
        Responses restEventItem = o_EVENT_KEY.getItem();

        if (restEventItem != null) {

            try {

                if (restEventItem.isStatus()) {

                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), getActivity());

                    if (o_DESCRY != null) {
                        // RESPUESTA is itself a JSON string, which Gson maps onto ProveedorTae.
                        o_PROVEEDOR = new Gson().fromJson(o_DESCRY.getString("RESPUESTA"), ProveedorTae.class);

                        // An empty product list only shows a message and binds no adapter, so the
                        // list stays blank.
                        if( o_PROVEEDOR.obtenerProductos().size() == 0) {
                            Utilidad.mostrar_mensaje(getActivity(), "Sin productos");
                        }
                        else {
                            // The operator key from the arguments goes to the adapter together
                            // with the parsed provider.
                            o_ADAPTADOR = new AdaptadorCatProveedor(getActivity(),e_PROVEEDOR, o_PROVEEDOR);
                            o_RV_PRODUCTOS.setAdapter(o_ADAPTADOR);
                            // Adds 10 of vertical spacing between items. It is added again on
                            // every reply that has products.
                            o_RV_PRODUCTOS.addItemDecoration(new VerticalSpaceItemDecoration(10));
                        }
                    }
                }
            } catch (Exception o_EX) {
                // Any parsing or decryption failure is only logged, and the screen keeps whatever
                // it showed before.
                o_EX.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so the check stops a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Registered while the view lives, so a reply posted while paused still closes the dialog
        // and fills the list.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
