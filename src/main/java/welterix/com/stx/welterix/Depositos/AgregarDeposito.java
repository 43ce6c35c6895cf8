/*
 * Lets the user register a bank deposit: it loads the list of banks, collects amount, cashier,
 * folio, bank and date, and sends them to the backend. Each request is built the same way: a map
 * holding the JWT is encrypted with Comunicacion.encriptar_llave_publica and wrapped in a Request
 * with the device fingerprint. The operation name is stored in Constact.e_WS_LLAMADO, and the
 * request is then sent through BackendService.keyService. Replies arrive as EventBus events in
 * onEvent, which chooses its handling from that stored name, so a reply is handled as if it
 * belonged to whichever call was made last. The nested date picker writes the chosen date into the
 * views held in the static o_TV_FECHA list.
 */
package welterix.com.stx.welterix.Depositos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.GestorFragmento;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Constact;
import welterix.com.stx.welterix.utilities.DecimalDigitsInputFilter;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * The layout is bound by annotation, and newInstance returns the AgregarDeposito_ subclass, which
 * finds these views and calls main once they exist.
 */
@EFragment(R.layout.fragmento_agregar_deposito)
public class AgregarDeposito extends Fragment {

    @ViewById
    TextView o_TV_MONTO, o_TV_FOLIO, o_TV_BANCO, o_TV_REFERENCIA, o_TV_CAJERO, o_ET_DIA, o_ET_MES,o_ET_ANIO;
    @ViewById
    EditText o_ET_MONTO, o_ET_FOLIO, o_ET_CAJERO;
    @ViewById
    Button o_BTN_REGISTRAR;
    @ViewById
    Spinner o_SP_BANCOS;
    @ViewById
    ImageView o_BTN_AYUDA;

    /**
     * Backs the spinner adapter and is filled in onEvent; each CONSULTAR_BANCOS reply appends to
     * it, and nothing here clears it.
     */
    private ArrayList<String> a_BANCOS = new ArrayList<>();
    private ArrayAdapter<String> o_ADAPTADOR;
    /**
     * Shown while banks load and while a payment is saved, and dismissed at the start of onEvent
     * for any reply.
     */
    private ProgressDialog o_DIALOGO_PROGRESO;
    // Day, month and year views, filled in by the date picker
    private static List<TextView> o_TV_FECHA = new ArrayList<>();

    /**
     * Asks the backend for the reference message; the reply is handled by the OBTENER_MENSAJE case
     * in onEvent, which shows an image dialog. No progress dialog is shown for this call.
     */
    @Click(R.id.o_TV_REFERENCIA)
    public void clicReferencia(){
        final String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());
        String e_JWT = Comunicacion.obtener_jwt(getActivity());
        Map<String, String> m_DATOS_PAYLOAD = new HashMap<>();
        m_DATOS_PAYLOAD.put("JWT", e_JWT);
        m_DATOS_PAYLOAD.put("ACCION", "REFERENCIA_ABONAR_SALDO_PRACTICAJA");
        JSONObject o_DATOS_PAYLOAD = new JSONObject(m_DATOS_PAYLOAD);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_DATOS_PAYLOAD, getActivity());
        Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE);
        // Must be set before keyService, because onEvent reads this shared field to decide how to
        // handle the reply.
        Constact.e_WS_LLAMADO = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE";
        BackendService.keyService(getActivity(), o_PETICION, Constact.e_WS_LLAMADO);
    }

    @Click(R.id.o_BTN_REGISTRAR)
    public void clicRegistrar(){
        guardarPago();
    }

    @Click(R.id.o_LL_FECHA)
    public void clicFechas(){
        DialogFragment o_FECHA_FIN = new DatePickerFragment();
        o_FECHA_FIN.show(getActivity().getSupportFragmentManager(), "");
    }

    public static AgregarDeposito newInstance() {
        return new AgregarDeposito_();
    }

    /**
     * Runs once the views are bound. It prepares the date views, the spinner and the amount
     * filter, then starts the bank query.
     */
    @AfterViews
    public void main(){
        // The list is static and shared by every instance, so it is cleared and refilled to point
        // the date picker at this instance's views. The day, month, year order matches indexes 0,
        // 1 and 2 in onDateSet.
        o_TV_FECHA.clear();
        o_TV_FECHA.add(o_ET_DIA);
        o_TV_FECHA.add(o_ET_MES);
        o_TV_FECHA.add(o_ET_ANIO);
        SpannableString e_SS = new SpannableString(o_TV_REFERENCIA.getText().toString());
        e_SS.setSpan(new UnderlineSpan(), 0, e_SS.length(), 0);
        o_TV_REFERENCIA.setText(e_SS);

        o_ADAPTADOR = new ArrayAdapter<>(getActivity(), R.layout.fondo_spinner, a_BANCOS);
        o_ADAPTADOR.setDropDownViewResource(R.layout.fondo_item_spinner);
        o_SP_BANCOS.setAdapter(o_ADAPTADOR);

        // The amount field gets a DecimalDigitsInputFilter built with 12 and 2.
        o_ET_MONTO.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(12,2) });

        // Called after the adapter is attached, so the reply can fill a_BANCOS and refresh the
        // spinner.
        iniciarBancos();
    }

    private void iniciarBancos(){
        o_DIALOGO_PROGRESO = ProgressDialog.show(getActivity(), "", "Consultando bancos",false);
        Map<String, String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());
        Request o_PETICION = new Request(Comunicacion.obtener_fingerprint(getActivity()), o_JSON_PARSE);
        Constact.e_WS_LLAMADO = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_BANCOS";
        BackendService.keyService(getActivity(), o_PETICION, Constact.e_WS_LLAMADO);
    }

    /**
     * Checks the fields in this order: amount, cashier, folio, date, then bank. The first failure
     * shows a message and nothing is sent. Only when every check passes is the save request built.
     */
    private void guardarPago(){
        String e_MONTO = o_ET_MONTO.getText().toString();
        if("".equals(e_MONTO))
            Utilidad.mostrar_mensaje(getActivity(), "Ingresa un monto");
        else if(".".equals(e_MONTO))
            Utilidad.mostrar_mensaje(getActivity(), "Ingresa un monto válido");
        else{
            // "" and "." are already rejected above. Inputs such as "0" or "0.00" parse to 0 and
            // are rejected by the next check.
            Double e_D_MONTO = Double.parseDouble(e_MONTO);
            if(e_D_MONTO == 0)
                Utilidad.mostrar_mensaje(getActivity(), "Ingresa un monto válido");
            else {
                String e_CAJERO = o_ET_CAJERO.getText().toString();
                if("".equals(e_CAJERO))
                    Utilidad.mostrar_mensaje(getActivity(), "Ingresa un cajero");
                else if(e_CAJERO.length() != 6)
                    Utilidad.mostrar_mensaje(getActivity(), "El cajero debe ser de 6 dígitos");
                else {
                    String e_FOLIO = o_ET_FOLIO.getText().toString();
                    if("".equals(e_FOLIO))
                        Utilidad.mostrar_mensaje(getActivity(), "Ingresa un folio");
                    else if(e_FOLIO.length() != 4)
                        Utilidad.mostrar_mensaje(getActivity(), "El folio debe ser de 4 dígitos");
                    else{
                        // Builds year-month-day from the three views, for example 2023, 07 and 09
                        // give "2023-07-09". When no date has been picked, the views read aaaa, mm
                        // and dd.
                        String e_FECHA = o_ET_ANIO.getText()+"-"+o_ET_MES.getText()+"-"+o_ET_DIA.getText();
                        if("aaaa-mm-dd".equals(e_FECHA))
                            Utilidad.mostrar_mensaje(getActivity(), "Ingresa una fecha");
                        // Sin respuesta de CONSULTAR_BANCOS el selector queda vacio
                        else if(o_SP_BANCOS.getSelectedItem() == null)
                            Utilidad.mostrar_mensaje(getActivity(), "Selecciona un banco");
                        else {
                            String e_BANCO = o_SP_BANCOS.getSelectedItem().toString();
                            o_DIALOGO_PROGRESO = ProgressDialog.show(getActivity(), "", "Guardando pago",false);
                            String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());
                            Map<String, String> o_ARRAY_JSON = new HashMap<>();
                            o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
                            // The parsed Double is sent, not the typed text, so "150.50" goes out
                            // as "150.5".
                            o_ARRAY_JSON.put("MONTO", e_D_MONTO+"");
                            o_ARRAY_JSON.put("BANCO", e_BANCO);
                            o_ARRAY_JSON.put("FOLIO",  e_FOLIO);
                            o_ARRAY_JSON.put("CAJERO", e_CAJERO);
                            o_ARRAY_JSON.put("FECHA_HORA", e_FECHA);
                            JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
                            String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());
                            Request o_PETICION = new Request(e_FINGERPRINT, o_JSON_PARSE);
                            Constact.e_WS_LLAMADO = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.GUARDAR_DEPOSITO_BANCARIO";
                            BackendService.keyService(getActivity(), o_PETICION, Constact.e_WS_LLAMADO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread, so it can touch views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY){
        // The null check covers a reply that arrives when no progress dialog was ever shown, as
        // with the reference request.
        if(o_DIALOGO_PROGRESO != null)
            o_DIALOGO_PROGRESO.dismiss();
        Responses restEventItem = o_EVENT_KEY.getItem();
        if(restEventItem != null) {
            if (restEventItem.isStatus()) {
                JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), getActivity());
                if(o_DESCRY != null) {
                    // Any JSON error in the cases below is only printed; the user sees no message.
                    try {
                        switch (Constact.e_WS_LLAMADO) {
                            case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_BANCOS":
                                // RESPUESTA holds a string with a JSON array of objects, each with
                                // a NOMBRE used as the spinner label.
                                JSONArray a_JSON_BANCOS = new JSONArray(o_DESCRY.getString("RESPUESTA"));
                                for(int e_INDEX = 0; e_INDEX < a_JSON_BANCOS.length(); e_INDEX++) {
                                    JSONObject o_BANCO = a_JSON_BANCOS.getJSONObject(e_INDEX);
                                    a_BANCOS.add(o_BANCO.getString("NOMBRE"));
                                }
                                o_ADAPTADOR.notifyDataSetChanged();
                                break;
                            case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.GUARDAR_DEPOSITO_BANCARIO":
                                // Any reply other than "OK" leaves the screen as it is, with no
                                // message.
                                if(o_DESCRY.has("RESPUESTA") && o_DESCRY.getString("RESPUESTA").equals("OK")) {
                                    Utilidad.mostrar_mensaje(getActivity(), "Depósito registrado");
                                    // The fragment back stack and the name stack are popped
                                    // together, so the toolbar title shows the screen being
                                    // returned to.
                                    GestorFragmento.o_ADMIN_FRAGMENTOS.popBackStack();
                                    Application.a_PILA_NOMBRES.pop();
                                    ((TextView)getActivity().findViewById(R.id.titulo_toolbar)).setText(Application.a_PILA_NOMBRES.lastElement());
                                }
                                break;
                            case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE":
                                // RESPUESTA holds a JSON object whose PATH names the receipt
                                // image.
                                JSONObject o_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));
                                String e_PATH = o_RESPUESTA.getString("PATH");
                                final Dialog o_DIALOGO = new Dialog(getActivity());
                                o_DIALOGO.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                o_DIALOGO.setContentView(R.layout.modal_recibo);
                                Window o_VENTANA = o_DIALOGO.getWindow();
                                if (o_VENTANA != null)
                                    o_DIALOGO.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                                ImageView o_IV = (ImageView) o_DIALOGO.findViewById(R.id.ivEjemploRecibo);
                                ImageView o_IV_CERRAR = (ImageView) o_DIALOGO.findViewById(R.id.o_IV);
                                o_IV_CERRAR.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        o_DIALOGO.dismiss();
                                    }
                                });

                                ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder(getActivity()).build();
                                DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                imageLoader.init(o_CONFIGURACION);
                                // substring drops the first character of PATH, for example
                                // "/r/1.jpg" becomes "r/1.jpg", which is then appended to the base
                                // address.
                                imageLoader.displayImage("https://recibos.example/"+e_PATH.substring(1, e_PATH.length()), o_IV, o_OPCIONES);
                                o_DIALOGO.show();
                                break;
                        }
                    } catch (Exception o_EX) {o_EX.printStackTrace();}
                }
            } else {
                // On a failed status the backend's error text is shown as is.
                String e_RESPUESTA = restEventItem.getRespuestaError();
                Utilidad.mostrar_mensaje(getActivity(), e_RESPUESTA);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. Replies that arrive after onStop are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the register in onStart, so replies stop reaching this
        // fragment once it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Static nested class, so it reaches the parent fragment's views only through the static
     * o_TV_FECHA list.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar o_CALENDARIO = Calendar.getInstance();
            final int anio = o_CALENDARIO.get(Calendar.YEAR);
            final int mes = o_CALENDARIO.get(Calendar.MONTH);
            final int dia = o_CALENDARIO.get(Calendar.DAY_OF_MONTH);
            // Opens on today's date.
            final DatePickerDialog o_DIALOGO = new DatePickerDialog(getActivity(), this, anio,mes, dia);
            // Dates after today cannot be picked.
            o_DIALOGO.getDatePicker().setMaxDate(o_CALENDARIO.getTimeInMillis());
            return o_DIALOGO;
        }
        @Override
        public void onDateSet(DatePicker vista, int e_T_ANIO, int e_T_MES, int e_T_DIA) {
            String e_DIA, e_MES_TEXTO, e_ANIO;
            // The picker's month is zero-based, so 1 is added. Day and month are padded to two
            // digits, for example month index 2 and day 5 become "03" and "05".
            e_DIA = e_T_DIA < 10 ? "0"+e_T_DIA : ""+e_T_DIA;
            e_MES_TEXTO = (e_T_MES+1) < 10 ? "0"+(e_T_MES+1) : ""+(e_T_MES+1);
            e_ANIO = ""+e_T_ANIO;

            // Indexes match the day, month, year order that main uses to fill o_TV_FECHA.
            o_TV_FECHA.get(2).setText(e_ANIO);
            o_TV_FECHA.get(1).setText(e_MES_TEXTO);
            o_TV_FECHA.get(0).setText(e_DIA);
        }
    }
}
