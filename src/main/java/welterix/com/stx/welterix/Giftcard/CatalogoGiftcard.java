/*
 * Loads the user's giftcards, lets the user pick one and type an amount, then opens EnvioNip with
 * the selection, the account from the same reply and the last known location. obtenerGiftcards
 * fills the list the adapter shares. For each giftcard, obtenerImagen starts its own request,
 * whose picture later lands in the adapter's image map. The selection lives in o_GIFTCARD and is
 * set only by the row listener; abonar checks it, together with the amount, before building the
 * intent.
 */
package welterix.com.stx.welterix.Giftcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.Generic.Localizacion;
import welterix.com.stx.welterix.Listener.OnItemClickListener;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.DecimalDigitsInputFilter;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Catalogo de giftcards (Mis Monederos). GestorFragmento lo crea por reflexion, con el constructor
 * sin argumentos. Se elige una giftcard y un monto, y EnvioNip abona ese monto a la cuenta.
 */
public class CatalogoGiftcard extends Fragment {

    /**
     * This is the same list object handed to the adapter; obtenerGiftcards adds to it and then
     * notifies.
     */
    private ArrayList<Giftcard> a_GIFTCARDS = new ArrayList<>();
    private AdaptadorGiftcard o_ADAPTADOR;
    private Giftcard o_GIFTCARD;
    private TextView o_TV_GIFTCARD;
    private EditText o_ET_MONTO;
    // Cuenta a la que se abona (la del JWT), de la respuesta de OBTENER_GIFTCARDS
    private String e_TELEFONO, e_NOMBRE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_catalogo_giftcard, o_PADRE, false);
        o_TV_GIFTCARD = (TextView) o_VISTA.findViewById(R.id.o_TV_GIFTCARD);
        o_ET_MONTO = (EditText) o_VISTA.findViewById(R.id.o_ET_MONTO);
        o_ET_MONTO.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
        Button o_BTN_ABONAR = (Button) o_VISTA.findViewById(R.id.o_BTN_ABONAR);
        o_TV_GIFTCARD.setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_BTN_ABONAR.setTypeface(Utilidad.recuperarAvenir(getActivity()));

        RecyclerView o_RV_GIFTCARDS = (RecyclerView) o_VISTA.findViewById(R.id.o_RV_GIFTCARDS);
        o_RV_GIFTCARDS.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment instance can outlive its view, so these fields keep old values when the
        // view is rebuilt. Clearing them stops the reload from duplicating rows and keeps a stale
        // selection away from abonar.
        a_GIFTCARDS.clear();
        o_GIFTCARD = null;
        o_ADAPTADOR = new AdaptadorGiftcard(getActivity(), a_GIFTCARDS, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o_ELEMENTO) {
                o_GIFTCARD = (Giftcard) o_ELEMENTO;
                // Same format as the row, so 50 becomes "$50.00".
                String e_SALDO = new Formatter(Locale.US).format("$%,.2f", o_GIFTCARD.getE_CANTIDAD()).toString();
                o_TV_GIFTCARD.setText(o_GIFTCARD.getE_LEYENDA() + " (saldo " + e_SALDO + ")");
            }
        });
        o_RV_GIFTCARDS.setAdapter(o_ADAPTADOR);
        o_BTN_ABONAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VIEW) {
                abonar();
            }
        });
        obtenerGiftcards();
        return o_VISTA;
    }

    /** Revisa giftcard y monto y abre EnvioNip con los extras que lee */
    private void abonar() {
        String e_MONTO = o_ET_MONTO.getText().toString();
        // Checks run in order and stop at the first hit: no selection, empty text, then "." or a
        // value equal to zero such as "0.00". The "." test comes before parsing because
        // Double.parseDouble(".") throws NumberFormatException.
        if (o_GIFTCARD == null)
            Utilidad.mostrar_mensaje(getActivity(), "Elige una giftcard");
        else if ("".equals(e_MONTO))
            Utilidad.mostrar_mensaje(getActivity(), "Ingresa un monto");
        else if (".".equals(e_MONTO) || Double.parseDouble(e_MONTO) == 0)
            Utilidad.mostrar_mensaje(getActivity(), "Ingresa un monto válido");
        else {
            Intent o_INTENT = new Intent(getActivity(), EnvioNip.class);
            // A selection exists only after a successful load, and that load sets e_TELEFONO and
            // e_NOMBRE before adding any giftcard, so both are set here.
            o_INTENT.putExtra("DESTINO", e_TELEFONO);
            o_INTENT.putExtra("MONTO", Double.parseDouble(e_MONTO));
            o_INTENT.putExtra("GIFTCARD", o_GIFTCARD.getE_ID());
            o_INTENT.putExtra("NOMBRE_GIFTCARD", o_GIFTCARD.getE_LEYENDA());
            // Coordinates go as strings and are "0.0" if no location fix has arrived yet.
            o_INTENT.putExtra("LATITUD", "" + Localizacion.e_LATITUD);
            o_INTENT.putExtra("LONGITUD", "" + Localizacion.e_LONGITUD);
            o_INTENT.putExtra("NOMBRE", e_NOMBRE);
            // The same name is sent both as the account holder and as the sender.
            o_INTENT.putExtra("REMITENTE", e_NOMBRE);
            startActivity(o_INTENT);
        }
    }

    private void obtenerGiftcards() {
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Consultando giftcards");
        // An empty map is passed, so the request carries only what Utilidad.parametros builds from
        // it.
        new AsyncHttpClient().post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.GIFTCARDS.OBTENER_GIFTCARDS", Utilidad.parametros(getActivity(), new HashMap<String, String>()), new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                Utilidad.mostrar_mensaje(getActivity(), Application.e_EXCEPCION_MAESTRA);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                try {
                    if (!o_RESPUESTA.getBoolean("success")) {
                        // "LOGIN" cierra la sesion, como en EnvioNip
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                        return;
                    }
                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), getActivity());
                    // If decryption yields nothing, the list stays empty and no message is shown.
                    if (o_DESCRY == null)
                        return;
                    e_TELEFONO = o_DESCRY.getString("TELEFONO");
                    e_NOMBRE = o_DESCRY.getString("NOMBRE");
                    JSONArray a_JSON = o_DESCRY.getJSONArray("GIFTCARDS");
                    // Each giftcard starts its image request right away, so N giftcards mean N
                    // requests issued after this reply.
                    for (int e_INDICE = 0; e_INDICE < a_JSON.length(); e_INDICE++) {
                        JSONObject o_JSON = a_JSON.getJSONObject(e_INDICE);
                        Giftcard o_NUEVA = new Giftcard(o_JSON.getString("ID"), o_JSON.getDouble("CANTIDAD"), o_JSON.getString("LEYENDA"), o_JSON.getString("BOLSA"));
                        a_GIFTCARDS.add(o_NUEVA);
                        obtenerImagen(o_NUEVA.getE_ID());
                    }
                    o_ADAPTADOR.notifyDataSetChanged();
                    // Checked after the loop, so the message appears only when the server returned
                    // an empty array.
                    if (a_GIFTCARDS.isEmpty())
                        Utilidad.mostrar_mensaje(getActivity(), "No tienes giftcards");
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    /** La imagen de una giftcard llega como archivo; si no se puede leer queda la de omision */
    private void obtenerImagen(final String e_ID) {
        Map<String, String> m_DATOS = new HashMap<>();
        m_DATOS.put("GIFTCARD", e_ID);
        new AsyncHttpClient().post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.GIFTCARDS.OBTENER_IMAGEN_GIFTCARD", Utilidad.parametros(getActivity(), m_DATOS), new FileAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File f_ARCHIVO) {
                System.out.println("Error imagen de giftcard " + e_ID);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File f_ARCHIVO) {
                // decodeFile returns null for content that isn't an image, and in that case the
                // default drawable stays.
                Bitmap o_IMAGEN = BitmapFactory.decodeFile(f_ARCHIVO.getAbsolutePath());
                if (o_IMAGEN != null) {
                    o_ADAPTADOR.m_IMAGENES.put(e_ID, o_IMAGEN);
                    // The whole list is rebound because the map is keyed by ID, not by row
                    // position.
                    o_ADAPTADOR.notifyDataSetChanged();
                }
            }
        });
    }
}
