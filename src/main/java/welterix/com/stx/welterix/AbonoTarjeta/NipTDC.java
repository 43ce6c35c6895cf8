/*
 * Collects a four-digit NIP on an on-screen keypad and, once it is complete, submits the card
 * charge using card details from the launching Intent. Digits build up in e_NIP while the matching
 * entry in m_FOCOS_NIP is lit; Borrar removes the last digit and reset_elementos clears them all.
 * When the fourth digit arrives, onClick calls envio_pago_tarjeta. That method encrypts the card
 * data and NIP into a payload, posts it asynchronously, and either opens ConfirmaTDC or shows a
 * message from the response callback. e_NIP is shared by onClick, reset_elementos and that
 * callback.
 */
package welterix.com.stx.welterix.AbonoTarjeta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

public class NipTDC extends Activity implements View.OnClickListener {

    // Variables

    String e_NIP = "";

    // Array de botones

    Button[] m_BOTONES = new Button[10];

    // Array de focos de NIP

    Button[] m_FOCOS_NIP = new Button[4];

    // Elementos GUI

    TextView o_TV_BORRAR,
            o_TV_CANCELAR,
            o_TV_MENSAJE;

    // Sobreescritura de eventos

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.actividad_nip);

        // Inicializar array de botones
        m_BOTONES[1] = (Button) findViewById(R.id.nip_1);
        m_BOTONES[2] = (Button) findViewById(R.id.nip_2);
        m_BOTONES[3] = (Button) findViewById(R.id.nip_3);
        m_BOTONES[4] = (Button) findViewById(R.id.nip_4);
        m_BOTONES[5] = (Button) findViewById(R.id.nip_5);
        m_BOTONES[6] = (Button) findViewById(R.id.nip_6);
        m_BOTONES[7] = (Button) findViewById(R.id.nip_7);
        m_BOTONES[8] = (Button) findViewById(R.id.nip_8);
        m_BOTONES[9] = (Button) findViewById(R.id.nip_9);
        // nip_0 goes in slot 0, so each slot index equals its key's digit. All ten slots are
        // filled before the listener loop below, which would throw on any null entry.
        m_BOTONES[0] = (Button) findViewById(R.id.nip_0);

        // Inicializar fuentes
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

        // Inicializar array de controles de NIP
        m_FOCOS_NIP[0] = (Button) findViewById(R.id.nip_foco_1);
        // Indicator i shows whether digit i+1 has been entered: onClick lights index length-1, and
        // Borrar clears index length.
        m_FOCOS_NIP[1] = (Button) findViewById(R.id.nip_foco_2);
        m_FOCOS_NIP[2] = (Button) findViewById(R.id.nip_foco_3);
        m_FOCOS_NIP[3] = (Button) findViewById(R.id.nip_foco_4);

        // Inicializar elementos GUI
        o_TV_BORRAR = (TextView) findViewById(R.id.btn_borrar_nip);
        o_TV_CANCELAR = (TextView) findViewById(R.id.btn_cancelar_nip);
        o_TV_MENSAJE = (TextView) findViewById(R.id.tv_mensaje_nip);
        TextView o_TV_MSG = (TextView) findViewById(R.id.titulo_nip);

        // Vincular eventos a controles GUI

        for (Button o_BTN : m_BOTONES) {
            // All digit keys share this activity as their listener; onClick tells them apart by
            // view id.
            o_BTN.setOnClickListener(this);
        }

        o_TV_BORRAR.setOnClickListener(this);
        o_TV_CANCELAR.setOnClickListener(this);

        // Inicializar fuentes
        o_TV_BORRAR.setTypeface(Utilidad.recuperarAvenir(this));
        o_TV_CANCELAR.setTypeface(Utilidad.recuperarAvenir(this));
        o_TV_MENSAJE.setTypeface(Utilidad.recuperarAvenir(this));
        o_TV_MSG.setTypeface(Utilidad.recuperarAvenir(this));

        // Poner cadena en vista
        String e_MENSAJE = "Ingrese NIP para realizar abono con TDC";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE));
        }else {
            o_TV_MENSAJE.setText(Html.fromHtml(e_MENSAJE, Html.FROM_HTML_MODE_LEGACY));
        }
    }

    @Override
    public void onClick(View o_VIEW) {
        switch (o_VIEW.getId()) {
            // BOTONES DE NIP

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

                // A digit is accepted only while fewer than four are stored. For example, with
                // "12" stored, pressing 3 gives "123" and lights m_FOCOS_NIP[2]. Once four are
                // stored, further keys are ignored until Borrar or a reset.
                if (e_NIP.length() <= 3) {
                    Button o_BTN = (Button) o_VIEW;
                    // The key's label supplies the digit; trim drops any surrounding whitespace
                    // from the label before it is appended.
                    e_NIP += o_BTN.getText().toString().trim();
                    m_FOCOS_NIP[e_NIP.length() - 1].setBackgroundResource(R.drawable.focos_nip_blancos);

                    // The charge is sent exactly once, when the fourth digit arrives. The NIP is
                    // cleared when the server returns an ERROR_MSG or a non-VIGENTE result. After
                    // a network failure it stays full, so only Borrar reopens input.
                    if (e_NIP.length() == 4) {
                        envio_pago_tarjeta();
                    }
                }
                break;

            // Cancelar

            case R.id.btn_cancelar_nip:
                // Closes the keypad without sending anything; the typed digits go away with the
                // activity.
                finish();
                break;

            // Borrar

            case R.id.btn_borrar_nip:
                if (e_NIP.length() > 0) {
                    // Removes the last digit and clears the indicator at the new length: "123"
                    // becomes "12" and m_FOCOS_NIP[2] turns transparent. With nothing typed,
                    // nothing happens.
                    e_NIP = e_NIP.substring(0, e_NIP.length() - 1);
                    m_FOCOS_NIP[e_NIP.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);
                }
                break;
            default:
                break;
        }
    }

    // Método de reset de elementos

    private void reset_elementos() {
        // Called after a rejected charge so the user can type the NIP again from the first digit.
        e_NIP = "";

        for (Button o_FOCO : m_FOCOS_NIP) {
            o_FOCO.setBackgroundResource(R.drawable.focos_nip_transparentes);
        }
    }

    // Envío de PAYLOAD para cargo TDC

    private void envio_pago_tarjeta() {

        // Expects the extras NOMBRE_TITULAR, SALDO, CORREO, NUMERO_TARJETA, MES_TARJETA,
        // ANIO_TARJETA and CV. If the Intent carries no extras at all, getExtras returns null and
        // the first getString below throws.
        Bundle o_PAQUETE = getIntent().getExtras();

        // Inicializar elementos de diálogo para carga
        final ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Aplicando cargo...");

        // Preparar solicitud para recarga con TDC
        RequestParams o_PARAMETROS = new RequestParams();
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
        JSONObject o_JSON_OBJECT;
        // Extras are renamed for the server: MES_TARJETA becomes MES_EXPIRACION, ANIO_TARJETA
        // becomes ANO_EXPIRACION, CV becomes CODIGO_SEGURIDAD and SALDO becomes MONTO. LATITUD and
        // LONGITUD are sent as empty strings.
        Map<String, String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(this));
        o_ARRAY_JSON.put("NOMBRE_TITULAR", o_PAQUETE.getString("NOMBRE_TITULAR"));
        o_ARRAY_JSON.put("MONTO", o_PAQUETE.getString("SALDO"));
        o_ARRAY_JSON.put("NIP", e_NIP);
        o_ARRAY_JSON.put("LATITUD", "");
        o_ARRAY_JSON.put("LONGITUD", "");
        o_ARRAY_JSON.put("CORREO", o_PAQUETE.getString("CORREO"));
        o_ARRAY_JSON.put("NUMERO_TARJETA", o_PAQUETE.getString("NUMERO_TARJETA"));
        o_ARRAY_JSON.put("MES_EXPIRACION", o_PAQUETE.getString("MES_TARJETA"));
        o_ARRAY_JSON.put("ANO_EXPIRACION", o_PAQUETE.getString("ANIO_TARJETA"));
        o_ARRAY_JSON.put("CODIGO_SEGURIDAD", o_PAQUETE.getString("CV"));
        o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);

        // The whole JSON object, NIP and card data included, is encrypted with the public key into
        // one string. Only that string and the fingerprint are sent as form fields.
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, this);

        // Empacar variables

        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        // Crear instancia del objeto de comunicaciones, agregar solicitud de POST y respuesta desde JSON
        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        // Timeout in milliseconds: 60000 allows one minute for the charge before onFailure runs.
        o_CLIENTE.setTimeout(60000);
        // The endpoint name is appended to the base path in Application.e_ruta_server. The
        // callbacks run later, after this method has already returned.
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ABONO_WELTERIX_TARJETA", o_PARAMETROS, new ManejadorRespuestaJson() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Si hay error de API
                o_DIALOGO.dismiss();
                // Only the raw response body is printed; no message is shown to the user on this
                // path.
                System.out.println(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                try {
                    // Cerrar ventana de diálogo
                    o_DIALOGO.dismiss();

                    // success says whether the API handled the call. Even when it is true, the
                    // decrypted ESTADO decides whether the charge went through.
                    if (o_RESPUESTA.getBoolean("success")) {
                        // Intent para ir a la siguiente ventana
                        String e_RETURN = o_RESPUESTA.getString("RETURN");
                        // On this path RETURN is an encrypted string. A null result means it could
                        // not be read, and the else branch treats it like a rejection.
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, NipTDC.this);

                        if (o_DESCRY != null && o_DESCRY.optString("ESTADO").equals("VIGENTE")) {

                            Intent o_INTENT = new Intent(NipTDC.this, ConfirmaTDC.class);
                            // The new task replaces this keypad and the earlier screens, so back
                            // from ConfirmaTDC can't reach them. SALDO is passed on unchanged for
                            // display.
                            o_INTENT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            o_INTENT.putExtra("SALDO", getIntent().getStringExtra("SALDO"));
                            startActivity(o_INTENT);
                        } else {
                            // Otro ESTADO (con su MOTIVO) o una respuesta ilegible: se avisa y se
                            // limpia el NIP
                            Utilidad.mostrar_mensaje(NipTDC.this, o_DESCRY == null ? Application.e_EXCEPCION_MAESTRA : o_DESCRY.optString("MOTIVO", Application.e_EXCEPCION_MAESTRA));
                            reset_elementos();
                        }
                    } else {
                        // On failure RETURN is read as an object holding ERROR_MSG, while on
                        // success it is an encrypted string. Sin ERROR_MSG queda null.
                        String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").optString("ERROR_MSG", null);

                        if (e_ERROR_CODE == null) {
                            Utilidad.mostrar_mensaje(NipTDC.this, Application.e_EXCEPCION_MAESTRA);
                        } else {
                            Utilidad.mostrar_mensaje(NipTDC.this, e_ERROR_CODE);
                            reset_elementos();
                        }
                    }
                } catch (Exception o_EX) {
                    // Any JSON error, such as a response without success or a RETURN of the wrong
                    // type, ends up here and is only printed. The dialog is already closed because
                    // dismissing it is the first step.
                    o_EX.printStackTrace();
                }
            }
        });
    }
}
