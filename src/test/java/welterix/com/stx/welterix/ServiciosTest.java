/*
 * Drives the service-payment flow end to end under Robolectric against the in-process Servidor.
 * Each test starts from the main screen with a saved session, opens a provider from the catalog
 * grid, fills the reference and amount, types the NIP, and reads the result from the confirmation
 * screen or a toast. abrir_servicio must run before pagar, because pagar fills the form that
 * abrir_servicio leaves on screen. Balances and movements are read back from the server's Usuario
 * for TELEFONO, so each check compares the UI text with the server-side effect.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.Servicios.ConfirmaServicios;
import welterix.com.stx.welterix.Servicios.NipServicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pago de un servicio desde el boton 2 de la pantalla principal: CatalogoServicios → PagoUnServicio
 * (referencia tecleada o leida por LeerServicios) → NipServicios → ConfirmaServicios.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServiciosTest {

    /**
     * Phone of the saved session; the tests expect its user to start with a balance of 1500 and to
     * accept NIP 1357.
     */
    private static final String TELEFONO = "5512345678";
    private Servidor o_SERVIDOR;
    private Activity o_PRINCIPAL;

    @Before
    public void preparar() {
        // The server is prepared and the session stored before the app is launched, so the first
        // screen is the main one.
        o_SERVIDOR = Anfitrion.preparar();
        Anfitrion.sesion_guardada(TELEFONO);
        o_PRINCIPAL = Anfitrion.arrancar();
        // String.valueOf puts the actual activity in the failure message when the check fails.
        assertTrue(String.valueOf(o_PRINCIPAL), o_PRINCIPAL instanceof GestorFragmento);
    }

    @Test
    public void pago_con_referencia_tecleada() {
        // Provider 0 is the one the expected legend names as CFE.
        abrir_servicio(0);
        texto(R.id.referencia, "123456789012");
        String e_LEYENDA = pagar("350.50", "1357");
        assertEquals("Tu pago del servicio CFE por $350.50 ha sido exitoso\nFOLIO " + ultimo_folio(), e_LEYENDA);
        // 1500 minus 350.50 leaves 1149.50.
        assertEquals(1149.50, usuario().saldo(), 0.001);
    }

    @Test
    public void pago_con_referencia_escaneada() {
        abrir_servicio(0);
        o_PRINCIPAL.findViewById(R.id.btn_escanear_referencia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar o_TOOLBAR = (Toolbar) o_PRINCIPAL.findViewById(R.id.toolbar);
        assertEquals(null, o_TOOLBAR.getNavigationIcon());
        // Feeds the given value into the camera preview as if a barcode had been read.
        Anfitrion.escanear((ViewGroup) o_PRINCIPAL.findViewById(R.id.cameraPreview), "987654321098");
        shadowOf(Looper.getMainLooper()).idle();
        // De vuelta en el formulario: la referencia leida, el titulo y el boton del menu lateral
        assertEquals("987654321098", ((EditText) o_PRINCIPAL.findViewById(R.id.referencia)).getText().toString());
        assertEquals("Pago de servicios", ((TextView) o_PRINCIPAL.findViewById(R.id.titulo_toolbar)).getText().toString());
        assertNotNull(o_TOOLBAR.getNavigationIcon());
        String e_LEYENDA = pagar("1200", "1357");
        assertTrue(e_LEYENDA, e_LEYENDA.endsWith("FOLIO " + ultimo_folio()));
        // 1500 minus 1200 leaves 300.
        assertEquals(300.0, usuario().saldo(), 0.001);
        // The scanned reference is stored under REFERENCIA in the extras of the newest movement.
        assertEquals("987654321098", usuario().a_MOVIMIENTOS.get(usuario().a_MOVIMIENTOS.size() - 1).o_EXTRA.get("REFERENCIA").getAsString());
    }

    @Test
    public void montos_rechazados_muestran_su_mensaje() {
        abrir_servicio(0);
        texto(R.id.referencia, "123456789012");
        // Arriba del saldo (1500) y arriba del maximo de CFE (5000)
        for (String[] a_CASO : new String[][]{{"2000", "Saldo insuficiente"}, {"6000", "Monto máximo exedido"}}) {
            texto(R.id.monto_pagar, a_CASO[0]);
            o_PRINCIPAL.findViewById(R.id.btn_pagar).performClick();
            Activity o_NIP = Anfitrion.siguiente(5000);
            assertTrue(String.valueOf(o_NIP), o_NIP instanceof NipServicios);
            Anfitrion.teclear_nip(o_NIP, "1357");
            Anfitrion.esperar_aviso(a_CASO[1]);
            assertEquals(a_CASO[1], ShadowToast.getTextOfLatestToast());
            // Cancelling returns to the form, so the next case can press Pagar again.
            o_NIP.findViewById(R.id.btn_cancelar_nip).performClick();
        }
        // Neither rejected amount changed the balance.
        assertEquals(1500.0, usuario().saldo(), 0.001);
    }

    @Test
    public void sin_servidor_el_pago_cierra_su_dialogo() throws Exception {
        abrir_servicio(0);
        texto(R.id.referencia, "123456789012");
        texto(R.id.monto_pagar, "350.50");
        o_PRINCIPAL.findViewById(R.id.btn_pagar).performClick();
        Activity o_NIP = Anfitrion.siguiente(5000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof NipServicios);
        // Conexion rechazada: loopj llama al onFailure con Throwable y JSONObject (sin cuerpo)
        Anfitrion.sin_servidor();
        Anfitrion.teclear_nip(o_NIP, "1357");
        // The latest dialog is the progress dialog shown while the payment request runs; the test
        // passes once the failure handler closes it.
        Anfitrion.esperar_cierre(ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ pasos

    /** Boton 2 de la pantalla principal, espera el catalogo y toca el proveedor e_INDICE */
    private void abrir_servicio(int e_INDICE) {
        o_PRINCIPAL.findViewById(R.id.o_BTN_2).performClick();
        // The catalog arrives asynchronously, so the test polls for up to 15000 ms until the grid
        // has children before tapping one.
        assertTrue(Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                GridView o_GRID = (GridView) o_PRINCIPAL.findViewById(R.id.grid_servicios);
                return o_GRID != null && o_GRID.getChildCount() > 0;
            }
        }, 15000));
        ((GridView) o_PRINCIPAL.findViewById(R.id.grid_servicios)).getChildAt(e_INDICE).findViewById(R.id.ivServicio).performClick();
        // Idling the main looper lets the switch to the payment form finish before fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Monto, Pagar, NIP y la leyenda de ConfirmaServicios */
    private String pagar(String e_MONTO, String e_NIP) {
        texto(R.id.monto_pagar, e_MONTO);
        o_PRINCIPAL.findViewById(R.id.btn_pagar).performClick();
        Activity o_NIP = Anfitrion.siguiente(5000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof NipServicios);
        Anfitrion.teclear_nip(o_NIP, e_NIP);
        // The confirmation opens from the NIP screen after a server call, hence the longer wait.
        Activity o_CONFIRMA = Anfitrion.siguiente(o_NIP, 15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaServicios);
        return ((TextView) o_CONFIRMA.findViewById(R.id.leyenda_traspaso)).getText().toString();
    }

    private void texto(int e_ID, String e_TEXTO) {
        ((EditText) o_PRINCIPAL.findViewById(e_ID)).setText(e_TEXTO);
    }

    private Usuario usuario() {
        // Looked up again on each call, so it reflects the balance and movements after the latest
        // operation.
        return o_SERVIDOR.usuario(TELEFONO);
    }

    private int ultimo_folio() {
        // The newest movement is the one the test just made, so its folio is the one the legend
        // should show.
        return usuario().a_MOVIMIENTOS.get(usuario().a_MOVIMIENTOS.size() - 1).e_FOLIO;
    }
}
