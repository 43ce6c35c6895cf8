/*
 * Collects a four-digit NIP on an on-screen keypad and sends it, together with the payment data
 * received in the intent, as one encrypted request. onCreate reads the extras, routes all ten
 * digit keys plus delete and cancel to onClick, and shows the amount plus tip. onClick lengthens
 * or shortens e_NIP and lights or clears the matching indicator, so the string length and the
 * number of lit dots stay equal. The fourth digit calls pago: a confirmed payment opens
 * CalificarCompra, a mapped error code either shows a message or ends the session, and
 * reset_elementos clears the entry so the user can try again.
 */
package welterix.com.stx.welterix.Pago;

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

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Teclado de NIP de cuatro digitos para pagar en un establecimiento. MenuPago la abre con
 * TRANSACCION, MONTO, PROPINA, BOLSA_NOMBRE, BOLSA_TIPO, LATITUD, LONGITUD y ESTABLECIMIENTO; el
 * cuarto digito envia el pago y, si sale bien, abre CalificarCompra.
 */
public class PagoNip extends Activity implements View.OnClickListener {

    /**
     * Digits typed so far, zero to four characters long; its length is the index of the next dot
     * to light.
     */
    String e_NIP = "";
    /**
     * Copied from the extras, and pago sends them as they are.
     */
    String e_TRANSACCION, e_MONTO, e_PROPINA, e_BOLSA_NOMBRE, e_BOLSA_TIPO, e_LATITUD, e_LONGITUD, e_ESTABLECIMIENTO;
    // Monto mas propina, como numero para CalificarCompra
    String e_TOTAL = "0";

    /**
     * Indexed by digit value, so slot 0 holds the zero key; the loop in onCreate needs all ten
     * slots filled.
     */
    Button[] m_BOTONES = new Button[10];
    /**
     * One dot per NIP position, switched between white (filled) and transparent (empty)
     * backgrounds.
     */
    Button[] m_FOCOS_NIP = new Button[4];

    TextView o_TV_BORRAR;
    TextView o_TV_CANCELAR;
    TextView o_TV_MENSAJE;

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.actividad_nip);

        // getExtras returns null when the intent carries no extras, and then every field above
        // keeps its default.
        Bundle o_PAQUETE = getIntent().getExtras();
        if (o_PAQUETE != null) {
            e_TRANSACCION = o_PAQUETE.getString("TRANSACCION");
            e_MONTO = o_PAQUETE.getString("MONTO");
            e_PROPINA = o_PAQUETE.getString("PROPINA");
            e_BOLSA_NOMBRE = o_PAQUETE.getString("BOLSA_NOMBRE");
            e_BOLSA_TIPO = o_PAQUETE.getString("BOLSA_TIPO");
            e_LATITUD = o_PAQUETE.getString("LATITUD");
            e_LONGITUD = o_PAQUETE.getString("LONGITUD");
            e_ESTABLECIMIENTO = o_PAQUETE.getString("ESTABLECIMIENTO");
        }

        // Each slot index matches the digit printed on its key, which is why nip_0 is stored last,
        // in slot 0.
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

        o_TV_BORRAR = (TextView) findViewById(R.id.btn_borrar_nip);
        o_TV_CANCELAR = (TextView) findViewById(R.id.btn_cancelar_nip);
        o_TV_MENSAJE = (TextView) findViewById(R.id.tv_mensaje_nip);
        TextView o_TV_MSG = (TextView) findViewById(R.id.titulo_nip);

        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
        // Every key shares this activity as its listener, so onClick tells them apart by view id.
        for (Button o_BTN : m_BOTONES) {
            o_BTN.setOnClickListener(this);
            o_BTN.setTypeface(o_AVENIR);
        }
        o_TV_BORRAR.setOnClickListener(this);
        o_TV_BORRAR.setTypeface(o_AVENIR);
        o_TV_CANCELAR.setOnClickListener(this);
        o_TV_CANCELAR.setTypeface(o_AVENIR);
        o_TV_MENSAJE.setTypeface(o_AVENIR);
        o_TV_MSG.setTypeface(o_AVENIR);

        // MONTO y PROPINA llegan como el texto tecleado; MenuPago manda "0" si no hay propina
        double e_SUMA = Double.parseDouble(e_MONTO) + Double.parseDouble(e_PROPINA);
        // Example: MONTO "120" and PROPINA "30" give 150.0, stored as "150.0" and shown as
        // "$150.00". The US locale fixes the separators, so 1234.5 shows as "$1,234.50".
        e_TOTAL = String.valueOf(e_SUMA);
        String e_MONTO_TMP = new Formatter(Locale.US).format("$%,.2f", e_SUMA).toString();
        String e_MENSAJE = "Para pagar <big><b>" + e_MONTO_TMP + "</b></big> en " + e_ESTABLECIMIENTO;
        // The one-argument fromHtml is deprecated from API 24 (N); the LEGACY mode keeps the same
        // rendering, with the amount enlarged and in bold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE));
        else
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE, Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onClick(View o_VIEW) {
        // All ten digit ids fall through to one branch, and the digit is read from the pressed
        // button's label.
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
                // Cuatro digitos como maximo; el cuarto envia el pago
                if (e_NIP.length() <= 3) {
                    Button o_BTN = (Button) o_VIEW;
                    // Example: with "123" typed the guard passes, e_NIP becomes "1234",
                    // m_FOCOS_NIP[3] turns white and pago runs. Further presses fail the guard
                    // until reset_elementos empties e_NIP.
                    e_NIP += o_BTN.getText().toString().trim();
                    m_FOCOS_NIP[e_NIP.length() - 1].setBackgroundResource(R.drawable.focos_nip_blancos);
                    if (e_NIP.length() == 4) {
                        pago();
                    }
                }
                break;
            case R.id.btn_cancelar_nip:
                // Cancelling closes the keypad without sending any request.
                finish();
                break;
            case R.id.btn_borrar_nip:
                if (e_NIP.length() > 0) {
                    // Example: "123" becomes "12", and the new length 2 is the index of the third
                    // dot, the one just vacated, which goes back to transparent.
                    e_NIP = e_NIP.substring(0, e_NIP.length() - 1);
                    m_FOCOS_NIP[e_NIP.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used after a rejected payment. Emptying e_NIP opens the digit guard in onClick again, and
     * every dot is cleared to match.
     */
    private void reset_elementos() {
        e_NIP = "";
        for (Button o_BTN : m_FOCOS_NIP) {
            o_BTN.setBackgroundResource(R.drawable.focos_nip_transparentes);
        }
    }

    private void pago() {
        // The dialog blocks the screen while the request runs. Every value in the map is encrypted
        // together with the public key, and the fingerprint goes as a separate parameter.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Realizando pago...");
        RequestParams o_PARAMETROS = new RequestParams();
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
        Map<String, String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(this));
        o_ARRAY_JSON.put("TRANSACCION", e_TRANSACCION);
        o_ARRAY_JSON.put("MONTO", e_MONTO);
        o_ARRAY_JSON.put("PROPINA", e_PROPINA);
        o_ARRAY_JSON.put("BOLSA", e_BOLSA_NOMBRE);
        o_ARRAY_JSON.put("BOLSA_TIPO", e_BOLSA_TIPO);
        o_ARRAY_JSON.put("LATITUD", e_LATITUD);
        o_ARRAY_JSON.put("LONGITUD", e_LONGITUD);
        o_ARRAY_JSON.put("NIP", e_NIP);
        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, this);
        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);
        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        // 60000 ms, i.e. one minute, before the request ends in onFailure.
        o_CLIENTE.setTimeout(60000);
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.PAGO", o_PARAMETROS, new ManejadorRespuestaJson() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                // The dialog is closed before the response is read, so the screen is released even
                // when parsing throws.
                o_DIALOGO.dismiss();
                try {
                    // On success, RETURN is an encrypted string. On failure, it is a plain object
                    // with ERROR_CODE and, optionally, ERROR_MSG.
                    if (o_RESPUESTA.getBoolean("success")) {
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), PagoNip.this);
                        // The payment counts as confirmed when the decrypted reply contains
                        // ESTADO; its value is not read.
                        if (o_DESCRY != null && o_DESCRY.has("ESTADO")) {
                            playSoundPayment();
                            Intent o_INTENT = new Intent(PagoNip.this, CalificarCompra.class);
                            // La transaccion del pago (no la del token) es la que se califica
                            o_INTENT.putExtra("TRANSACCION", o_DESCRY.getString("TRANSACCION"));
                            // e_TOTAL is the amount plus tip computed in onCreate, not the MONTO
                            // sent to the server.
                            o_INTENT.putExtra("MONTO", e_TOTAL);
                            o_INTENT.putExtra("ESTABLECIMIENTO", e_ESTABLECIMIENTO);
                            startActivity(o_INTENT);
                            // Finishing takes the keypad off the back stack, so going back from
                            // the rating screen does not return here.
                            finish();
                        }
                    } else {
                        JSONObject o_RETURN = o_RESPUESTA.getJSONObject("RETURN");
                        // m_EXCEPCIONES turns the server's code into the text to show. The mapped
                        // value "LOGIN" is handled apart as a closed session.
                        String e_CODIGO = Application.m_EXCEPCIONES.get(o_RETURN.getString("ERROR_CODE"));
                        if (e_CODIGO == null) {
                            // Codigo sin mapa (p. ej. saldo insuficiente): se muestra el mensaje del servidor
                            Utilidad.mostrar_mensaje(PagoNip.this, o_RETURN.optString("ERROR_MSG", Application.e_EXCEPCION_MAESTRA));
                            reset_elementos();
                        } else if (e_CODIGO.equals("LOGIN")) {
                            Application.cierre_sesion(PagoNip.this);
                            // NEW_TASK together with CLEAR_TASK empties the whole back stack, so
                            // AdminPager becomes the only screen after the session is closed.
                            startActivity(new Intent(PagoNip.this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else {
                            Utilidad.mostrar_mensaje(PagoNip.this, e_CODIGO);
                            reset_elementos();
                        }
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                // The response body is printed to standard output.
                System.out.println(responseString);
            }
        });
    }

    private void playSoundPayment() {
        // No field keeps the player, so the completion listener releases it once the sound ends.
        // The vibration lasts 100 ms.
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
