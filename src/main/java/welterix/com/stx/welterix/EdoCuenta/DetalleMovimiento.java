/*
 * Shows the detail of one movement from the values in its argument Bundle, and lets the user edit
 * the note attached to it. onCreateView fills the labels, loads the concept image and registers
 * with the default EventBus. onClick toggles the note between its read-only text and its edit
 * field; on the save tap, cambiarNota encrypts the JWT, transaction and note and sends them
 * through BackendService. The reply arrives on the main thread in onEvent, which closes the
 * progress dialog opened by cambiarNota and, on an OK answer, shows the saved note; e_NOTA and
 * e_TRANSACCION carry state between these steps.
 */
package welterix.com.stx.welterix.EdoCuenta;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

public class DetalleMovimiento extends Fragment implements View.OnClickListener
{
    /**
     * Kept as fields because onClick and onEvent change these views after onCreateView has
     * finished.
     */
    TextView o_TV_NOTA;
    TextView o_TV_CONTENIDO_NOTA;
    TextView o_ET_CONTENIDO_NOTA;
    View o_NOTA;

    /**
     * e_TRANSACCION comes from the arguments and identifies the movement in the save request;
     * e_NOTA holds the note last read from the edit field, which onEvent shows once the backend
     * confirms it.
     */
    String e_TRANSACCION;
    String e_NOTA;
    /**
     * Opened by cambiarNota and dismissed by onEvent when the backend reply arrives.
     */
    private ProgressDialog o_PROGRESO;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATE, @Nullable ViewGroup o_CONTENEDOR,
                             @Nullable Bundle o_BUNDLE)
    {
        View o_VISTA = null;

        // Inflar la vista del detalle del movimiento
        o_VISTA = o_INFLATE.inflate(R.layout.detalle_movimiento, o_CONTENEDOR, false);

        if (o_VISTA != null)
        {
            Bundle o_PAQUETE = getArguments();
            // Without arguments the inflated layout is returned unfilled, and the fragment does
            // not register for backend replies.
            if (o_PAQUETE != null)
            {
                // EventBus.register throws when the same subscriber is already registered, so this
                // check makes a repeated onCreateView harmless.
                if (!EventBus.getDefault().isRegistered(DetalleMovimiento.this)) {
                    EventBus.getDefault().register(DetalleMovimiento.this);
                }

                // Missing keys fall back to 0 or the empty string, so an absent amount is shown as
                // "$0.00".
                Double e_ABONO = o_PAQUETE.getDouble("ABONO", 0);
                String e_TOKEN = o_PAQUETE.getString("TOKEN","");
                String e_FOLIO = o_PAQUETE.getString("FOLIO","");
                String e_DE_PARA = o_PAQUETE.getString("DE_PARA","");
                String e_FECHA = o_PAQUETE.getString("FECHA","");
                String e_HORA = o_PAQUETE.getString("HORA","");
                String e_CONCEPTO = o_PAQUETE.getString("CONCEPTO","");
                Double e_SALDO = o_PAQUETE.getDouble("SALDO",0);
                String e_VALOR = o_PAQUETE.getString("VALOR","");
                e_TRANSACCION = o_PAQUETE.getString("TRANSACCION","");
                e_NOTA = o_PAQUETE.getString("NOTA","");
                String e_CONCEPTO_IMAGEN = o_PAQUETE.getString("CONCEPTO_IMAGEN","");
                String e_PATH = o_PAQUETE.getString("PATH","");

                TextView o_TV_ABONO_SALDO = (TextView)o_VISTA.findViewById(R.id.detalle_abono_saldo);
                TextView o_TV_TOKEN = (TextView)o_VISTA.findViewById(R.id.detalle_token);
                TextView o_TV_DE_PARA = (TextView)o_VISTA.findViewById(R.id.detalle_de_para);
                TextView o_TV_FECHA = (TextView)o_VISTA.findViewById(R.id.detalle_fecha);
                TextView o_TV_CONCEPTO = (TextView)o_VISTA.findViewById(R.id.detalle_concepto);
                TextView o_TV_SALDO = (TextView)o_VISTA.findViewById(R.id.detalle_saldo);
                o_TV_NOTA = (TextView) o_VISTA.findViewById(R.id.et_editar_nota);
                o_TV_CONTENIDO_NOTA = (TextView) o_VISTA.findViewById(R.id.tvContenidoNota);
                o_ET_CONTENIDO_NOTA = (TextView) o_VISTA.findViewById(R.id.edContenidoNota);
                o_NOTA = o_VISTA.findViewById(R.id.layout_nota);
                ImageView o_IV_CONCEPTO = (ImageView) o_VISTA.findViewById(R.id.iv_concepto);

                TextView o_SALDO = (TextView) o_VISTA.findViewById(R.id.tvSaldo);

                Typeface o_FUENTE = Utilidad.recuperarAvenir(getActivity());
                Typeface o_FUENTE_B = Utilidad.recuperarAvenirBlack(getActivity());

                o_TV_ABONO_SALDO.setTypeface(o_FUENTE_B);
                o_TV_TOKEN.setTypeface(o_FUENTE_B);
                o_TV_DE_PARA.setTypeface(o_FUENTE_B);
                o_TV_FECHA.setTypeface(o_FUENTE_B);
                o_TV_CONCEPTO.setTypeface(o_FUENTE);
                o_TV_CONTENIDO_NOTA.setTypeface(o_FUENTE);
                o_ET_CONTENIDO_NOTA.setTypeface(o_FUENTE);
                o_TV_NOTA.setTypeface(o_FUENTE);
                o_SALDO.setTypeface(o_FUENTE);
                o_TV_SALDO.setTypeface(o_FUENTE_B);

                ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder(getActivity()).build();
                DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder().cacheInMemory(true).build();

                ImageLoader o_LOADER = ImageLoader.getInstance();
                // init acts on the process-wide singleton returned by getInstance, so its
                // configuration is shared by every user of ImageLoader.
                o_LOADER.init(o_CONFIGURACION);

                // The address is a fixed base, then PATH without its first character, then
                // CONCEPTO_IMAGEN; for example PATH "/img/" and image "a.png" append "img/a.png".
                // The image is kept in the memory cache.
                o_LOADER.displayImage("https://rewards.wallet-app.example/" + e_PATH.substring(1,e_PATH.length()) + e_CONCEPTO_IMAGEN, o_IV_CONCEPTO, o_OPCIONES);

                o_TV_NOTA.setOnClickListener(this);

                o_TV_CONTENIDO_NOTA.setText(e_NOTA);
                o_ET_CONTENIDO_NOTA.setText(e_NOTA);

                // An empty TOKEN hides the token line and the whole note section, so a note can be
                // edited only for movements that carry a token.
                if(e_TOKEN.equals("")){
                    o_TV_TOKEN.setVisibility(View.GONE);
                    o_NOTA.setVisibility(View.GONE);
                    o_TV_NOTA.setVisibility(View.GONE);
                }
                // A folio that is present and not the text "null" shows the token line again as
                // "Folio: 12" even if it was hidden above; a non-empty token later replaces that
                // text with "#" and the token.
                if(e_FOLIO.equals("") || e_FOLIO.equals("null")){
                }else{
                    o_TV_TOKEN.setVisibility(View.VISIBLE);
                    o_TV_TOKEN.setText("Folio: " + e_FOLIO);
                }

                Formatter o_FORMATER = new Formatter(Locale.US);
                String e_ABONO_SALDO = o_FORMATER.format("$%,.2f", e_ABONO).toString();

                // The "(-)" marker colors the amount red and adds a minus, so 50 shows as
                // "-$50.00"; any other marker shows "$50.00" in green.
                if("(-)".equals(e_VALOR))
                {
                    o_TV_ABONO_SALDO.setTextColor(ContextCompat.getColor(getActivity(),R.color.rojo_alo));
                    o_TV_ABONO_SALDO.setText("-" + e_ABONO_SALDO);
                }
                else
                {
                    o_TV_ABONO_SALDO.setTextColor(ContextCompat.getColor(getActivity(),R.color.verde_movimientos));
                    o_TV_ABONO_SALDO.setText(e_ABONO_SALDO);
                }
                o_FORMATER.close();

                if (!"".equals(e_TOKEN)) {

                    String e_NUMERO = "#" + e_TOKEN;
                    o_TV_TOKEN.setText(e_NUMERO);
                }

                o_TV_DE_PARA.setText(e_DE_PARA);
                o_TV_FECHA.setText(e_FECHA + " " + e_HORA);
                o_TV_CONCEPTO.setText(e_CONCEPTO);
                // A new Formatter is needed because the first was closed; e_ABONO_SALDO is reused
                // to hold the formatted balance.
                Formatter o_FORMATER1 = new Formatter(Locale.US);
                e_ABONO_SALDO = o_FORMATER1.format("$%,.2f", e_SALDO).toString();
                o_TV_SALDO.setText(e_ABONO_SALDO);
                o_FORMATER1.close();

            }
        }

        return o_VISTA;
    }

    @Override
    public void onDestroyView() {
        // Sin vista ya no recibe las respuestas de otras pantallas (p. ej. el estado de cuenta al volver)
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The same control switches the note into edit mode on the first tap and saves it on the
        // next.
        switch (view.getId()){
            case R.id.et_editar_nota:
                // A visible edit field means this tap is a save; otherwise the field is opened and
                // the control's label changes to the save text.
                if(o_ET_CONTENIDO_NOTA.getVisibility() == View.VISIBLE) {
                    e_NOTA = o_ET_CONTENIDO_NOTA.getText().toString();

                    // An empty note keeps the field open with a message and sends nothing.
                    if("".equals(e_NOTA)){
                        Utilidad.mostrar_mensaje(getActivity(),"Ingrese una nueva nota");
                        return;
                    }
                    // The read-only text still shows the old note here; onEvent sets the new one
                    // only after the backend answers OK.
                    o_ET_CONTENIDO_NOTA.setVisibility(View.GONE);
                    o_TV_CONTENIDO_NOTA.setVisibility(View.VISIBLE);
                    cambiarNota();
                }
                else{
                    o_ET_CONTENIDO_NOTA.setVisibility(View.VISIBLE);
                    o_TV_CONTENIDO_NOTA.setVisibility(View.GONE);
                    o_TV_NOTA.setText(R.string.guardar);
                }
                break;
            default: break;
        }

    }
    private void cambiarNota() {
        e_NOTA = o_ET_CONTENIDO_NOTA.getText().toString();

        // The dialog has to exist before any reply arrives, because onEvent dismisses it first.
        o_PROGRESO = ProgressDialog.show(getActivity(), "", "Cambiando nota");
        // Recuperar el fingerprint
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());
        String e_JWT = Comunicacion.obtener_jwt(getActivity());
        Map<String, String> o_ARRAY_JSON = new HashMap<>();

        o_ARRAY_JSON.put("JWT", e_JWT);
        o_ARRAY_JSON.put("TRANSACCION", e_TRANSACCION);
        o_ARRAY_JSON.put("NOTA", e_NOTA);

        // The three string entries become one JSON object that Comunicacion encrypts with the
        // public key; the request pairs it with the device fingerprint, and the backend reply
        // comes back later as an EventBus event, not as a return value.
        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());
        Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE);
        BackendService.keyService(getActivity(), o_PETICION,
                "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.GUARDAR_ADICIONAL_TOKEN");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {

        // Dismissing before any check closes the dialog on every reply, including failures and
        // exceptions below.
        o_PROGRESO.dismiss();

        // Obtener la respuesta y validar la informacion
        Responses restEventItem = o_EVENT_KEY.getItem();

        try {

            // Verificar que la respuesta se haya dado
            if (null == restEventItem || !restEventItem.isStatus()) {

                // Mostrar mensaje indicando que ha ocurrido un error
                Utilidad.mostrar_mensaje(getActivity(), R.string.error_generico);
            }
            else {

                //Desencriptar el mensaje
                JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), getActivity());

                // Nota cambiada correctamente
                if (o_DESCRY != null && o_DESCRY.has("RESPUESTA") && o_DESCRY.getString("RESPUESTA").equals("OK")) {

                    o_TV_CONTENIDO_NOTA.setText(e_NOTA);

                    o_TV_NOTA.setText(R.string.editar_parentesis);

                    // Ocultar el teclado
                    View o_VISTA = getActivity().getCurrentFocus();
                    if (null != o_VISTA) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(o_VISTA.getWindowToken(), 0);
                    }

                    Utilidad.mostrar_mensaje(getActivity(), "Se ha cambiado la nota");
                }
            }
        }catch(Exception o_EX){

            // JSON errors from getString, and any other exception, are only printed, and the user
            // sees no message.
            o_EX.printStackTrace();
        }
    }
}
