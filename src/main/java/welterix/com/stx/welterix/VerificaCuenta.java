/*
 * Verifies an account by sending a six-character linking code to the backend. main starts the SMS
 * retriever, registers a broadcast receiver for SMS text and immediately calls validarVinculacion,
 * which sends the JWT, the Parse installation id and the platform encrypted through Comunicacion.
 * The code can arrive typed (continuar or the Done key through validacionesCodigo), through the
 * receiver, or through onReceive(String). Every path stores it in e_REFERENCIA and calls vincular.
 * Each request sets the shared static Constact.e_WS_LLAMADO, and onEvent, registered on EventBus
 * between onResume and onPause, uses it to choose between showing the SMS notice and saving the
 * flag and opening GestorFragmento.
 */
package welterix.com.stx.welterix;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.parse.ParseInstallation;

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
import welterix.com.stx.welterix.utilities.Constact;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * The layout's views are bound to the fields below by matching their ids to the field names.
 */
@EActivity(R.layout.actividad_verifica_cuenta)
public class VerificaCuenta extends AppCompatActivity {

    /* Referencia */
    private String e_REFERENCIA;

    /* Variables visuales */
    @ViewById
    TextView o_TV_TITULO_VERIFICA,o_TV_VERIFICAR, o_TV_CONFIRMACION;
    /**
     * Null until the views are bound; main is the first place they are used.
     */
    @ViewById public Button o_BTN_CONTINUAR;
    @ViewById public EditText o_ET_CONFIRMACION;
    /**
     * Set by vincular and validarVinculacion, each call replacing the reference, and dismissed in
     * onEvent.
     */
    ProgressDialog o_DIALOGO;
    /**
     * When true, the next onPause keeps the EventBus registration and resets the flag to false.
     */
    boolean e_ES_REVISO = false;

    /* Acción del broadcast que entrega el SMS recibido */
    private String e_ACCION = "SMSRECEIVED";
    /**
     * Receiver registered in main and unregistered in onDestroy; it reads the code out of the SMS
     * text carried in the "SMS" extra.
     */
    private BroadcastReceiver o_RECEPTOR_MENSAJES = new BroadcastReceiver() {
        @Override
        public void onReceive(Context o_CONTEXTO, Intent o_INTENT){
            String e_ACCION_LOCAL = o_INTENT.getAction();
            // Only intents carrying the same action string registered in main are handled.
            if(e_ACCION_LOCAL.equals(e_ACCION)){
                    String message = o_INTENT.getStringExtra("SMS");
                    // The code is used only when a JWT is stored, meaning a non-empty value.
                    String e_JWT = Comunicacion.obtener_jwt(o_CONTEXTO);
                    if(!"".equals(e_JWT)){
                        // Requiring at least 10 characters keeps substring(4,10) in range; for
                        // example "Cod:482913" yields "482913".
                        if(message!=null && message.length()>=10){
                            e_REFERENCIA = message.substring(4,10);
                            // substring(4,10) always gives six characters, so vincular is reached
                            // whenever the length check above passes.
                            if(e_REFERENCIA.length()==6){
                                vincular();
                            }
                        }
                    }
            }
        }
    };

    /**
     * Valida el código al pulsar el botón continuar
     */
    @Click(R.id.o_BTN_CONTINUAR)
    public void continuar(){
        // Reads and checks the typed code before linking.
        validacionesCodigo();
    }

    @EditorAction(R.id.o_ET_CONFIRMACION)
    public boolean onEditorAction(TextView o_VIEW, int e_ID){
        // Only the Done action triggers validation; returning false leaves the event unconsumed,
        // so default editor handling still runs.
        if(e_ID == EditorInfo.IME_ACTION_DONE ){
            validacionesCodigo();
        }
        return false;
    }

    /**
     * Carga de elementos visuales "Punto inicial despúes de AfterViews"
     */
    @AfterViews
    public void main(){
        /* Carga de tipo de letra */
        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
        // Safe to use the view fields here because this method runs after the views are bound.
        o_TV_VERIFICAR.setTypeface(o_AVENIR);
        o_TV_CONFIRMACION.setTypeface(o_AVENIR);
        o_BTN_CONTINUAR.setTypeface(o_AVENIR);
        o_ET_CONFIRMACION.setTypeface(o_AVENIR);
        o_TV_TITULO_VERIFICA.setTypeface(o_AVENIR);
        // Registered with a filter on the same e_ACCION string the receiver compares against.
        registerReceiver(o_RECEPTOR_MENSAJES,new IntentFilter(e_ACCION));

        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // The retriever starts waiting asynchronously; listeners added after this call are still
        // called once the task completes.
        Task<Void> task = client.startSmsRetriever();

        // The validation request goes out each time the views load, before any code is entered.
        validarVinculacion();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Logging only; success or failure of the retriever does not change the flow.
                Log.e("EXITO","Ya se encuentra a la espera de un SMS");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("FALLO",e.toString());
            }
        });
    }

    /**
     * Validaciones para el código ingresado
     */
    private void validacionesCodigo(){
        // Surrounding spaces are trimmed and only the length is checked, so " ab12cd " passes as
        // "ab12cd".
        e_REFERENCIA = o_ET_CONFIRMACION.getText().toString().trim();
        if(e_REFERENCIA.equals("")){
            Utilidad.mostrar_mensaje(this,"Ingrese el código de verificación");
        }else{
            if(e_REFERENCIA.length()!=6){
                Utilidad.mostrar_mensaje(this,"El código de verificación debe ser de 6 dígitos");
            }else{
                vincular();
            }
        }
    }

    /**
     * Vincula el cliente con la plataforma
     */
    public void vincular(){
        /* Inicio del dialogo q se desplegara */
        o_DIALOGO = ProgressDialog.show(this,"","Vinculando cuenta...");
        /* Encriptación del payload */
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
        // The JWT and the code are put into a JSON object that Comunicacion encrypts; the
        // fingerprint is passed to Request separately.
        String e_JWT = Comunicacion.obtener_jwt(this);
        Map<String,String> o_DATOS_PAYLOAD = new HashMap<>();
        o_DATOS_PAYLOAD.put("JWT",e_JWT);
        // Uppercased before sending, so "ab12cd" is sent as "AB12CD".
        o_DATOS_PAYLOAD.put("CODIGO_VINCULACION",e_REFERENCIA.toUpperCase());
        JSONObject o_JSON = new JSONObject(o_DATOS_PAYLOAD);
        String e_PAYLOAD = Comunicacion.encriptar_llave_publica(o_JSON,this);
        /* Solicitud al WS */
        Request o_PETICION = new Request(e_FINGERPRINT,e_PAYLOAD);
        // The outcome returns as a RestEventKey handled in onEvent; the operation name set next is
        // what onEvent switches on.
        BackendService.keyService(this,o_PETICION,"PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VINCULAR");
        /* Nombre del webservice para el manejo de mensajes */
        Constact.e_WS_LLAMADO = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VINCULAR";
    }

    /**
     * Solicita al WS la validación de la vinculación del usuario
     */
    public void validarVinculacion(){
        /* Inicio del dialogo q se desplegara */
        o_DIALOGO = ProgressDialog.show(this,"","Validando usuario...");
        /* Encriptación del payload */
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
        String e_JWT = Comunicacion.obtener_jwt(this);
        /* ID de instalación de Parse */
        String e_ID_PARSE = ParseInstallation.getCurrentInstallation().getInstallationId();
        Map<String,String> o_DATOS_PAYLOAD = new HashMap<>();
        o_DATOS_PAYLOAD.put("JWT",e_JWT);
        o_DATOS_PAYLOAD.put("INSTALACION_ID",e_ID_PARSE);
        o_DATOS_PAYLOAD.put("PLATAFORMA","ANDROID");
        JSONObject o_JSON = new JSONObject(o_DATOS_PAYLOAD);
        String e_PAYLOAD = Comunicacion.encriptar_llave_publica(o_JSON,this);
        /* Llamada al WS para validación de la vinculación */
        Request o_PETICION = new Request(e_FINGERPRINT,e_PAYLOAD);
        // Same request pattern as vincular, but under the validation operation name.
        BackendService.keyService(this,o_PETICION,"PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VALIDAR_VINCULACION");
        /* Nombre del webservice para el manejo de mensajes */
        Constact.e_WS_LLAMADO = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VALIDAR_VINCULACION";
    }

    /**
     * Manejo de eventos después del llamado al wS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY ){
        // Dismissed first, so the dialog closes on success, on error and when the item is null.
        o_DIALOGO.dismiss();
        Responses restEventItem = o_EVENT_KEY.getItem();
        // A null item ends the handling here with no message shown.
        if(restEventItem != null) {
            try {
                if (restEventItem.isStatus()) {
                    // The response text is decrypted into JSON; a null result is ignored.
                    JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(),this);
                    if(o_DESCRY != null){
                        /* Validacion pre vinculación */
                        String e_POST_VALIDACION = o_DESCRY.getString("RESPUESTA");
                        // Only a RESPUESTA of "OK" continues; getString throws when the key is
                        // missing, and that lands in the catch below.
                        if(e_POST_VALIDACION.equals("OK")){
                            /* Acción según el webservice llamado */
                            switch (Constact.e_WS_LLAMADO){
                                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VALIDAR_VINCULACION":
                                    Utilidad.mostrar_mensaje(getApplicationContext(),"Se te ha enviado un SMS con el código de verificación");
                                    break;
                                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VINCULAR":
                                    // The saved flag makes SplashScreen's existe_bandera check
                                    // open GestorFragmento on later launches.
                                    Comunicacion.guardar_bandera(getApplicationContext());
                                    // NEW_TASK together with CLEAR_TASK empties the task, so Back
                                    // can't return to this screen.
                                    startActivity(new Intent(getApplicationContext(), GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    break;
                            }
                        }
                    }
                } else {
                    /* Detecta el tipo de error */
                    String e_CODIGO = Application.m_EXCEPCIONES.get(restEventItem.getRespuesta());
                    // Unmapped errors show the shared generic message.
                    if (e_CODIGO == null) {
                        Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);
                    } else if ("USUARIO_VINCULADO".equals(e_CODIGO)) {
                        startActivity(new Intent(this, GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else if(e_CODIGO.equals("LOGIN")){
                        // A "LOGIN" code clears the session before reopening AdminPager in a fresh
                        // task.
                        Application.cierre_sesion(this);
                        startActivity(new Intent(this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        /* Muestra el mensaje correspondiente al error */
                        Utilidad.mostrar_mensaje(getApplicationContext(), e_CODIGO);
                    }
                }
            }catch(Exception o_EX){
                // Catches JSON and decryption failures alike and shows the generic message.
                o_EX.printStackTrace();
                Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);
            }
        }
    }

    /**
     * Resultado de la solicitud de permisos para lectura y recepción de mensajes de texto
     */
    @Override
    public void onRequestPermissionsResult(int e_CODIGO_PREGUNTA,
                                           @NonNull String[] a_PERMISOS, @NonNull int[] a_RESULTADOS) {
        // Only request code 1 is handled; other codes are ignored.
        switch(e_CODIGO_PREGUNTA){
            case 1:
                // The break leaves the loop at the first denial, so the warning appears at most
                // once.
                for(int e_PERMISO:a_RESULTADOS) {
                    if (e_PERMISO != PackageManager.PERMISSION_GRANTED) {
                        Utilidad.mostrar_mensaje(this, "La aplicación no podrá leer ni recibir SMS");
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Cuando la actividad retome al manejador de eventos lo asigna
     */
    @Override
    public void onResume(){
        super.onResume();
        // Checked first because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Cuando la actividad sea pausada libera al manejador de eventos
     * salvo que e_ES_REVISO esté activo
     */
    @Override
    public void onPause() {
        // When the flag is set the subscription survives this pause and the flag is reset;
        // otherwise it is dropped until onResume.
        if(e_ES_REVISO){
            e_ES_REVISO = false;
            super.onPause();
        }else{
            EventBus.getDefault().unregister(this);
            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in main.
        unregisterReceiver(o_RECEPTOR_MENSAJES);
    }

    /**
     * Llamada a este metodo si se presiona flecha de retroceso
     * Cierra la aplicación
     */
    @Override
    public void onBackPressed() {
        // finishAffinity then closes every activity in this task, not just this one.
        super.onBackPressed();
        finishAffinity();
    }

    /**
     * Unlike the receiver, this takes an already extracted code that must be exactly six
     * characters, and it still requires a stored JWT.
     */
    public void onReceive(String mensajeDeVerificacion) {
        String e_JWT = Comunicacion.obtener_jwt(this);
        if(!"".equals(e_JWT)){
            if(mensajeDeVerificacion!=null){
                if(mensajeDeVerificacion.length()==6){
                    e_REFERENCIA = mensajeDeVerificacion;
                    vincular();
                }
            }
        }
    }

}
