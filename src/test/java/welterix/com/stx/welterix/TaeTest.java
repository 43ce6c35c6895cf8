/*
 * Exercises airtime top-ups under Robolectric against the in-process Servidor, starting from the
 * main screen with a saved session. hasta_nip goes through button 1, the operator list, a product
 * card and the destination number typed twice, ending on NipTAE; the tests then type the NIP and
 * check the confirmation legend, the toast, the balance and the movement concept. Other tests add
 * operators and products to the server's proveedores_tae section through operador before opening
 * the list, or send the app to the background while a request runs, and check how the list and
 * product rows render. hijos builds the polling condition used while the lists load.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import servidor.Movimiento;
import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.TAE.ConfirmaTAE;
import welterix.com.stx.welterix.TAE.NipTAE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Venta de tiempo aire desde el boton 1 de la pantalla principal: ListadoOperadores →
 * CatalogoProveedor (productos) → NipTAE → ConfirmaTAE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TaeTest {

    /**
     * Saved-session phone; its user is expected to start with 1500 and to accept NIP 1357.
     */
    private static final String TELEFONO = "5512345678";
    private Servidor o_SERVIDOR;
    private Activity o_PRINCIPAL;

    @Before
    public void preparar() {
        o_SERVIDOR = Anfitrion.preparar();
        Anfitrion.sesion_guardada(TELEFONO);
        o_PRINCIPAL = Anfitrion.arrancar();
        assertTrue(String.valueOf(o_PRINCIPAL), o_PRINCIPAL instanceof GestorFragmento);
    }

    @Test
    public void recarga_de_un_producto() {
        // Operator row 0, product card 1, which the legend and concept below show as a $100.00
        // Telcel top-up.
        Activity o_NIP = hasta_nip(0, 1, "5587654321");
        Anfitrion.teclear_nip(o_NIP, "1357");
        Activity o_CONFIRMA = Anfitrion.siguiente(o_NIP, 15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaTAE);
        Usuario o_USUARIO = o_SERVIDOR.usuario(TELEFONO);
        Movimiento o_MOVIMIENTO = o_USUARIO.a_MOVIMIENTOS.get(o_USUARIO.a_MOVIMIENTOS.size() - 1);
        assertEquals("Tu recarga de saldo por $100.00 ha sido exitosa FOLIO " + o_MOVIMIENTO.e_FOLIO,
                ((TextView) o_CONFIRMA.findViewById(R.id.leyenda_traspaso)).getText().toString());
        // 1500 minus 100 leaves 1400.
        assertEquals(1400.0, o_USUARIO.saldo(), 0.001);
        // The concept joins the operator name with the destination number.
        assertEquals("Recarga Telcel 5587654321", o_MOVIMIENTO.e_CONCEPTO);
    }

    @Test
    public void nip_incorrecto_muestra_su_mensaje() {
        Activity o_NIP = hasta_nip(0, 1, "5587654321");
        // 2468 is not this user's NIP.
        Anfitrion.teclear_nip(o_NIP, "2468");
        Anfitrion.esperar_aviso("NIP incorrecto");
        assertEquals("NIP incorrecto", ShadowToast.getTextOfLatestToast());
        // The NIP screen stays open for another try.
        assertTrue(!o_NIP.isFinishing());
        // The rejected NIP charged nothing.
        assertEquals(1500.0, o_SERVIDOR.usuario(TELEFONO).saldo(), 0.001);
    }

    @Test
    public void con_la_app_en_segundo_plano_los_operadores_y_productos_llegan_al_volver() {
        o_PRINCIPAL.findViewById(R.id.o_BTN_1).performClick();
        // Idling lets the operator request start and its progress dialog appear before the app
        // leaves.
        shadowOf(Looper.getMainLooper()).idle();
        en_segundo_plano_hasta_la_respuesta();
        assertTrue(Anfitrion.esperar(hijos(R.id.lista_operadores), 15000));
        ListView o_LISTA = (ListView) o_PRINCIPAL.findViewById(R.id.lista_operadores);
        // Tapping the first operator requests its products, which go through the same background
        // round trip.
        o_LISTA.performItemClick(o_LISTA.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        en_segundo_plano_hasta_la_respuesta();
        assertTrue(Anfitrion.esperar(hijos(R.id.rvProductos), 15000));
    }

    @Test
    public void saltar_al_ultimo_de_muchos_operadores() {
        // Ten operators are appended with ids 3 to 12 and no products, so the list holds at least
        // 12 rows.
        String[] a_NOMBRES = {"AT&T", "Unefon", "Virgin Mobile", "Weex", "Bait", "Oui", "Flash Mobile", "Freedompop", "Simpati", "Maz Tiempo"};
        for (int i = 0; i < a_NOMBRES.length; i++)
            operador(String.valueOf(i + 3), a_NOMBRES[i]);
        o_PRINCIPAL.findViewById(R.id.o_BTN_1).performClick();
        assertTrue(Anfitrion.esperar(hijos(R.id.lista_operadores), 15000));
        ListView o_LISTA = (ListView) o_PRINCIPAL.findViewById(R.id.lista_operadores);
        // Position 11 must not be laid out yet on the 360x640 screen, so reaching it takes a jump.
        assertTrue(o_LISTA.getLastVisiblePosition() < 11);
        // Como el deslizador rapido: salta a filas que aun no se han visto
        o_LISTA.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        // After setSelection, row 11 must be laid out as the last visible one.
        assertEquals(11, o_LISTA.getLastVisiblePosition());
    }

    @Test
    public void al_desplazarse_cada_fila_muestra_su_producto() {
        // Seis recargas de solo saldo (sin megas, redes ni adicionales) y seis paquetes con todo
        String[][] a_PRODUCTOS = new String[12][];
        for (int i = 0; i < 6; i++)
            a_PRODUCTOS[i] = new String[]{String.valueOf(10 * (i + 1)), "1 día", "", "", ""};
        for (int i = 6; i < 12; i++)
            a_PRODUCTOS[i] = new String[]{String.valueOf(100 * (i - 5)), "30 días", "5 GB", "Redes ilimitadas", "Minutos y SMS ilimitados"};
        operador("3", "Unefon", a_PRODUCTOS);
        o_PRINCIPAL.findViewById(R.id.o_BTN_1).performClick();
        assertTrue(Anfitrion.esperar(hijos(R.id.lista_operadores), 15000));
        ListView o_LISTA = (ListView) o_PRINCIPAL.findViewById(R.id.lista_operadores);
        // Position 2 is tapped, where the Unefon operator appended above is expected after the two
        // rows ahead of it.
        o_LISTA.performItemClick(o_LISTA.getChildAt(2), 2, 2);
        assertTrue(Anfitrion.esperar(hijos(R.id.rvProductos), 15000));
        RecyclerView o_RV = (RecyclerView) o_PRINCIPAL.findViewById(R.id.rvProductos);
        // Se abre la primera tarjeta y se teclea el telefono; luego se baja hasta el final
        View o_PRIMERA = o_RV.getChildAt(0);
        // Opening and filling row 0 creates the expanded state and typed text that recycled rows
        // must not carry over.
        o_PRIMERA.performClick();
        ((EditText) o_PRIMERA.findViewById(R.id.etTelefono1)).setText("5587654321");
        ((EditText) o_PRIMERA.findViewById(R.id.etTelefono2)).setText("5587654321");
        shadowOf(Looper.getMainLooper()).idle();
        do {
            // Scrolling 60 px at a time rebinds recycled row views a few at a time, so each newly
            // bound row is checked.
            o_RV.scrollBy(0, 60);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < o_RV.getChildCount(); i++) {
                View o_FILA = o_RV.getChildAt(i);
                int e_POSICION = o_RV.getChildAdapterPosition(o_FILA);
                // Row 0 is the card opened above and is left out of the checks.
                if (e_POSICION == 0)
                    continue;
                String e_FILA = "fila " + e_POSICION;
                // Positions 0 to 5 are the balance-only products, so their data lines are hidden;
                // position 7, for example, has amount 200 and shows them.
                int e_DATOS = e_POSICION < 6 ? View.GONE : View.VISIBLE;
                assertEquals(e_FILA, e_DATOS, o_FILA.findViewById(R.id.tvMegas).getVisibility());
                assertEquals(e_FILA, e_DATOS, o_FILA.findViewById(R.id.tvMegasRedes).getVisibility());
                assertEquals(e_FILA, e_DATOS, o_FILA.findViewById(R.id.tvAdicionales).getVisibility());
                // A recycled view must come back collapsed and with an empty phone field, not in
                // the state left by row 0.
                assertEquals(e_FILA, View.GONE, o_FILA.findViewById(R.id.vista_datos_recarga).getVisibility());
                assertEquals(e_FILA, "", ((EditText) o_FILA.findViewById(R.id.etTelefono1)).getText().toString());
            }
        } while (o_RV.canScrollVertically(1));
    }

    /** La app pasa a segundo plano con la consulta en curso, llega la respuesta (se cierra su dialogo) y la app vuelve */
    private void en_segundo_plano_hasta_la_respuesta() {
        // Declared final for the Callable below; it is the progress dialog of the request just
        // started.
        final Dialog o_DIALOGO = ShadowDialog.getLatestDialog();
        assertTrue(o_DIALOGO.isShowing());
        Anfitrion.segundo_plano(o_PRINCIPAL);
        assertTrue(Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return !o_DIALOGO.isShowing();
            }
        }, 15000));
        // The app returns only after the response has arrived in the background, so the loaded
        // rows must appear afterwards.
        Anfitrion.primer_plano(o_PRINCIPAL);
    }

    /** Un operador mas en el servidor; cada producto: MONTO, VIGENCIA, MEGAS, MEGAS_REDES y ADICIONALES */
    private void operador(String e_ID, String e_NOMBRE, String[]... a_PRODUCTOS) {
        // When no product arrays are passed, PRODUCTOS is an empty array.
        JsonArray a_LISTA = new JsonArray();
        for (String[] a_PRODUCTO : a_PRODUCTOS) {
            JsonObject o_PRODUCTO = new JsonObject();
            String[] a_CLAVES = {"MONTO", "VIGENCIA", "MEGAS", "MEGAS_REDES", "ADICIONALES"};
            // Values are read by position, so each product array needs at least five entries in
            // the order of a_CLAVES.
            for (int i = 0; i < a_CLAVES.length; i++)
                o_PRODUCTO.addProperty(a_CLAVES[i], a_PRODUCTO[i]);
            // The same REDES_SOCIALES value is set for every product, including the balance-only
            // ones.
            o_PRODUCTO.addProperty("REDES_SOCIALES", "1");
            a_LISTA.add(o_PRODUCTO);
        }
        JsonObject o_OPERADOR = new JsonObject();
        o_OPERADOR.addProperty("PROVEEDOR_ID", e_ID);
        // Upper-cased name; for example, "Unefon" becomes "UNEFON".
        o_OPERADOR.addProperty("OPERADOR_TELEFONIA", e_NOMBRE.toUpperCase());
        o_OPERADOR.addProperty("NOMBRE", e_NOMBRE);
        o_OPERADOR.addProperty("HEXADECIMAL", "#E4002B");
        o_OPERADOR.add("PRODUCTOS", a_LISTA);
        // Must run before button 1 is pressed so that the operator request returns the new entry.
        o_SERVIDOR.seccion("proveedores_tae").add(o_OPERADOR);
    }

    /** Boton 1, operador e_OPERADOR, producto e_PRODUCTO, el telefono dos veces y Recargar: la pantalla del NIP */
    private Activity hasta_nip(int e_OPERADOR, int e_PRODUCTO, String e_DESTINO) {
        o_PRINCIPAL.findViewById(R.id.o_BTN_1).performClick();
        assertTrue(Anfitrion.esperar(hijos(R.id.lista_operadores), 15000));
        ListView o_LISTA = (ListView) o_PRINCIPAL.findViewById(R.id.lista_operadores);
        // The row index is passed as both the position and the id.
        o_LISTA.performItemClick(o_LISTA.getChildAt(e_OPERADOR), e_OPERADOR, e_OPERADOR);
        assertTrue(Anfitrion.esperar(hijos(R.id.rvProductos), 15000));
        // e_PRODUCTO is an index among the laid-out cards, so it must be below getChildCount.
        View o_PRODUCTO = ((RecyclerView) o_PRINCIPAL.findViewById(R.id.rvProductos)).getChildAt(e_PRODUCTO);
        o_PRODUCTO.performClick();
        ((EditText) o_PRODUCTO.findViewById(R.id.etTelefono1)).setText(e_DESTINO);
        ((EditText) o_PRODUCTO.findViewById(R.id.etTelefono2)).setText(e_DESTINO);
        o_PRODUCTO.findViewById(R.id.btnRecargar).performClick();
        // NipTAE opens from the main activity, so the single-argument form is used.
        Activity o_NIP = Anfitrion.siguiente(5000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof NipTAE);
        return o_NIP;
    }

    private Callable<Boolean> hijos(final int e_ID) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // findViewById returns null while the list's screen is not shown yet, so that case
                // counts as not loaded.
                android.view.ViewGroup o_VISTA = (android.view.ViewGroup) o_PRINCIPAL.findViewById(e_ID);
                return o_VISTA != null && o_VISTA.getChildCount() > 0;
            }
        };
    }

}
