/*
 * Second PIN screen of registration: the user types the four-digit PIN again, and the account is
 * registered with the server only if it matches the PIN from the previous screen. onCreate wires
 * the keypad and reads the registration fields from the intent extras. onClick builds the entry
 * one digit at a time and lights one indicator per digit. On the fourth digit it either calls
 * registrar_usuario or clears the entry. registrar_usuario picks the Facebook or the plain
 * endpoint, encrypts the fields with Comunicacion, posts them with the device fingerprint, and on
 * success stores the returned JWT before opening VerificaCuenta_.
 */
package welterix.com.stx.welterix.Registro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.VerificaCuenta_;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

public class ConfirmaNip extends AppCompatActivity implements View.OnClickListener {
    /**
     * o_cadena holds the digits typed so far, from zero to four characters. e_NIP_ANTERIOR is the
     * PIN chosen on CreacionNip. e_ID_FACEBOOK starts as "", so a missing extra selects plain
     * registration.
     */
    String o_cadena = "", e_NOMBRE, e_ID_FACEBOOK = "", e_CELULAR, e_NIP_ANTERIOR = "", e_SEXO, e_CORREO, e_FECHA;
    /**
     * Each key sits at the index of the digit it shows, with key 0 at index 0. Indicator i is lit
     * once i+1 digits have been entered.
     */
    Button[] m_BOTONES = new Button[10], m_FOCOS_NIP = new Button[4];
    TextView o_TV_CANCELAR, o_TV_BORRAR;

    @Override
    protected void onCreate(Bundle o_savedInstance) {
        super.onCreate(o_savedInstance);
        setContentView(R.layout.actividad_nip);
        defini_elementos();
        // Fonts and listeners are set only when existanBotones finds the views. Otherwise no key
        // gets a listener and the keypad does nothing.
        if (existanBotones()) {
            Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
            TextView o_TV_TITULO = (TextView) findViewById(R.id.titulo_nip);
            o_TV_TITULO.setTypeface(o_AVENIR);
            o_TV_CANCELAR.setTypeface(o_AVENIR);
            o_TV_BORRAR.setTypeface(o_AVENIR);
            o_TV_TITULO.setText(getString(R.string.confirma_nip));
            for (Button o_BUTTON : m_BOTONES) {
                o_BUTTON.setOnClickListener(this);
                o_BUTTON.setTypeface(o_AVENIR);
            }
            o_TV_BORRAR.setOnClickListener(this);
            o_TV_CANCELAR.setOnClickListener(this);
        }
        // The extras are read whether or not the views were found.
        Intent o_INTENT = getIntent();
        e_NOMBRE = o_INTENT.getStringExtra("NOMBRE");
        e_CELULAR = o_INTENT.getStringExtra("TELEFONO");
        e_NIP_ANTERIOR = o_INTENT.getStringExtra("NIP");
        e_SEXO = o_INTENT.getStringExtra("SEXO");
        e_CORREO = o_INTENT.getStringExtra("CORREO");
        e_FECHA = o_INTENT.getStringExtra("FECHA_NACIMIENTO");
        // The Facebook ID that CreacionNip forwards as "IB_FACEBOOK"; without one it stays "".
        if (o_INTENT.getStringExtra("IB_FACEBOOK") != null)
            e_ID_FACEBOOK = o_INTENT.getStringExtra("IB_FACEBOOK");
    }

    /**
     * findViewById gives null for an id missing from the layout, and existanBotones checks for
     * exactly that case.
     */
    private void defini_elementos() {
        m_BOTONES[1] = (Button) findViewById(R.id.nip_1);
        m_BOTONES[2] = (Button) findViewById(R.id.nip_2);
        m_BOTONES[3] = (Button) findViewById(R.id.nip_3);
        m_BOTONES[4] = (Button) findViewById(R.id.nip_4);
        m_BOTONES[5] = (Button) findViewById(R.id.nip_5);
        m_BOTONES[6] = (Button) findViewById(R.id.nip_6);
        m_BOTONES[7] = (Button) findViewById(R.id.nip_7);
        m_BOTONES[8] = (Button) findViewById(R.id.nip_8);
        m_BOTONES[9] = (Button) findViewById(R.id.nip_9);
        m_BOTONES[0] = (Button) findViewById(R.id.nip_0);
        m_FOCOS_NIP[0] = (Button) findViewById(R.id.nip_foco_1);
        m_FOCOS_NIP[1] = (Button) findViewById(R.id.nip_foco_2);
        m_FOCOS_NIP[2] = (Button) findViewById(R.id.nip_foco_3);
        m_FOCOS_NIP[3] = (Button) findViewById(R.id.nip_foco_4);
        o_TV_CANCELAR = (TextView) findViewById(R.id.btn_cancelar_nip);
        o_TV_BORRAR = (TextView) findViewById(R.id.btn_borrar_nip);
    }

    /**
     * Returns true only when all ten keys, all four indicators and the delete label are non-null.
     */
    private boolean existanBotones() {
        for (int e_INDEX = 0; e_INDEX < 10; e_INDEX++) {
            if (m_BOTONES[e_INDEX] == null) {
                return false;
            }
        }
        for (int e_INDEX = 0; e_INDEX < 4; e_INDEX++) {
            if (m_FOCOS_NIP[e_INDEX] == null) {
                return false;
            }
        }
        if (o_TV_BORRAR == null)
            return false;
        else return true;
    }

    @Override
    public void onClick(View o_VIEW) {
        switch (o_VIEW.getId()) {
            case R.id.nip_1:
            case R.id.nip_2:
            case R.id.nip_3:
            case R.id.nip_4:
            case R.id.nip_5:
            case R.id.nip_6:
            case R.id.nip_7:
            case R.id.nip_8:
            case R.id.nip_9:
            case R.id.nip_0:
                // A digit is accepted only while fewer than four are stored. For example, after
                // "12", pressing 7 gives "127" and lights m_FOCOS_NIP[2].
                if (o_cadena.length() <= 3) {
                    Button o_BOTON = (Button) o_VIEW;
                    // The key's label is trimmed so that only the digit itself is appended.
                    o_cadena += o_BOTON.getText().toString().trim();
                    m_FOCOS_NIP[o_cadena.length() - 1].setBackgroundResource(R.drawable.focos_nip_blancos);
                    // At four digits the entry is compared exactly with the earlier PIN. A
                    // mismatch shows nip_error and clears the entry. After a match the entry stays
                    // four long, so further key presses are ignored by the guard above.
                    if (o_cadena.length() == 4)
                        if (e_NIP_ANTERIOR.equals(o_cadena)) {
                            registrar_usuario();
                        } else {
                            Utilidad.mostrar_mensaje(this, R.string.nip_error);
                            reset_elementos();
                        }
                }
                break;
            case R.id.btn_cancelar_nip:
                // Closes this screen. CreacionNip started it without finishing itself and had
                // already cleared its own entry.
                finish();
                break;
            case R.id.btn_borrar_nip:
                // Removes the last digit and dims the indicator at the new length. For example,
                // "127" becomes "12" and m_FOCOS_NIP[2] is dimmed. Nothing happens when the entry
                // is empty.
                if (o_cadena.length() > 0) {
                    o_cadena = o_cadena.substring(0, o_cadena.length() - 1);
                    m_FOCOS_NIP[o_cadena.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);
                }
                break;
        }
    }

    /**
     * Clears the entry and dims all four indicators, so typing starts again at the first
     * indicator.
     */
    private void reset_elementos() {
        o_cadena = "";
        for (Button o_FOCO : m_FOCOS_NIP)
            o_FOCO.setBackgroundResource(R.drawable.focos_nip_transparentes);
    }

    /**
     * Facebook branch of registrar_usuario. It sends the same seven fields as the plain branch,
     * encrypted with the public key, to REGISTRAR_CUENTA_FACEBOOK together with the device
     * fingerprint.
     */
    private void registro_datos_facebook() {
        // The progress dialog stays up until the request ends. Each callback and the catch below
        // dismiss it.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Registrando usuario facebook...");
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getApplicationContext());
        Map<String, String> o_DATOS_PAYLOAD = new HashMap<>();
        o_DATOS_PAYLOAD.put("TELEFONO", e_CELULAR);
        o_DATOS_PAYLOAD.put("NOMBRE", e_NOMBRE);
        o_DATOS_PAYLOAD.put("NIP", o_cadena);
        o_DATOS_PAYLOAD.put("PLATAFORMA", "ANDROID");
        o_DATOS_PAYLOAD.put("SEXO", e_SEXO);
        o_DATOS_PAYLOAD.put("CORREO", e_CORREO);
        o_DATOS_PAYLOAD.put("FECHA_NACIMIENTO", e_FECHA);
        JSONObject o_JSON = new JSONObject(o_DATOS_PAYLOAD);
        // The JSON of the fields is encrypted by Comunicacion and sent as PAYLOAD. The fingerprint
        // is sent alongside it as a separate parameter.
        String e_PAYLOAD = Comunicacion.encriptar_llave_publica(o_JSON, getApplicationContext());
        RequestParams o_PARAMETROS = new RequestParams();
        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", e_PAYLOAD);
        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        try {
            o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.REGISTRAR_CUENTA_FACEBOOK",
                    o_PARAMETROS, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                            try {
                                o_DIALOGO.dismiss();
                                // On success, RETURN is an encrypted string. Decrypting it gives
                                // JSON whose RESPUESTA is the JWT. VerificaCuenta_ opens only if
                                // decryption gives non-null and guardar_jwt returns true.
                                // Otherwise the user stays on this screen.
                                if (o_RESPUESTA.getBoolean("success")) {
                                    String e_RETURN = o_RESPUESTA.getString("RETURN");
                                    JSONObject o_JWT = Comunicacion.desencriptar_llave_publica(e_RETURN, ConfirmaNip.this);
                                    if (o_JWT != null) {
                                        if (Comunicacion.guardar_jwt(o_JWT.getString("RESPUESTA"), ConfirmaNip.this)) {
                                            ConfirmaNip.this.startActivity(new Intent(
                                                    ConfirmaNip.this.getApplicationContext(), VerificaCuenta_.class));
                                        }
                                    }
                                } else {
                                    // ERROR_CODE is mapped through Application.m_EXCEPCIONES to a
                                    // message. "LOGIN" and the missing-Facebook-ID message both
                                    // close the session and restart at AdminPager with the task
                                    // cleared. The second of these also shows "Sesión expirada".
                                    String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");
                                    String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);
                                    if ("LOGIN".equals(e_CODIGO)) {
                                        Application.cierre_sesion(ConfirmaNip.this);
                                        ConfirmaNip.this.startActivity(new Intent(ConfirmaNip.this, AdminPager.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    } else if ("El ID de Facebook no existe".equals(e_CODIGO)) {
                                        Utilidad.mostrar_mensaje(ConfirmaNip.this, "Sesión expirada");
                                        Application.cierre_sesion(ConfirmaNip.this);
                                        ConfirmaNip.this.startActivity(new Intent(ConfirmaNip.this, AdminPager.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    } else {
                                        // For any other code, the mapped message is shown, or the
                                        // master exception text when the code is unmapped. Then
                                        // AdminPager opens with the "facebook" flag set to true.
                                        Utilidad.mostrar_mensaje(ConfirmaNip.this.getApplicationContext(), e_CODIGO == null ? Application.e_EXCEPCION_MAESTRA : e_CODIGO);
                                        Intent intent = new Intent(ConfirmaNip.this.getApplicationContext(), AdminPager.class);
                                        intent.putExtra("facebook", true);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }
                            } catch (Exception o_EX) {
                                // A reply that fails to parse only closes the dialog. No message
                                // is shown.
                                o_DIALOGO.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // An HTTP failure with a JSON body also just closes the dialog.
                            o_DIALOGO.dismiss();
                        }
                    });
        } catch (Exception o_EX) {
            // This catches exceptions thrown synchronously by post before any callback runs.
            o_DIALOGO.dismiss();
        }
    }

    /**
     * Called once the two PINs match. A non-empty e_ID_FACEBOOK sends the request to the Facebook
     * endpoint. Otherwise the same seven fields go to REGISTRAR_CUENTA.
     */
    public void registrar_usuario() {
        if (!"".equals(e_ID_FACEBOOK)) {
            registro_datos_facebook();
        } else {
            String e_PLATAFORMA = "ANDROID";
            // The dialog is shown before the connection check, so the no-connection branch at the
            // end must dismiss it.
            final ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Registrando usuario...");
            String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
            Map<String, String> o_ARRAY_JSON = new HashMap<>();
            o_ARRAY_JSON.put("NIP", o_cadena);
            o_ARRAY_JSON.put("NOMBRE", e_NOMBRE);
            o_ARRAY_JSON.put("TELEFONO", e_CELULAR);
            o_ARRAY_JSON.put("PLATAFORMA", e_PLATAFORMA);
            o_ARRAY_JSON.put("FECHA_NACIMIENTO", e_FECHA);
            o_ARRAY_JSON.put("CORREO", e_CORREO);
            o_ARRAY_JSON.put("SEXO", e_SEXO);
            JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
            String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, this);
            RequestParams o_PARAMETROS = new RequestParams();
            o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
            o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);
            // The request is posted only when verifica_conexion reports a connection; without one
            // the dialog is closed.
            if (Application.verifica_conexion(this)) {
                AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
                try {
                    o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.REGISTRAR_CUENTA",
                            o_PARAMETROS, new ManejadorRespuestaJson() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                                    try {
                                        // The dialog is dismissed first, so it is already closed
                                        // even when parsing below throws and only a stack trace is
                                        // printed.
                                        o_DIALOGO.dismiss();
                                        if (o_RESPUESTA.getBoolean("success")) {
                                            String e_RETURN = o_RESPUESTA.getString("RETURN");
                                            JSONObject o_JWT = Comunicacion.desencriptar_llave_publica(e_RETURN, ConfirmaNip.this);
                                            if (o_JWT != null) {
                                                if (Comunicacion.guardar_jwt(o_JWT.getString("RESPUESTA"), ConfirmaNip.this)) {
                                                    ConfirmaNip.this.startActivity(new Intent(ConfirmaNip.this.getApplicationContext(), VerificaCuenta_.class));
                                                }
                                            }
                                        } else {
                                            String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");
                                            String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);
                                            // Unlike the Facebook branch, only "LOGIN" logs the
                                            // user out. An unmapped code shows the master
                                            // exception text, and any other code shows its message
                                            // while the user stays on this screen.
                                            if (e_CODIGO == null) {
                                                Utilidad.mostrar_mensaje(ConfirmaNip.this, Application.e_EXCEPCION_MAESTRA);
                                            } else if (e_CODIGO.equals("LOGIN")) {
                                                Application.cierre_sesion(ConfirmaNip.this);
                                                ConfirmaNip.this.startActivity(new Intent(ConfirmaNip.this, AdminPager.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            } else
                                                Utilidad.mostrar_mensaje(ConfirmaNip.this, e_CODIGO);
                                        }
                                    } catch (Exception o_EX) {
                                        o_EX.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // An HTTP failure only closes the dialog. No message tells the
                                    // user the request failed.
                                    o_DIALOGO.dismiss();
                                }
                            });
                } catch (Exception o_EX) {
                    o_DIALOGO.dismiss();
                }
            } else
                o_DIALOGO.dismiss();
        }
    }
}
