/*
 * Shows the account statement for one month and one wallet, with balances, totals and a clickable
 * list of movements. main() runs once the views are bound: it builds the six month options once,
 * restores the filter labels and calls consultar. consultar sends the date range, the wallet id
 * and the JWT through BackendService. onEvent receives the reply through EventBus and fills the
 * balances, the totals and a_MOVIMIENTOS. Both filters change e_PERIODO or e_BOLSA and query
 * again; the wallets are fetched over HTTP only the first time their filter is opened. Tapping a
 * movement opens DetalleMovimiento with its data and PATH.
 */
package welterix.com.stx.welterix.EdoCuenta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.Depositos.AdaptadorFechas;
import welterix.com.stx.welterix.EdoCuenta.Modelo.Fechas;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Estado de cuenta con filtros de fechas y de bolsas. Las vistas y los clics los enlaza
 * EstadoCuenta_, por eso las instancias salen de newInstance.
 */
@EFragment(R.layout.filtro_reporte)
public class EstadoCuenta extends Fragment {

    /**
     * Bound by field name to the view ids of filtro_reporte, and used from main() onwards.
     */
    @ViewById
    TextView filtro_fechas, filtro_bolsas, tvSaldoInicial, tvSaldoFinal, saldo_inicial, saldo_final,
            tvTotalCargos, tvTotalAbonos, total_cargos, total_abonos, tvDetalle, mensaje_defecto;
    @ViewById
    ListView lista_movimientos;

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    private static final String[] a_MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * The same list object is handed to AdaptadorReporte in main(); onEvent refills it in place.
     */
    private ArrayList<Movimiento> a_MOVIMIENTOS = new ArrayList<>();
    // Periodos: el mes actual y los 5 anteriores; la posicion es cuantos meses atras
    private ArrayList<Fechas> a_FECHAS = new ArrayList<>();
    /**
     * Number of months back from the current month: 0 is this month and 5 is the oldest option.
     */
    private int e_PERIODO = 0;
    // Bolsas: la primera es "Todas" (id vacio)
    private ArrayList<Fechas> a_BOLSAS = new ArrayList<>();
    /**
     * Kept parallel to a_BOLSAS: the id at position i belongs to the label at position i, so
     * indexOf(e_BOLSA) finds the label of the selected wallet.
     */
    private ArrayList<String> a_ID_BOLSAS = new ArrayList<>();
    /**
     * An empty id means all wallets. The value is sent as BOLSA in every query.
     */
    private String e_BOLSA = "";
    /**
     * Base path for images taken from the last response and passed on to DetalleMovimiento.
     */
    private String e_PATH = "/";
    private ProgressDialog o_PROGRESO;

    public static EstadoCuenta newInstance() {
        return EstadoCuenta_.builder().build();
    }

    @AfterViews
    public void main() {
        for (TextView o_TV : new TextView[]{filtro_fechas, filtro_bolsas, tvSaldoInicial, tvSaldoFinal, tvTotalCargos, tvTotalAbonos, tvDetalle, mensaje_defecto})
            o_TV.setTypeface(Utilidad.recuperarAvenir(getActivity()));

        // The fields outlive the view when it is rebuilt after coming back from the detail, so the
        // months are built only once and the earlier selection is kept.
        if (a_FECHAS.isEmpty()) {
            Calendar o_MES = Calendar.getInstance();
            for (int e_INDEX = 0; e_INDEX < 6; e_INDEX++) {
                String e_MES = a_MESES[o_MES.get(Calendar.MONTH)];
                int e_ANIO = o_MES.get(Calendar.YEAR);
                // Each entry has a short label (the first three letters plus the year) and a long
                // one (the full name plus the year); for example, Marzo gives Mar and Marzo, each
                // followed by the year. Stepping back one month after Enero moves into the
                // previous year.
                a_FECHAS.add(new Fechas(e_INDEX == e_PERIODO, e_MES.substring(0, 3) + " " + e_ANIO, e_MES + " " + e_ANIO));
                o_MES.add(Calendar.MONTH, -1);
            }
        }
        filtro_fechas.setText(a_FECHAS.get(e_PERIODO).getE_CONTENIDO());
        // The wallets exist only after their filter has been opened once; after that, the label of
        // the kept selection is restored here.
        if (!a_BOLSAS.isEmpty())
            filtro_bolsas.setText(a_BOLSAS.get(a_ID_BOLSAS.indexOf(e_BOLSA)).getE_CONTENIDO());

        // A new adapter is created over the same list because the ListView is new after each view
        // rebuild.
        lista_movimientos.setAdapter(new AdaptadorReporte(getActivity(), a_MOVIMIENTOS));
        consultar();
    }

    /**
     * Pide el estado de cuenta del periodo y la bolsa elegidos; onEvent llena la pantalla.
     */
    private void consultar() {
        // The range covers the whole chosen month. The code goes back e_PERIODO months, sets day
        // 1, then copies the date and sets the last day. For example, e_PERIODO 1 in March gives
        // the first and last day of February, where getActualMaximum returns 28 or 29.
        Calendar o_INICIO = Calendar.getInstance();
        o_INICIO.add(Calendar.MONTH, -e_PERIODO);
        o_INICIO.set(Calendar.DAY_OF_MONTH, 1);
        Calendar o_FIN = (Calendar) o_INICIO.clone();
        o_FIN.set(Calendar.DAY_OF_MONTH, o_FIN.getActualMaximum(Calendar.DAY_OF_MONTH));

        o_PROGRESO = ProgressDialog.show(getActivity(), "", "Consultando movimientos", false);
        Map<String, String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        // Dates are sent as four-digit year, two-digit month and two-digit day joined by hyphens,
        // so the first of February becomes year-02-01.
        o_ARRAY_JSON.put("FECHA_INICIO", String.format(Locale.US, "%1$tY-%1$tm-%1$td", o_INICIO));
        o_ARRAY_JSON.put("FECHA_FIN", String.format(Locale.US, "%1$tY-%1$tm-%1$td", o_FIN));
        o_ARRAY_JSON.put("BOLSA", e_BOLSA);
        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());
        Request o_PETICION = new Request(Comunicacion.obtener_fingerprint(getActivity()), o_JSON_PARSE);
        // No reply returns here; it arrives later as a RestEventKey in onEvent.
        BackendService.keyService(getActivity(), o_PETICION, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_ESTADO_DE_CUENTA");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {
        if (o_PROGRESO != null)
            o_PROGRESO.dismiss();
        Responses restEventItem = o_EVENT_KEY.getItem();
        // A missing response shows the generic error text.
        if (restEventItem == null) {
            Utilidad.mostrar_mensaje(getActivity(), R.string.error_generico);
            return;
        }
        try {
            if (restEventItem.isStatus()) {
                JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), getActivity());
                if (o_DESCRY != null) {
                    saldo_inicial.setText(moneda(o_DESCRY.getDouble("SALDO_INICIAL")));
                    saldo_final.setText(moneda(o_DESCRY.getDouble("SALDO_FINAL")));
                    total_cargos.setText(moneda(o_DESCRY.getDouble("TOTAL_CARGOS")));
                    total_abonos.setText(moneda(o_DESCRY.getDouble("TOTAL_ABONOS")));
                    // Kept so clickItemLista can pass it on with the tapped movement.
                    e_PATH = o_DESCRY.getString("PATH");

                    // Cada movimiento llega como objeto de textos, con las claves que lee Movimiento
                    a_MOVIMIENTOS.clear();
                    JSONArray a_JSON = o_DESCRY.getJSONArray("MOVIMIENTOS");
                    for (int e_INDEX = 0; e_INDEX < a_JSON.length(); e_INDEX++) {
                        JSONObject o_MOV = a_JSON.getJSONObject(e_INDEX);
                        Map<String, String> m_DATOS = new HashMap<>();
                        // Every key is copied with getString, so numbers in the JSON reach
                        // Movimiento as text.
                        for (Iterator<String> o_CLAVES = o_MOV.keys(); o_CLAVES.hasNext(); ) {
                            String e_CLAVE = o_CLAVES.next();
                            m_DATOS.put(e_CLAVE, o_MOV.getString(e_CLAVE));
                        }
                        a_MOVIMIENTOS.add(new Movimiento(m_DATOS));
                    }
                    ((AdaptadorReporte) lista_movimientos.getAdapter()).notifyDataSetChanged();
                    // The default message is shown only when the chosen period and wallet have no
                    // movements.
                    mensaje_defecto.setVisibility(a_MOVIMIENTOS.isEmpty() ? View.VISIBLE : View.GONE);
                }
            } else {
                // On a failed status, the raw response text is passed to mostrar_error without
                // decryption.
                Utilidad.mostrar_error(getActivity(), restEventItem.getRespuesta());
            }
        } catch (Exception o_EX) {
            // A parse error stops the update. Labels already set keep their new values, and
            // a_MOVIMIENTOS may hold only part of the movements without the adapter being
            // notified.
            o_EX.printStackTrace();
        }
    }

    /**
     * Formats in US style with thousands grouping and two decimals: 1234.5 gives $1,234.50 and -20
     * gives $-20.00. The Formatter is closed once the text is taken.
     */
    private static String moneda(double e_MONTO) {
        Formatter o_FORMATER = new Formatter(Locale.US);
        String e_TEXTO = o_FORMATER.format("$%,.2f", e_MONTO).toString();
        o_FORMATER.close();
        return e_TEXTO;
    }

    @Click(R.id.filtro_fechas)
    public void clicFiltroFechas() {
        // La lista muestra el nombre largo del mes; el filtro, el corto
        new AlertDialog.Builder(getActivity())
                .setAdapter(new AdaptadorFechas(true, getActivity(), a_FECHAS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface o_DIALOGO, int e_POSICION) {
                        // The old mark is cleared before the new one is set, so only one month
                        // appears selected. Choosing the same month again still runs a new query.
                        a_FECHAS.get(e_PERIODO).setE_ESTA_SELECCION(false);
                        a_FECHAS.get(e_POSICION).setE_ESTA_SELECCION(true);
                        e_PERIODO = e_POSICION;
                        filtro_fechas.setText(a_FECHAS.get(e_POSICION).getE_CONTENIDO());
                        consultar();
                    }
                }).show();
    }

    @Click(R.id.filtro_bolsas)
    public void clicFiltroBolsas() {
        // Once loaded, the wallets are reused and no request is made.
        if (!a_BOLSAS.isEmpty()) {
            mostrarBolsas();
            return;
        }
        // Las bolsas se piden una vez, al abrir el filtro por primera vez
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Consultando monederos", false);
        // The wallets are fetched with a direct HTTP post instead of BackendService, so the answer
        // comes to this callback and not to onEvent.
        new AsyncHttpClient().post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_BOLSAS_ESTADO_DE_CUENTA", Utilidad.parametros(getActivity(), new HashMap<String, String>()), new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                Utilidad.mostrar_mensaje(getActivity(), R.string.error_generico);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                try {
                    if (o_RESPUESTA.getBoolean("success")) {
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), getActivity());
                        if (o_DESCRY != null) {
                            // The all-wallets entry goes first and is marked selected, with an
                            // empty id that matches the initial e_BOLSA.
                            a_BOLSAS.add(new Fechas(true, "Todos los monederos"));
                            a_ID_BOLSAS.add("");
                            JSONArray a_JSON = o_DESCRY.getJSONArray("BOLSAS");
                            for (int e_INDEX = 0; e_INDEX < a_JSON.length(); e_INDEX++) {
                                // The name and the id are added in the same step so the two lists
                                // stay aligned.
                                a_BOLSAS.add(new Fechas(a_JSON.getJSONObject(e_INDEX).getString("NOMBRE")));
                                a_ID_BOLSAS.add(a_JSON.getJSONObject(e_INDEX).getString("BOLSA"));
                            }
                            // The list opens as soon as it is loaded, as if the wallets had
                            // already been there.
                            mostrarBolsas();
                        }
                    } else {
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    private void mostrarBolsas() {
        new AlertDialog.Builder(getActivity())
                .setAdapter(new AdaptadorFechas(getActivity(), a_BOLSAS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface o_DIALOGO, int e_POSICION) {
                        // The previous selection is found through its id, which works because ids
                        // and labels share positions.
                        a_BOLSAS.get(a_ID_BOLSAS.indexOf(e_BOLSA)).setE_ESTA_SELECCION(false);
                        a_BOLSAS.get(e_POSICION).setE_ESTA_SELECCION(true);
                        e_BOLSA = a_ID_BOLSAS.get(e_POSICION);
                        filtro_bolsas.setText(a_BOLSAS.get(e_POSICION).getE_CONTENIDO());
                        consultar();
                    }
                }).show();
    }

    /**
     * Abre el detalle del movimiento; al volver, main() vuelve a pedir el estado de cuenta.
     */
    @ItemClick(R.id.lista_movimientos)
    public void clickItemLista(int e_POSICION) {
        // The position is the row index in a_MOVIMIENTOS, which follows the order of the last
        // response.
        Movimiento o_MOVIMIENTO = a_MOVIMIENTOS.get(e_POSICION);
        Bundle o_PAQUETE = new Bundle();
        o_PAQUETE.putDouble("ABONO", o_MOVIMIENTO.getE_ABONO_SALDO());
        o_PAQUETE.putString("TOKEN", o_MOVIMIENTO.getE_TOKEN());
        o_PAQUETE.putString("FOLIO", o_MOVIMIENTO.getE_FOLIO());
        o_PAQUETE.putString("DE_PARA", o_MOVIMIENTO.getE_DE_PARA());
        o_PAQUETE.putString("FECHA", o_MOVIMIENTO.getE_FECHA());
        o_PAQUETE.putString("HORA", o_MOVIMIENTO.getE_HORA());
        o_PAQUETE.putString("CONCEPTO", o_MOVIMIENTO.getE_CONCEPTO());
        o_PAQUETE.putDouble("SALDO", o_MOVIMIENTO.getE_SALDO());
        o_PAQUETE.putString("VALOR", o_MOVIMIENTO.getE_VALOR());
        o_PAQUETE.putString("TRANSACCION", o_MOVIMIENTO.getE_TRANSACCION());
        o_PAQUETE.putString("NOTA", o_MOVIMIENTO.getE_NOTA());
        o_PAQUETE.putString("CONCEPTO_IMAGEN", o_MOVIMIENTO.obtenerConceptoImagen());
        o_PAQUETE.putString("PATH", e_PATH);

        Fragment o_FRAGMENTO = new DetalleMovimiento();
        o_FRAGMENTO.setArguments(o_PAQUETE);
        // Added to the back stack so Back returns to this statement; its view is then rebuilt and
        // main() runs again.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
        // Un nombre por entrada de la pila de fragmentos
        Application.a_PILA_NOMBRES.add("Detalle de movimiento");
        ((TextView) getActivity().findViewById(R.id.titulo_toolbar)).setText("Detalle de movimiento");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here pairs with the unregister in onPause, so only a resumed fragment
        // receives statement replies.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
