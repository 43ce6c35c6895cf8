/*
 * Confirms a finished payment and collects an optional star rating, comment and note for it.
 * onCreate reads the transaction, amount and merchant from the intent extras and builds an HTML
 * summary. calificar_token either returns straight to GestorFragmento when nothing was entered, or
 * encrypts the rating with the stored public key and posts it to the server. A reply of OK returns
 * to GestorFragmento with a cleared task. Error codes are mapped through
 * Application.m_EXCEPCIONES, and a LOGIN code ends the session and restarts at AdminPager.
 */
package welterix.com.stx.welterix.Pago;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import welterix.com.stx.welterix.GestorFragmento;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

public class CalificarCompra extends AppCompatActivity implements View.OnClickListener{

    /**
     * Filled from the launching intent's extras. e_MONTO is later replaced by its formatted text,
     * so it holds the raw number only until onCreate formats it.
     */
    String e_TRANSACCION, e_MONTO, e_ESTABLECIMIENTO;
    RatingBar o_RATING_BAR;
    EditText o_ET_COMENTARIOS, e_ET_NOTA;

    @Override
    protected void onCreate(Bundle o_BUNDLE)
    {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.actividad_calificar_compra);

        Bundle e_PAQUETE = getIntent().getExtras(); // Traemos el id de la transaccion, el monto y el establecimiento.
        // Without extras all three fields stay null, and Float.parseFloat below then throws a
        // NullPointerException.
        if(e_PAQUETE != null)
        {
            // Este es el id de transacción de la compra que acabamos de pagar.
            e_TRANSACCION = e_PAQUETE.getString("TRANSACCION");
            e_MONTO = e_PAQUETE.getString("MONTO");
            e_ESTABLECIMIENTO = e_PAQUETE.getString("ESTABLECIMIENTO");
        }

        o_RATING_BAR = (RatingBar) findViewById(R.id.rating_bar);
        TextView o_TV_MSG = (TextView) findViewById(R.id.califica_msg);
        TextView o_TV_LEYENDA = (TextView) findViewById(R.id.leyenda_calificacion);
        Button o_BTN_ENVIAR = (Button) findViewById(R.id.enviar_calificacion);
        o_ET_COMENTARIOS = (EditText) findViewById(R.id.et_comentarios);
        e_ET_NOTA = (EditText) findViewById(R.id.et_nota);


        // The listeners and all of the formatting below are set up only when these three views
        // exist. The other views are used without a check.
        if(o_RATING_BAR != null && o_TV_MSG != null && o_BTN_ENVIAR != null)
        {
            o_ET_COMENTARIOS.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            o_ET_COMENTARIOS.setRawInputType(InputType.TYPE_CLASS_TEXT);

            e_ET_NOTA.setTypeface(Utilidad.recuperarAvenir(this));
            o_ET_COMENTARIOS.setTypeface(Utilidad.recuperarAvenir(this));
            o_BTN_ENVIAR.setTypeface(Utilidad.recuperarAvenir(this));

            // Layers 0, 1 and 2 of a RatingBar progress drawable are the background, the secondary
            // progress and the progress. Filled and partial stars are tinted orange and empty
            // stars grey, on Lollipop and later only.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                LayerDrawable o_LAYER = (LayerDrawable)o_RATING_BAR.getProgressDrawable();
                o_LAYER.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.naranja_fuente_token), PorterDuff.Mode.SRC_ATOP);
                o_LAYER.getDrawable(1).setColorFilter(ContextCompat.getColor(this, R.color.naranja_fuente_token), PorterDuff.Mode.SRC_ATOP);
                o_LAYER.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.gris_fuente_token), PorterDuff.Mode.SRC_ATOP);
            }

            // Preparando el monto para imprimir.
            Formatter o_FORMARTO = new Formatter(Locale.US);
            // Locale.US gives comma grouping and a dot decimal. For example, "1234.5" becomes
            // "$1,234.50". A non-numeric MONTO throws a NumberFormatException.
            e_MONTO = o_FORMARTO.format("$%,.2f", Float.parseFloat(e_MONTO)).toString();



            // The merchant and the amount are placed into the markup unescaped, each shown larger
            // and bold.
            String e_LEYENDA = "Tu pago a <big><b>" + e_ESTABLECIMIENTO + "</b></big> por <big><b>" + e_MONTO + "</b></big> ha sido realizado con éxito";


            o_TV_LEYENDA.setTypeface(Utilidad.recuperarAvenir(this));
            o_TV_MSG.setTypeface(Utilidad.recuperarAvenir(this));

            // The single-argument fromHtml is used below API 24, and the flags overload from N
            // onward, where that overload exists.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                o_TV_LEYENDA.setText(Html.fromHtml(e_LEYENDA));
            }
            else
            {
                o_TV_LEYENDA.setText(Html.fromHtml(e_LEYENDA,Html.FROM_HTML_MODE_LEGACY));
            }


            o_BTN_ENVIAR.setOnClickListener(this);
            // Any editor action from the note field sends the rating. Returning false lets the
            // system's default handling of the action still run.
            e_ET_NOTA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    calificar_token();
                    return false;
                }
            });

        }
    }

    /**
     * super is not called, so back does not just finish the activity. Instead GestorFragmento
     * starts in a cleared task, which removes this screen.
     */
    @Override
    public void onBackPressed()
    {
        // Sacándolo fuera del contexto actual.
        startActivity(new Intent(this, GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // The shared name stack is emptied alongside the new task, so the two do not fall out of
        // step.
        Application.a_PILA_NOMBRES.clear();
    }

    @Override
    public void onClick(View o_VIEW)
    {
        switch (o_VIEW.getId())
        {
            case R.id.enviar_calificacion:
                calificar_token();
                break;

        }
    }

    /**
     * Used after a successful send or when nothing was entered. FLAG_ACTIVITY_NEW_TASK is needed
     * because the application context, not the activity, starts GestorFragmento.
     */
    private void ir_menu_compra()
    {
        // Sacándolo fuera del contexto actual.
        startActivity(new Intent(getApplicationContext(), GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        Application.a_PILA_NOMBRES.clear();
    }

    private void calificar_token()
    {

        // The float rating is truncated toward zero, so 3.5 stars are sent as 3.
        int e_ESTRELLAS = (int) o_RATING_BAR.getRating();
        String e_COMENTARIO = o_ET_COMENTARIOS.getText().toString();
        String e_NOTA = e_ET_NOTA.getText().toString();
        // Zero stars with both text fields empty counts as no feedback: no request is sent and the
        // screen goes straight back to the menu.
        if(e_ESTRELLAS == 0 && "".equals(e_COMENTARIO) && "".equals(e_NOTA))
        {
            ir_menu_compra();
        }
        else
        {
            // The dialog stays up while the request is in flight. onSuccess and onFailure both
            // dismiss it.
            ProgressDialog o_DIALOGO = ProgressDialog.show(this, "", "Gracias por tus comentarios.");
            RequestParams o_PARAMETROS = new RequestParams();
            String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
            Map<String, String> o_ARRAY_JSON = new HashMap<>();
            // The JWT, transaction, rating and texts travel inside the encrypted PAYLOAD, while
            // the fingerprint is sent beside it in the clear.
            o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(this));
            o_ARRAY_JSON.put("TRANSACCION" ,e_TRANSACCION);
            o_ARRAY_JSON.put("CALIFICACION", e_ESTRELLAS+"");
            o_ARRAY_JSON.put("COMENTARIOS", e_COMENTARIO);
            o_ARRAY_JSON.put("NOTA", e_NOTA);
            JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
            String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT,this);
            o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
            o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);
            AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
            // Both values are in milliseconds: 50 seconds to connect and 15 seconds for the
            // response.
            o_CLIENTE.setConnectTimeout(50000);
            o_CLIENTE.setTimeout(15000);
            // The endpoint is the server base from Application followed by the operation name.
            o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.GUARDAR_ADICIONAL_TOKEN", o_PARAMETROS, new ManejadorRespuestaJson()
            {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA)
                {
                    try
                    {
                        // The dialog is dismissed before any parsing, so it also closes when
                        // parsing throws.
                        o_DIALOGO.dismiss();
                        // On success, RETURN is an encrypted string. Navigation happens only when
                        // it decrypts to RESPUESTA "OK". Any other answer leaves the user on this
                        // screen with no message.
                        if(o_RESPUESTA.getBoolean("success"))
                        {
                            String e_RETURN = o_RESPUESTA.getString("RETURN");
                            JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN,CalificarCompra.this);
                            if(o_DESCRY != null && o_DESCRY.getString("RESPUESTA").equals("OK"))
                            {
                                ir_menu_compra();
                            }
                        }
                        else
                        {
                            // On failure RETURN is a JSON object carrying ERROR_CODE. A code with
                            // no entry in m_EXCEPCIONES gets the generic message.
                            String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");
                            String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);
                            if(e_CODIGO == null)
                            {
                                Utilidad.showAlert(CalificarCompra.this, Application.e_EXCEPCION_MAESTRA);
                            }
                            else
                            if(e_CODIGO.equals("LOGIN"))
                            {
                                // Hubieron problemas con los JWT, se debe volver al menu llamada "Crear cuenta o iniciar"
                                Application.cierre_sesion(CalificarCompra.this);
                                // Sacándolo fuera del contexto actual.
                                startActivity(new Intent(CalificarCompra.this,AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                            else
                            {
                                // Hubo una mala respuesta y mostramos su detalle.
                                Utilidad.showAlert(CalificarCompra.this,e_CODIGO);
                            }
                        }

                    }
                    catch (Exception o_EX)
                    {
                        o_EX.printStackTrace();
                        // A reply that can't be read gets the generic message; the rating can be sent again
                        Utilidad.showAlert(CalificarCompra.this, Application.e_EXCEPCION_MAESTRA);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                {
                    // A network or HTTP failure only logs the body and closes the dialog. The user
                    // stays here and can send again.
                    System.out.println(responseString);
                    o_DIALOGO.dismiss();
                }
            });
        }
    }
}
