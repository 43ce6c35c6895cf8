/*
 * Lets the user enter a payment token and look it up, or ask for help on scanning one. Both the
 * pay button and the keyboard Done action lead to revisar_datos. It hides the keyboard, rejects an
 * empty token and calls pagar_consultar_token, which posts the encrypted JWT and token and, on
 * success, opens the payment menu with the decrypted transaction fields. The help button sends an
 * encrypted request through BackendService, and its reply is handled later in onEvent, which opens
 * a modal pager of help images. Events reach this fragment only while it is registered on
 * EventBus, from onResume to onPause.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.Pago.MenuPago;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

@EFragment(R.layout.fragmento_pagar_token)
public class MenuPagoPrincipal extends Fragment {
    @ViewById Button     o_BTN_PAGAR;
    @ViewById ImageView  o_BTN_AYUDA;
    @ViewById ImageView  o_BTN_ESCANER;
    @ViewById TextView   o_TV_INSERTAR;
    @ViewById EditText   o_ET_TOKEN;

    public static Drawable o_ICONO_HAMBURGUESA;

    /**
     * Returns the binding subclass; a plain MenuPagoPrincipal would never get its layout or view
     * fields.
     */
    public static MenuPagoPrincipal newInstance() {
        return new MenuPagoPrincipal_();
    }

    @Click(R.id.o_BTN_ESCANER)
    public void escanear(){
        // The scan button acts as Back only when the host is a GestorFragmento, returning to
        // whatever the host showed before this screen; under any other activity the tap does
        // nothing.
        Activity o_ACTIVITY = getActivity();
        if(o_ACTIVITY instanceof GestorFragmento){
            getActivity().onBackPressed();
            // The keyboard was forced open in main, so it is hidden explicitly when leaving.
            quitarTeclado();
        }
    }

    @Click(R.id.o_BTN_AYUDA)
    public void clickAyuda(){
        obtenerMensaje();
        // The help button stays disabled until onEvent gets the reply, whatever it holds, or
        // onResume follows a pause in which it came. This keeps repeated taps from sending
        // duplicate requests.
        o_BTN_AYUDA.setEnabled(false);
    }

    @Click(R.id.o_BTN_PAGAR)
    public void pagar(){
        revisar_datos();
    }

    @EditorAction(R.id.o_ET_TOKEN)
    public boolean onEditorAction(TextView o_VIEW, int e_ID){
        // Only the Done action checks the token. Every path returns false, so the event is never
        // marked as consumed and the default editor handling still runs.
        if(e_ID == EditorInfo.IME_ACTION_DONE){
            String s_TOKEN = o_ET_TOKEN.getText().toString();
            if(s_TOKEN.isEmpty()){
                Utilidad.mostrar_mensaje(getActivity(), "Debe ingresar el token a pagar");
            } else {
                // revisar_datos repeats the empty check and also hides the keyboard before the
                // lookup.
                revisar_datos();
            }
        } else{
            return false;
        }
        return false;
    }

    @AfterViews
    public void main(){
        // The same typeface from Utilidad is applied to the label, the token field and the pay
        // button, the three text-bearing views.
        Typeface o_FUENTE = Utilidad.recuperarAvenir(getActivity());
        o_TV_INSERTAR.setTypeface(o_FUENTE);
        o_ET_TOKEN.setTypeface(o_FUENTE);
        o_BTN_PAGAR.setTypeface(o_FUENTE);

        // Focus goes to the token field and the keyboard is forced open at once; SHOW_FORCED keeps
        // it up until it is hidden explicitly, which is why quitarTeclado runs before every
        // navigation.
        o_ET_TOKEN.requestFocus();
        InputMethodManager o_IMM = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(o_IMM != null){
            o_IMM.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Envia al servicio la peticion de consultar el mensaje de ayuda, para escanear un token
     */
    public void obtenerMensaje(){
        // The payload holds only the JWT and the AYUDA_ESCANEAR_TOKEN action; it is encrypted with
        // the public key and sent with the device fingerprint. Nothing is returned here, and the
        // result is handled in onEvent.
        String e_FINGERPRINT      = Comunicacion.obtener_fingerprint(getActivity());
        String e_JWT              = Comunicacion.obtener_jwt(getActivity());

        Map<String, String> m_DATOS_PAYLOAD = new HashMap<>();
        m_DATOS_PAYLOAD.put("JWT", e_JWT);
        m_DATOS_PAYLOAD.put("ACCION", "AYUDA_ESCANEAR_TOKEN");

        JSONObject o_DATOS_PAYLOAD = new JSONObject(m_DATOS_PAYLOAD);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_DATOS_PAYLOAD, getActivity());

        Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE);
        BackendService.keyService(getActivity(), o_PETICION, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {
        // Any reply, a failed one with no item too, ends the help request.
        o_BTN_AYUDA.setEnabled(true);
        // A null item ends handling silently, after the help button has already been re-enabled.
        Responses response = o_EVENT_KEY.getItem();
        if (response != null) {
            try {
                if (response.isStatus()) {
                    String o_RETURN = response.getRespuesta();
                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RETURN, getContext());
                    // If decryption yields null, no screen opens and no message is shown.
                    if(o_DESCRY != null) {
                        // The decrypted RESPUESTA is itself JSON text, so it is parsed a second
                        // time to reach PATH and IMAGENES.
                        JSONObject o_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));

                        String e_PATH = o_RESPUESTA.getString("PATH");

                        //Envia imagenes al MODAL
                        Type o_TIPO = new TypeToken<ArrayList<String>>() {}.getType();
                        // IMAGENES is a JSON array string that Gson turns into a list of strings;
                        // it and PATH go into the modal's arguments under the same key names.
                        final ArrayList<String> a_IMAGENES = new Gson().fromJson(o_RESPUESTA.getString("IMAGENES"), o_TIPO);

                        Bundle o_PAQUETE = new Bundle();
                        o_PAQUETE.putString("PATH", e_PATH);
                        o_PAQUETE.putStringArrayList("IMAGENES", a_IMAGENES);

                        try{
                            FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();
                            Fragment o_FRAGMENTO = FragmentoPagerModal.newInstance();
                            o_FRAGMENTO.setArguments(o_PAQUETE);
                            // add rather than replace keeps this screen beneath the modal, and
                            // addToBackStack lets Back remove just the modal.
                            o_ADMIN_FRAGMENTO.beginTransaction().add(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
                            // A title is pushed on Application.a_PILA_NOMBRES for the new
                            // back-stack entry, and the toolbar text is set to match.
                            Application.a_PILA_NOMBRES.add("Ayuda escanear Token");
                            ((TextView)getActivity().findViewById(R.id.titulo_toolbar)).setText(R.string.ayuda_escanear);

                            quitarTeclado();
                        } catch(Exception o_EX){
                            o_EX.printStackTrace();
                        }
                    }
                } else {
                    // On failure getRespuesta holds an error code mapped through
                    // Application.m_EXCEPCIONES. No mapping shows the general message. The value
                    // LOGIN ends the session and starts AdminPager in a new, cleared task. The
                    // token-not-found code formats its message with the token. Any other code
                    // shows its mapped message.
                    String e_CODIGO = Application.m_EXCEPCIONES.get(response.getRespuesta());

                    if (e_CODIGO == null) {
                        Utilidad.mostrar_mensaje(getContext(), Application.e_EXCEPCION_MAESTRA);
                    } else if (e_CODIGO.equals("LOGIN")) {
                        Application.cierre_sesion(getContext());
                        startActivity(new Intent(getContext(), AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else if(response.getRespuesta().equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN.TOKEN_INEXISTENTE")){
                        // The mapped message is a String.format pattern, so a pattern such as
                        // "Token %s no existe" with field text ABC12 shows "Token ABC12 no
                        // existe"; the field's current text is used, not the text that was sent.
                        Utilidad.showAlert(getActivity(), String.format(e_CODIGO, o_ET_TOKEN.getText().toString()));
                    } else{
                        Utilidad.mostrar_mensaje(getContext(), e_CODIGO);
                    }
                }
            } catch(Exception o_EX){
                // A missing key or malformed JSON ends handling after printing the stack trace,
                // with no message to the user.
                o_EX.printStackTrace();
            }
        }
    }

    /**
     * Shared entry point for the pay button and the Done action; the keyboard is hidden before the
     * check, so it closes whether or not the token is empty.
     */
    private void revisar_datos() {
        quitarTeclado();
        String e_TOKEN = o_ET_TOKEN.getText().toString();

        // Only the empty string is rejected; whitespace-only text is sent unchanged.
        if("".equals(e_TOKEN)){
            Utilidad.mostrar_mensaje(getActivity(), "Debe ingresar el token a pagar");
        } else{
            pagar_consultar_token(e_TOKEN);
        }
    }

    private void quitarTeclado(){
        // With no focused view there is no window token to use, so nothing is hidden.
        View o_VISTA = getActivity().getCurrentFocus();
        if (o_VISTA != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(o_VISTA.getWindowToken(), 0);
        }
    }

    private void pagar_consultar_token(String e_TOKEN){
        // The dialog blocks the screen until onSuccess or onFailure dismisses it.
        final ProgressDialog o_DIALOGO       = ProgressDialog.show(getActivity(), "", "Consultando Token...");
        RequestParams o_PARAMETROS           = new RequestParams();

        String e_FINGERPRINT                 = Comunicacion.obtener_fingerprint(getActivity());
        Map<String, String> o_ARRAY_JSON     = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        o_ARRAY_JSON.put("TOKEN", e_TOKEN);

        JSONObject o_JSON_OBJECT             = new JSONObject(o_ARRAY_JSON);
        String o_JSON_PARSE                  = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());

        // Unlike the help request, this one posts FINGERPRINT and PAYLOAD directly as form
        // parameters to e_ruta_server plus the operation name, and handles the reply in this
        // callback instead of through EventBus.
        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN", o_PARAMETROS, new ManejadorRespuestaJson() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();

                try {
                    // The success flag chooses the shape of RETURN: encrypted text when true, an
                    // object carrying ERROR_CODE when false.
                    boolean b_RESPUESTA = o_RESPUESTA.getBoolean("success");

                    if (b_RESPUESTA) {
                        String e_RETURN                     = o_RESPUESTA.getString("RETURN");
                        JSONObject o_DESCRY                 = Comunicacion.desencriptar_llave_publica(e_RETURN, getActivity());

                        if(o_DESCRY != null) {
                            // Every field is read as a string; any missing key throws, and the
                            // catch below stops navigation.
                            String e_TRANSACCION                = o_DESCRY.getString("TRANSACCION");
                            String e_ESTABLECIMIENTO            = o_DESCRY.getString("ESTABLECIMIENTO");
                            String e_APLICA_PROPINA             = o_DESCRY.getString("APLICA_PROPINA");
                            String e_PAGO_TOTAL                 = o_DESCRY.getString("SOLO_PAGO_TOTAL");
                            String e_MONTO                      = o_DESCRY.getString("MONTO");
                            String e_MONTO_PENDIENTE            = o_DESCRY.getString("MONTO_PENDIENTE");

                            // BOLSAS_DISPONIBLES is an object; its BOLSAS array goes into the
                            // bundle as JSON text and its PATH as a separate string.
                            JSONObject o_BOLSAS                 = o_DESCRY.getJSONObject("BOLSAS_DISPONIBLES");
                            JSONArray a_BOLSAS                  = o_BOLSAS.getJSONArray("BOLSAS");

                            FragmentManager o_ADMIN_FRAGMENTO   = getActivity().getSupportFragmentManager();
                            Bundle o_BUNDLE                     = new Bundle();
                            o_BUNDLE.putString("TRANSACCION", e_TRANSACCION);
                            o_BUNDLE.putString("ESTABLECIMIENTO", e_ESTABLECIMIENTO);
                            o_BUNDLE.putString("APLICA_PROPINA", e_APLICA_PROPINA);
                            o_BUNDLE.putString("SOLO_PAGO_TOTAL", e_PAGO_TOTAL);
                            o_BUNDLE.putString("MONTO", e_MONTO);
                            o_BUNDLE.putString("MONTO_PENDIENTE", e_MONTO_PENDIENTE);
                            o_BUNDLE.putString("BOLSAS_DISPONIBLES", a_BOLSAS.toString());
                            o_BUNDLE.putString("PATH", o_BOLSAS.getString("PATH"));

                            // MenuPago is created by reflection and replaces this screen, with
                            // Back returning here; unlike abrirFragmento in PantallaPrincipal, no
                            // title is pushed and the toolbar is left as is.
                            Fragment o_FRAGMENTO = MenuPago.class.newInstance();
                            o_FRAGMENTO.setArguments(o_BUNDLE);
                            o_ADMIN_FRAGMENTO.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
                        }
                    } else {
                        JSONObject e_RETURN = o_RESPUESTA.getJSONObject("RETURN");
                        String e_ERROR_CODE = e_RETURN.getString("ERROR_CODE");
                        // Same mapping as in onEvent, except every case uses showAlert and the
                        // token-not-found message gets the token that was sent rather than the
                        // field's current text.
                        String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                        if (e_CODIGO == null) {
                            Utilidad.showAlert(getActivity(), Application.e_EXCEPCION_MAESTRA);
                        } else if (e_CODIGO.equals("LOGIN")) {
                            Application.cierre_sesion(getActivity());
                            startActivity(new Intent(getActivity(), AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else if (e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN.TOKEN_INEXISTENTE")) {
                            Utilidad.showAlert(getActivity(), String.format(e_CODIGO, e_TOKEN));
                        } else {
                            Utilidad.showAlert(getActivity(), e_CODIGO);
                        }
                    }
                } catch(Exception o_EX){
                    o_EX.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                // The body is only printed; the user sees the dialog close with no message.
                System.out.println(responseString);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A help reply that came while paused was not delivered, so the button is enabled again.
        o_BTN_AYUDA.setEnabled(true);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops help replies from reaching onEvent while the
        // fragment is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
