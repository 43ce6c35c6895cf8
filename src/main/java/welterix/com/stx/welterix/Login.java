/*
 * Runs the sign-in screen: it styles the toolbar and fields, checks the phone and NIP typed in,
 * and sends them encrypted to the backend. The answer comes back as an EventBus event on the main
 * thread. On success the decrypted token is stored and account verification starts; on failure the
 * code maps to a message or a forced sign-out. onResume and onPause manage the bus registration so
 * a pending answer is not lost.
 */
package welterix.com.stx.welterix;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

@EActivity( R.layout.actividad_login )
public class Login extends AppCompatActivity {

    @ViewById Toolbar toolbar;
    @ViewById EditText o_ET_CORREO;
    @ViewById EditText o_ET_CLAVE;
    @ViewById TextView o_TV_CORREO;
    @ViewById TextView o_TV_CLAVE;
    @ViewById Button o_BTN_SESION;

    /**
     * Created for each sign-in attempt and dismissed when the answer arrives; onPause also reads
     * it to tell whether an answer is pending.
     */
    ProgressDialog o_PROGRESO;

    @Click(R.id.o_BTN_SESION)
    public void iniciarSesion(){
        validarInicioSesion();
    }

    @EditorAction(R.id.o_ET_CLAVE)
    public boolean onEditorAction( TextView o_VIEW, int e_ID ){
        if( e_ID == EditorInfo.IME_ACTION_DONE ){
            validarInicioSesion();
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs after validation.
        return false;
    }

    @AfterViews
    public void main(){
        setSupportActionBar( toolbar );
        toolbar.setBackgroundColor( ContextCompat.getColor( this, R.color.naranja_token ) );
        setTitle("");
        TextView o_TV_TITULO = (TextView) toolbar.findViewById( R.id.titulo_toolbar );
        ImageView o_IV = (ImageView) toolbar.findViewById( R.id.o_IV_WELTERIX );
        o_IV.setVisibility( View.GONE );
        Typeface o_FUENTE = Utilidad.recuperarAvenir( this );
        o_TV_TITULO.setTypeface(o_FUENTE);
        o_ET_CORREO.setTypeface( o_FUENTE );
        o_ET_CLAVE.setTypeface( o_FUENTE );
        o_BTN_SESION.setTypeface(o_FUENTE);
        o_TV_CORREO.setTypeface(o_FUENTE);
        o_TV_CLAVE.setTypeface(o_FUENTE);
        o_TV_TITULO.setText( R.string.iniciar_sesion );
    }

    private void validarInicioSesion(){
        String e_TELEFONO = o_ET_CORREO.getText().toString();
        String e_NIP = o_ET_CLAVE.getText().toString();
        // Checks run in order and stop at the first failure: both empty, phone empty, NIP empty,
        // then exact lengths. A phone "55123" passes the empty checks and fails the 10-character
        // rule.
        if( "".equals( e_TELEFONO ) && "".equals( e_NIP ) ){
            Utilidad.mostrar_mensaje( this, "Debe ingresar los campos requeridos" );
        }
        else if( "".equals( e_TELEFONO ) ){
            Utilidad.mostrar_mensaje( this, "Debe ingresar un número celular" );
        }
        else if( "".equals( e_NIP ) ) {
            Utilidad.mostrar_mensaje( this, "Debes ingresar tu NIP" );
        }
        else if( e_TELEFONO.length() != 10 ){
            Utilidad.mostrar_mensaje( this, "El celular debe ser de 10 dígitos" );
        }
        else if( e_NIP.length() != 4 ){
            Utilidad.mostrar_mensaje( this, "El NIP debe ser de 4 dígitos" );
        }
        else{
            iniciarSesion(e_TELEFONO,e_NIP);
        }
    }

    public void iniciarSesion(String e_TELEFONO, String e_NIP){
        // The dialog stays up until onEvent dismisses it, and while it shows, onPause keeps the
        // bus subscription.
        o_PROGRESO = ProgressDialog.show( this, "", "Iniciando sesión..." );
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
        Map<String,String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put( "TELEFONO", e_TELEFONO );
        o_ARRAY_JSON.put( "NIP", e_NIP );
        // Phone and NIP are packed into a JSON object and encrypted with the public key, then
        // wrapped with the device fingerprint into the request.
        JSONObject o_JSON_OBJECT = new JSONObject( o_ARRAY_JSON );
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica( o_JSON_OBJECT, this );
        Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE );
        // No result comes back here; the answer arrives later as a RestEventKey delivered to
        // onEvent.
        BackendService.keyService( this, o_PETICION, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.INICIAR_SESION" );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent( BackendService.RestEventKey o_EVENT_KEY ){
        o_PROGRESO.dismiss();
        // An answer that arrives while the screen is away (see onPause) ends its subscription;
        // onResume renews it.
        if( !getLifecycle().getCurrentState().isAtLeast( Lifecycle.State.RESUMED ) ){
            EventBus.getDefault().unregister(this);
        }
        // A null item ends handling with only the dialog dismissed.
        Responses restEventItem = o_EVENT_KEY.getItem();
        if( restEventItem != null ){
            try {
                if( restEventItem.isStatus() ){
                    // On success the payload is decrypted and its RESPUESTA field stored as the
                    // token; the verification screen opens only when storing succeeds.
                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica( restEventItem.getRespuesta(), this );
                    if( o_DESCRY != null ){
                        if( Comunicacion.guardar_jwt( o_DESCRY.getString("RESPUESTA"), this ) ){
                            startActivity( new Intent( getApplicationContext(), VerificaCuenta_.class ) );
                        }
                    }
                }else{
                    // On failure the answer text is looked up in the shared exception map. Unknown
                    // codes show the general message, "LOGIN" signs out and clears the task to
                    // open AdminPager, and any other code is shown as it is.
                    String e_CODIGO = Application.m_EXCEPCIONES.get( restEventItem.getRespuesta() );
                    if( e_CODIGO == null ){
                        Utilidad.mostrar_mensaje( this, Application.e_EXCEPCION_MAESTRA );
                    }
                    else if( e_CODIGO.equals( "LOGIN" ) ){
                        Application.cierre_sesion(this);
                        startActivity( new Intent( this, AdminPager.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ) );
                    }
                    else{
                        Utilidad.mostrar_mensaje( this, e_CODIGO );
                    }
                }
            }catch( Exception o_EX ){
                o_EX.printStackTrace();
                Utilidad.mostrar_mensaje( this, Application.e_EXCEPCION_MAESTRA );
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids registering twice when onPause kept the subscription during a pending
        // answer.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause(){
        // While the login answer is awaited (dialog showing) the screen stays subscribed, so an
        // answer that arrives while it is away still reaches onEvent.
        if( o_PROGRESO == null || !o_PROGRESO.isShowing() ){
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }
}
