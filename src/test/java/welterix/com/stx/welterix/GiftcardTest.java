/*
 * Redeems part of a giftcard's balance into the account. Setup opens the giftcard catalogue from
 * the side menu and waits for the card's row. Each test calls abonar, which selects the card,
 * types an amount and enters the NIP in EnvioNip. It then checks either the confirmation screen or
 * the rejection toast, plus the balances kept on the server's Usuario. The rejection test shows
 * that the starting balances are 250 on GIFTCARD_CINE and 1250 on WELTERIX.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servidor.Movimiento;
import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.Giftcard.CatalogoGiftcard;
import welterix.com.stx.welterix.Giftcard.EnvioGiftcard;
import welterix.com.stx.welterix.Giftcard.EnvioNip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mis Monederos: el menu lateral abre CatalogoGiftcard; se elige la giftcard y un monto, EnvioNip
 * pide el NIP y el servidor sustituto pasa el monto de la bolsa de la giftcard a la cuenta.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftcardTest {

    /**
     * The server's own user object, so balances and movements are read without another request.
     */
    private Usuario o_ANA;
    private GestorFragmento o_GESTOR;

    @Before
    public void preparar() {
        Servidor o_SERVIDOR = Anfitrion.preparar();
        o_ANA = o_SERVIDOR.usuario("5512345678");
        o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.menu(o_GESTOR, R.id.nav_giftcard);
        // La giftcard de la cuenta llega de OBTENER_GIFTCARDS
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                // Advancing the clock lets the RecyclerView lay out its rows between polls.
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                return Anfitrion.textos(o_GESTOR.getWindow().getDecorView()).contains("Giftcard Cines del Valle\nSaldo: $250.00");
            }
        }, 15000);
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof CatalogoGiftcard);
        // Asserted again because the wait's result is ignored above.
        assertTrue(Anfitrion.textos(o_GESTOR.getWindow().getDecorView()).contains("Giftcard Cines del Valle\nSaldo: $250.00"));
    }

    @Test
    public void monto_de_giftcard_se_abona_a_la_cuenta() {
        abonar("100");
        // siguiente waits for the next started activity, the confirmation after the NIP.
        Activity o_CONFIRMA = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof EnvioGiftcard);
        assertTrue(Anfitrion.textos(o_CONFIRMA.getWindow().getDecorView()).contains(
                "Se ha enviado de forma exitosa una giftcard por $100.00 a Ana María López"));
        // 250 - 100 leaves 150 on the giftcard, and 1250 + 100 gives 1350 on the account.
        assertEquals(150.0, o_ANA.saldo("GIFTCARD_CINE"), 0.001);
        assertEquals(1350.0, o_ANA.saldo("WELTERIX"), 0.001);
        // The newest movement is the last in the list.
        Movimiento o_MOVIMIENTO = o_ANA.a_MOVIMIENTOS.get(o_ANA.a_MOVIMIENTOS.size() - 1);
        assertEquals("Abono de Giftcard Cines del Valle", o_MOVIMIENTO.e_CONCEPTO);
        assertEquals("ABONO", o_MOVIMIENTO.e_TIPO);
        assertEquals(100.0, o_MOVIMIENTO.e_MONTO, 0.001);
    }

    @Test
    public void monto_mayor_al_de_la_giftcard_se_rechaza() {
        // 300 is above the card's 250, so the transfer must be refused.
        abonar("300");
        Anfitrion.esperar_aviso("El monto es mayor al saldo de la giftcard");
        assertEquals("El monto es mayor al saldo de la giftcard", ShadowToast.getTextOfLatestToast());
        // No activity started, so no confirmation screen appeared.
        assertNull(shadowOf(Anfitrion.app()).peekNextStartedActivity());
        assertEquals(250.0, o_ANA.saldo("GIFTCARD_CINE"), 0.001);
        assertEquals(1250.0, o_ANA.saldo("WELTERIX"), 0.001);
    }

    /** Elige la giftcard, teclea el monto, pulsa Abonar y teclea el NIP en EnvioNip */
    private Activity abonar(String e_MONTO) {
        ((RecyclerView) o_GESTOR.findViewById(R.id.o_RV_GIFTCARDS)).getChildAt(0).performClick();
        ((EditText) o_GESTOR.findViewById(R.id.o_ET_MONTO)).setText(e_MONTO);
        // Clicking Abonar opens EnvioNip as a new activity rather than a fragment, hence siguiente
        // below.
        o_GESTOR.findViewById(R.id.o_BTN_ABONAR).performClick();
        Activity o_NIP = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof EnvioNip);
        Anfitrion.teclear_nip(o_NIP, "1357");
        // Both callers ignore the returned EnvioNip.
        return o_NIP;
    }

}
