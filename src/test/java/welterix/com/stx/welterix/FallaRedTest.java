package welterix.com.stx.welterix;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import welterix.com.stx.welterix.Pago.PagoNip;
import welterix.com.stx.welterix.TAE.NipTAE;

import static org.junit.Assert.assertTrue;

/**
 * Con el servidor sustituto detenido (conexion rechazada, sin cuerpo) el NIP de un pago, el de una
 * recarga y el canje de un cupon cierran su dialogo de espera, como hace su propio onFailure.
 */
@RunWith(RobolectricTestRunner.class)
public class FallaRedTest {

    @Test
    public void sin_servidor_se_cierra_el_dialogo_de_espera() throws Exception {
        Anfitrion.preparar();
        GestorFragmento o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.sin_servidor();

        Anfitrion.menu(o_GESTOR, R.id.nav_cupones);
        ((EditText) o_GESTOR.findViewById(R.id.et_cupon)).setText("CAFE50");
        o_GESTOR.findViewById(R.id.btn_canjear).performClick();
        esperar_cierre();
        assertTrue(o_GESTOR.findViewById(R.id.btn_canjear).isEnabled());

        teclear_nip(PagoNip.class, new Intent(o_GESTOR, PagoNip.class).putExtra("TRANSACCION", "482913").putExtra("MONTO", "250")
                .putExtra("PROPINA", "25").putExtra("BOLSA_NOMBRE", "Saldo Welterix").putExtra("BOLSA_TIPO", "WELTERIX")
                .putExtra("LATITUD", "0").putExtra("LONGITUD", "0").putExtra("ESTABLECIMIENTO", "Café La Esquina"));
        teclear_nip(NipTAE.class, new Intent(o_GESTOR, NipTAE.class).putExtra("OPERADOR_TELEFONIA", "TELCEL").putExtra("MONTO", "100")
                .putExtra("DESTINO", "5587654321"));
    }

    /** Abre la pantalla de NIP con los extras que le da su pantalla anterior y teclea el NIP */
    private void teclear_nip(Class<? extends Activity> o_CLASE, Intent o_INTENT) {
        Activity o_NIP = Robolectric.buildActivity(o_CLASE, o_INTENT).setup().get();
        Anfitrion.teclear_nip(o_NIP, "1357");
        esperar_cierre();
    }

    private void esperar_cierre() {
        Anfitrion.esperar_cierre(ShadowDialog.getLatestDialog());
    }
}
