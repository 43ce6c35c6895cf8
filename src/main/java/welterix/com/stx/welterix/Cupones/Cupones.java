/*
 * Lets the user redeem a coupon code, either typed into the text field or reached through the QR
 * scanner screen, and shows a help carousel fetched from the backend. Redemption goes through
 * validar_cupon, which only checks for an empty field, then canje_cupon, which posts an encrypted
 * payload and branches on the decrypted reply to open the confirmation screen or show an alert.
 * Help goes the other way: obtenerMensaje only fires the request, and the answer comes back later
 * through EventBus to onEvent. That reply is received only while the fragment is registered,
 * between onResume and onPause, and the redeem and help buttons are disabled while their request
 * is pending.
 */
package welterix.com.stx.welterix.Cupones;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welterix.com.stx.welterix.FragmentoPagerModal;
import welterix.com.stx.welterix.Generic.Localizacion;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.canjearcupones.ConfirmaCanjeCupon;
import welterix.com.stx.welterix.canjearcupones.LeerCupones;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

public class Cupones extends Fragment implements View.OnClickListener {
    /**
     * View references bound in onCreateView; they stay null until the layout is inflated, so the
     * click and network callbacks assume the view already exists.
     */
    EditText o_ET_CUPON;
    Button   o_BTN_CANJEAR;
    ImageView o_BTN_ESCANEAR;
    ImageView o_IV_AYUDA;

    /**
     * Método obligatorio para fragmentos, se lanza la vista relacionada con el fragmento.
     */
    @Nullable
    @Override
    public View onCreateView (LayoutInflater o_INFLATE, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {

        View o_VISTA = o_INFLATE.inflate(R.layout.cupones,o_PADRE, false);

        if(o_VISTA != null) {

            /*** VISTAS ***/
            o_ET_CUPON       = (EditText) o_VISTA.findViewById(R.id.et_cupon);
            o_BTN_CANJEAR    = (Button) o_VISTA.findViewById(R.id.btn_canjear);
            o_BTN_ESCANEAR   = (ImageView) o_VISTA.findViewById(R.id.btn_QR);

            TextView o_INGRESA   = (TextView) o_VISTA.findViewById(R.id.tvIngresaCodigo);
            o_IV_AYUDA   = (ImageView) o_VISTA.findViewById(R.id.o_BTN_AYUDA);

            /*** TIPO DE LETRA ***/
            o_INGRESA.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            o_ET_CUPON.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            o_BTN_CANJEAR.setTypeface(Utilidad.recuperarAvenir(getActivity()));

            // The keyboard Done action redeems the code the same way as the button. It returns
            // false, so the action is not consumed and the default IME handling still runs.
            o_ET_CUPON.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView o_VISTA, int e_ACCION, KeyEvent o_EVENTO) {
                    if (e_ACCION == EditorInfo.IME_ACTION_DONE) {
                        validar_cupon();
                    }
                    return false;
                }
            });

            /*** ON CLICK ***/
            o_BTN_CANJEAR.setOnClickListener(this);
            o_BTN_ESCANEAR.setOnClickListener(this);

            o_IV_AYUDA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View o_VISTA) {
                    obtenerMensaje();
                    // Stays disabled while the help request is pending. It is enabled again when
                    // onEvent gets the reply, whatever it holds, or in onResume if the reply came
                    // while paused.
                    o_IV_AYUDA.setEnabled(false);
                }
            });

        }

        return o_VISTA;
    }

    /**
     * Método usado para canjear un cupón. Se envían un JWT como llave de autenticación en el servidor y
     * FINGERPRINT por seguridad mas el cuerpo enciptado del cupón a canjear.
     * @param e_CUPON Código alfanumérico del cupón a canjear
     */
    private void canje_cupon (final String e_CUPON) {
        // The dialog is shown before the request and dismissed in both the failure and success
        // callbacks, so every reply closes it.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Canjeando cupón...");

        RequestParams                   o_PARAMETROS;
        Map<String, String>             o_ARRAY_JSON;
        JSONObject                      o_JSON_OBJECT;
        String                          o_JSON_PARSE;
        String                          e_FINGERPRINT;
        AsyncHttpClient                 o_CLIENTE;

        o_PARAMETROS   = new RequestParams();
        e_FINGERPRINT  = Comunicacion.obtener_fingerprint(getActivity());
        o_ARRAY_JSON   = new HashMap<String,String>();

        // The latitude and longitude are read from Localizacion's static fields at call time and
        // turned into strings by concatenation with an empty string, so the payload holds only
        // string values.
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        o_ARRAY_JSON.put("CUPON", e_CUPON);
        o_ARRAY_JSON.put("LATITUD", Localizacion.e_LATITUD + "");
        o_ARRAY_JSON.put("LONGITUD", Localizacion.e_LONGITUD + "");

        o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
        // Only the JSON with the JWT, coupon and location is encrypted with the public key; the
        // fingerprint goes as a separate form field.
        o_JSON_PARSE  = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());

        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        o_CLIENTE = new AsyncHttpClient();

        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON", o_PARAMETROS, new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println(responseString);
                o_DIALOGO.dismiss();
                o_BTN_CANJEAR.setEnabled(true);
            }

            @Override
            public void onSuccess (int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                try {
                    // Dismissing and re-enabling come first so that a JSON error later in the try
                    // block cannot leave the dialog open or the button disabled.
                    o_DIALOGO.dismiss();
                    o_BTN_CANJEAR.setEnabled(true);

                    // On success, RETURN is an encrypted string that is decrypted. On failure,
                    // RETURN is read as a plain object holding ERROR_CODE.
                    if (o_RESPUESTA.getBoolean("success")) {

                        String e_RETURN      = o_RESPUESTA.getString("RETURN");
                        JSONObject o_DESCRY  = Comunicacion.desencriptar_llave_publica(e_RETURN, getActivity());

                        // If decryption gives null or the reply has no ESTADO, nothing is shown,
                        // and the button is already enabled again.
                        if (o_DESCRY != null && o_DESCRY.has("ESTADO")) {

                            // The coupon is redeemed only when ESTADO is exactly VIGENTE. The
                            // activity flags clear the current task, so this fragment's activity
                            // is gone and the confirmation screen gets the transaction id and user
                            // node id.
                            if (o_DESCRY.getString("ESTADO").equals("VIGENTE")) {
                                playSoundPayment();

                                startActivity(new Intent(getActivity(), ConfirmaCanjeCupon.class).setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .putExtra("TRANSACCIONID", o_DESCRY.getString("TRANSACCION"))
                                        .putExtra("NODO_USUARIO_ID", o_DESCRY.getLong("NODO_USUARIO_ID")));
                            } else {
                                // si el cupón no está vigente
                                Utilidad.showAlert(getActivity(), o_DESCRY.getString("MOTIVO"));
                            }

                        }

                    } else {

                        String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");
                        // The server error code is mapped through Application.m_EXCEPCIONES to
                        // either a message or the marker LOGIN; an unmapped code falls back to the
                        // master exception text.
                        String e_CODIGO     = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                        if (e_CODIGO == null) {
                            Utilidad.showAlert(getActivity(), Application.e_EXCEPCION_MAESTRA);
                        } else if (e_CODIGO.equals("LOGIN")) {
                            // A LOGIN mapping ends the session and restarts at AdminPager with a
                            // cleared task.
                            Application.cierre_sesion(getActivity());
                            startActivity(new Intent(getActivity(), AdminPager.class).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else if (e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CUPON_SENCILLO_CANJEADO")
                                || e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CUPON_INEXISTENTE")
                                || e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CANJE_EXISTENTE")
                                || e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CANJE_CUPON_DE_INVITACION_EXISTENTE")) {
                            // el mensaje incluye el código del cupón
                            Utilidad.showAlert(getActivity(), String.format(e_CODIGO, e_CUPON));
                        } else {
                            Utilidad.showAlert(getActivity(), e_CODIGO);
                        }

                    }

                } catch (Exception o_EX) {
                    // Any parsing error, such as a missing key, is only printed, so the user sees
                    // nothing beyond the dismissed dialog.
                    o_EX.printStackTrace();
                }
            }
        });

    }

    /**
     * Métdo especial para escuchar onClick
     * @param o_VISTA Vista que recibe el clic
     */
    @Override
    public void onClick(View o_VISTA) {

        switch (o_VISTA.getId()) {
            case R.id.btn_QR:
                // se carga una visión nueva para el escaneo de QR
                FragmentManager o_ADMIN_FRAGMENTO  = getActivity().getSupportFragmentManager();
                Fragment o_FRAGMENTO               = new LeerCupones();

                o_ADMIN_FRAGMENTO.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();// se envia el fragmento
                // The title pushed onto a_PILA_NOMBRES is the same text set on the toolbar.
                Application.a_PILA_NOMBRES.add("Escanear cupón"); // nombre del nuevo fragmento cargado
                ((TextView) getActivity().findViewById(R.id.titulo_toolbar)).setText("Escanear cupón");// nombre de la toolbar

                // The keyboard is hidden because it may still be open from the text field when the
                // scanner screen replaces this one.
                quitarTeclado();
                break;

            case R.id.btn_canjear:
                // Disabled before validation to block repeated taps. It is enabled again by
                // validar_cupon when the field is empty, or by the request callbacks otherwise.
                // The keyboard Done path calls validar_cupon without disabling it.
                o_BTN_CANJEAR.setEnabled(false);
                validar_cupon();
                break;

            default:
                break;
        }

    }

    /**
     * Método para validar si el cuádro de texto para ingresar el cupón. No su formato.
     */
    private void validar_cupon () {
        String e_CUPON = o_ET_CUPON.getText().toString();

        // Only the empty string is rejected, so a field holding just spaces is still sent to the
        // server.
        if ("".equals(e_CUPON)) {
            Utilidad.mostrar_mensaje(getActivity(), "Ingrese un cupón");
            o_BTN_CANJEAR.setEnabled(true);
        } else {
            canje_cupon(e_CUPON);
        }
    }

    /**
     * Reproducir sonido de pago WelteRix
     * cuando el canje se efectuo correctamente
     */
    private void playSoundPayment () {
        // A new player is created for each payment. The completion listener releases it once the
        // sound ends, and the device vibrates for 100 ms at the same time.
        MediaPlayer o_REPRODUCTOR   = MediaPlayer.create(getActivity(), R.raw.toasty);
        Vibrator o_VIBRADOR         = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        o_REPRODUCTOR.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer o_MP) {
                o_MP.release();
            }
        });
        o_REPRODUCTOR.start();
        o_VIBRADOR.vibrate(100);
    }

    /**
     * Método usado para cargar mensaje de ayuda
     * obtenido del backend
     */
    public void obtenerMensaje(){
        // The JWT and the ACCION name are encrypted together, like the coupon payload; the
        // fingerprint goes in clear in the Request.
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());
        String e_JWT = Comunicacion.obtener_jwt(getActivity());
        Map<String, String> m_DATOS_PAYLOAD = new HashMap<>();
        m_DATOS_PAYLOAD.put("JWT", e_JWT);
        m_DATOS_PAYLOAD.put("ACCION", "AYUDA_CANJEAR_CODIGO");
        JSONObject o_DATOS_PAYLOAD = new JSONObject(m_DATOS_PAYLOAD);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_DATOS_PAYLOAD, getActivity());

        Request o_PETICION                    = new Request(e_FINGERPRINT, o_JSON_PARSE);
        // keyService returns nothing here; its result arrives as a RestEventKey posted on EventBus
        // and is handled by onEvent.
        BackendService.keyService(getActivity(),o_PETICION, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE");
    }

    /**
     * Delivered on the main thread, so the handler can update views and run fragment transactions
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY)
    {
        // Any reply (help, error or a failed request with no item) ends the help request.
        o_IV_AYUDA.setEnabled(true);
        // A null item is treated as a finished request with nothing to show.
        Responses restEventItem = o_EVENT_KEY.getItem();
        if (restEventItem != null) {
            try {
                if (restEventItem.isStatus()) {
                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), getContext());
                    if (o_DESCRY != null){
                        // RESPUESTA inside the decrypted object is itself a JSON string, so it is
                        // parsed a second time. Its IMAGENES field is a JSON array string that
                        // Gson turns into a list of strings.
                        JSONObject o_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));
                        String e_PATH = o_RESPUESTA.getString("PATH");
                        Type o_TIPO = new TypeToken<ArrayList<String>>() {}.getType();
                        ArrayList<String> a_IMAGENES = new Gson().fromJson(o_RESPUESTA.getString("IMAGENES"), o_TIPO);

                        Bundle o_PAQUETE                  = new Bundle();
                        o_PAQUETE.putString("PATH",e_PATH);
                        o_PAQUETE.putStringArrayList("IMAGENES",a_IMAGENES);

                        // This inner catch keeps a fragment transaction failure from being
                        // reported by the outer catch, although both only print the stack trace.
                        try {
                            FragmentManager o_ADMIN_FRAGMENTO  = getActivity().getSupportFragmentManager();
                            Fragment o_FRAGMENTO               = FragmentoPagerModal.newInstance();

                            o_FRAGMENTO.setArguments(o_PAQUETE); // se setean los argumentos

                            // The modal is added over the content frame rather than replacing it,
                            // so this fragment stays underneath and Back removes only the modal.
                            o_ADMIN_FRAGMENTO.beginTransaction().add(R.id.contenido_frame,o_FRAGMENTO).addToBackStack(null).commit();// se envia el fragmento y el objeto Bundle
                            Application.a_PILA_NOMBRES.add("Ayuda mensaje invitación"); // nombre del nuevo fragmento cargado
                            ((TextView) getActivity().findViewById(R.id.titulo_toolbar)).setText("Ayuda mensaje invitación");// nombre de la toolbar
                        } catch (Exception o_EX) {
                            o_EX.printStackTrace();
                        }
                    }
                } else {
                    // When status is false, the response text itself is the error key looked up in
                    // m_EXCEPCIONES, with the same three-way handling as a failed redemption.
                    String e_CODIGO = Application.m_EXCEPCIONES.get(restEventItem.getRespuesta());

                    if (e_CODIGO == null) {
                        Utilidad.mostrar_mensaje(getContext(), Application.e_EXCEPCION_MAESTRA);
                    } else if (e_CODIGO.equals("LOGIN")) {
                        Application.cierre_sesion(getContext());
                        startActivity(new Intent(getContext(), AdminPager.class).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        Utilidad.mostrar_mensaje(getContext(), e_CODIGO);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking first avoids registering twice, which EventBus does not allow, if onResume runs
        // again without a matching onPause.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // A help reply that came while paused was not delivered, so the button is enabled again.
        o_IV_AYUDA.setEnabled(true);
    }

    @Override
    public void onPause() {
        // Unregistering here means help replies that come while the fragment is paused are
        // dropped, not queued.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Método para quitar el teclado que está ocultando contenido.
     */
    private void quitarTeclado () {
        // The keyboard belongs to whichever view has focus. If nothing has focus there is no
        // window token to use, and nothing is done.
        View o_VISTA = getActivity().getCurrentFocus();

        if (o_VISTA != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(o_VISTA.getWindowToken(), 0);
        }

    }

}
