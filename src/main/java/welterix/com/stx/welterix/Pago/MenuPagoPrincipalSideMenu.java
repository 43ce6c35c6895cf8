/*
 * Lets the user type or scan a payment token and checks it with the backend before opening the
 * payment screen. A tap on pay, or the Done key in the token field, reaches revisar_datos, which
 * hides the keyboard, rejects an empty token and calls pagar_consultar_token; on success that
 * replaces the content frame with MenuPago, carrying the decrypted transaction fields. The help
 * button sends a separate encrypted request through BackendService, and its reply arrives as a
 * RestEventKey on the EventBus, which the fragment listens to only between onResume and onPause.
 * Both paths look server error codes up in Application.m_EXCEPCIONES, where "LOGIN" ends the
 * session and restarts at AdminPager.
 */
package welterix.com.stx.welterix.Pago;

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

import welterix.com.stx.welterix.FragmentoPagerModal;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

@EFragment(R.layout.fragmento_pagar_token)
public class MenuPagoPrincipalSideMenu extends Fragment {

    @ViewById
    Button o_BTN_PAGAR;

    @ViewById
    ImageView o_BTN_AYUDA;

    @ViewById
    ImageView o_BTN_ESCANER;

    @ViewById
    TextView o_TV_INSERTAR;

    @ViewById
    EditText o_ET_TOKEN;

    public static Drawable o_ICONO_HAMBURGUESA;


    public static MenuPagoPrincipalSideMenu newInstance() {
        return new MenuPagoPrincipalSideMenu_();
    }

    // Boton escanear
    @Click(R.id.o_BTN_ESCANER)
    public void escanear(){
        // Replace with a back-stack entry, so Back brings the user back to this token screen.
        FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();
        Fragment o_FRAGMENTO = new LeerCodigoSideMenu();
        o_ADMIN_FRAGMENTO.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();

        // The new screen's title goes both onto the shared name stack and into the toolbar, one
        // name for the back-stack entry just added.
        Application.a_PILA_NOMBRES.add("Escanear token");
        ((TextView)getActivity().findViewById(R.id.titulo_toolbar)).setText("Escanear token");

        // Hides the keyboard that main forced open, since SHOW_FORCED keeps it up across the
        // fragment change.
        quitarTeclado();
    }


    @Click(R.id.o_BTN_AYUDA)
    public void clickAyuda(){
        obtenerMensaje();

        // Disabled so repeated taps don't send extra help requests. onEvent enables it again when
        // the reply arrives, whatever it holds, and onResume if it came while paused.
        o_BTN_AYUDA.setEnabled(false);
    }

    @Click(R.id.o_BTN_PAGAR)
    public void pagar(){
        revisar_datos();
    }

    @EditorAction(R.id.o_ET_TOKEN)
    public boolean onEditorAction(TextView o_VIEW, int e_ID) {
        // Only the Done action is handled, and it goes through the same empty check as the pay
        // button. Returning false leaves the action unconsumed, so the system still runs its
        // default handling.
        if (e_ID == EditorInfo.IME_ACTION_DONE) {
            String e_TOKEN = o_ET_TOKEN.getText().toString();
            if(e_TOKEN.isEmpty())
                Utilidad.mostrar_mensaje(getActivity(), "Debe ingresar el token a pagar");
            else
                revisar_datos();
        }
        return false;
    }

    // Se llama al terminar de enlazar las vistas:
    @AfterViews
    public void main(){
        // The custom font is applied to the three text-bearing views; the two image buttons have
        // no text.
        Typeface o_FUENTE = Utilidad.recuperarAvenir(getActivity());

        o_TV_INSERTAR.setTypeface(o_FUENTE);
        o_ET_TOKEN.setTypeface(o_FUENTE);
        o_BTN_PAGAR.setTypeface(o_FUENTE);

        // Focuses the token field and forces the soft keyboard open so typing can start at once; a
        // forced keyboard stays up until hidden explicitly, which is why each screen change here
        // calls quitarTeclado.
        o_ET_TOKEN.requestFocus();

        InputMethodManager inputMethodManager=(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager!= null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Only sends the help request and returns; the reply is handled later in onEvent. The payload,
     * holding the JWT and the action name, is encrypted with the public key and wrapped together
     * with the device fingerprint in a Request.
     */
    public void obtenerMensaje(){
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());

        // Armar el JSON con los datos a enviar:
        String e_JWT = Comunicacion.obtener_jwt(getActivity());
        Map<String, String> m_DATOS_PAYLOAD = new HashMap<>();
        m_DATOS_PAYLOAD.put("JWT", e_JWT);
        m_DATOS_PAYLOAD.put("ACCION", "AYUDA_ESCANEAR_TOKEN");
        JSONObject o_DATOS_PAYLOAD = new JSONObject(m_DATOS_PAYLOAD);
        // Encriptar el json
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_DATOS_PAYLOAD, getActivity());

        // Request armado
        Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE);
        BackendService.keyService(getActivity(), o_PETICION, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE");
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which the fragment transaction and the view
     * updates below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {
        // Every RestEventKey that arrives while this fragment is registered is handled as the help
        // reply. Any reply, a failed one with no item too, ends the help request.
        o_BTN_AYUDA.setEnabled(true);
        Responses restEventItem = o_EVENT_KEY.getItem();
        if (restEventItem == null)
            return;

        try {
            // On success the decrypted object holds RESPUESTA as JSON text, which is parsed a
            // second time for PATH and IMAGENES; if decryption yields null, the method does
            // nothing more.
            if (restEventItem.isStatus()) {
                JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), this.getContext());
                if (o_DESCRY != null) {
                    JSONObject o_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));
                    String e_PATH = o_RESPUESTA.getString("PATH");

                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds an
                    // ArrayList of String from the IMAGENES JSON array.
                    Type o_TIPO = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> a_IMAGENES = new Gson().fromJson(o_RESPUESTA.getString("IMAGENES"), o_TIPO);

                    Bundle o_PAQUETE = new Bundle();
                    o_PAQUETE.putString("PATH", e_PATH);
                    o_PAQUETE.putStringArrayList("IMAGENES", a_IMAGENES);

                    try {
                        FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();
                        Fragment o_FRAGMENTO = FragmentoPagerModal.newInstance();

                        o_FRAGMENTO.setArguments(o_PAQUETE);
                        // Added rather than replaced: the help pager sits over this fragment,
                        // which keeps its views, and Back removes only the pager.
                        o_ADMIN_FRAGMENTO.beginTransaction().add(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();

                        Application.a_PILA_NOMBRES.add("Ayuda escanear Token");
                        ((TextView)getActivity().findViewById(R.id.titulo_toolbar)).setText(R.string.ayuda_escanear);

                        quitarTeclado();
                    } catch (Exception o_EX) {
                        o_EX.printStackTrace();
                    }
                }
            } else {
                // On failure, the response text is used as the error-code key. An unknown code
                // shows the master message; "LOGIN" clears the session and starts AdminPager with
                // NEW_TASK and CLEAR_TASK, which clears the whole task so Back cannot return here.
                String e_CODIGO = Application.m_EXCEPCIONES.get(restEventItem.getRespuesta());
                if (e_CODIGO == null) {
                    Utilidad.mostrar_mensaje(this.getContext(), Application.e_EXCEPCION_MAESTRA);
                } else {
                    if (e_CODIGO.equals("LOGIN")) {
                        Application.cierre_sesion(this.getContext());

                        startActivity(new Intent(this.getContext(), AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else
                        Utilidad.mostrar_mensaje(this.getContext(), e_CODIGO);
                }
            }
        } catch (Exception o_EX) {
            // Missing JSON keys or a failed transaction end up here and are only printed; the help
            // button was already enabled again above.
            o_EX.printStackTrace();
        }
    }


    // Revisar datos antes de enviar a pago:
    private void revisar_datos() {
        // The keyboard is hidden before checking, so it is gone both for the error message and for
        // the progress dialog.
        quitarTeclado();

        String e_TOKEN = o_ET_TOKEN.getText().toString();

        // Only an exactly empty string is rejected; a token of blanks is sent as typed.
        if ("".equals(e_TOKEN))
            Utilidad.mostrar_mensaje(getActivity(), "Debe ingresar el token a pagar");
        else
            pagar_consultar_token(e_TOKEN);
    }
    private void quitarTeclado() {
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        View o_VISTA = getActivity().getCurrentFocus();
        if(o_VISTA != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(o_VISTA.getWindowToken(), 0);
        }
    }
    // Consultar y obtener datos en caso de consultar exitosamente:
    private void pagar_consultar_token(String e_TOKEN) {
        // Modal dialog shown during the request; it is final so both callbacks can dismiss it, and
        // each of them does so first.
        final  ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Consultando Token...");

        RequestParams o_PARAMETROS = new RequestParams();
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());

        // Construyendo el JSON del payload
        Map<String, String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()) );
        o_ARRAY_JSON.put("TOKEN", e_TOKEN );
        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);

        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());

        // Sent as form fields FINGERPRINT and PAYLOAD, the payload being the encrypted JSON of JWT
        // and TOKEN.
        o_PARAMETROS.put("FINGERPRINT",e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD",o_JSON_PARSE);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        // The URL is the server root followed by the service route name; the handler's callbacks
        // come back after the post returns.
        o_CLIENTE.post(Application.e_ruta_server+ "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN", o_PARAMETROS, new ManejadorRespuestaJson() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                try {
                    // Todo salio bien en el server
                    if (o_RESPUESTA.getBoolean("success")) {
                        String e_RETURN = o_RESPUESTA.getString("RETURN");
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, getActivity());

                        if(o_DESCRY != null) {
                            String e_TRANSACCION = o_DESCRY.getString("TRANSACCION");
                            String e_ESTABLECIMIENTO = o_DESCRY.getString("ESTABLECIMIENTO");
                            String e_APLICA_PROPINA = o_DESCRY.getString("APLICA_PROPINA");
                            String e_PAGO_TOTAL = o_DESCRY.getString("SOLO_PAGO_TOTAL");
                            String e_MONTO = o_DESCRY.getString("MONTO");
                            String e_MONTO_PENDIENTE = o_DESCRY.getString("MONTO_PENDIENTE");

                            // BOLSAS_DISPONIBLES holds both the BOLSAS array and a PATH. The array
                            // goes into the Bundle as JSON text, and every other value, amounts
                            // included, is passed as a string.
                            JSONObject o_BOLSAS = o_DESCRY.getJSONObject("BOLSAS_DISPONIBLES");
                            JSONArray a_BOLSAS = o_BOLSAS.getJSONArray("BOLSAS");

                            FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();
                            Bundle o_BUNDLE = new Bundle();

                            o_BUNDLE.putString("TRANSACCION", e_TRANSACCION);
                            o_BUNDLE.putString("ESTABLECIMIENTO", e_ESTABLECIMIENTO);
                            o_BUNDLE.putString("APLICA_PROPINA", e_APLICA_PROPINA);
                            o_BUNDLE.putString("SOLO_PAGO_TOTAL", e_PAGO_TOTAL);
                            o_BUNDLE.putString("MONTO", e_MONTO);
                            o_BUNDLE.putString("MONTO_PENDIENTE", e_MONTO_PENDIENTE);
                            o_BUNDLE.putString("BOLSAS_DISPONIBLES", a_BOLSAS.toString());
                            o_BUNDLE.putString("PATH", o_BOLSAS.getString("PATH"));

                            // Class.newInstance needs a public no-argument constructor; its
                            // checked exceptions fall into the outer catch, and then no screen
                            // change happens.
                            Fragment o_FRAGMENTO = MenuPago.class.newInstance();
                            o_FRAGMENTO.setArguments(o_BUNDLE);

                            o_ADMIN_FRAGMENTO.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
                        }
                    // No se pudo realizar el proceso
                    } else {
                        JSONObject o_RETURN = o_RESPUESTA.getJSONObject("RETURN");
                        String e_ERROR_CODE = o_RETURN.getString("ERROR_CODE");
                        String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);
                        if(e_CODIGO == null){
                            Utilidad.showAlert(getActivity(), Application.e_EXCEPCION_MAESTRA);
                        } else {
                            // LOGIN is checked before the specific code, so a session error always
                            // wins over the token message.
                            if(e_CODIGO.equals("LOGIN")){

                                Application.cierre_sesion(getActivity());
                                startActivity(new Intent(getActivity(), AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } else if(e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN.TOKEN_INEXISTENTE")){
                                // For a missing token, the mapped message is used as a format
                                // string: a %s in it is replaced by the token the user typed.
                                Utilidad.showAlert(getActivity(), String.format(e_CODIGO, e_TOKEN));
                            } else {
                                Utilidad.showAlert(getActivity(), e_CODIGO);
                            }
                        }
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a transport or HTTP failure, only the dialog is closed and the raw body
                // printed; the user stays on this screen and can try again.
                o_DIALOGO.dismiss();
                System.out.println(responseString);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked first because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // A help reply that came while paused was not delivered, so the button is enabled again.
        o_BTN_AYUDA.setEnabled(true);
    }

    @Override
    public void onPause() {
        // Unregistered on pause, so RestEventKey replies posted while this screen is hidden or
        // covered are not handled here.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
