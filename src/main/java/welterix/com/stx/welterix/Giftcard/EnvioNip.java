/*
 * Collects a four-digit NIP on a keypad to confirm buying a gift card for another person, then
 * posts the purchase to the server. onCreate reads the recipient, amount, card and location from
 * the launching intent's extras. It also wires the ten digit buttons plus delete and cancel to
 * onClick, and shows a confirmation message. onClick appends or removes digits in e_NIP and lights
 * the matching indicator; the fourth digit calls abono_giftcard_aplicacion, which sends the
 * request asynchronously. The response handler then opens EnvioGiftcard, shows a reason or error,
 * logs the session out, or resets the keypad for another attempt.
 */
package welterix.com.stx.welterix.Giftcard;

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

public class EnvioNip extends Activity implements View.OnClickListener {

    /**
     * Holds the digits typed so far, from empty up to four characters; indicator i is lit exactly
     * when at least i+1 digits are stored.
     */
    String e_NIP = "";
    /**
     * Slot n holds the button for digit n, with nip_0 at index 0, so all ten slots must be filled
     * before the listener loop in onCreate runs over them.
     */
    Button[] m_BOTONES = new Button[10];
    Button[] m_FOCOS_NIP = new Button[4];

    TextView o_TV_BORRAR;
    TextView o_TV_CANCELAR;
    TextView o_TV_MENSAJE;


    /**
     * Copied from the launching intent and sent unchanged in the request; e_NOMBRE is also shown
     * in the message and passed on to the next screen.
     */
    String e_LATITUD;
    String e_LONGITUD;
    String e_NOMBRE;
    String e_REMITENTE;

    String e_DESTINO;
    String e_MONTO;
    String e_GIFTCARD;

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.actividad_nip);

        // getExtras is used without a check, so the launching intent must carry extras; a missing
        // string comes back null and a missing MONTO reads as 0.0.
        Bundle o_PAQUETE = getIntent().getExtras();
        e_DESTINO = o_PAQUETE.getString("DESTINO");
        // Keeps Java's double-to-string form, e.g. 1234.5 becomes "1234.5"; that text is sent as
        // MONTO and also reparsed below for display.
        e_MONTO = o_PAQUETE.getDouble("MONTO") + "";
        e_GIFTCARD = o_PAQUETE.getString("GIFTCARD");
        String e_NOMBRE_GIFTCARD = o_PAQUETE.getString("NOMBRE_GIFTCARD");

        e_LATITUD = o_PAQUETE.getString("LATITUD");
        e_LONGITUD = o_PAQUETE.getString("LONGITUD");
        e_NOMBRE = o_PAQUETE.getString("NOMBRE");
        e_REMITENTE = o_PAQUETE.getString("REMITENTE");

        //BOTONES NUMERICOS
        this.m_BOTONES[1] = (Button) findViewById(R.id.nip_1);
        this.m_BOTONES[2] = (Button) findViewById(R.id.nip_2);
        this.m_BOTONES[3] = (Button) findViewById(R.id.nip_3);
        this.m_BOTONES[4] = (Button) findViewById(R.id.nip_4);
        this.m_BOTONES[5] = (Button) findViewById(R.id.nip_5);
        this.m_BOTONES[6] = (Button) findViewById(R.id.nip_6);
        this.m_BOTONES[7] = (Button) findViewById(R.id.nip_7);
        this.m_BOTONES[8] = (Button) findViewById(R.id.nip_8);
        this.m_BOTONES[9] = (Button) findViewById(R.id.nip_9);
        this.m_BOTONES[0] = (Button) findViewById(R.id.nip_0);
        this.m_BOTONES[1].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[2].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[3].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[4].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[5].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[6].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[7].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[8].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[9].setTypeface(Utilidad.recuperarAvenir(this));
        this.m_BOTONES[0].setTypeface(Utilidad.recuperarAvenir(this));

        //LOS FOCOS QUE MUESTRAN LA CANTIDAD DE NUMEROS DEL NIP
        this.m_FOCOS_NIP[0] = (Button) findViewById(R.id.nip_foco_1);
        this.m_FOCOS_NIP[1] = (Button) findViewById(R.id.nip_foco_2);
        this.m_FOCOS_NIP[2] = (Button) findViewById(R.id.nip_foco_3);
        this.m_FOCOS_NIP[3] = (Button) findViewById(R.id.nip_foco_4);

        //LOS TEXTVIEW QUE FUNGEN COMO BOTONES
        this.o_TV_BORRAR = (TextView) findViewById(R.id.btn_borrar_nip);
        this.o_TV_BORRAR.setTypeface(Utilidad.recuperarAvenir(this));

        this.o_TV_CANCELAR = (TextView) findViewById(R.id.btn_cancelar_nip);
        this.o_TV_CANCELAR.setTypeface(Utilidad.recuperarAvenir(this));

        this.o_TV_MENSAJE = (TextView) findViewById(R.id.tv_mensaje_nip);
        this.o_TV_MENSAJE.setTypeface(Utilidad.recuperarAvenir(this));

        TextView o_TV_MSG = (TextView) findViewById(R.id.titulo_nip);
        o_TV_MSG.setTypeface(Utilidad.recuperarAvenir(this));

        //EVENTOS DE LOS BOTONES
        for (Button o_BTN : this.m_BOTONES) o_BTN.setOnClickListener(this);
        this.o_TV_BORRAR.setOnClickListener(this);
        this.o_TV_CANCELAR.setOnClickListener(this);

        //SETEAR FUENTE
        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
        this.o_TV_MENSAJE.setTypeface(o_AVENIR);
        o_TV_MSG.setTypeface(o_AVENIR);

        //MENSAJE
        Formatter o_FORMATO = new Formatter(Locale.US);
        String e_MONTO_TMP = o_FORMATO.format("%,.2f", Double.parseDouble(e_MONTO)).toString();
        String e_MENSAJE = "Para aceptar comprarle una giftcard de <b><big>" + e_NOMBRE_GIFTCARD + "</b></big> por <big><b>$" + e_MONTO_TMP + "</b></big> a " + e_NOMBRE;
        // Below Android N the one-argument fromHtml is called; from N on, the flag form is used,
        // and legacy mode still renders the bold and big tags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE));
        } else {
            this.o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE, android.text.Html.FROM_HTML_MODE_LEGACY));
        }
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
                //CHECAR SI YA ALCANZAMOS LOS 4 DIGITOS
                if (e_NIP.length() <= 3) {
                    Button o_BTN = (Button) o_VIEW;
                    this.e_NIP += o_BTN.getText().toString().trim();
                    // After appending, length minus one is the new digit's slot: going from "12"
                    // to "123" lights indicator 2.
                    this.m_FOCOS_NIP[e_NIP.length() - 1].setBackgroundResource(R.drawable.focos_nip_blancos);
                    //SI ES 4, ENVIAR EL REGALO
                    if (e_NIP.length() == 4) {
                        abono_giftcard_aplicacion(e_NIP);
                    }
                }
                break;
            case R.id.btn_cancelar_nip:
                finish();
                break;
            case R.id.btn_borrar_nip:
                // Delete on an empty NIP does nothing; otherwise the new length is the slot to
                // clear, e.g. "123" becomes "12" and indicator 2 turns transparent.
                if (e_NIP.length() > 0) {
                    this.e_NIP = e_NIP.substring(0, e_NIP.length() - 1);
                    this.m_FOCOS_NIP[e_NIP.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);
                }
                break;
        }
    }

    /**
     * Empties the NIP and turns all four indicators off, so a new NIP can be typed after a
     * rejected attempt.
     */
    private void reset_elementos() {
        this.e_NIP = "";
        for (Button o_BOTON : this.m_FOCOS_NIP) {
            o_BOTON.setBackgroundResource(R.drawable.focos_nip_transparentes);
        }
    }

    /**
     * Builds a map of session token, card data, location and NIP, wraps it in a JSONObject and
     * passes it through Comunicacion.encriptar_llave_publica. The result is posted as PAYLOAD
     * beside the device FINGERPRINT. The parameter shadows the field, so the value sent is the
     * string passed in.
     */
    private void abono_giftcard_aplicacion(String e_NIP) {
        // Declared final so both callbacks can dismiss it; each callback does so before anything
        // else.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Enviando regalo...");
        final RequestParams o_PARAMETROS = new RequestParams();
        final String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
        Map<String, String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(this));
        o_ARRAY_JSON.put("DESTINO", e_DESTINO);
        o_ARRAY_JSON.put("MONTO", e_MONTO);
        o_ARRAY_JSON.put("GIFTCARD", e_GIFTCARD);
        o_ARRAY_JSON.put("NIP", e_NIP);
        o_ARRAY_JSON.put("LATITUD", e_LATITUD);
        o_ARRAY_JSON.put("LONGITUD", e_LONGITUD);
        o_ARRAY_JSON.put("REMITENTE", e_REMITENTE);

        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, this);
        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.GIFTCARDS.ABONO_GIFTCARD_APLICACION", o_PARAMETROS, new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request the dialog closes and the response text is only printed,
                // while the entered digits stay in place.
                o_DIALOGO.dismiss();
                System.out.println(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                try {
                    // Dismissing before any parsing closes the dialog even when a missing key
                    // throws into the catch below.
                    o_DIALOGO.dismiss();
                    if (o_RESPUESTA.getBoolean("success")) {
                        // On success RETURN is a string handed to desencriptar_llave_publica,
                        // whose resulting object carries ESTADO and, when cancelled, MOTIVO.
                        String e_RETURN = o_RESPUESTA.getString("RETURN");
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, getApplicationContext());
                        // If decryption yields null, the general message is shown.
                        if (o_DESCRY != null) {
                            //SI ES CANCELADO EL PAGO , NOTIFICAR
                            if (o_DESCRY.getString("ESTADO").equals("CANCELADO")) {
                                Utilidad.mostrar_mensaje(getApplicationContext(), o_DESCRY.getString("MOTIVO"));
                            } else {
                                // Any ESTADO other than CANCELADO counts as completed: sound and
                                // vibration play, then EnvioGiftcard opens with the unformatted
                                // amount and the recipient name, while this activity stays open.
                                playSoundPayment();
                                Intent o_INTENT = new Intent(EnvioNip.this, EnvioGiftcard.class);
                                o_INTENT.putExtra("CANTIDAD", e_MONTO);
                                o_INTENT.putExtra("NOMBRE", e_NOMBRE);
                                startActivity(o_INTENT);
                            }
                        } else {
                            Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);
                        }
                    } else {
                        // On failure RETURN is read as a nested object rather than a string; its
                        // ERROR_CODE is looked up in Application.m_EXCEPCIONES, and a code with no
                        // entry falls back to the general message.
                        String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");
                        System.out.println(e_ERROR_CODE);
                        String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);
                        if (e_CODIGO == null) {
                            Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);
                        } else {
                            //SI EL CODIGO ES LOGIN, CERRAR LA SESION; SI NO, SOLO NOTIFICAR
                            if (e_CODIGO.equals("LOGIN")) {
                                Application.cierre_sesion(EnvioNip.this);
                                startActivity(new Intent(EnvioNip.this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } else {
                                // Any other mapped value is shown as the message text itself, and
                                // the digits are cleared for another try.
                                Utilidad.mostrar_mensaje(getApplicationContext(), e_CODIGO);
                                reset_elementos();
                            }
                        }
                    }
                } catch (Exception o_EX) {
                    // Exceptions here, such as a missing key in the response, are only printed.
                    o_EX.printStackTrace();
                }
            }
        });
    }

    private void playSoundPayment() {
        // Each call creates its own player, which releases itself in its completion listener; the
        // 100 millisecond vibration starts right after playback begins.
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
