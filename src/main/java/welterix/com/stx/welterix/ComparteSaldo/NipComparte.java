/*
 * Collects a four-digit NIP on an on-screen keypad and sends the transfer as soon as the fourth
 * digit is entered. onCreate reads the phone, amount and name extras, which traspaso sends to the
 * server and forwards to the confirmation screen. onClick adds or removes digits in e_NIP and
 * lights or clears the matching dot in m_FOCOS_NIP, which keeps the string length and the lit dots
 * in step. The response handler then opens ConfirmacionTraspaso, shows a server message and resets
 * the entry, or signs the user out to AdminPager.
 */
package welterix.com.stx.welterix.ComparteSaldo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import welterix.com.stx.welterix.Generic.Localizacion;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Valida nip para realizar traspaso a usuario final
 */
public class NipComparte extends Activity implements View.OnClickListener{

    /**
     * Holds the entered digits, from 0 to 4 characters, and its length always equals the number of
     * lit dots.
     */
    String e_NIP = "";
    String e_TELEFONO = "";
    String e_CANTIDAD = "";
    String e_NOMBRE = "";
    /**
     * Indexed by digit value, so slot 0 holds the nip_0 button. onCreate fills every slot before
     * the listener loop dereferences each one.
     */
    Button[] m_BOTONES = new Button[10];
    /**
     * One dot per NIP position, in entry order.
     */
    Button[] m_FOCOS_NIP = new Button[4];
    TextView o_TV_BORRAR;
    TextView o_TV_CANCELAR;
    TextView o_TV_MENSAJE;

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.actividad_nip);
        Bundle o_PAQUETE = getIntent().getExtras();
        if(o_PAQUETE != null){
            e_TELEFONO = o_PAQUETE.getString("TELEFONO");
            e_CANTIDAD = o_PAQUETE.getString("CANTIDAD");
            e_NOMBRE = o_PAQUETE.getString("NOMBRE");
        }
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
        m_BOTONES[1].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[2].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[3].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[4].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[5].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[6].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[7].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[8].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[9].setTypeface(Utilidad.recuperarAvenir(this));
        m_BOTONES[0].setTypeface(Utilidad.recuperarAvenir(this));

        m_FOCOS_NIP[0] = (Button) findViewById(R.id.nip_foco_1);
        m_FOCOS_NIP[1] = (Button) findViewById(R.id.nip_foco_2);
        m_FOCOS_NIP[2] = (Button) findViewById(R.id.nip_foco_3);
        m_FOCOS_NIP[3] = (Button) findViewById(R.id.nip_foco_4);

        o_TV_BORRAR = (TextView) findViewById(R.id.btn_borrar_nip);
        o_TV_BORRAR.setTypeface(Utilidad.recuperarAvenir(this));
        o_TV_CANCELAR = (TextView) findViewById(R.id.btn_cancelar_nip);
        o_TV_CANCELAR.setTypeface(Utilidad.recuperarAvenir(this));
        o_TV_MENSAJE = (TextView) findViewById(R.id.tv_mensaje_nip);
        o_TV_MENSAJE.setTypeface(Utilidad.recuperarAvenir(this));
        TextView o_TV_MSG = (TextView) findViewById(R.id.titulo_nip);
        o_TV_MSG.setTypeface(Utilidad.recuperarAvenir(this));

        for(Button o_BTN : m_BOTONES){
            o_BTN.setOnClickListener(this);
        }
        o_TV_BORRAR.setOnClickListener(this);
        o_TV_CANCELAR.setOnClickListener(this);

        // The message and title views already got this typeface above, so this second pass changes
        // nothing.
        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
        o_TV_MENSAJE.setTypeface(o_AVENIR);
        o_TV_MSG.setTypeface(o_AVENIR);

        Formatter o_FORMATER = new Formatter(Locale.US);
        // The comma flag groups thousands, so "1234.5" shows as "$1,234.50". CANTIDAD must parse
        // as a float, or parseFloat throws.
        String e_MONTO_TMP = o_FORMATER.format("$%,.2f", Float.parseFloat(e_CANTIDAD)).toString();

        String e_MENSAJE = "Para compartirle <big><b>"+e_MONTO_TMP+"</b></big> de saldo Welterix a "+e_NOMBRE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE));
        else
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE, Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onClick(View o_VIEW) {
        switch (o_VIEW.getId()){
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
                // The guard caps the NIP at four digits, so taps after the fourth one are ignored,
                // including while the request is running.
                if(e_NIP.length() <= 3){
                    Button button = (Button) o_VIEW;
                    e_NIP += button.getText().toString().trim();
                    // After the digit is appended, length minus one is the new digit's position.
                    // For example, the third digit lights m_FOCOS_NIP[2].
                    m_FOCOS_NIP[(e_NIP.length())-1].setBackgroundResource(R.drawable.focos_nip_blancos);

                    // There is no confirm button: the fourth digit starts the request immediately.
                    if(e_NIP.length() == 4){
                        traspaso();
                    }

                }
                break;
            case R.id.btn_cancelar_nip:
                // Cancelling closes the screen without sending anything.
                finish();
                break;
            case R.id.btn_borrar_nip:
                if(e_NIP.length() > 0){
                    // After the last digit is removed, the new length is the index of the dot to
                    // clear. For example, going from "123" to "12" clears m_FOCOS_NIP[2].
                    e_NIP = e_NIP.substring(0,(e_NIP.length())-1);
                    m_FOCOS_NIP[e_NIP.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);
                }
                break;
        }
    }


    /*****************************************************************************************
     * Traspasa saldo a otro contacto del usuario final
     * ****************************************************************************************/
    private void traspaso(){
        // Both response callbacks dismiss this dialog.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(this,"","Realizando traspaso...");
        // The fingerprint goes as its own request parameter. The JWT, destination, amount,
        // location and NIP travel together inside the payload produced by encriptar_llave_publica.
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
        Map<String, String> o_DATOS_PAYLOAD = new HashMap<>();
        o_DATOS_PAYLOAD.put("JWT", Comunicacion.obtener_jwt(this));
        o_DATOS_PAYLOAD.put("DESTINO", e_TELEFONO);
        o_DATOS_PAYLOAD.put("MONTO", e_CANTIDAD);
        // Concatenating with an empty string turns the shared location values into strings
        // whatever their type.
        o_DATOS_PAYLOAD.put("LATITUD", ""+ Localizacion.e_LATITUD);
        o_DATOS_PAYLOAD.put("LONGITUD", ""+ Localizacion.e_LONGITUD);
        o_DATOS_PAYLOAD.put("NIP", e_NIP);
        JSONObject o_PAYLOAD = new JSONObject(o_DATOS_PAYLOAD);
        String e_PAYLOAD = Comunicacion.encriptar_llave_publica(o_PAYLOAD, this);
        RequestParams o_PARAMETROS = new RequestParams();
        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", e_PAYLOAD);
        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        // The request URL is Application.e_ruta_server followed by the transfer service path.
        o_CLIENTE.post(Application.e_ruta_server+"PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.TRASPASAR.TRASPASO", o_PARAMETROS, new ManejadorRespuestaJson(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure only dismisses and logs. e_NIP keeps its four digits and all four dots
                // stay lit, so new digits are ignored until the user deletes one.
                o_DIALOGO.dismiss();
                System.out.println(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                try{
                    // The success flag decides how RETURN is read. When it is true, RETURN is a
                    // string to decrypt. When it is false, RETURN is an object that may hold
                    // ERROR_MSG.
                    boolean e_EXITO = o_RESPUESTA.getBoolean("success");
                    if(e_EXITO){
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), NipComparte.this);
                        // If decryption yields null, the general message is shown and the PIN
                        // stays entered.
                        if(o_DESCRY != null){
                            // An ESTADO of CANCELADO shows the server's MOTIVO and leaves the NIP
                            // entered. Any other ESTADO counts as a completed transfer.
                            if(o_DESCRY.getString("ESTADO").equals("CANCELADO")){
                                Utilidad.mostrar_mensaje(NipComparte.this, o_DESCRY.getString("MOTIVO"));
                            }else{
                                // The sound and vibration play before the confirmation screen
                                // opens. This activity is not finished here; the confirmation
                                // screen clears the task when it closes.
                                playSoundPayment();
                                Intent o_INTENT = new Intent(NipComparte.this, ConfirmacionTraspaso.class);
                                o_INTENT.putExtra("CANTIDAD",e_CANTIDAD);
                                o_INTENT.putExtra("NOMBRE",e_NOMBRE);
                                startActivity(o_INTENT);
                            }
                        }else{
                            Utilidad.mostrar_mensaje(NipComparte.this, Application.e_EXCEPCION_MAESTRA);
                        }
                    }else{
                        // optString with a null default returns null when ERROR_MSG is absent, and
                        // that case falls back to the general message.
                        String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").optString("ERROR_MSG", null);
                        if(e_ERROR_CODE == null){
                            Utilidad.mostrar_mensaje(NipComparte.this, Application.e_EXCEPCION_MAESTRA);
                        }else if(e_ERROR_CODE.equals("LOGIN")){
                            // A LOGIN error ends the session and restarts at AdminPager in a new,
                            // cleared task.
                            Application.cierre_sesion(NipComparte.this);
                            startActivity(new Intent(NipComparte.this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK));
                        }else{
                            Utilidad.mostrar_mensaje(NipComparte.this, e_ERROR_CODE);
                            // Only this branch clears the entry for a new attempt; every other
                            // outcome leaves the digits in place.
                            reset_elementos();
                        }
                    }
                }catch(Exception o_EX){
                    // Any JSON error, such as a missing key, is only printed. The dialog has
                    // already been dismissed above, so it does not stay on screen.
                    o_EX.printStackTrace();
                }
            }
        });
    }

    /*****************************************************************************************
     * Resetea todos los elementos de esta pantalla
     * ****************************************************************************************/
    private void reset_elementos(){
        // Clears both the digits and all four dots, so the string length and the lit dots match
        // again at zero.
        e_NIP = "";
        for(Button o_BTN_FOCO: m_FOCOS_NIP){
            o_BTN_FOCO.setBackgroundResource(R.drawable.focos_nip_transparentes);
        }
    }

    /*****************************************************************************************
     * Reproduce_sonido notificador de confirmacion de pago
     * ****************************************************************************************/
    private void playSoundPayment() {
        // The player is released when playback completes, so each transfer frees the player it
        // creates.
        MediaPlayer o_REPRODUCTOR = MediaPlayer.create(this, R.raw.toasty);
        Vibrator o_VIBRADOR = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        o_REPRODUCTOR.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer o_MP) {
                o_MP.release();
            }
        });
        o_REPRODUCTOR.start();
        // Vibrates for 100 milliseconds alongside the sound.
        o_VIBRADOR.vibrate(100);
    }
}
