/*
 * Collects a four-digit PIN on a custom keypad and submits a phone top-up with it. The caller
 * supplies the carrier code, destination number and amount as extras. The fourth digit triggers
 * pago(), which encrypts the request, posts it, and decrypts the reply. A completed top-up plays a
 * sound, vibrates and opens ConfirmaTAE. A cancelled one shows the reason and closes. Error codes
 * either show a message and clear the PIN for another try, or end the session. State lives in the
 * PIN string and the four dot views, which must stay in step.
 */
package welterix.com.stx.welterix.TAE;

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

public class NipTAE extends Activity implements View.OnClickListener
{
    /**
     * Digits entered so far; its length, from 0 to 4, is also the number of lit dots.
     */
    String e_NIP             = "";
    String e_OPERADOR        = "";
    String e_DESTINO         = "";
    String e_MONTO           = "";
    /**
     * Amount as shown to the user, such as "$50.00"; it is also handed to ConfirmaTAE.
     */
    String e_MONTO_FORMATO   = "";
    String e_LATITUD         = "";
    String e_LONGITUD        = "";

    /**
     * Indexed by the digit each button types, so slot 0 holds the zero key. Every slot is filled
     * in onCreate before the loop sets listeners.
     */
    Button m_BOTONES[]       = new Button[10];
    /**
     * One dot per PIN position; dot i is lit when digit i+1 has been entered.
     */
    Button m_FOCOS_NIP[]     = new Button[4];

    TextView o_TV_BORRAR     ;
    TextView o_TV_CANCELAR   ;
    TextView o_TV_MENSAJE    ;

    @Override
    protected void onCreate(Bundle o_BUNDLE)
    {
        Bundle o_PAQUETE = getIntent().getExtras();
        if(o_PAQUETE != null)
        {
            e_OPERADOR = o_PAQUETE.getString("OPERADOR_TELEFONIA");
            e_MONTO    = o_PAQUETE.getString("MONTO");
            e_DESTINO  = o_PAQUETE.getString("DESTINO");
            e_LATITUD    = o_PAQUETE.getString("LATITUD");
            e_LONGITUD   = o_PAQUETE.getString("LONGITUD");
        }
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.actividad_nip);

        m_BOTONES[1] = (Button)findViewById(R.id.nip_1);
        m_BOTONES[2] = (Button)findViewById(R.id.nip_2);
        m_BOTONES[3] = (Button)findViewById(R.id.nip_3);
        m_BOTONES[4] = (Button)findViewById(R.id.nip_4);
        m_BOTONES[5] = (Button)findViewById(R.id.nip_5);
        m_BOTONES[6] = (Button)findViewById(R.id.nip_6);
        m_BOTONES[7] = (Button)findViewById(R.id.nip_7);
        m_BOTONES[8] = (Button)findViewById(R.id.nip_8);
        m_BOTONES[9] = (Button)findViewById(R.id.nip_9);
        m_BOTONES[0] = (Button)findViewById(R.id.nip_0);

        m_FOCOS_NIP[0] = (Button)findViewById(R.id.nip_foco_1);
        m_FOCOS_NIP[1] = (Button)findViewById(R.id.nip_foco_2);
        m_FOCOS_NIP[2] = (Button)findViewById(R.id.nip_foco_3);
        m_FOCOS_NIP[3] = (Button)findViewById(R.id.nip_foco_4);

        o_TV_BORRAR     = (TextView)findViewById(R.id.btn_borrar_nip);
        o_TV_CANCELAR   = (TextView)findViewById(R.id.btn_cancelar_nip);
        o_TV_MENSAJE    = (TextView)findViewById(R.id.tv_mensaje_nip);
        TextView o_TV_MSG        = (TextView)findViewById(R.id.titulo_nip);

        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);

        for(Button o_BTN:m_BOTONES)
        {
            o_BTN.setOnClickListener(this);
            o_BTN.setTypeface(o_AVENIR);
        }

        o_TV_BORRAR.setOnClickListener(this);
        o_TV_BORRAR.setTypeface(o_AVENIR);

        o_TV_CANCELAR.setOnClickListener(this);
        o_TV_CANCELAR.setTypeface(o_AVENIR);

        o_TV_MENSAJE.setTypeface(o_AVENIR);
        o_TV_MSG.setTypeface(o_AVENIR);

        String e_VER_OPERADOR ;
        // Known carrier codes become display names; any other code is shown as it arrived.
        switch (e_OPERADOR)
        {
            case "TELCEL_ALO":
                e_VER_OPERADOR = "Alo";
                break;
            case "TELCEL_PA":
                e_VER_OPERADOR = "Amigo Ilimitado";
                break;
            case "TELCEL_INT":
                e_VER_OPERADOR = "Internet Amigo";
                break;
            case "TELCEL":
                e_VER_OPERADOR = "Telcel";
                break;
            default:
                e_VER_OPERADOR = e_OPERADOR;
                break;
        }

        // A US locale keeps the decimal point a dot, so "50" becomes "$50.00" whatever the device
        // language. A non-numeric amount makes parseFloat throw here.
        Formatter o_FORMATER = new Formatter(Locale.US);
        e_MONTO_FORMATO =  o_FORMATER.format("$%.2f", Float.parseFloat(e_MONTO)).toString();
        String e_MENSAJE = "Para recargar <b>"+e_MONTO_FORMATO+"</b> de "+e_VER_OPERADOR+" con saldo <b>Welterix</b>";

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE));
        }
        else{
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE,Html.FROM_HTML_MODE_LEGACY));
        }
    }

    @Override
    public void onClick(View o_VIEW)
    {
        switch(o_VIEW.getId())
        {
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
                // Digits are accepted only while fewer than four are stored. At length 3 the
                // fourth digit is added, dot index 3 lights, and the payment starts. Further taps
                // are ignored while the request runs.
                if(e_NIP.length() <= 3)
                {
                    Button o_BTN = (Button)o_VIEW;
                    e_NIP += o_BTN.getText().toString().trim();
                    // The dot lit is the one for the new length minus one: entering the second
                    // digit lights index 1.
                    m_FOCOS_NIP[e_NIP.length()-1].setBackgroundResource(R.drawable.focos_nip_blancos);

                    if(e_NIP.length() == 4)
                    {
                       pago();
                    }
                }
                break;
            case R.id.btn_cancelar_nip:
                // Cancelling closes the screen without a request, returning to whatever started
                // it.
                finish();
                break;
            case R.id.btn_borrar_nip:
                if(e_NIP.length() > 0)
                {
                    // Removing a digit darkens the dot at the new length: "123" becomes "12" and
                    // dot index 2 goes dark. An empty PIN is left as is.
                    e_NIP = e_NIP.substring(0,e_NIP.length()-1);
                    m_FOCOS_NIP[e_NIP.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the PIN and darkens all four dots so the user can enter it again after a rejected
     * attempt.
     */
    private void reset_elementos()
    {
        e_NIP = "";
        for(Button o_BTN: m_FOCOS_NIP)
        {
            o_BTN.setBackgroundResource(R.drawable.focos_nip_transparentes);
        }
    }

    private void pago()
    {
            // The progress dialog stays up until a reply or failure arrives; every branch of the
            // callbacks below dismisses it.
            final ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Realizando Operación ...");
            RequestParams o_PARAMETROS = new RequestParams();
            // The fingerprint is sent in the clear next to the payload. The JWT, top-up data,
            // coordinates and PIN go into one JSON object that is encrypted as a whole.
            String e_FINGERPRINT = Comunicacion.obtener_fingerprint(NipTAE.this);
            Map<String, String> o_ARRAY_JSON = new HashMap<>();
            o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(NipTAE.this));
            o_ARRAY_JSON.put("OPERADOR_TELEFONIA", e_OPERADOR);
            o_ARRAY_JSON.put("DESTINO", e_DESTINO);
            o_ARRAY_JSON.put("MONTO", e_MONTO);
            // Coordinates are taken from Localizacion at send time and sent as strings.
            o_ARRAY_JSON.put("LATITUD", "" + Localizacion.e_LATITUD);
            o_ARRAY_JSON.put("LONGITUD", "" + Localizacion.e_LONGITUD);
            o_ARRAY_JSON.put("NIP", e_NIP);
            JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
            String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, NipTAE.this);
            o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
            o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);
            AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
            // The timeout is 60000 ms, so a slow server gets a full minute before onFailure runs.
            o_CLIENTE.setTimeout(60000);
            // The operation name is appended to the server root held in Application.
            o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.RECARGA_TAE", o_PARAMETROS, new ManejadorRespuestaJson() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                    try {
                        o_DIALOGO.dismiss();
                        // A "success" flag only means the request was accepted. The real outcome
                        // is in the encrypted RETURN string, which is decrypted and then parsed
                        // again from its RESPUESTA field.
                        if (o_RESPUESTA.getBoolean("success")) {
                            String e_RETURN = o_RESPUESTA.getString("RETURN");
                            JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, NipTAE.this);
                            if (o_DESCRY != null) {
                                JSONObject o_DATOS_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));
                                // Only replies carrying ESTADO are acted on. CANCELADO shows the
                                // server's MOTIVO and closes; any other state counts as completed
                                // and needs a FOLIO.
                                if(o_DATOS_RESPUESTA.has("ESTADO"))
                                {
                                    if(o_DATOS_RESPUESTA.getString("ESTADO").equals("CANCELADO"))
                                    {
                                        Utilidad.mostrar_mensaje(NipTAE.this,o_DATOS_RESPUESTA.getString("MOTIVO"));
                                        finish();
                                    }
                                    else
                                    {
                                        playSoundPayment();
                                        String e_FOLIO = o_DATOS_RESPUESTA.getString("FOLIO");
                                        // ConfirmaTAE receives the formatted amount, not the raw
                                        // one, plus the folio. This screen then finishes so Back
                                        // cannot return to the keypad.
                                        Intent intent = new Intent(getApplicationContext(),ConfirmaTAE.class);
                                        intent.putExtra("MONTO",e_MONTO_FORMATO);
                                        intent.putExtra("FOLIO",e_FOLIO);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        } else {
                            o_DIALOGO.dismiss();
                            // On a rejected request RETURN is a plain JSON object holding
                            // ERROR_CODE, which is looked up in the application's exception map.
                            final String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");
                            String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                            // Unknown codes get the generic master message. The PIN and dots are
                            // kept in this case.
                            if (e_CODIGO == null) {
                                Utilidad.mostrar_mensaje(NipTAE.this, Application.e_EXCEPCION_MAESTRA);
                            } else {
                                // A LOGIN mapping ends the session and restarts AdminPager as a
                                // fresh task. Any other mapping is shown as the message, and the
                                // PIN is reset so it can be retyped.
                                if (e_CODIGO.equals("LOGIN")) {
                                    Application.cierre_sesion(NipTAE.this);
                                    startActivity(new Intent(NipTAE.this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                } else {
                                    Utilidad.mostrar_mensaje(NipTAE.this, e_CODIGO);
                                    reset_elementos();
                                }
                            }
                        }
                    } catch (Exception o_EX) {
                        o_EX.printStackTrace();
                        o_DIALOGO.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    o_DIALOGO.dismiss();
                    System.out.println(responseString);
                }
            });
    }

    /**
     * Plays the payment sound and a 100 ms vibration together. The player frees itself once
     * playback completes.
     */
    private void playSoundPayment()
    {
        MediaPlayer o_REPRODUCTOR = MediaPlayer.create(this, R.raw.toasty);
        Vibrator o_VIBRADOR = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        o_REPRODUCTOR.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer o_MP) {
                o_MP.release();
            }
        });
        o_REPRODUCTOR.start();
        o_VIBRADOR.vibrate(100);
    }
}
