/*
 * Lists the user's reported bank deposits and opens AgregarDeposito to report a new one.
 * onCreateView connects a RecyclerView to an adapter over a_DEPOSITOS and calls
 * consultarDepositos. consultarDepositos sends an encrypted JWT through BackendService.keyService,
 * which has no callback here. The answer comes back as a RestEventKey on the EventBus and is
 * delivered to onEvent on the main thread. onEvent decrypts RESPUESTA, refills the same
 * a_DEPOSITOS list in place and notifies the adapter. The subscription is active only between
 * onResume and onPause.
 */
package welterix.com.stx.welterix.Depositos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Constact;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Catalogo de depositos bancarios del usuario: los ultimos depositos reportados y el boton para
 * reportar uno nuevo (AgregarDeposito).
 */
public class CatalogoDepositos extends Fragment {

    /**
     * Shared by reference with AdaptadorDepositos. The list is cleared and refilled but never
     * replaced, so the adapter sees the changes once notifyDataSetChanged is called.
     */
    private ArrayList<Deposito> a_DEPOSITOS = new ArrayList<>();
    private AdaptadorDepositos o_ADAPTADOR;
    /**
     * Set by consultarDepositos after the request is queued; onEvent dismisses it when it exists.
     */
    private ProgressDialog o_DIALOGO_PROGRESO;

    public static CatalogoDepositos newInstance() {
        return new CatalogoDepositos();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_catalogo_depositos, o_PADRE, false);
        RecyclerView o_RV_DEPOSITOS = (RecyclerView) o_VISTA.findViewById(R.id.o_RV_DEPOSITOS);
        o_RV_DEPOSITOS.setLayoutManager(new LinearLayoutManager(getActivity()));
        // La lista se vuelve a pedir cada vez que se crea la vista, p. ej. al regresar de AgregarDeposito
        a_DEPOSITOS.clear();
        o_ADAPTADOR = new AdaptadorDepositos(getActivity(), a_DEPOSITOS);
        o_RV_DEPOSITOS.setAdapter(o_ADAPTADOR);
        Button o_BTN_AGREGAR = (Button) o_VISTA.findViewById(R.id.o_BTN_AGREGAR);
        o_BTN_AGREGAR.setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_BTN_AGREGAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VIEW) {
                abrirAgregarDeposito();
            }
        });
        consultarDepositos();
        return o_VISTA;
    }

    private void abrirAgregarDeposito() {
        // Una entrada en la pila de fragmentos y un titulo en a_PILA_NOMBRES, como PantallaPrincipal
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contenido_frame, AgregarDeposito.newInstance()).addToBackStack(null).commit();
        Application.a_PILA_NOMBRES.add("Reportar depósito");
        ((TextView) getActivity().findViewById(R.id.titulo_toolbar)).setText("Reportar depósito");
    }

    private void consultarDepositos() {
        Map<String, String> m_DATOS_PAYLOAD = new HashMap<>();
        // The payload holds only the JWT. It is encrypted with the public key and sent together
        // with the device fingerprint.
        m_DATOS_PAYLOAD.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(new JSONObject(m_DATOS_PAYLOAD), getActivity());
        Request o_PETICION = new Request(Comunicacion.obtener_fingerprint(getActivity()), o_JSON_PARSE);
        BackendService.keyService(getActivity(), o_PETICION, Constact.e_CONSULTA_DEPOSITOS);
        // The dialog is opened after keyService returns, because the reply only arrives later
        // through onEvent.
        o_DIALOGO_PROGRESO = ProgressDialog.show(getActivity(), "", "Consultando depósitos", true);
    }

    /**
     * RESPUESTA es un arreglo JSON como texto con FECHA_HORA, BANCO, FOLIO, MONTO y ESTATUS.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {
        // The dialog is null when an event reaches this instance before it has sent any request.
        if (o_DIALOGO_PROGRESO != null)
            o_DIALOGO_PROGRESO.dismiss();
        Responses o_RESPUESTA = o_EVENT_KEY.getItem();
        // A null response ends silently, whereas a false status shows the error text.
        if (o_RESPUESTA == null)
            return;
        if (!o_RESPUESTA.isStatus()) {
            Utilidad.mostrar_mensaje(getActivity(), o_RESPUESTA.getRespuestaError());
            return;
        }
        try {
            // Decryption can return null; in that case the current list stays as it is.
            JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getRespuesta(), getActivity());
            if (o_DESCRY == null)
                return;
            // RESPUESTA holds a JSON array as a string, so it is parsed again here instead of
            // being read with getJSONArray.
            JSONArray a_JSON_DEPOSITOS = new JSONArray(o_DESCRY.getString("RESPUESTA"));
            // Cleared before filling so repeated replies do not duplicate rows. If an entry fails
            // to parse, the rows read so far stay in the list but the adapter is not notified.
            a_DEPOSITOS.clear();
            for (int e_INDICE = 0; e_INDICE < a_JSON_DEPOSITOS.length(); e_INDICE++) {
                JSONObject o_JSON = a_JSON_DEPOSITOS.getJSONObject(e_INDICE);
                a_DEPOSITOS.add(new Deposito(o_JSON.getString("FECHA_HORA"), o_JSON.getString("BANCO"), o_JSON.getString("FOLIO"),
                        o_JSON.getString("MONTO"), o_JSON.getString("ESTATUS")));
            }
            o_ADAPTADOR.notifyDataSetChanged();
            // This message appears only after an empty array has been parsed successfully.
            if (a_DEPOSITOS.isEmpty())
                Utilidad.mostrar_mensaje(getActivity(), "Sin depósitos");
        } catch (Exception o_EX) {
            o_EX.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is needed because EventBus throws if a subscriber that is already registered
        // is registered again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // While paused, this fragment is not subscribed, so replies that arrive during that time
        // are not handled here.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
