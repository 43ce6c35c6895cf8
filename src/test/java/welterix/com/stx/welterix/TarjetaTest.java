/*
 * Robolectric tests that drive the card top-up flow from the side menu through the card form to
 * the result screens. Each test starts from the form opened in preparar, fills it through llenar,
 * and follows each newly started activity with Anfitrion.siguiente. abonar chains llenar with the
 * NIP step, so both the success test and the rejection test reach NipTDC before checking what the
 * server answered. Results are checked on two sides: the screens and toasts the app shows, and the
 * balances and movements of the Usuario o_ANA.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import servidor.Usuario;
import welterix.com.stx.welterix.AbonoTarjeta.AbonarSaldoTarjeta;
import welterix.com.stx.welterix.AbonoTarjeta.ConfirmaTDC;
import welterix.com.stx.welterix.AbonoTarjeta.NipTDC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Abono con tarjeta: menu lateral "Depositar saldo" (AbonarSaldoTarjeta), NipTDC y ConfirmaTDC, con el
 * servidor sustituto como procesador de pagos; las tarjetas que rechaza muestran su ERROR_MSG.
 */
@RunWith(RobolectricTestRunner.class)
public class TarjetaTest {

    private Usuario o_ANA;
    private GestorFragmento o_GESTOR;

    @Before
    public void preparar() {
        // Both calls use the same phone, so o_ANA is the account the main screen is logged into
        // and whose balances the tests assert.
        o_ANA = Anfitrion.preparar().usuario("5512345678");
        o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.menu(o_GESTOR, R.id.nav_abonar_saldo);
        // If the menu did not open the top-up form, the failure message prints whichever fragment
        // is on top instead.
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof AbonarSaldoTarjeta);
    }

    @Test
    public void abono_sube_el_saldo_de_la_cabecera_y_confirma_el_monto() {
        abonar("4111111111111111");
        Activity o_CONFIRMA = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaTDC);
        assertTrue(Anfitrion.textos(o_CONFIRMA.getWindow().getDecorView()).contains("Se ha realizado con éxito el abono con tarjeta por $150.00"));
        // The WELTERIX bolsa ends at 1400, while the header below shows a 1650 total. That total
        // is 150 more than the 1500 the rejection test leaves, and the rest of it sits in other
        // bolsas.
        assertEquals(1400.0, o_ANA.saldo("WELTERIX"), 0.001);
        assertEquals("Abono con tarjeta", o_ANA.a_MOVIMIENTOS.get(o_ANA.a_MOVIMIENTOS.size() - 1).e_CONCEPTO);

        o_CONFIRMA.findViewById(R.id.btn_finalizar).performClick();
        final GestorFragmento o_INICIO = (GestorFragmento) Anfitrion.siguiente(15000);
        ((DrawerLayout) o_INICIO.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The header is asserted only once its text starts with "Saldo:$", giving the reloaded
        // screen up to the same 15000 limit as siguiente to fill it in.
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return o_INICIO.o_TV_SALDO.getText().toString().startsWith("Saldo:$");
            }
        }, 15000);
        assertEquals("Saldo:$1,650.00", o_INICIO.o_TV_SALDO.getText().toString());
    }

    @Test
    public void tarjeta_rechazada_muestra_su_mensaje_y_no_abona() {
        String[][] a_CASOS = {
                {"4111111111111112", "El número de tarjeta no es válido"},
                {"4000000000000002", "El banco declinó la tarjeta, intenta con otra"},
        };
        for (String[] a_CASO : a_CASOS) {
            // Each case goes through the NIP step first, and the rejection message is awaited only
            // after the NIP is typed.
            Activity o_NIP = abonar(a_CASO[0]);
            esperar_mensaje(a_CASO[1]);
            // No activity may start after a rejection, so ConfirmaTDC is never reached.
            assertNull(shadowOf(Anfitrion.app()).peekNextStartedActivity());
            // Cancelling NipTDC lets the next pass of the loop fill the form again for the second
            // card.
            o_NIP.findViewById(R.id.btn_cancelar_nip).performClick();
        }
        // Both rejections leave the total at 1500, the same amount the successful abono raises to
        // 1650.
        assertEquals(1500.0, o_ANA.saldo(), 0.001);
    }

    @Test
    public void numero_incompleto_se_rechaza_y_la_tarjeta_que_vence_este_mes_se_acepta() {
        // Bloques de 4, 2, 1 y 4 digitos: el numero tiene 11
        llenar(new String[]{"4111", "11", "1", "1111"}, "12", (Calendar.getInstance().get(Calendar.YEAR) + 3) % 100);
        // Eleven digits break the 16-digit rule, so only a toast appears and no screen starts.
        assertEquals("El número de la tarjeta debe ser de 16 dígitos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Anfitrion.app()).peekNextStartedActivity());

        // Vence al terminar el mes en curso
        Calendar o_HOY = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. The month is typed without padding (for
        // example "3") together with the current two-digit year, so a card that expires this month
        // must still reach NipTDC.
        llenar(new String[]{"4111", "1111", "1111", "1111"}, String.valueOf(o_HOY.get(Calendar.MONTH) + 1), o_HOY.get(Calendar.YEAR) % 100);
        Activity o_NIP = Anfitrion.siguiente(15000);
        assertTrue(ShadowToast.getTextOfLatestToast() + " / " + o_NIP, o_NIP instanceof NipTDC);
    }

    /** Llena la forma con $150, esos bloques de tarjeta y ese vencimiento, y pulsa Abonar */
    private void llenar(String[] a_TARJETA, String e_MES, int e_ANIO) {
        View o_FORMA = Anfitrion.arriba(o_GESTOR).getView();
        ((Spinner) o_FORMA.findViewById(R.id.o_SP_MONTOS)).setSelection(2);
        teclear(o_FORMA, R.id.o_ET_NOMBRE_TITULAR, "Ana María López");
        int[] a_BLOQUES = {R.id.o_ET_TARJETA_1, R.id.o_ET_TARJETA_2, R.id.o_ET_TARJETA_3, R.id.o_ET_TARJETA_4};
        for (int i = 0; i < 4; i++)
            teclear(o_FORMA, a_BLOQUES[i], a_TARJETA[i]);
        teclear(o_FORMA, R.id.o_ET_MES, e_MES);
        // The year is padded to two digits, so a year that wraps to 1 after % 100 is typed as
        // "01".
        teclear(o_FORMA, R.id.o_ET_ANIO, String.format("%02d", e_ANIO));
        teclear(o_FORMA, R.id.o_ET_CODIGO, "123");
        teclear(o_FORMA, R.id.o_ET_CORREO, "ana.lopez@correo.example");
        o_FORMA.findViewById(R.id.o_BTN_ABONAR).performClick();
    }

    /** Llena la forma con $150 y esa tarjeta (vence en diciembre, en 3 anos), pulsa Abonar y teclea el NIP en NipTDC */
    private Activity abonar(String e_TARJETA) {
        // Splits the 16-digit number into four blocks of four: "4111111111111112" gives 4111,
        // 1111, 1111 and 1112.
        llenar(new String[]{e_TARJETA.substring(0, 4), e_TARJETA.substring(4, 8), e_TARJETA.substring(8, 12), e_TARJETA.substring(12)},
                "12", (Calendar.getInstance().get(Calendar.YEAR) + 3) % 100);
        Activity o_NIP = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof NipTDC);
        Anfitrion.teclear_nip(o_NIP, "1357");
        return o_NIP;
    }

    private static void teclear(View o_FORMA, int e_ID, String e_TEXTO) {
        ((EditText) o_FORMA.findViewById(e_ID)).setText(e_TEXTO);
    }

    private static void esperar_mensaje(String e_MENSAJE) {
        // The failure message shows the expected text next to the latest toast.
        assertTrue(e_MENSAJE + " / " + ShadowToast.getTextOfLatestToast(), Anfitrion.esperar_aviso(e_MENSAJE));
    }

}
