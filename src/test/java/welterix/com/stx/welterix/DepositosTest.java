/*
 * Runs the bank-deposit screens against the Servidor from Anfitrion.preparar. Setup opens the
 * deposits list from button 5 of the main screen, then opens the add form and waits for its bank
 * selector to load. Each test then either registers a deposit, or leaves out a field or the bank
 * and checks the rejection toast. The main looper is idled after clicks that change the fragment
 * or open a dialog, so that later view lookups on o_GESTOR find the new screen. The helpers
 * llenar, elegir_fecha and esperar_texto all act on the same o_GESTOR.
 */
package welterix.com.stx.welterix;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servidor.Servidor;
import welterix.com.stx.welterix.Depositos.AgregarDeposito;
import welterix.com.stx.welterix.Depositos.CatalogoDepositos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Depositos bancarios: el boton 5 de la pantalla principal abre CatalogoDepositos con los ultimos
 * depositos; AgregarDeposito reporta uno nuevo que el servidor sustituto guarda pendiente.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositosTest {

    /**
     * Tests read its "depositos" section and the user's balance directly after the flow ends.
     */
    private Servidor o_SERVIDOR;
    /**
     * Every findViewById goes through this activity, so each lookup sees whichever fragment
     * Anfitrion.arriba reports on top.
     */
    private GestorFragmento o_GESTOR;

    @Before
    public void preparar() {
        // Runs before principal, so the server is ready before the activity sends its first
        // request.
        o_SERVIDOR = Anfitrion.preparar();
        // El splash termina y se destruye: ya no recibe las respuestas de BackendService
        o_GESTOR = Anfitrion.principal("5512345678");
        // The list query answers asynchronously, so the test polls for the seeded text rather than
        // reading the list at once.
        o_GESTOR.findViewById(R.id.o_BTN_5).performClick();
        // La lista trae el deposito sembrado en datos.json
        esperar_texto("4821");
        // The top fragment is the failure message, so a wrong screen shows up by name.
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof CatalogoDepositos);
        o_GESTOR.findViewById(R.id.o_BTN_AGREGAR).performClick();
        // Idling lets the fragment transaction started by the click run before the type check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof AgregarDeposito);
        // Los bancos de CONSULTAR_BANCOS llenan el selector
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for exactly three entries means every test starts with the banks loaded,
                // so setSelection(2) later is in range.
                return ((Spinner) o_GESTOR.findViewById(R.id.o_SP_BANCOS)).getCount() == 3;
            }
        }, 15000);
    }

    @Test
    public void deposito_reportado_aparece_en_la_lista() {
        // Un aviso encima (p. ej. un permiso) pausa la pantalla sin detenerla
        Instrumentation o_INSTRUMENTACION = InstrumentationRegistry.getInstrumentation();
        // Pause and resume only; the activity is never stopped, so its fragment and field state
        // must survive for the rest of the flow.
        o_INSTRUMENTACION.callActivityOnPause(o_GESTOR);
        o_INSTRUMENTACION.callActivityOnResume(o_GESTOR);
        shadowOf(Looper.getMainLooper()).idle();

        ((Spinner) o_GESTOR.findViewById(R.id.o_SP_BANCOS)).setSelection(2);
        // 350.5 should come back formatted as $350.50 in the list.
        llenar("350.5", "123456", "7788");
        elegir_fecha();
        o_GESTOR.findViewById(R.id.o_BTN_REGISTRAR).performClick();

        // Guardado: regresa a la lista, que ya trae el deposito nuevo (pendiente) arriba del sembrado
        List<String> a_TEXTOS = esperar_texto("PENDIENTE");
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof CatalogoDepositos);
        assertEquals("Depósito registrado", ShadowToast.getTextOfLatestToast());
        assertEquals("Depositar saldo", ((TextView) o_GESTOR.findViewById(R.id.titulo_toolbar)).getText().toString());
        // The new row is located by the date that elegir_fecha picks; its other texts follow at
        // even offsets. If the date is absent, e_FILA is -1 and the message prints the whole list.
        int e_FILA = a_TEXTOS.indexOf("2019-04-15");
        // The bank at selector index 2 must appear by this name.
        assertEquals(a_TEXTOS.toString(), "Santander", a_TEXTOS.get(e_FILA + 2));
        assertEquals("7788", a_TEXTOS.get(e_FILA + 4));
        assertEquals("$350.50", a_TEXTOS.get(e_FILA + 6));
        assertEquals("PENDIENTE", a_TEXTOS.get(e_FILA + 8));
        // The seeded deposit must come after the new one, so new deposits are listed first.
        assertTrue(a_TEXTOS.indexOf("4821") > e_FILA);

        JsonArray a_DEPOSITOS = o_SERVIDOR.seccion("depositos");
        // The last element of the section is the one just stored.
        JsonObject o_DEPOSITO = a_DEPOSITOS.get(a_DEPOSITOS.size() - 1).getAsJsonObject();
        assertEquals("5512345678", o_DEPOSITO.get("TELEFONO").getAsString());
        assertEquals("123456", o_DEPOSITO.get("CAJERO").getAsString());
        assertEquals(350.5, o_DEPOSITO.get("MONTO").getAsDouble(), 0.001);
        // Pendiente: el saldo no cambia
        assertEquals(1500.0, o_SERVIDOR.usuario("5512345678").saldo(), 0.001);
    }

    @Test
    public void campo_faltante_se_rechaza_en_pantalla() {
        // Each row holds an amount, a cashier, a folio and the expected toast. The rows follow the
        // order in which the form checks its fields. The last row fills all three fields, but no
        // date is ever picked, so only the date check fails.
        String[][] a_CASOS = {
                {"", "123456", "7788", "Ingresa un monto"},
                {"100", "", "7788", "Ingresa un cajero"},
                {"100", "123456", "", "Ingresa un folio"},
                {"100", "123456", "7788", "Ingresa una fecha"},
        };
        for (String[] a_CASO : a_CASOS) {
            // Every iteration overwrites all three fields, so values left by the previous row
            // cannot hide a missing one.
            llenar(a_CASO[0], a_CASO[1], a_CASO[2]);
            o_GESTOR.findViewById(R.id.o_BTN_REGISTRAR).performClick();
            assertEquals(a_CASO[3], ShadowToast.getTextOfLatestToast());
            // No se manda nada al servidor
            assertNull(shadowOf(Anfitrion.app()).peekNextStartedService());
        }
        // No rejection may navigate away from the form.
        assertTrue(Anfitrion.arriba(o_GESTOR) instanceof AgregarDeposito);
    }

    @Test
    public void sin_respuesta_de_bancos_se_pide_un_banco() throws Exception {
        // Atras; el servidor deja de contestar y Agregar abre con la consulta de bancos fallida
        o_GESTOR.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Cutting the server only after going back means the list already loaded, and only the
        // reopened form's bank query fails.
        Anfitrion.sin_servidor();
        o_GESTOR.findViewById(R.id.o_BTN_AGREGAR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Captured right after the click, this is the dialog shown while the banks are queried;
        // its closing marks the end of the failed query.
        final Dialog o_CONSULTA = ShadowDialog.getLatestDialog();
        assertTrue(Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return !o_CONSULTA.isShowing();
            }
        }, 15000));
        assertEquals(0, ((Spinner) o_GESTOR.findViewById(R.id.o_SP_BANCOS)).getCount());

        // Every other field is valid, so the only thing left for the form to reject is the bank.
        llenar("350.5", "123456", "7788");
        elegir_fecha();
        o_GESTOR.findViewById(R.id.o_BTN_REGISTRAR).performClick();
        assertEquals("Selecciona un banco", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Anfitrion.app()).peekNextStartedService());
    }

    /** El 15 de abril de 2019 en el calendario */
    private void elegir_fecha() {
        o_GESTOR.findViewById(R.id.o_LL_FECHA).performClick();
        // Idling makes the DatePickerDialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog o_CALENDARIO = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 3 is the fourth month, matching the "-04-" text
        // checked in the list.
        o_CALENDARIO.updateDate(2019, 3, 15);
        // The positive button passes the date to the form's listener; idling lets the field
        // update.
        o_CALENDARIO.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void llenar(String e_MONTO, String e_CAJERO, String e_FOLIO) {
        ((EditText) o_GESTOR.findViewById(R.id.o_ET_MONTO)).setText(e_MONTO);
        ((EditText) o_GESTOR.findViewById(R.id.o_ET_CAJERO)).setText(e_CAJERO);
        ((EditText) o_GESTOR.findViewById(R.id.o_ET_FOLIO)).setText(e_FOLIO);
    }

    /** Espera a que la pantalla muestre el texto y da los textos visibles */
    private List<String> esperar_texto(final String e_TEXTO) {
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                // idleFor also advances the clock, so delayed posts such as list drawing run
                // between polls.
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                return Anfitrion.textos(o_GESTOR.getWindow().getDecorView()).contains(e_TEXTO);
            }
        }, 15000);
        // The wait's result is not checked, so the texts are read again and asserted. A timeout
        // then fails with every visible text in the message.
        List<String> a_TEXTOS = Anfitrion.textos(o_GESTOR.getWindow().getDecorView());
        assertTrue(a_TEXTOS.toString(), a_TEXTOS.contains(e_TEXTO));
        return a_TEXTOS;
    }

}
