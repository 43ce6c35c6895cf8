/*
 * Loads the lovemark directory into a ListView and lets each row toggle whether the lovemark
 * belongs to the user. obtenerLovemarks replaces a_LOVEMARKS with the server reply. marcar sends
 * an add or a remove action depending on PROPIO, animates the tapped image until the reply, and on
 * success flips PROPIO locally instead of reloading. Both go through enviar, and the static
 * e_ESTA_ANIMADO flag lets only one toggle run at a time.
 */
package welterix.com.stx.welterix.Lovemark;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.Lovemark.Modelo.Lovemark;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Directorio de lovemarks: todas las del servidor, con un corazon encendido en las propias. Tocar
 * el corazon marca o desmarca la lovemark; mientras el servidor contesta el corazon late.
 */
public class DirectorioLovemark extends Fragment {

    // Indica si la animacion del directorio esta activa; GestorFragmento la limpia al salir
    public static boolean e_ESTA_ANIMADO = false;

    /**
     * The adapter reads this list by position. Each successful load clears and refills it, and
     * marcar changes its items in place.
     */
    ArrayList<Lovemark> a_LOVEMARKS = new ArrayList<Lovemark>();
    AdaptadorLovemark o_ADAPTADOR;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_directorio_lovemark, o_PADRE, false);

        ((TextView) o_VISTA.findViewById(R.id.titulo_lovemarks)).setTypeface(Utilidad.recuperarAvenir(getActivity()));

        o_ADAPTADOR = new AdaptadorLovemark();
        ((ListView) o_VISTA.findViewById(R.id.lista_lovemarks)).setAdapter(o_ADAPTADOR);

        obtenerLovemarks();

        return o_VISTA;
    }

    /**
     * Pide el directorio; cada lovemark trae ID, NOMBRE y PROPIO ("1" si es del usuario).
     */
    private void obtenerLovemarks() {
        // Dismissed in both callbacks, so it closes whether the request fails or returns.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Cargando lovemarks...");

        enviar("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.LOVEMARKS.OBTENER_LOVEMARKS", null, new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                Utilidad.mostrar_mensaje(getActivity(), "Error en la comunicación con el servidor");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();

                try {
                    // A false success carries a JSON object with ERROR_CODE under RETURN; a true
                    // one carries an encrypted string there instead.
                    if (o_RESPUESTA.getBoolean("success")) {
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), getActivity());

                        // A reply that cannot be decrypted leaves the previous list in place and
                        // shows nothing.
                        if (o_DESCRY != null) {
                            JSONArray a_JSON_LOVEMARKS = o_DESCRY.getJSONArray("LOVEMARKS");

                            // Cleared only after decryption succeeds, so a failed load doesn't
                            // empty rows already shown.
                            a_LOVEMARKS.clear();

                            for (int e_INDICE = 0; e_INDICE < a_JSON_LOVEMARKS.length(); e_INDICE++) {
                                JSONObject o_JSON = a_JSON_LOVEMARKS.getJSONObject(e_INDICE);
                                // Only these three keys are copied, and any other field from the
                                // server is dropped.
                                Map<String, String> a_DATOS = new HashMap<String, String>();

                                a_DATOS.put("ID", o_JSON.getString("ID"));
                                a_DATOS.put("NOMBRE", o_JSON.getString("NOMBRE"));
                                a_DATOS.put("PROPIO", o_JSON.getString("PROPIO"));
                                a_LOVEMARKS.add(new Lovemark(a_DATOS));
                            }

                            o_ADAPTADOR.notifyDataSetChanged();

                            if (a_LOVEMARKS.isEmpty()) {
                                Utilidad.mostrar_mensaje(getActivity(), "Sin lovemarks");
                            }
                        }
                    }
                    else {
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    /**
     * Marca la lovemark si no es propia o la desmarca si lo es. No hace nada mientras otra
     * marca sigue en curso (e_ESTA_ANIMADO).
     */
    private void marcar(final Lovemark o_LOVEMARK, final ImageView o_IV_CORAZON) {
        // Because the flag is static, it also blocks taps on other rows and in other instances of
        // this fragment until the pending reply resets it.
        if (e_ESTA_ANIMADO) {
            return;
        }

        // Anything other than exactly "1" counts as not owned, so "0", an empty value or any other
        // value leads to an add.
        final boolean e_AGREGAR = !"1".equals(o_LOVEMARK.obtenerPropia());
        String e_ACCION = e_AGREGAR ? "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.LOVEMARKS.AGREGAR_LOVEMARK" : "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.LOVEMARKS.ELIMINAR_LOVEMARK";

        // El corazon late hasta que llega la respuesta
        ScaleAnimation o_LATIDO = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from 1.0 to 1.3 around the center in 300 ms and back, over and over, so one beat
        // lasts 600 ms; it stops only in detener.
        o_LATIDO.setDuration(300);
        o_LATIDO.setRepeatCount(Animation.INFINITE);
        o_LATIDO.setRepeatMode(Animation.REVERSE);
        o_IV_CORAZON.startAnimation(o_LATIDO);
        // Set after the animation starts and before the request, so a second tap before the reply
        // is ignored.
        e_ESTA_ANIMADO = true;

        enviar(e_ACCION, o_LOVEMARK.getE_ID_LOVEMARK(), new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // detener runs first in both callbacks, so the flag is released even when the
                // reply is an error or its parsing fails.
                detener(o_IV_CORAZON);
                Utilidad.mostrar_mensaje(getActivity(), "Error en la comunicación con el servidor");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                detener(o_IV_CORAZON);

                try {
                    if (o_RESPUESTA.getBoolean("success")) {
                        // Updates the local copy to match the action just confirmed, and the
                        // notify redraws the image without asking the server again.
                        o_LOVEMARK.asignarPropia(e_AGREGAR ? "1" : "0");
                        o_ADAPTADOR.notifyDataSetChanged();
                    }
                    else {
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs with marcar: it stops the pulse on that row's image and releases the lock.
     */
    private void detener(ImageView o_IV_CORAZON) {
        o_IV_CORAZON.clearAnimation();
        e_ESTA_ANIMADO = false;
    }

    /**
     * Envia JWT (y el ID de la lovemark, si hay) cifrados con la llave publica, con el fingerprint aparte.
     */
    private void enviar(String e_ACCION, String e_ID, ManejadorRespuestaJson o_MANEJADOR) {
        Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();

        // The directory request passes null, so its map goes out empty, while toggles add the ID.
        if (e_ID != null) {
            o_ARRAY_JSON.put("ID", e_ID);
        }

        // The handler passed in receives the result, so each caller decides what success and
        // failure do.
        new AsyncHttpClient().post(Application.e_ruta_server + e_ACCION, Utilidad.parametros(getActivity(), o_ARRAY_JSON), o_MANEJADOR);
    }

    /**
     * Una fila por lovemark: nombre y corazon, encendido en las propias.
     */
    private class AdaptadorLovemark extends BaseAdapter {

        @Override
        public int getCount() {
            return a_LOVEMARKS.size();
        }

        @Override
        public Object getItem(int e_POSICION) {
            return a_LOVEMARKS.get(e_POSICION);
        }

        @Override
        public long getItemId(int e_POSICION) {
            // Positions double as IDs, so they change when the list is reloaded.
            return e_POSICION;
        }

        @Override
        public View getView(int e_POSICION, View o_VISTA, ViewGroup o_PADRE) {
            // Rows are reused while the list scrolls. Every field below is reset each time, so a
            // reused row never shows another lovemark's state.
            if (o_VISTA == null) {
                o_VISTA = LayoutInflater.from(o_PADRE.getContext()).inflate(R.layout.item_lovemark, o_PADRE, false);
            }

            final Lovemark o_LOVEMARK = a_LOVEMARKS.get(e_POSICION);
            TextView o_TV_NOMBRE = (TextView) o_VISTA.findViewById(R.id.nombre_lovemark);
            final ImageView o_IV_CORAZON = (ImageView) o_VISTA.findViewById(R.id.corazon_lovemark);
            boolean e_ES_PROPIA = "1".equals(o_LOVEMARK.obtenerPropia());

            o_TV_NOMBRE.setTypeface(Utilidad.recuperarAvenir(o_PADRE.getContext()));
            o_TV_NOMBRE.setText(o_LOVEMARK.getE_NOMBRE());
            // The image and the accessibility text both follow PROPIO, and both change after a
            // successful toggle's notify.
            o_IV_CORAZON.setImageResource(e_ES_PROPIA ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            o_IV_CORAZON.setContentDescription(e_ES_PROPIA ? "Quitar de mis lovemarks" : "Agregar a mis lovemarks");
            // Replaced each time the row is bound, so a tap always refers to the lovemark now at
            // this position.
            o_IV_CORAZON.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View o_BOTON) {
                    marcar(o_LOVEMARK, o_IV_CORAZON);
                }
            });

            return o_VISTA;
        }
    }
}
