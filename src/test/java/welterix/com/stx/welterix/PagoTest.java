/*
 * Drives in-store payment end to end against the substitute server that Anfitrion.preparar
 * returns. A token is either typed on the side-menu screen or scanned as a QR frame on the home
 * screen, and either path reaches MenuPago, then PagoNip, then CalificarCompra. Each step checks
 * the screen text and also the user's balance and movements held by the server. The fixture stores
 * the server user and its starting balance before each test, so later assertions compare
 * differences. Helpers poll for the top fragment or the next activity with a timeout, because
 * every server reply arrives asynchronously.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;


import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servidor.Movimiento;
import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.Pago.CalificarCompra;
import welterix.com.stx.welterix.Pago.LeerCodigo;
import welterix.com.stx.welterix.Pago.LeerCodigoSideMenu;
import welterix.com.stx.welterix.Pago.MenuPago;
import welterix.com.stx.welterix.Pago.MenuPagoPrincipalSideMenu;
import welterix.com.stx.welterix.Pago.PagoNip;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.services.BackendService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pago en establecimiento: token tecleado (menu lateral "Pagar en establecimiento", con su ayuda) y
 * token escaneado (boton de la pantalla principal; un QR hecho aqui entra como cuadro de la camara),
 * NIP, cargo a la bolsa en el servidor sustituto y calificacion; y los mensajes de token y NIP errados.
 */
@RunWith(RobolectricTestRunner.class)
public class PagoTest {

    /**
     * Server-side user; after a payment the tests read its saldo() and a_MOVIMIENTOS to confirm
     * what the screens reported.
     */
    private Usuario o_ANA;
    /**
     * Baseline balance, so the checks assert a difference such as e_SALDO - 275 rather than a
     * fixed figure.
     */
    private double e_SALDO;
    /**
     * The main activity every test drives; all helpers find views and the top fragment through it.
     */
    private GestorFragmento o_GESTOR;

    /**
     * Runs before every test, so each test starts with a freshly prepared server and a newly
     * opened main screen.
     */
    @Before
    public void preparar() {
        Servidor o_SERVIDOR = Anfitrion.preparar();
        o_ANA = o_SERVIDOR.usuario("5512345678");
        // Read before the main screen opens, so the baseline is the server's value before the app
        // has made any request.
        e_SALDO = o_ANA.saldo();
        // El splash termina y se destruye (deja de escuchar las respuestas de BackendService)
        o_GESTOR = Anfitrion.principal("5512345678");
    }

    @Test
    public void token_tecleado_se_paga_con_propina_y_se_califica() {
        abrir_pagar();
        // Ayuda: el modal muestra las imagenes de AYUDA_ESCANEAR_TOKEN y se cierra con su boton
        o_GESTOR.findViewById(R.id.o_BTN_AYUDA).performClick();
        // The help modal appears after its content is fetched, so the test waits for it to be on
        // top before casting.
        esperar_arriba(FragmentoPagerModal.class);
        FragmentoPagerModal o_AYUDA = (FragmentoPagerModal) Anfitrion.arriba(o_GESTOR);
        assertEquals(2, o_AYUDA.o_PAGINADOR.getAdapter().getCount());
        // o_IV closes the modal; idle() runs the pending back-stack change before the test checks
        // that the payment menu is on top again.
        o_AYUDA.o_IV.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof MenuPagoPrincipalSideMenu);
        assertEquals("Pagar en establecimiento", titulo());

        // Submitting a known token opens MenuPago only after the server answers, hence the wait
        // that follows.
        teclear_token("482913");
        esperar_arriba(MenuPago.class);
        // Un monto de solo un punto lleva a una propina de 0
        ((EditText) o_GESTOR.findViewById(R.id.et_monto_pagar)).setText(".");
        o_GESTOR.findViewById(R.id.porciento_10).performClick();
        // A lone "." yields a tip of 0.00 rather than a parse failure.
        assertEquals("0.00", texto(R.id.et_propina));
        ((EditText) o_GESTOR.findViewById(R.id.et_monto_pagar)).setText("");
        o_GESTOR.findViewById(R.id.porciento_10).performClick();
        // With the amount field cleared and 10 percent pressed again, the test still expects a
        // total of $275.00, the same sum later charged on the server.
        assertEquals("$275.00", texto(R.id.et_pago_total));
        // Keeps the shadow of every MediaPlayer created from here on, so the payment sound's state
        // can be checked after paying; the list is final for the anonymous listener.
        final List<ShadowMediaPlayer> a_SONIDOS = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer o_REPRODUCTOR, ShadowMediaPlayer o_SOMBRA) {
                a_SONIDOS.add(o_SOMBRA);
            }
        });
        pagar_con_nip("1357");
        // Anfitrion.siguiente waits up to 15 seconds for the activity started after the NIP was
        // entered.
        Activity o_CALIFICAR = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CALIFICAR), o_CALIFICAR instanceof CalificarCompra);
        assertEquals("Tu pago a Café La Esquina por $275.00 ha sido realizado con éxito",
                ((TextView) o_CALIFICAR.findViewById(R.id.leyenda_calificacion)).getText().toString());
        // The server balance must fall by exactly the 275 shown, within 0.001 for double
        // arithmetic.
        assertEquals(e_SALDO - 275, o_ANA.saldo(), 0.001);
        // El sonido del pago se libera al terminar
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The first player created after the listener was set is treated as the payment sound; END
        // means it was released.
        assertEquals(ShadowMediaPlayer.State.END, a_SONIDOS.get(0).getState());

        ((RatingBar) o_CALIFICAR.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) o_CALIFICAR.findViewById(R.id.et_nota)).setText("Desayuno");
        o_CALIFICAR.findViewById(R.id.enviar_calificacion).performClick();
        // Sending the rating returns to GestorFragmento, and only then is the rated movement read
        // from the server.
        assertTrue(Anfitrion.siguiente(15000) instanceof GestorFragmento);
        // The newest movement is the last element, so this is the charge just made with its rating
        // attached.
        Movimiento o_PAGO = o_ANA.a_MOVIMIENTOS.get(o_ANA.a_MOVIMIENTOS.size() - 1);
        assertEquals("CARGO", o_PAGO.e_TIPO);
        assertEquals(275.0, o_PAGO.e_MONTO, 0.001);
        assertEquals(4, o_PAGO.o_EXTRA.get("CALIFICACION").getAsInt());
        assertEquals("Desayuno", o_PAGO.e_NOTA);
    }

    @Test
    public void token_escaneado_se_paga_en_parte_con_otra_bolsa_y_se_califica() {
        // o_BTN_3 is the home-screen scan button; idle() lets the fragment transaction finish
        // before checking for LeerCodigo.
        o_GESTOR.findViewById(R.id.o_BTN_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof LeerCodigo);
        // Anfitrion.escanear feeds a QR encoding the token into the camera preview as if the
        // camera had captured it.
        Anfitrion.escanear((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview), "771035");
        esperar_arriba(MenuPago.class);
        assertEquals("Farmacia Del Centro", texto(R.id.titulo_establecimiento));
        // Se elige la segunda bolsa del panel de bolsas
        o_GESTOR.findViewById(R.id.btnCambiar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView o_BOLSAS = (RecyclerView) o_GESTOR.findViewById(R.id.o_RV_BOLSAS);
        // Adapter position 1 is the second wallet; the click goes to the image inside its row,
        // which selects that wallet.
        o_BOLSAS.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imagen_giftcard).performClick();
        assertTrue(texto(R.id.tvBolsa), texto(R.id.tvBolsa).startsWith("GIFTCARD_CINE\nSaldo: $ "));
        // Wallet balance taken before paying, so the 115 debit can be checked on that wallet
        // alone.
        double e_BOLSA = o_ANA.saldo("GIFTCARD_CINE");
        ((EditText) o_GESTOR.findViewById(R.id.et_monto_pagar)).setText("100");
        ((EditText) o_GESTOR.findViewById(R.id.et_propina)).setText("15");
        // 100 typed as amount plus 15 typed as tip gives the expected $115.00 total.
        assertEquals("$115.00", texto(R.id.et_pago_total));
        pagar_con_nip("1357");
        Activity o_CALIFICAR = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CALIFICAR), o_CALIFICAR instanceof CalificarCompra);
        assertEquals(e_BOLSA - 115, o_ANA.saldo("GIFTCARD_CINE"), 0.001);
        // Both the chosen wallet and the overall saldo() are expected to drop by the same 115.
        assertEquals(e_SALDO - 115, o_ANA.saldo(), 0.001);

        ((RatingBar) o_CALIFICAR.findViewById(R.id.rating_bar)).setRating(5);
        ((EditText) o_CALIFICAR.findViewById(R.id.et_comentarios)).setText("Muy rápido");
        o_CALIFICAR.findViewById(R.id.enviar_calificacion).performClick();
        assertTrue(Anfitrion.siguiente(15000) instanceof GestorFragmento);
        Movimiento o_PAGO = o_ANA.a_MOVIMIENTOS.get(o_ANA.a_MOVIMIENTOS.size() - 1);
        assertEquals(115.0, o_PAGO.e_MONTO, 0.001);
        assertEquals(5, o_PAGO.o_EXTRA.get("CALIFICACION").getAsInt());
        // Text from et_comentarios is stored under COMENTARIOS in o_EXTRA, whereas the first
        // test's et_nota lands in e_NOTA.
        assertEquals("Muy rápido", o_PAGO.o_EXTRA.get("COMENTARIOS").getAsString());
    }

    @Test
    public void codigo_largo_token_inexistente_y_nip_incorrecto_muestran_su_mensaje() {
        abrir_pagar();
        // Un codigo de mas de 20 caracteres regresa (una sola vez) a teclear el token
        o_GESTOR.findViewById(R.id.o_BTN_ESCANER).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof LeerCodigoSideMenu);
        // The scanned text is 23 characters, over the 20 limit, so the reader shows the toast and
        // returns to the typed-token screen.
        Anfitrion.escanear((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview), "WLX-0000-1111-2222-3333");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("El token no debe exceder los 20 dígitos", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof MenuPagoPrincipalSideMenu);
        assertEquals("Pagar en establecimiento", titulo());

        teclear_token("999999");
        // One-element array lets the anonymous Callable hand back the dialog it found.
        final Dialog[] a_ALERTA = new Dialog[1];
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                a_ALERTA[0] = ShadowDialog.getLatestDialog();
                // A ProgressDialog can be the latest dialog while the request runs, so only a
                // showing dialog of another kind counts as the error alert.
                return a_ALERTA[0] != null && a_ALERTA[0].isShowing() && !(a_ALERTA[0] instanceof ProgressDialog);
            }
        }, 15000);
        // Gathers every text under the alert's decor view, since the message may sit in any child
        // of the alert.
        List<String> a_TEXTOS = Anfitrion.textos(a_ALERTA[0].getWindow().getDecorView());
        assertTrue(a_TEXTOS.toString(), a_TEXTOS.contains("El token 999999 no existe"));
        // Dismissed so the next token entry is not hidden behind the alert.
        a_ALERTA[0].dismiss();

        teclear_token("482913");
        esperar_arriba(MenuPago.class);
        // Movement count before the wrong NIP; it and the balance must both stay unchanged
        // afterwards.
        int e_MOVIMIENTOS = o_ANA.a_MOVIMIENTOS.size();
        pagar_con_nip("2468");
        assertTrue(Anfitrion.esperar_aviso("NIP incorrecto"));
        assertEquals(e_SALDO, o_ANA.saldo(), 0.001);
        assertEquals(e_MOVIMIENTOS, o_ANA.a_MOVIMIENTOS.size());
    }

    @Test
    public void ayuda_que_falla_o_responde_en_segundo_plano_deja_su_boton_activo() {
        // Sin mensajes de ayuda en el servidor, la ayuda contesta con un error
        JsonArray a_MENSAJES = Anfitrion.servidor().seccion("mensajes_ayuda");
        // Empties the server's help messages in place, from index 0 until none remain, so the help
        // request ends in an error.
        while (a_MENSAJES.size() > 0)
            a_MENSAJES.remove(0);
        abrir_pagar();
        View o_AYUDA = o_GESTOR.findViewById(R.id.o_BTN_AYUDA);
        o_AYUDA.performClick();
        // The button is disabled while its request is in flight and must come back enabled once
        // the generic error notice shows.
        assertFalse(o_AYUDA.isEnabled());
        assertTrue(Anfitrion.esperar_aviso(Application.e_EXCEPCION_MAESTRA));
        assertTrue(o_AYUDA.isEnabled());

        // La respuesta llega con la app en segundo plano, sin la pantalla que la pidio
        o_AYUDA.performClick();
        // Sends the activity to the background right after the click, so the reply arrives with no
        // screen listening for it.
        Anfitrion.segundo_plano(o_GESTOR);
        final Oyente o_OYENTE = new Oyente();
        // This subscriber only proves BackendService posted the reply; the button is checked after
        // returning to the foreground.
        EventBus.getDefault().register(o_OYENTE);
        assertTrue(Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return o_OYENTE.e_LLEGO;
            }
        }, 15000));
        // The default EventBus is one per process, so the listener is removed before the test
        // continues.
        EventBus.getDefault().unregister(o_OYENTE);
        Anfitrion.primer_plano(o_GESTOR);
        assertTrue(o_AYUDA.isEnabled());
    }

    @Test
    public void lectores_sueltan_la_camara_en_segundo_plano_y_leen_al_volver() {
        o_GESTOR.findViewById(R.id.o_BTN_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof LeerCodigo);
        // Checks the camera is released in the background and a new one taken on return; the scan
        // that follows proves the new camera reads codes.
        segundo_plano_y_vuelta();
        Anfitrion.escanear((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview), "771035");
        esperar_arriba(MenuPago.class);

        abrir_pagar();
        o_GESTOR.findViewById(R.id.o_BTN_ESCANER).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof LeerCodigoSideMenu);
        segundo_plano_y_vuelta();
        Anfitrion.escanear((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview), "482913");
        esperar_arriba(MenuPago.class);
    }

    /** Con un lector abierto la app pasa a segundo plano (su camara queda libre) y vuelve (con otra) */
    private void segundo_plano_y_vuelta() {
        // Captured before going to the background, because after the return camara() yields the
        // replacement camera.
        Camera o_CAMARA = camara();
        Anfitrion.segundo_plano(o_GESTOR);
        assertTrue(shadowOf(o_CAMARA).isReleased());
        Anfitrion.primer_plano(o_GESTOR);
        assertFalse(shadowOf(camara()).isReleased());
    }

    /** La camara de la vista previa del lector */
    private Camera camara() {
        // Reads the private o_CAMARA field, by reflection, from the first child of the preview
        // container.
        return ReflectionHelpers.getField(((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview)).getChildAt(0), "o_CAMARA");
    }

    /** Sabe cuando BackendService publico una respuesta, aunque la pantalla que la pidio no la oiga */
    public static class Oyente {
        /**
         * volatile because the event may be delivered on a background thread while the test thread
         * polls the flag.
         */
        volatile boolean e_LLEGO;

        @Subscribe
        public void onEvent(BackendService.RestEventKey o_EVENTO) {
            // Any RestEventKey sets the flag; the event's content is not inspected.
            e_LLEGO = true;
        }
    }

    /** Menu lateral: "Pagar en establecimiento" */
    private void abrir_pagar() {
        Anfitrion.menu(o_GESTOR, R.id.nav_pagar_token);
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof MenuPagoPrincipalSideMenu);
    }

    private void teclear_token(String e_TOKEN) {
        ((EditText) o_GESTOR.findViewById(R.id.o_ET_TOKEN)).setText(e_TOKEN);
        // o_BTN_PAGAR submits the token; callers wait afterwards because the server answers
        // asynchronously.
        o_GESTOR.findViewById(R.id.o_BTN_PAGAR).performClick();
    }

    /** Pulsa Pagar en MenuPago y teclea el NIP en PagoNip, que se da */
    private Activity pagar_con_nip(String e_NIP) {
        o_GESTOR.findViewById(R.id.btn_pagar).performClick();
        // Waits up to 15 seconds for the NIP activity to be started.
        Activity o_NIP = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof PagoNip);
        Anfitrion.teclear_nip(o_NIP, e_NIP);
        return o_NIP;
    }

    private void esperar_arriba(final Class<?> o_CLASE) {
        // The failure message is computed before the wait begins, so it shows the fragment that
        // was on top then, not at timeout.
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return o_CLASE.isInstance(Anfitrion.arriba(o_GESTOR));
            }
        }, 15000));
    }

    private String titulo() {
        return ((TextView) o_GESTOR.findViewById(R.id.titulo_toolbar)).getText().toString();
    }

    private String texto(int e_ID) {
        return ((TextView) o_GESTOR.findViewById(e_ID)).getText().toString();
    }

}
