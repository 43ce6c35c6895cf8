/*
 * Collects a four-digit NIP on a ten-key on-screen keypad and submits it as a service payment,
 * together with the amount, provider and reference taken from the launching Intent. onCreate reads
 * those extras, wires the digit, delete and cancel controls, and renders the prompt. onClick adds
 * digits to or removes them from e_NIP and lights or clears the matching indicator button, and the
 * fourth digit calls pago_servicio. That method packs and posts the request, then routes the reply
 * to one of four outcomes: a confirmation screen, a refusal that closes the activity, an error
 * message with the NIP cleared, or a logout to the login pager.
 */
package welterix.com.stx.welterix.Servicios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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

public class NipServicios extends Activity implements View.OnClickListener {

    /**
     * Digits typed so far; its length, from 0 to 4, is also the number of lit indicators, which
     * onClick and reset_elementos keep in step.
     */
    String e_NIP = "";

    /**
     * Indexed by the digit each button shows, so slot 0 holds nip_0 and slot 9 holds nip_9; all
     * ten slots are filled before the listener loop runs over them.
     */
    Button[] m_BOTONES = new Button[10];
    /**
     * Indicator dots for the four NIP positions, first digit at index 0.
     */
    Button[] m_FOCOS_NIP = new Button[4];
    TextView o_TV_BORRAR, o_TV_CANCELAR, o_TV_MENSAJE;

    /**
     * Payment data from the launching Intent; MONTO stays the raw amount text, parsed only for
     * display and sent unchanged in the request.
     */
    String e_MONTO, e_PROVEEDOR, e_REFERENCIA;

    @Override
    protected void onCreate(Bundle o_BUNDLE) {

        super.onCreate(o_BUNDLE);

        setContentView(R.layout.actividad_nip);

        Bundle o_PAQUETE = getIntent().getExtras();

        if (o_PAQUETE != null) {

            // These keys match the extras PagoUnServicio puts on its Intent.
            e_MONTO = o_PAQUETE.getString("MONTO");
            e_PROVEEDOR = o_PAQUETE.getString("PROVEEDOR");
            e_REFERENCIA = o_PAQUETE.getString("REFERENCIA");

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

        m_FOCOS_NIP[0] = (Button) findViewById(R.id.nip_foco_1);
        m_FOCOS_NIP[1] = (Button) findViewById(R.id.nip_foco_2);
        m_FOCOS_NIP[2] = (Button) findViewById(R.id.nip_foco_3);
        m_FOCOS_NIP[3] = (Button) findViewById(R.id.nip_foco_4);

        o_TV_BORRAR = (TextView) findViewById(R.id.btn_borrar_nip);
        o_TV_CANCELAR = (TextView) findViewById(R.id.btn_cancelar_nip);
        o_TV_MENSAJE = (TextView) findViewById(R.id.tv_mensaje_nip);

        TextView o_TV_MSG = (TextView) findViewById(R.id.titulo_nip);

        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);

        //  Asignar fuentes y eventos
        for (Button o_BTN : m_BOTONES) {

            o_BTN.setOnClickListener(this);
            o_BTN.setTypeface(o_AVENIR);

        }

        o_TV_BORRAR.setOnClickListener(this);
        o_TV_BORRAR.setTypeface(o_AVENIR);

        o_TV_CANCELAR.setOnClickListener(this);
        o_TV_BORRAR.setOnClickListener(this);

        o_TV_MENSAJE.setTypeface(o_AVENIR);

        o_TV_MSG.setTypeface(o_AVENIR);

        Formatter o_FORMARTO = new Formatter(Locale.US);

        // Formats with US grouping and two decimals, for example MONTO "1234.5" becomes
        // "$1,234.50".
        String e_MONTO_FORMATO = o_FORMARTO.format("$%,.2f", Float.parseFloat(e_MONTO)).toString();

        // Provider and formatted amount are wrapped in big bold tags, which Html.fromHtml turns
        // into styled text below.
        String e_MENSAJE = "Para realizar el pago del servicio <big><b>" + e_PROVEEDOR + "</b></big> por <big><b>" + e_MONTO_FORMATO + "</b></big>";

        // The one-argument fromHtml is deprecated from API 24 (N), so newer devices pass
        // FROM_HTML_MODE_LEGACY to get the same rendering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE));

        } else {

            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE, Html.FROM_HTML_MODE_LEGACY));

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

                // A length of 3 or less admits one more digit; once four are held, further presses
                // do nothing until reset_elementos clears them.
                if (e_NIP.length() <= 3) {

                    Button button = (Button) o_VIEW;

                    // The button's own label is the digit appended, so with "27" held, pressing 5
                    // gives "275".
                    e_NIP += button.getText().toString().trim();

                    // The new length minus one is the dot to light: after "275" that is index 2,
                    // the third dot.
                    m_FOCOS_NIP[e_NIP.length() - 1].setBackgroundResource(R.drawable.focos_nip_blancos);

                    // Reaching exactly four digits submits at once; there is no separate confirm
                    // key.
                    if (e_NIP.length() == 4) {

                        pago_servicio();

                    }

                }

                break;
            case R.id.btn_cancelar_nip:

                // Closing the activity returns to the previous screen with nothing sent.
                finish();

                break;
            case R.id.btn_borrar_nip:

                // Delete on an empty NIP does nothing, which keeps the index below from becoming
                // -1.
                if (e_NIP.length() > 0) {

                    e_NIP = e_NIP.substring(0, e_NIP.length() - 1);

                    // After trimming, the new length is the index of the dot just emptied: "275"
                    // becomes "27" and dot 2 turns transparent.
                    m_FOCOS_NIP[e_NIP.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);

                }

                break;
        }

    }

    //  Limpiar el valor del nip
    private void reset_elementos() {

        // Called only after a server error code found in the exceptions map, so the user can type
        // a new NIP from the first dot.
        e_NIP = "";

        for (Button o_FOCOS : m_FOCOS_NIP) {

            o_FOCOS.setBackgroundResource(R.drawable.focos_nip_transparentes);

        }


    }

    /**
     * Runs once four digits are held; the progress dialog stays up until one of the callbacks
     * dismisses it.
     */
    private void pago_servicio() {

        //  Mostrar círculo de progreso
        final ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Realizando operaci\u00f3n...");

        RequestParams o_PARAMETROS = new RequestParams();
        //  Obtener la llave FINGERPRINT
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getApplicationContext());

        //  Generar parámetros para el pago del servicio
        Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();

        // Session token, payment details, device coordinates and the NIP go into one JSON object,
        // which is passed through Comunicacion.encriptar_llave_publica and sent as PAYLOAD next to
        // FINGERPRINT.
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getApplicationContext()));
        o_ARRAY_JSON.put("PROVEEDOR_SERVICIO", e_PROVEEDOR);
        o_ARRAY_JSON.put("DESTINO", e_REFERENCIA);
        o_ARRAY_JSON.put("MONTO", e_MONTO);

        // Coordinates become text by string concatenation, whatever their type in Localizacion.
        o_ARRAY_JSON.put("LATITUD", "" + Localizacion.e_LATITUD);
        o_ARRAY_JSON.put("LONGITUD", "" + Localizacion.e_LONGITUD);
        o_ARRAY_JSON.put("NIP", e_NIP);

        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);

        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getApplicationContext());

        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();

        // Allows up to 60 seconds (60000 ms) for the payment reply.
        o_CLIENTE.setTimeout(60000);

        // The endpoint name is appended to the server root held in Application.e_ruta_server.
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.PAGO_SERVICIO", o_PARAMETROS, new ManejadorRespuestaJson() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // On a transport failure only the dialog is closed and the body printed; the four
                // digits stay in e_NIP.
                o_DIALOGO.dismiss();

                System.out.println(responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {

                try {

                    o_DIALOGO.dismiss();

                    // When success is true, the outcome is inside the RETURN string, which has to
                    // go through Comunicacion.desencriptar_llave_publica first.
                    if (o_RESPUESTA.getBoolean("success")) {

                        String e_RETURN = o_RESPUESTA.getString("RETURN");

                        // A null result from that call ends the callback with no message and no
                        // navigation.
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, getApplicationContext());

                        if (o_DESCRY != null) {

                            // RESPUESTA is itself a JSON string, so it is parsed a second time.
                            JSONObject o_DATOS_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));

                            // ESTADO CANCELADO means the payment was refused: a reason is shown
                            // and the activity closes.
                            if (o_DATOS_RESPUESTA.getString("ESTADO").equals("CANCELADO")) {

                                // One known reason text is replaced with a fixed accented message;
                                // any other MOTIVO is shown as received.
                                if (o_DATOS_RESPUESTA.getString("MOTIVO").contains("numero servicio no valido")) {

                                    Utilidad.mostrar_mensaje(getApplicationContext(), "n\u00famero de servicio no v\u00e1lido");

                                } else {

                                    Utilidad.mostrar_mensaje(getApplicationContext(), o_DATOS_RESPUESTA.getString("MOTIVO"));

                                }

                                finish();

                            //  Se validó el nip
                            } else {

                                // Any other state counts as accepted and must carry FOLIO, which
                                // goes to ConfirmaServicios with provider and amount.
                                String e_FOLIO = o_DATOS_RESPUESTA.getString("FOLIO");

                                startActivity(new Intent(NipServicios.this, ConfirmaServicios.class)
                                        .putExtra("PROVEEDOR", e_PROVEEDOR)
                                        .putExtra("MONTO", e_MONTO)
                                        .putExtra("FOLIO", e_FOLIO));

                            }

                        }
                        // Error
                    } else {

                        // On failure RETURN is read as an object rather than an encrypted string,
                        // and its ERROR_CODE is looked up in Application.m_EXCEPCIONES.
                        String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");

                        String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                        //	Si el codigo no existe mostrar el mensaje predeterminado
                        if (e_CODIGO == null) {

                            Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);
                            //  Ir al inicio de sesión
                        } else if (e_CODIGO.equals("LOGIN")) {

                            Application.cierre_sesion(NipServicios.this);

                            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
                            // return to this screen after logout.
                            startActivity(new Intent(NipServicios.this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            //	Mostrar el mensaje
                        } else {

                            Utilidad.mostrar_mensaje(getApplicationContext(), e_CODIGO);

                            // Clearing the NIP and dots lets the user retry without reopening the
                            // screen.
                            reset_elementos();

                        }

                    }

                } catch (final Exception o_EX) {

                    // Missing keys or a bad reply end up here: printed, and the generic message shown.
                    o_EX.printStackTrace();
                    Utilidad.mostrar_mensaje(getApplicationContext(), Application.e_EXCEPCION_MAESTRA);

                }

            }

        });

    }

}
