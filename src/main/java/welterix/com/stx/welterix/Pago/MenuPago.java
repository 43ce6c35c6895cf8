/*
 * Builds the payment screen where the user picks one of the available balances, enters an amount
 * and an optional tip, and goes on to PINs entry. onCreateView reads the arguments (balances as
 * JSON, transaction, amounts and flags), wires the widgets and attaches text watchers that keep
 * the displayed total equal to amount plus tip. Tip percentage buttons write a computed tip into
 * the tip field, and that write goes through the same watcher that recomputes the total.
 * revision_pago validates the amount, tip and balance and then starts PagoNip. Several fields are
 * static, so the last created instance's widgets and values are the ones revision_pago reads.
 */
package welterix.com.stx.welterix.Pago;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import welterix.com.stx.welterix.Listener.OnItemClickListener;
import welterix.com.stx.welterix.Adapter.AdaptadorBolsas;
import welterix.com.stx.welterix.Pago.Modelo.BolsaDisponible;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.Singlenton.Dimensiones;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.DecimalDigitsInputFilter;
import welterix.com.stx.welterix.utilities.Utilidad;

public class MenuPago extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static fields are shared by every instance and read by the static revision_pago. Only
     * e_MONTO_PENDIENTE has an initializer (""); e_TRANSACCION starts as null until onCreateView
     * reads the arguments.
     */
    static String e_TRANSACCION, e_MONTO_PENDIENTE = "";
    static EditText o_ET_MONTO_PAGAR, o_ET_PROPINA;
    static Context o_CONTEXTO;
    static String e_APLICA_PROPINA;
    static String e_ESTABLECIMIENTO;
    Button o_BTN_PAGAR, o_BTN_PROPINA5, o_BTN_PROPINA10, o_BTN_PROPINA15, o_BTN_PROPINA20;
    TextView o_ET_PAGO_TOTAL, o_TV_BOLSA;
    ImageView o_BTN_CAMBIAR;
    TextView o_ET_POR_PAGAR;
    /**
     * Tip percentage, set to 5, 10, 15 or 20 by onClick; it stays 0 until a percentage button is
     * pressed.
     */
    double e_FACTOR_PROPINA = 0;
    AdaptadorBolsas o_ADAPTADOR;
    ArrayList<BolsaDisponible> a_BOLSAS;
    /**
     * Currently selected balance. It starts as the first element of the parsed list and is
     * replaced when an adapter item is clicked; revision_pago reads its identifier, type and
     * amount.
     */
    static public BolsaDisponible o_BOLSA_BASE;

    /**
     * Holds the view with id layout_propina, which cambiarBolsa shows or hides.
     */
    static View o_V_PROPINA;

    /**
     * Sets up the screen in a fixed order: it parses the balances and selects the first, builds
     * the slide panel animations, then attaches the field watchers, and only then reads the
     * transaction arguments and tip flags.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater o_INFLATE, @Nullable ViewGroup o_VIEW, @Nullable Bundle o_BUNDLE) {
        //Se declara una vista
        View o_VISTA = o_INFLATE.inflate(R.layout.fragmento_menu_pago, o_VIEW, false);
        //Se comprueba que la vista no sea nula
        if (o_VISTA != null) {
            //Se recupera elcontexto
            o_CONTEXTO = getActivity();
            //Se agrega el nombre de la pantalla a la pila de nombres
            Application.a_PILA_NOMBRES.add(getResources().getString(R.string.pagar_token));
            //Se recupera el layout de propina
            o_V_PROPINA = o_VISTA.findViewById(R.id.layout_propina);
            //Se cambia el tooltbar
            ((TextView) getActivity().findViewById(R.id.titulo_toolbar)).setText(R.string.pagar_token);
            //Se recupera cada vista que fue declarada
            o_TV_BOLSA = (TextView) o_VISTA.findViewById(R.id.tvBolsa);
            o_BTN_PAGAR = (Button) o_VISTA.findViewById(R.id.btn_pagar);
            //Se recuperan los botones de propina
            o_BTN_PROPINA5 = (Button) o_VISTA.findViewById(R.id.porciento_5);
            o_BTN_PROPINA10 = (Button) o_VISTA.findViewById(R.id.porciento_10);
            o_BTN_PROPINA15 = (Button) o_VISTA.findViewById(R.id.porciento_15);
            o_BTN_PROPINA20 = (Button) o_VISTA.findViewById(R.id.porciento_20);
            o_ET_PAGO_TOTAL = (TextView) o_VISTA.findViewById(R.id.et_pago_total);
            o_ET_MONTO_PAGAR = (EditText) o_VISTA.findViewById(R.id.et_monto_pagar);
            //Se recupera el campo de pago total
            o_ET_POR_PAGAR = (TextView) o_VISTA.findViewById(R.id.et_por_pagar);
            o_ET_PROPINA = (EditText) o_VISTA.findViewById(R.id.et_propina);
            //Se recupera el campo del monto pendiente
            TextView o_PENDIENTE_PAGAR = (TextView) o_VISTA.findViewById(R.id.pesos1);
            //Se recupera llos titulos que se los estaablecimientos
            TextView o_TV_ESTABLECIMIENTO = (TextView) o_VISTA.findViewById(R.id.titulo_establecimiento);
            o_BTN_CAMBIAR = (ImageView) o_VISTA.findViewById(R.id.btnCambiar);

            final ImageView o_BTN_OCULTAR = (ImageView) o_VISTA.findViewById(R.id.btnOcultar);
            //Se recupera el nombre del establecimieto
            TextView o_ESTABLECIMIENTO = (TextView) o_VISTA.findViewById(R.id.tv_establecimiento);
            //Se recupera el recycler view que mostrará las bolsas disponibles
            RecyclerView o_RV_LISTA_GIFTCARD = (RecyclerView) o_VISTA.findViewById(R.id.o_RV_BOLSAS);
            //Se establece el tamaño fijo
            o_RV_LISTA_GIFTCARD.setHasFixedSize(true);
            o_RV_LISTA_GIFTCARD.setLayoutManager(new LinearLayoutManager(getActivity()));
            Type o_TIPO_BOLSA = new TypeToken<ArrayList<BolsaDisponible>>(){}.getType();
            // The BOLSAS_DISPONIBLES argument must be a JSON array of BolsaDisponible, and the
            // list must have at least one element, because get(0) below selects the first one.
            a_BOLSAS = new Gson().fromJson(getArguments().getString("BOLSAS_DISPONIBLES"),o_TIPO_BOLSA);
            o_ADAPTADOR = new AdaptadorBolsas(getActivity(), getArguments().getString("PATH"), a_BOLSAS);
            //Se establece el adaptador
            o_RV_LISTA_GIFTCARD.setAdapter(o_ADAPTADOR);
            //Se establece el valor base
            o_BOLSA_BASE = a_BOLSAS.get(0);
            // Runs before the text watchers are attached, so clearing the tip here does not
            // recompute the total. It also runs before APLICA_PROPINA is read below, so
            // e_APLICA_PROPINA still holds the static value left from before; the later check
            // hides the tip views when the flag is "0".
            cambiarBolsa(o_BOLSA_BASE);
            Formatter o_FORMATO2 = new Formatter(Locale.US);
            // Locale.US fixes the separators; for example, a parsed balance of 2500 shows as
            // "Saldo: $ 2,500.00".
            String saldo = o_FORMATO2.format("Saldo: $ %,.2f", Utilidad.parseDouble(o_BOLSA_BASE.obtenerMonto())).toString();
            o_TV_BOLSA.setText(o_BOLSA_BASE.obtenerNombre()+"\n"+saldo);
            final View o_VISTA_DERECHA = o_VISTA.findViewById(R.id.o_VISTA_DERECHA);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Runs with the default animator duration and slides the balance panel one screen
            // width to the right, leaving it out of view until the change button is pressed.
            ObjectAnimator widthMax = ObjectAnimator.ofFloat(o_VISTA_DERECHA,View.TRANSLATION_X,0f,width);
            //Se oculta el panel de bolsas desplazándolo fuera de la pantalla
            widthMax.start();

            // These two 1000 ms animators are created once and reused by the open, hide and
            // item-click handlers, so each press replays the same slide.
            final ObjectAnimator haciaIzquierda = ObjectAnimator.ofFloat(o_VISTA_DERECHA,View.TRANSLATION_X,width,0f);
            haciaIzquierda.setDuration(1000);
            final ObjectAnimator haciaDerecha = ObjectAnimator.ofFloat(o_VISTA_DERECHA,View.TRANSLATION_X,0f,width);
            haciaDerecha.setDuration(1000);

            // Opens the balance panel. It makes the panel visible if it was GONE, slides it in,
            // and swaps the change button for the hide button.
            final View.OnClickListener o_METODO_ABRIR = new View.OnClickListener() {
                @Override
                public void onClick(View O_VISTA) {
                    if(o_VISTA_DERECHA.getVisibility() == View.GONE){
                        o_VISTA_DERECHA.setVisibility(View.VISIBLE);
                    }
                    haciaIzquierda.start();
                    o_BTN_OCULTAR.setVisibility(View.VISIBLE);
                    MenuPago.this.o_BTN_CAMBIAR.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams o_PARAMETROS = (RelativeLayout.LayoutParams)o_VISTA_DERECHA.getLayoutParams();
                    // The top margin is 230 multiplied by the factor returned by
                    // Dimensiones.obtenerDp for this activity.
                    o_PARAMETROS.topMargin = (int)(230 * Dimensiones.obtenerDp(getActivity()));
                    o_VISTA_DERECHA.setLayoutParams(o_PARAMETROS);
                }
            };
            // Slides the panel back out and restores the change button; the panel keeps its
            // VISIBLE state.
            o_BTN_OCULTAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View o_VISTA) {
                    haciaDerecha.start();
                    MenuPago.this.o_BTN_CAMBIAR.setVisibility(View.VISIBLE);
                    o_BTN_OCULTAR.setVisibility(View.GONE);
                }
            });

            // Choosing a balance closes the panel, makes it the static base used by revision_pago,
            // refreshes the name and balance label the same way as at setup, and adjusts the tip
            // views through cambiarBolsa.
            o_ADAPTADOR.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(Object o_BOLSA) {
                    haciaDerecha.start();
                    MenuPago.this.o_BTN_CAMBIAR.setVisibility(View.VISIBLE);
                    o_BTN_OCULTAR.setVisibility(View.GONE);
                    o_BOLSA_BASE = ((BolsaDisponible)o_BOLSA);
                    Formatter o_FORMATO2 = new Formatter(Locale.US);
                    String saldo = o_FORMATO2.format("Saldo: $ %,.2f", Utilidad.parseDouble(o_BOLSA_BASE.obtenerMonto())).toString();
                    MenuPago.this.o_TV_BOLSA.setText(o_BOLSA_BASE.obtenerNombre()+"\n"+saldo);
                    cambiarBolsa(o_BOLSA_BASE);
                }
            });
            o_BTN_CAMBIAR.setOnClickListener(o_METODO_ABRIR);
            //Se recuperan las frentes seleccionadas
            Typeface o_AVENIR = Utilidad.recuperarAvenir(getActivity());
            Typeface o_AVENIR_B = Utilidad.recuperarAvenirBlack(getActivity());
            //Se establecen los tipos de fuentes
            o_ESTABLECIMIENTO.setTypeface(o_AVENIR);
            o_TV_ESTABLECIMIENTO.setTypeface(o_AVENIR_B);
            ((TextView) o_VISTA.findViewById(R.id.por_pagar)).setTypeface(o_AVENIR);
            ((TextView) o_VISTA.findViewById(R.id.total_compra)).setTypeface(o_AVENIR_B);
            ((TextView) o_VISTA.findViewById(R.id.metodo_pago)).setTypeface(o_AVENIR);
            ((TextView) o_VISTA.findViewById(R.id.monto_pagar)).setTypeface(o_AVENIR);
            ((TextView) o_VISTA.findViewById(R.id.propina)).setTypeface(o_AVENIR);
            ((TextView) o_VISTA.findViewById(R.id.total_pago)).setTypeface(o_AVENIR_B);
            ((TextView) o_VISTA.findViewById(R.id.et_pago_total)).setTypeface(o_AVENIR_B);
            o_BTN_PROPINA5.setTypeface(o_AVENIR);
            o_BTN_PROPINA10.setTypeface(o_AVENIR);
            o_BTN_PROPINA15.setTypeface(o_AVENIR);
            o_BTN_PROPINA20.setTypeface(o_AVENIR);
            o_ET_POR_PAGAR.setTypeface(o_AVENIR_B);
            o_TV_BOLSA.setTypeface(o_AVENIR);
            o_ET_MONTO_PAGAR.setTypeface(o_AVENIR);
            o_PENDIENTE_PAGAR.setTypeface(o_AVENIR_B);
            o_BTN_PAGAR.setTypeface(o_AVENIR);
            o_ET_PROPINA.setTypeface(o_AVENIR);
            o_ET_MONTO_PAGAR.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
            //Se comprueba si hay un cambio en el texto
            o_ET_MONTO_PAGAR.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // If the amount field is emptied, the tip is cleared and focus moves to the
                    // total. Clearing the tip fires the tip watcher, which recomputes the total
                    // from the pending amount.
                    if ("".equals(o_ET_MONTO_PAGAR.getText().toString())) {
                        o_ET_PROPINA.setText("");
                        o_ET_PAGO_TOTAL.requestFocus();
                    } else {
                        MenuPago.this.sumar_cantidades();
                        // Any amount edit clears the tip afterwards, and the tip watcher then
                        // recomputes the total without it. A percentage tip therefore has to be
                        // chosen again after the amount changes.
                        o_ET_PROPINA.setText("");
                    }
                }
            });
            o_ET_PROPINA.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
            //Se comprueba si hay un cambio en el texto de la propina
            o_ET_PROPINA.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Both typed tips and tips written by factor_propina arrive here, so the total
                    // always reflects the current tip text.
                    sumar_cantidades();
                }
            });
            o_ET_PROPINA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView o_VISTA, int e_ACCION, KeyEvent o_EVENTO) {
                    // Only the Done action starts payment validation; returning false leaves the
                    // keyboard's default handling in place.
                    if (e_ACCION == EditorInfo.IME_ACTION_DONE) {
                        revision_pago();
                    }
                    return false;
                }

            });

            //Se recuperan datos de la reaccion anterio
            Bundle o_PAQUETE = getArguments();
            if (o_PAQUETE != null) {
                // Stored in static fields so the static revision_pago can put them into the
                // PagoNip intent.
                e_TRANSACCION = o_PAQUETE.getString("TRANSACCION");
                e_ESTABLECIMIENTO = o_PAQUETE.getString("ESTABLECIMIENTO");
                //Se establece el nombre del establecimiento
                o_TV_ESTABLECIMIENTO.setText(e_ESTABLECIMIENTO);

                String e_MONTO = o_PAQUETE.getString("MONTO");
                e_MONTO_PENDIENTE = o_PAQUETE.getString("MONTO_PENDIENTE");

                Formatter o_FORMATO = new Formatter(Locale.US);
                // MONTO must be a parseable number or parseDouble throws; for example, "1234.5" is
                // shown as "$1,234.50".
                String e_PAGO_TOTAL = o_FORMATO.format("$%,.2f", Double.parseDouble(e_MONTO)).toString();
                o_ET_POR_PAGAR.setText(e_PAGO_TOTAL);
                //Se almacena en el campo de pago total
                Formatter o_FORMATO1 = new Formatter(Locale.US);
                // The pending amount is shown in three places: as the total, as the pending label,
                // and as the hint of the amount field, which sumar_cantidades and factor_propina
                // read back.
                String e_MONTO_PENDIENTE_TMP = "$" + o_FORMATO1.format("%,.2f", Double.parseDouble(e_MONTO_PENDIENTE)).toString();
                o_ET_PAGO_TOTAL.setText(e_MONTO_PENDIENTE_TMP);
                //Se almacena el monto pendiente
                o_PENDIENTE_PAGAR.setText(e_MONTO_PENDIENTE_TMP);
                //Se establece el valor a pagar
                o_ET_MONTO_PAGAR.setHint(e_MONTO_PENDIENTE_TMP);

                String e_SOLO_PAGO_TOTAL = o_PAQUETE.getString("SOLO_PAGO_TOTAL");
                //Se comprueba si solo hay un pago total
                if ("1".equals(e_SOLO_PAGO_TOTAL)) {
                    o_VISTA.findViewById(R.id.monto_pagar).setVisibility(View.GONE);
                    o_ET_MONTO_PAGAR.setVisibility(View.GONE);
                }
                //Se revisa si se aplica la propina
                e_APLICA_PROPINA = o_PAQUETE.getString("APLICA_PROPINA");
                // Only the exact string "0" hides the tip views; a null or any other value leaves
                // them as cambiarBolsa set them.
                if ("0".equals(e_APLICA_PROPINA)) {
                    o_ET_PROPINA.setVisibility(View.GONE);
                    o_VISTA.findViewById(R.id.layout_propina).setVisibility(View.GONE);
                    o_VISTA.findViewById(R.id.propina).setVisibility(View.GONE);
                }
            }

            //Se establece el listener para el botón de pagar
            o_BTN_PAGAR.setOnClickListener(this);
            o_BTN_PROPINA5.setOnClickListener(this);
            o_BTN_PROPINA10.setOnClickListener(this);
            o_BTN_PROPINA15.setOnClickListener(this);
            o_BTN_PROPINA20.setOnClickListener(this);
            //Se realiza el calculo de la propina
            factor_propina();
            //Se establece los listener de los touch
            o_BTN_PROPINA5.setOnTouchListener(this);
            o_BTN_PROPINA10.setOnTouchListener(this);
            o_BTN_PROPINA15.setOnTouchListener(this);
            o_BTN_PROPINA20.setOnTouchListener(this);

        }
        return o_VISTA;
    }

    //Realiza la revisión para poder realizar el pago
    private static void revision_pago() {
        // An empty tip becomes "0". An empty amount falls back to e_MONTO_PENDIENTE, and to "0" if
        // that is also empty, which leads to the "enter an amount" message.
        String e_PROPINA = "";
        if (!"".equals(o_ET_PROPINA.getText().toString())) {
            e_PROPINA = o_ET_PROPINA.getText().toString();
        } else {
            e_PROPINA = "0";
        }
        //Se recuperan los montos
        String e_MONTO_PAGAR = "0";
        if (!"".equals(o_ET_MONTO_PAGAR.getText().toString())) {
            e_MONTO_PAGAR = o_ET_MONTO_PAGAR.getText().toString();
        } else {
            if (!"".equals(e_MONTO_PENDIENTE)) {
                e_MONTO_PAGAR = e_MONTO_PENDIENTE;
            }
        }
        // Identifier, type and balance of the selected balance, read at press time so a choice
        // made in the panel is used.
        String e_BOLSA = o_BOLSA_BASE.obtenerBolsa();
        String e_BOLSA_TIPO = o_BOLSA_BASE.obtenerTipo();
        Double e_SALDO = Utilidad.parseDouble(o_BOLSA_BASE.obtenerMonto());
        // Latitude and longitude are sent as empty strings.
        String e_LATITUD = "";
        String e_LONGITUD = "";
        //Se comprueba si el monto a pagar no es cero
        if (!".".equals(e_MONTO_PAGAR) && Double.parseDouble(e_MONTO_PAGAR) != 0) {
            //Se calida la cantidad de la propina
            if (e_PROPINA.equals(".")) {
                // A lone "." is rejected as a tip before any parsing, because parseDouble would
                // throw on it.
                Utilidad.mostrar_mensaje(o_CONTEXTO, "La propina es incorrecta");
            } else {
                try {
                    // Also rejects tips that begin with "." such as ".5". The tip is never empty
                    // here because empty was replaced by "0", so the catch only guards substring.
                    if (e_PROPINA.substring(0, 1).equals(".")) {
                        Utilidad.mostrar_mensaje(o_CONTEXTO, "La propina es incorrecta");
                        return;
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
                // Amount plus tip must not exceed the balance; for example, amount 100 with tip 15
                // against a balance of 110 gives 115 > 110 and shows "Saldo insuficiente".
                if ((Double.parseDouble(e_MONTO_PAGAR) + Double.parseDouble(e_PROPINA)) > e_SALDO) {
                    Utilidad.mostrar_mensaje(o_CONTEXTO, "Saldo insuficiente");
                } else {
                    // Amount and tip are passed as the strings the user typed or the pending
                    // string, not as the formatted display values.
                    Intent o_INTENT = new Intent(o_CONTEXTO, PagoNip.class);
                    o_INTENT.putExtra("TRANSACCION", e_TRANSACCION);
                    o_INTENT.putExtra("MONTO", e_MONTO_PAGAR);
                    o_INTENT.putExtra("PROPINA", e_PROPINA);
                    o_INTENT.putExtra("BOLSA_NOMBRE", e_BOLSA); //Nombre de la bolsa
                    o_INTENT.putExtra("BOLSA_TIPO",e_BOLSA_TIPO);
                    o_INTENT.putExtra("LATITUD", e_LATITUD);
                    o_INTENT.putExtra("LONGITUD", e_LONGITUD);
                    o_INTENT.putExtra("ESTABLECIMIENTO", e_ESTABLECIMIENTO);
                    o_CONTEXTO.startActivity(o_INTENT);

                }
            }
        } else {
            // Reached when the amount is "." or parses to zero, for example "0" or "0.00".
            Utilidad.mostrar_mensaje(o_CONTEXTO, "Ingrese la cantidad a pagar");
        }

    }

    /**
     * Adapts the tip UI to the chosen balance. A REGALABLE balance hides and clears the tip, and
     * Done on the amount field submits the payment. Otherwise, when tips apply, the tip is shown
     * and Next moves the user from the amount to the tip.
     */
    public void cambiarBolsa(BolsaDisponible o_BOLSA) {
        //Se comprueba si la bolsa seleccionado es la regalable
        if ("REGALABLE".equals(o_BOLSA.obtenerTipo())) {
            o_ET_PROPINA.setText("");
            o_ET_PROPINA.setVisibility(View.GONE);
            o_ET_MONTO_PAGAR.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // This listener ignores the action code, so any editor action on the amount field
            // starts revision_pago.
            o_ET_MONTO_PAGAR.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView o_VISTA, int e_ACCION, KeyEvent o_EVENTO) {
                    revision_pago();
                    return false;
                }
            });
            // findViewById on a view also checks the view itself, so this returns o_V_PROPINA,
            // which has that id.
            o_V_PROPINA.findViewById(R.id.layout_propina).setVisibility(View.GONE);

        } else if (!"0".equals(e_APLICA_PROPINA)) {
            // When the flag is "0", a non-REGALABLE balance leaves the tip views as they are,
            // which after setup means hidden. The amount field's Done listener is removed here so
            // Next can move focus to the tip.
            o_ET_PROPINA.setVisibility(View.VISIBLE);
            o_ET_MONTO_PAGAR.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            o_ET_MONTO_PAGAR.setOnEditorActionListener(null);
            o_ET_PROPINA.requestFocus();
            o_V_PROPINA.findViewById(R.id.layout_propina).setVisibility(View.VISIBLE);
        }
    }

    //Realiza calcula la propina según el botonq eu se halla presionado
    private void factor_propina() {
        // Computes tip as base times factor/100. The base is the typed amount, or the pending
        // amount when the field is empty and its hint is set; in the pending case nothing is
        // written while the factor is 0.
        String e_CONTENIDO = "";
        //Se comprueba que el campo no este vacio el EditText que contiene el monto pendiente
        if (!"".equals(o_ET_MONTO_PAGAR.getText().toString())) {
            // With a typed amount the tip is written even when no percentage was chosen, as
            // "0.00". A lone "." is read as 0, so its tip is "0.00".
            Double e_PROPINA = Utilidad.parseDouble(o_ET_MONTO_PAGAR.getText().toString());
            e_PROPINA *= (e_FACTOR_PROPINA / 100);
            Formatter o_FORMATO = new Formatter(Locale.US);
            // Formatted with "%.2f" and no grouping, so sumar_cantidades and revision_pago can
            // parse it; for example, 250 at 15% writes "37.50".
            e_CONTENIDO = o_FORMATO.format("%.2f", e_PROPINA).toString();
            //Se almacena el valor de la propina en el EditText correspondiente
            o_ET_PROPINA.setText(e_CONTENIDO);
            //Se comprueba que el contenido del campo monto pendiente no este vacio
        } else if (!"".equals(o_ET_MONTO_PAGAR.getHint().toString())) {
            //Se comprueba que dicho factor no sea cero
            if (e_FACTOR_PROPINA != 0) {
                // e_MONTO_PENDIENTE must be parseable here; for example, a pending 80 at 10% gives
                // "8.00".
                Double e_PROPINA = Double.parseDouble(e_MONTO_PENDIENTE);
                e_PROPINA *= (e_FACTOR_PROPINA / 100);
                Formatter o_FORMATO = new Formatter(Locale.US);
                e_CONTENIDO = o_FORMATO.format("%.2f", e_PROPINA).toString();
                //Se almacena el valor de la propina en el EditText correspondiente
                o_ET_PROPINA.setText(e_CONTENIDO);
            }
        }
    }

    @Override
    public void onClick(View o_VIEW) {
        // Percentage buttons store their factor and then write the tip; the pay button runs the
        // same validation as Done on the tip field.
        switch (o_VIEW.getId()) {
            case R.id.porciento_5:
                e_FACTOR_PROPINA = 5;
                factor_propina();
                break;
            case R.id.porciento_10:
                e_FACTOR_PROPINA = 10;
                factor_propina();
                break;
            case R.id.porciento_15:
                e_FACTOR_PROPINA = 15;
                factor_propina();
                break;
            case R.id.porciento_20:
                e_FACTOR_PROPINA = 20;
                factor_propina();
                break;
            case R.id.btn_pagar:
                revision_pago();
                break;
        }
    }

    /**
     * Shows amount plus tip in the total field. The amount is the typed text, or the pending
     * amount, or the hint without its first character; the tip counts as 0 when empty or a lone
     * ".".
     */
    private void sumar_cantidades() {
        //Se evita convertir un punto aislado en número
        if (!".".equals(o_ET_MONTO_PAGAR.getText().toString())) {
            String e_MONTO_PAGAR;
            //Se comprueba si el texto esta vacio
            if ("".equals(o_ET_MONTO_PAGAR.getText().toString())) {
                // An empty field means the pending amount is being paid, matching the fallback in
                // revision_pago.
                e_MONTO_PAGAR = e_MONTO_PENDIENTE;
                //Se almacena el monto a pager
            } else {
                e_MONTO_PAGAR = o_ET_MONTO_PAGAR.getText().toString();
            }
            //Se comprueba si el monto pendiente esta vacio
            if ("".equals(e_MONTO_PAGAR)) {
                // Drops the first character of the hint, the "$" added at setup.
                String e_HINT = o_ET_MONTO_PAGAR.getHint().toString();
                e_MONTO_PAGAR = e_HINT.substring(1, e_HINT.length());
            }
            Double e_MONTO = Double.parseDouble(e_MONTO_PAGAR);
            //Se recupera la propina
            Double e_PROPINA = (!".".equals(o_ET_PROPINA.getText().toString()) && !"".equals(o_ET_PROPINA.getText().toString()))
                    ? Double.parseDouble(o_ET_PROPINA.getText().toString()) : 0;
            //Se calcula el resultado
            Double e_SUMA = e_MONTO + e_PROPINA;
            // For example, amount 1500 and tip "225.00" give 1725, displayed as "$1,725.00".
            Formatter o_FORMATO = new Formatter(Locale.US);
            String e_CONTENIDO1 = o_FORMATO.format("$%,.2f", e_SUMA).toString();
            //Se muestra el resultado
            o_ET_PAGO_TOTAL.setText(e_CONTENIDO1);
        }
    }


    //Controla que el boton cambie su color cuando es presionado
    @Override
    public boolean onTouch(View o_VISTA, MotionEvent o_EVENTO) {
        //Se recupera el boton
        Button o_BTN = (Button) o_VISTA;
        // Press shows the highlighted look (blue text on the white tip background). Release or any
        // move restores white text on the rounded blue background.
        switch (o_EVENTO.getAction()) {
            case MotionEvent.ACTION_DOWN:
                o_BTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.azul_boton_token));
                o_BTN.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.fondo_blanco_propina));
                break;
            case MotionEvent.ACTION_UP:
                o_BTN.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                o_BTN.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.round_azul));
                break;
            // Any movement during the press restores the normal look before release.
            case MotionEvent.ACTION_MOVE:
                o_BTN.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                o_BTN.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.round_azul));
                break;
        }
        // Returning false lets the button's own touch handling run, so the click still reaches
        // onClick.
        return false;
    }
}
