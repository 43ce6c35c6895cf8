/*
 * Shows a screen that asks for a 10-digit mobile number and sends it to the server's phone
 * validation operation. The number goes out encrypted, along with a device fingerprint. When the
 * decrypted reply says OK, the screen shows a RegistroDatos fragment and passes it the number. The
 * Continue button and the keyboard's Done action both run procesar_celular. The toolbar title view
 * is shared state: it reads "Registro" while the fragment is shown, and onBackPressed sets it back
 * to the phone-number label.
 */
package welterix.com.stx.welterix.Registro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

public class RegistroCelular extends AppCompatActivity {

    EditText o_ET_CELULAR;
    TextView o_TV_TITULO;
    TextView o_TV_LEYENDA;

    /**
     * Set to the trimmed input on each attempt; the async success callback reads it later to pass
     * it to the fragment.
     */
    String e_CELULAR;
    /**
     * Both default to empty and stay that way when the launching intent has no extras or lacks
     * these keys.
     */
    String e_NOMBRE = "";
    String e_CORREO = "";


    @Override
    protected void onCreate(Bundle o_BUNDLE_SAVED) {

        super.onCreate(o_BUNDLE_SAVED);
        setContentView(R.layout.actividad_registro_celular);

        Toolbar o_TOOLBAR = (Toolbar) findViewById(R.id.toolbar);
        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(this, R.color.naranja_token));
        o_TV_TITULO = (TextView) o_TOOLBAR.findViewById(R.id.titulo_toolbar);
        ((ImageView) o_TOOLBAR.findViewById(R.id.o_IV_WELTERIX)).setVisibility(View.GONE);


        Intent o_INTENT = getIntent();
        if(o_INTENT != null){
            Bundle o_BUNDLE = o_INTENT.getExtras();
            if(o_BUNDLE != null){
                e_NOMBRE = o_BUNDLE.getString("NOMBRE","");
                e_CORREO = o_BUNDLE.getString("CORREO","");
            }
        }

        o_ET_CELULAR = (EditText) findViewById(R.id.registro_celular);
        Button o_BTN_CONTINUAR = (Button) findViewById(R.id.registro_celular_continuar);

        // If the layout lacks either view, setup stops here: no action bar, fonts or listeners, so
        // the screen does nothing.
        if(o_ET_CELULAR == null || o_BTN_CONTINUAR == null){
            return;
        }

        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
        Typeface o_AVENIR_B = Utilidad.recuperarAvenirBlack(this);

        setSupportActionBar(o_TOOLBAR);
        setTitle("");

        o_TV_LEYENDA = (TextView) findViewById(R.id.tv_titulo_celular);

        o_TV_TITULO.setText(getString(R.string.numero_celular));
        o_TV_TITULO.setTypeface(o_AVENIR);

        o_BTN_CONTINUAR.setTypeface(o_AVENIR_B);
        o_TV_LEYENDA.setTypeface(o_AVENIR_B);
        o_ET_CELULAR.setTypeface(o_AVENIR);

        o_BTN_CONTINUAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VIEW) {
                procesar_celular();
            }
        });

        o_ET_CELULAR.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView o_VIEW, int e_ID, KeyEvent o_EVENT) {
                // Only the Done action submits; other editor actions are ignored here.
                if(e_ID == EditorInfo.IME_ACTION_DONE){
                    procesar_celular();
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
        });
    }


    private void procesar_celular() {


        // Only whitespace is trimmed. The checks below look at length alone, so " 5512345678 "
        // passes as 10 characters and "551234567" fails as 9; non-digit characters are not
        // rejected here.
        e_CELULAR = o_ET_CELULAR.getText().toString().trim();

        if(e_CELULAR.length() == 0){
            Utilidad.mostrar_mensaje(this, "Debe ingresar su número de celular");
        }else if (e_CELULAR.length() != 10){
            Utilidad.mostrar_mensaje(this, "Debe ingresar un número telefónico a 10 dígitos");
        }else{

            // The dialog is opened before the request and closed first thing in both callbacks.
            final ProgressDialog o_DIALOGO = ProgressDialog.show(this,"","Verificando teléfono...");

            String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);

            // The payload is the JSON {"TELEFONO": number}, encrypted as a whole; only the
            // fingerprint is sent in plain form next to it.
            Map<String,String> m_DATOSPAYLOAD = new HashMap<>();
            m_DATOSPAYLOAD.put("TELEFONO",e_CELULAR);

            JSONObject o_PAYLOAD = new JSONObject(m_DATOSPAYLOAD);
            String e_CONTENDO_PAYLOAD = Comunicacion.encriptar_llave_publica(o_PAYLOAD ,this);

            RequestParams o_PARAMS = new RequestParams();
            o_PARAMS.put("FINGERPRINT",e_FINGERPRINT);
            o_PARAMS.put("PAYLOAD",e_CONTENDO_PAYLOAD);


            AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
            // The operation name is appended to the shared server base path; replies are parsed as
            // JSON by ManejadorRespuestaJson.
            o_CLIENTE.post(Application.e_ruta_server+"PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VALIDAR_TELEFONO",o_PARAMS,new ManejadorRespuestaJson(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {

                    try{
                        o_DIALOGO.dismiss();

                        // RETURN has a different shape per branch: an encrypted string when
                        // success is true, a JSON object holding ERROR_CODE when it is false.
                        if(o_RESPUESTA.getBoolean("success")){

                            JSONObject o_DECRYPT = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), RegistroCelular.this);

                            // A null decryption or a RESPUESTA other than OK leaves the user on
                            // this screen with no message, since the dialog is already closed.
                            if(o_DECRYPT != null){

                                if(o_DECRYPT.getString("RESPUESTA").equals("OK")){

                                    Bundle o_PAQUETE = new Bundle();
                                    o_PAQUETE.putString("TELEFONO", e_CELULAR);
                                    Fragment o_FRAGMENTO = RegistroDatos.newInstance();
                                    o_FRAGMENTO.setArguments( o_PAQUETE );
                                    // The fragment fills contenido_frame and is added to the back
                                    // stack, so Back pops it and returns to number entry, where
                                    // onBackPressed restores the title.
                                    getSupportFragmentManager().beginTransaction().replace( R.id.contenido_frame,o_FRAGMENTO).addToBackStack(null).commit();

                                    quitar_teclado();
                                    o_TV_TITULO.setText("Registro");

                                }
                            }

                        }else{

                            String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");

                            // Error codes are looked up in the shared exception map. Example: a
                            // code mapped to "LOGIN" closes the session and restarts at AdminPager
                            // in a cleared task. An unmapped code shows the general message, and
                            // any other mapped code shows its own text.
                            if ("LOGIN".equals(Application.m_EXCEPCIONES.get(e_ERROR_CODE))){
                                Application.cierre_sesion(RegistroCelular.this);
                                startActivity(new Intent(RegistroCelular.this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }else if(!Application.m_EXCEPCIONES.containsKey(e_ERROR_CODE)) {
                                Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);
                            }else{
                                Utilidad.mostrar_mensaje(getApplicationContext(), Application.m_EXCEPCIONES.get(e_ERROR_CODE));
                            }

                        }

                    }catch (Exception o_EX){
                        // JSON errors end here; the dialog is already closed and the general
                        // message is shown.
                        o_EX.printStackTrace();
                        Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String e_RESPUESTA, Throwable throwable) {

                    o_DIALOGO.dismiss();
                    // On transport or HTTP failure the raw body is only printed to standard
                    // output; the user gets no message.
                    System.out.println("ERROR_WB"+e_RESPUESTA);

                }
            });

        }
    }

    /**
     * Uses the focused view's window token to hide the keyboard; if nothing has focus, the
     * keyboard is left as it is.
     */
    private void quitar_teclado() {
        View o_VISTA = this.getCurrentFocus();
        if (o_VISTA != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(o_VISTA.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super has popped the fragment, or finished the activity when the back stack
        // was empty.
        o_TV_TITULO.setText(getString(R.string.numero_celular));
    }

}
