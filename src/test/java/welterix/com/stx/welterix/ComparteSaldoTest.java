/*
 * Robolectric tests for sharing balance between users on the server that Anfitrion.preparar()
 * returns. One test sends money to an existing friend and checks both accounts; the other adds a
 * friend through the form and checks each validation message. Each test opens a session through
 * abrir, which also stores the GestorFragmento in o_GESTOR for agregar, so abrir must run first.
 * Waits go through Anfitrion.esperar and Anfitrion.esperar_aviso with a limit, because list
 * contents and messages appear only after the server answers.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.ComparteSaldo.ComparteSaldo;
import welterix.com.stx.welterix.ComparteSaldo.ConfirmacionTraspaso;
import welterix.com.stx.welterix.ComparteSaldo.NipComparte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Compartir saldo: boton 4 de la pantalla principal (ComparteSaldo), agregar un amigo, enviarle una
 * cantidad con NipComparte y ConfirmacionTraspaso; el servidor sustituto mueve el saldo entre las cuentas.
 */
@RunWith(RobolectricTestRunner.class)
public class ComparteSaldoTest {

    /**
     * Fresh for each test; it gives direct access to users' balances and movements so the results
     * can be checked on the server's side.
     */
    private Servidor o_SERVIDOR;
    /**
     * Set by abrir; agregar reads the form views from it, so it is null until abrir has run.
     */
    private GestorFragmento o_GESTOR;

    @Before
    public void preparar() {
        o_SERVIDOR = Anfitrion.preparar();
    }

    @Test
    public void traspaso_a_un_amigo_mueve_el_saldo_de_las_dos_cuentas() {
        // Ana (5512345678) sends the money and Luis (5533221100) receives it; their Usuario
        // objects are read after the transfer.
        Usuario o_ANA = o_SERVIDOR.usuario("5512345678"), o_LUIS = o_SERVIDOR.usuario("5533221100");
        // Ana's list must load with exactly one friend, Luis.
        final ExpandableListView o_LISTA = abrir("5512345678", 1);
        assertTrue(Anfitrion.textos(o_LISTA).contains("Luis"));
        // Expanding group 0 and idling lets the list lay out the child row, so the lookups below
        // find its amount field and send button.
        o_LISTA.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Mas que el saldo de la bolsa principal (1,250): se rechaza en pantalla
        ((EditText) o_LISTA.findViewById(R.id.cantidad_traspaso)).setText("1300");
        o_LISTA.findViewById(R.id.enviar_traspaso).performClick();
        assertEquals("Saldo insuficiente", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the NIP screen did not open for the rejected amount.
        assertNull(shadowOf(Anfitrion.app()).peekNextStartedActivity());
        // Igual con la tecla Hecho del teclado
        ShadowToast.reset();
        ((EditText) o_LISTA.findViewById(R.id.cantidad_traspaso)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The same rejection comes through the editor-action path; the toast was reset, so this
        // message must be a new one.
        assertEquals("Saldo insuficiente", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Anfitrion.app()).peekNextStartedActivity());

        ((EditText) o_LISTA.findViewById(R.id.cantidad_traspaso)).setText("200.50");
        // 200.50 fits within 1,250, so the NIP screen opens.
        o_LISTA.findViewById(R.id.enviar_traspaso).performClick();
        // siguiente returns the next started activity and waits with 15000 as the limit.
        Activity o_NIP = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof NipComparte);
        // Un NIP equivocado muestra el ERROR_MSG del servidor; el correcto hace el traspaso
        Anfitrion.teclear_nip(o_NIP, "9999");
        esperar_mensaje("NIP incorrecto");
        Anfitrion.teclear_nip(o_NIP, "1357");
        Activity o_CONFIRMA = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmacionTraspaso);
        // The amount is shown with two decimals, followed by the friend's short name.
        assertTrue(Anfitrion.textos(o_CONFIRMA.getWindow().getDecorView()).contains("Se ha enviado de forma exitosa $200.50 a Luis"));
        // 1,250 - 200.50 = 1,049.50 is left in Ana's WELTERIX pocket; Luis ends at 500.50, which
        // is his 300 plus 200.50.
        assertEquals(1049.5, o_ANA.saldo("WELTERIX"), 0.001);
        assertEquals(500.5, o_LUIS.saldo("WELTERIX"), 0.001);
        // Ana's latest movement records the receiver's full name under DE_PARA in its extra data.
        assertEquals("Luis Hernández Ruiz", o_ANA.a_MOVIMIENTOS.get(o_ANA.a_MOVIMIENTOS.size() - 1).o_EXTRA.get("DE_PARA").getAsString());
        assertEquals("Traspaso recibido", o_LUIS.a_MOVIMIENTOS.get(o_LUIS.a_MOVIMIENTOS.size() - 1).e_CONCEPTO);
    }

    @Test
    public void agregar_amigo_por_nombre_y_telefono() {
        // Luis starts with no friends.
        ExpandableListView o_LISTA = abrir("5533221100", 0);
        // Three tries in order: an empty name, a phone with no account, and then valid data. Each
        // must show its own message before the next try, and only the last one adds a friend.
        agregar("", "5512345678");
        esperar_mensaje("El nombre no es valido");
        agregar("Ana", "5599999999");
        esperar_mensaje("Tu contacto no existe en WelteRix");
        agregar("Ana", "5512345678");
        esperar_mensaje("Amigo agregado");
        // The list must grow to one group after the add.
        esperar_amigos(o_LISTA, 1);
        assertTrue(Anfitrion.textos(o_LISTA).contains("Ana"));
    }

    /** Sesion de ese telefono, pantalla principal, boton 4 y la lista con e_AMIGOS amigos */
    private ExpandableListView abrir(String e_TELEFONO, int e_AMIGOS) {
        // principal opens the main screen with a saved session for that phone.
        o_GESTOR = Anfitrion.principal(e_TELEFONO);
        // Button 4 opens ComparteSaldo; idling runs the fragment transaction before the top
        // fragment is checked.
        o_GESTOR.findViewById(R.id.o_BTN_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment o_ARRIBA = Anfitrion.arriba(o_GESTOR);
        assertTrue(String.valueOf(o_ARRIBA), o_ARRIBA instanceof ComparteSaldo);
        ExpandableListView o_LISTA = (ExpandableListView) o_ARRIBA.getView().findViewById(R.id.o_ELV_AMIGOS);
        // Blocks until the friends list has loaded with exactly e_AMIGOS groups.
        esperar_amigos(o_LISTA, e_AMIGOS);
        return o_LISTA;
    }

    private void agregar(String e_NOMBRE, String e_TELEFONO) {
        ((EditText) o_GESTOR.findViewById(R.id.o_ET_NOMBRE_AMIGO)).setText(e_NOMBRE);
        ((EditText) o_GESTOR.findViewById(R.id.o_ET_TELEFONO_AMIGO)).setText(e_TELEFONO);
        // The fields are set directly on the views before the add button is clicked; the caller
        // checks the result with esperar_mensaje.
        o_GESTOR.findViewById(R.id.o_BTN_AGREGAR_AMIGO).performClick();
    }

    private static void esperar_amigos(final ExpandableListView o_LISTA, final int e_AMIGOS) {
        // The adapter stays null until the list is filled, hence the null check; the assertion
        // fails if the count does not reach e_AMIGOS within the 15000 limit.
        assertTrue(Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return o_LISTA.getExpandableListAdapter() != null && o_LISTA.getExpandableListAdapter().getGroupCount() == e_AMIGOS;
            }
        }, 15000));
    }

    private static void esperar_mensaje(String e_MENSAJE) {
        // The failure message pairs the expected text with the latest toast, so a wrong message
        // shows what appeared instead.
        assertTrue(e_MENSAJE + " / " + ShadowToast.getTextOfLatestToast(), Anfitrion.esperar_aviso(e_MENSAJE));
    }

}
