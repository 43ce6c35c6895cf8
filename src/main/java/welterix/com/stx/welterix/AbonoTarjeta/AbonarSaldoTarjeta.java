package welterix.com.stx.welterix.AbonoTarjeta;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Clase AbonarSaldoTarjeta, en esta se llena la informacion de pago que utilizará para pagar tarjeta
 */
@EFragment(R.layout.abonar_saldo_tarjeta)
public class AbonarSaldoTarjeta extends Fragment {

    // Input y botones
    @ViewById
    TextView o_TV_SALDO_DESEA, o_TV_TITULAR, o_TV_NUMERO_TARJETA, o_TV_EXPIRACION, o_TV_CODIGO, o_TV_CORREO,
        o_TV_CREDITO;
    @ViewById
    EditText o_ET_TARJETA_1, o_ET_TARJETA_2, o_ET_TARJETA_3, o_ET_TARJETA_4, o_ET_NOMBRE_TITULAR, o_ET_MES, o_ET_ANIO,
        o_ET_CODIGO, o_ET_CORREO;
    @ViewById
    Spinner o_SP_MONTOS;
    @ViewById
    Button o_BTN_ABONAR;
    // Datos
    ArrayList<String> a_MONTO_PAGO;
    /**
     * True only for a 34/37 prefix; it decides the fourth-block length, the code length and the
     * digit-count message.
     */
    boolean e_ES_CVV;
    /**
     * Kept equal to the length filter on o_ET_CODIGO so that focus moves on once the code is
     * complete.
     */
    int e_MAXIMO_CVV = 3;

    public AbonarSaldoTarjeta() {
        // Constructor por defecto
    }

    public static AbonarSaldoTarjeta newInstance() {
        // Returns the AndroidAnnotations-generated subclass, which is what binds the @ViewById
        // fields and the annotated handlers. A plain new AbonarSaldoTarjeta() would leave the
        // views null.
        return new AbonarSaldoTarjeta_();
    }

    /**
     * Metodo principal
     */
    @AfterViews
    public void main() {
        // The list must be filled before the adapter below wraps it.
        cargarCantidadesPago(); // Montos fijos de abono
        definirFuente(); // Tipo de fuente que tendran la vista

        // Configura los adaptadores donde se cargaran las costantes de montos para los spinners
        ArrayAdapter<String> o_ADAPTADOR = new ArrayAdapter<String>(getActivity(), R.layout.fondo_spinner, a_MONTO_PAGO);
        o_ADAPTADOR.setDropDownViewResource(R.layout.fondo_item_spinner);
        o_SP_MONTOS.setAdapter(o_ADAPTADOR);
    }

    /**
     * Siquiente campo de texto
     *
     * @return true
     */
    @EditorAction(R.id.o_ET_TARJETA_1)
    public boolean editorActionTarjeta1() {
        o_ET_TARJETA_2.requestFocus();
        // Returning true consumes the action, so the keyboard's default action does not also run.
        return true;
    }

    /**
     * Siquiente campo de texto
     *
     * @return true
     */
    @EditorAction(R.id.o_ET_TARJETA_2)
    public boolean editorActionTarjeta2() {
        o_ET_TARJETA_3.requestFocus();
        return true;
    }

    /**
     * Siquiente campo de texto
     *
     * @return true
     */
    @EditorAction(R.id.o_ET_TARJETA_3)
    public boolean editorActionTarjeta3() {
        o_ET_TARJETA_4.requestFocus();
        return true;
    }

    /**
     * Siquiente campo de texto
     *
     * @return true
     */
    @EditorAction(R.id.o_ET_TARJETA_4)
    public boolean editorActionTarjeta4() {
        o_ET_MES.requestFocus();
        return true;
    }

    /**
     * Siquiente campo de texto
     *
     * @return true
     */
    @EditorAction(R.id.o_ET_MES)
    public boolean editActionMes() {
        o_ET_ANIO.requestFocus();
        return true;
    }

    /**
     * Siquiente campo de texto
     *
     * @return true
     */
    @EditorAction(R.id.o_ET_ANIO)
    public boolean editActionAnio() {
        o_ET_CODIGO.requestFocus();
        return true;
    }

    /**
     * Siquiente campo de texto
     *
     * @return true
     */
    @EditorAction(R.id.o_ET_CODIGO)
    public boolean editActionCodigo() {
        o_ET_CORREO.requestFocus();
        return true;
    }

    /**
     * Validar campos al terminar de escribir el correo
     *
     * @return false
     */
    @EditorAction(R.id.o_ET_CORREO)
    public boolean editorActionCorreo() {
        validarCamposTarjeta();
        // Returning false leaves the action unconsumed, so the default handling for the key still
        // runs after validation.
        return false;
    }

    /**
     * Validar campos
     */
    @Click(R.id.o_BTN_ABONAR)
    public void click() {
        validarCamposTarjeta();
    }

    /**
     * Cambio de texto del primer bloque de la tarjeta
     * @param o_ENTRADA
     */
    @AfterTextChange(R.id.o_ET_TARJETA_1)
    public void afterTextChange1(final Editable o_ENTRADA) {
        if (o_ENTRADA.length() == 4) {
            o_ET_TARJETA_2.requestFocus(); // change focus
        } else { // Valida si es una tarjeta amex
            String e_ENTRADA = o_ENTRADA.toString();
            InputFilter[] o_FILTRO_CVV = new InputFilter[1], o_FILTRO_TARJETA = new InputFilter[1];
            // Con menos de 2 digitos se toma como tarjeta diferente de amex
            if (e_ENTRADA.length() < 2) {
                // Under two digits the prefix is not known yet, so the 16-digit defaults are
                // restored.
                o_FILTRO_CVV[0] = new InputFilter.LengthFilter(3);
                e_MAXIMO_CVV = 3;
                o_FILTRO_TARJETA[0] = new InputFilter.LengthFilter(4);
                // The code field is cleared on every edit of the first block, so a code typed
                // under the old limit never stays past the new filter.
                o_ET_CODIGO.setText("");
                o_ET_CODIGO.setHint("3 dígitos");
                e_ES_CVV = false;
            } else { // Valida que el bin sea exactamente 34 o 37 para ser una amex
                //Solo se reciben los dos primeros digitos del bin de la targeta
                e_ENTRADA = e_ENTRADA.substring(0, 2);
                // A first block starting with 34 or 37 switches to the 15-digit layout: 4+4+4+3
                // digits with a 4-digit security code. Any other prefix keeps 4+4+4+4 with a
                // 3-digit code.
                if (e_ENTRADA.length() == 2 && (e_ENTRADA.equals("34") || e_ENTRADA.equals("37"))) {
                    // AMEX card
                    o_FILTRO_CVV[0] = new InputFilter.LengthFilter(4);
                    e_MAXIMO_CVV = 4;
                    o_FILTRO_TARJETA[0] = new InputFilter.LengthFilter(3);
                    o_ET_CODIGO.setText("");
                    o_ET_CODIGO.setHint("4 dígitos");
                    e_ES_CVV = true;
                } else { // Tarjeta diferente de amex
                    o_FILTRO_CVV[0] = new InputFilter.LengthFilter(3);
                    e_MAXIMO_CVV = 3;
                    o_FILTRO_TARJETA[0] = new InputFilter.LengthFilter(4);
                    o_ET_CODIGO.setText("");
                    o_ET_CODIGO.setHint("3 dígitos");
                    e_ES_CVV = false;
                }
            }
            // Both filters are set on each edit except when the block reaches 4 digits. The rule
            // set by the first two digits then stays in place.
            o_ET_CODIGO.setFilters(o_FILTRO_CVV);
            o_ET_TARJETA_4.setFilters(o_FILTRO_TARJETA);
        }
    }

    /**
     * Cambio de texto del segundo bloque de la tarjeta
     * @param o_ENTRADA
     */
    @AfterTextChange(R.id.o_ET_TARJETA_2)
    public void afterTextChange2(final Editable o_ENTRADA) {
        if (o_ENTRADA.length() == 4) {
            o_ET_TARJETA_3.requestFocus(); //change focus
        }
    }

    /**
     * Cambio de texto del tercer bloque de la tarjeta
     * @param o_ENTRADA
     */
    @AfterTextChange(R.id.o_ET_TARJETA_3)
    public void afterTextChange3(final Editable o_ENTRADA) {
        if (o_ENTRADA.length() == 4) {
            o_ET_TARJETA_4.requestFocus(); //change focus
        }
    }

    /**
     * Cambio de texto del cuarto bloque de la tarjeta
     * @param o_ENTRADA
     */
    @AfterTextChange(R.id.o_ET_TARJETA_4)
    public void afterTextChange4(final Editable o_ENTRADA) {
        // The fourth block is full at 3 digits for a 34/37 card and at 4 otherwise.
        if (e_ES_CVV && o_ENTRADA.length() == 3) {
            o_ET_MES.requestFocus(); //change focus
        }
        if (!e_ES_CVV && o_ENTRADA.length() == 4) {
            o_ET_MES.requestFocus(); //change focus
        }
    }

    /**
     * Cambio de texto del mes
     *
     * @param o_ENTRADA
     */
    @AfterTextChange(R.id.o_ET_MES)
    public void afterTextChangeMes(final Editable o_ENTRADA) {
        if (o_ENTRADA.length() == 2) {
            o_ET_ANIO.requestFocus(); //change focus
        }
    }

    /**
     * Cambio de texto del año
     *
     * @param o_ENTRADA
     */
    @AfterTextChange(R.id.o_ET_ANIO)
    public void afterTextChangeAnio(final Editable o_ENTRADA) {
        if (o_ENTRADA.length() == 2) {
            o_ET_CODIGO.requestFocus(); // change focus
        }
    }

    /**
     * Cambio de texto del codigo de seguridad
     *
     * @param o_ENTRADA
     */
    @AfterTextChange(R.id.o_ET_CODIGO)
    public void afterTextChangeCodigo(final Editable o_ENTRADA) {
        // The required length follows the card type chosen from the first block.
        if (o_ENTRADA.length() == e_MAXIMO_CVV) {
            o_ET_CORREO.requestFocus(); //change focus
        }
    }

    /**
     * Se define el tipo de fuente de la app
     */
    private void definirFuente() {
        // Fuente principal
        Typeface o_FUENTE = Utilidad.recuperarAvenir(getActivity());

        // Textviews
        o_TV_SALDO_DESEA.setTypeface(o_FUENTE);
        o_TV_TITULAR.setTypeface(o_FUENTE);
        o_TV_NUMERO_TARJETA.setTypeface(o_FUENTE);
        o_TV_EXPIRACION.setTypeface(o_FUENTE);
        o_TV_CODIGO.setTypeface(o_FUENTE);
        o_TV_CORREO.setTypeface(o_FUENTE);
        // Edittext
        o_ET_TARJETA_1.setTypeface(o_FUENTE);
        o_ET_TARJETA_2.setTypeface(o_FUENTE);
        o_ET_TARJETA_3.setTypeface(o_FUENTE);
        o_ET_TARJETA_4.setTypeface(o_FUENTE);
        o_TV_CREDITO.setTypeface(o_FUENTE);
        o_ET_NOMBRE_TITULAR.setTypeface(o_FUENTE);
        o_ET_MES.setTypeface(o_FUENTE);
        o_ET_ANIO.setTypeface(o_FUENTE);
        o_ET_CODIGO.setTypeface(o_FUENTE);
        o_ET_CORREO.setTypeface(o_FUENTE);
        // Buttons
        o_BTN_ABONAR.setTypeface(o_FUENTE);
    }

    /**
     * Validar campos del usuario
     */
    private void validarCamposTarjeta() {
        // The spinner is always filled from a_MONTO_PAGO, so a selected item exists.
        String e_SALDO = o_SP_MONTOS.getSelectedItem().toString();
        // Drops the leading "$" of the spinner entry, so "$150" becomes "150". Every amount must
        // keep a one-character prefix.
        e_SALDO = e_SALDO.substring(1, e_SALDO.length());
        if ("".equals(e_SALDO) || ".".equals(e_SALDO) || Utilidad.parseDouble(e_SALDO) == 0) {
            // Mensaje de aviso
            Utilidad.mostrar_mensaje(getActivity(), "Ingrese el saldo a abonar");
        } else {
            String e_TITULAR = o_ET_NOMBRE_TITULAR.getText().toString();
            if ("".equals(e_TITULAR)) {
                // Mensaje de aviso
                Utilidad.mostrar_mensaje(getActivity(), "Ingrese el nombre del titular");
            } else {
                String e_TARJETA_1 = o_ET_TARJETA_1.getText().toString();
                String e_TARJETA_2 = o_ET_TARJETA_2.getText().toString();
                String e_TARJETA_3 = o_ET_TARJETA_3.getText().toString();
                String e_TARJETA_4 = o_ET_TARJETA_4.getText().toString();
                String e_TARJETA = e_TARJETA_1 + e_TARJETA_2 + e_TARJETA_3 + e_TARJETA_4;
                // Only an all-empty number is caught here; the length rule below is applied to the
                // whole number.
                if ("".equals(e_TARJETA)) {
                    // Mensaje de aviso
                    Utilidad.mostrar_mensaje(getActivity(), "Ingrese el número de la tarjeta");
                } else {
                    // Permite ingresar 15 digitos para amex
                    if (e_ES_CVV) {
                        // A 34/37 card has 15 digits in total: 4+4+4+3.
                        if (e_TARJETA.length() != 15) {
                            Utilidad.mostrar_mensaje(getActivity(), "El número de la tarjeta debe ser de 15 dígitos");
                            return;
                        }
                    } else { // Tarjeta diferente de amex 16 digitos
                        if (e_TARJETA.length() != 16) {
                            Utilidad.mostrar_mensaje(getActivity(), "El número de la tarjeta debe ser de 16 dígitos");
                            return;
                        }
                    }
                    String e_MES = o_ET_MES.getText().toString();
                    String e_ANIO = o_ET_ANIO.getText().toString();
                    // The order of checks decides which message is shown when several fields are
                    // wrong. The month is checked before the year.
                    if ("".equals(e_MES) && "".equals(e_ANIO)) {
                        Utilidad.mostrar_mensaje(getActivity(), "Ingrese fecha de expiración");
                    } else if ("".equals(e_MES)) {
                        Utilidad.mostrar_mensaje(getActivity(), "Ingrese mes de expiración");
                    } else if (Utilidad.parseDouble(e_MES) >= 13 || Utilidad.parseDouble(e_MES) == 0) { // Valida meses
                        Utilidad.mostrar_mensaje(getActivity(), "Mes de expiración es incorrecto"); // Mensaje de aviso
                    } else if ("".equals(e_ANIO)) {
                        Utilidad.mostrar_mensaje(getActivity(), "Ingrese año de expiración");
                    } else { // Valida que no se haya vencido la targeta
                        try {
                            String e_ANIO_COMPARAR;
                            Calendar o_CALENDARIO = Calendar.getInstance();
                            int e_ANIO_ACTUAL = o_CALENDARIO.get(Calendar.YEAR);
                            e_ANIO_COMPARAR = e_ANIO_ACTUAL + "";
                            // Builds a four-digit year from the first two digits of the current
                            // year plus the two typed digits, e.g. "20" + "27" gives "2027".
                            e_ANIO_COMPARAR = e_ANIO_COMPARAR.substring(0, 2);
                            e_ANIO_COMPARAR = e_ANIO_COMPARAR + e_ANIO;
                            SimpleDateFormat o_FECHA_FORMATO = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            // The month is padded to two digits, so "5" becomes "05". The expiry
                            // is taken as the first day of that month. It is compared with the
                            // first day of the current month, so a card whose month is the current
                            // month is still valid.
                            Date o_FECHA_COMPARAR = o_FECHA_FORMATO.parse(e_ANIO_COMPARAR + "-" +
                                (Integer.parseInt(e_MES) < 10 ? "0" + e_MES : e_MES) + "-" + "01");
                            // Compara fecha actual con ingresada
                            if (o_FECHA_COMPARAR.before(o_FECHA_FORMATO.parse(new SimpleDateFormat("yyyy-MM-01", Locale.US).format(o_CALENDARIO.getTime())))) {
                                // Mensaje de aviso
                                Utilidad.mostrar_mensaje(getActivity(), "La fecha de expiración es incorrecta");
                                return;
                            }
                        } catch (Exception e) {
                            // Any failure here, such as a non-numeric month for Integer.parseInt
                            // or an unparsable date, is reported as an invalid expiry date.
                            e.printStackTrace();
                            Utilidad.mostrar_mensaje(getActivity(), "La fecha de expiración es incorrecta");
                            return;
                        }
                        String e_CODIGO = o_ET_CODIGO.getText().toString();
                        if ("".equals(e_CODIGO)) {
                            Utilidad.mostrar_mensaje(getActivity(), "Ingrese código de seguridad");
                        } else if (!e_ES_CVV && e_CODIGO.length() != 3 || e_ES_CVV && e_CODIGO.length() != 4) {
                            // Mensaje de aviso
                            Utilidad.mostrar_mensaje(getActivity(), "Código de seguridad incorrecto");
                        } else {
                            String e_CORREO = o_ET_CORREO.getText().toString();
                            if ("".equals(e_CORREO)) {
                                Utilidad.mostrar_mensaje(getActivity(), "Ingrese un correo electrónico");
                            } else if (!Utilidad.validate_email(e_CORREO)) {
                                Utilidad.mostrar_mensaje(getActivity(), "Correo electrónico incorrecto");
                            } else {
                                // Si todo está correcto se pasa a la pantalla para ingresar el NIP
                                Intent o_INTENT = new Intent(getActivity(), NipTDC.class);
                                o_INTENT.putExtra("NOMBRE_TITULAR", e_TITULAR);
                                o_INTENT.putExtra("NUMERO_TARJETA", e_TARJETA);
                                o_INTENT.putExtra("MES_TARJETA", e_MES);
                                o_INTENT.putExtra("ANIO_TARJETA", e_ANIO);
                                o_INTENT.putExtra("CV", e_CODIGO);
                                // SALDO is sent without the "$", as cut above.
                                o_INTENT.putExtra("SALDO", e_SALDO);
                                o_INTENT.putExtra("CORREO", e_CORREO);
                                startActivity(o_INTENT);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cantidades de saldo fijas que puede abonar el usuario
     */
    private void cargarCantidadesPago() {
        a_MONTO_PAGO = new ArrayList<String>();
        a_MONTO_PAGO.add("$50");
        a_MONTO_PAGO.add("$100");
        a_MONTO_PAGO.add("$150");
        a_MONTO_PAGO.add("$200");
        a_MONTO_PAGO.add("$300");
        a_MONTO_PAGO.add("$500");
        // Every amount keeps the "$" prefix that validarCamposTarjeta removes with substring(1).
        a_MONTO_PAGO.add("$1000");
    }
}
