/*
 * Robolectric tests for redeeming coupons from the Cupones screen, which is reached through the
 * side menu after a saved-session start for user 5512345678. Coupons are either typed into
 * et_cupon or scanned. For a scan, the test fires the camera preview callback with a grayscale
 * frame that holds a QR code drawn by cuadro_qr. Each result is checked on screen, as a
 * confirmation activity or an alert dialog, and on the server, as the Usuario's balance and last
 * movement. Other tests cover rejected coupons, a failing help request, and the camera being
 * released while the app is in the background.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;


import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servidor.Movimiento;
import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.Cupones.Cupones;
import welterix.com.stx.welterix.Pago.CameraPreview;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.canjearcupones.ConfirmaCanjeCupon;
import welterix.com.stx.welterix.canjearcupones.LeerCupones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Canje de cupones: tecleado en Cupones (menu lateral "Canjear cupón") y escaneado con LeerCupones
 * (un QR hecho aqui entra como cuadro de la camara), con el abono en el servidor sustituto, y los
 * mensajes de los cupones que no se pueden canjear.
 */
@RunWith(RobolectricTestRunner.class)
public class CuponesTest {

    /**
     * Server state for this test; its sections can be emptied to force error answers.
     */
    private Servidor o_SERVIDOR;
    /**
     * Ana's account; the assertions assume a starting total balance of 1500.
     */
    private Usuario o_ANA;
    /**
     * Main activity with Cupones on top after preparar; the tests find every view through it.
     */
    private GestorFragmento o_GESTOR;

    @Before
    public void preparar() {
        o_SERVIDOR = Anfitrion.preparar();
        o_ANA = o_SERVIDOR.usuario("5512345678");
        // Sesion guardada: el splash abre la pantalla principal y de ahi el menu lateral abre Cupones
        o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.menu(o_GESTOR, R.id.nav_cupones);
        // Guard check: the later lookups assume Cupones is the top fragment.
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof Cupones);
    }

    @Test
    public void cupon_tecleado_se_canjea_y_abona() {
        // Collects the shadow of every MediaPlayer created during the test, so the redeem sound
        // can be checked after it plays.
        final List<ShadowMediaPlayer> a_SONIDOS = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer o_REPRODUCTOR, ShadowMediaPlayer o_SOMBRA) {
                a_SONIDOS.add(o_SOMBRA);
            }
        });
        // CAFE50 is a valid coupon worth 50.
        canjear("CAFE50");
        Activity o_CONFIRMA = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaCanjeCupon);
        assertTrue(Anfitrion.textos(o_CONFIRMA.getWindow().getDecorView()).contains("¡Tu cupón fue canjeado con éxito!"));
        // El sonido del canje se libera al terminar
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // END is the state a MediaPlayer reaches after release(); the first player created here is
        // the redeem sound.
        assertEquals(ShadowMediaPlayer.State.END, a_SONIDOS.get(0).getState());
        // 1500 + 50 = 1550.
        assertEquals(1550.0, o_ANA.saldo(), 0.001);
        Movimiento o_MOVIMIENTO = o_ANA.a_MOVIMIENTOS.get(o_ANA.a_MOVIMIENTOS.size() - 1);
        assertEquals("Canje de cupón CAFE50", o_MOVIMIENTO.e_CONCEPTO);
        // La confirmacion califica la transaccion del canje y vuelve a la pantalla principal
        ((RatingBar) o_CONFIRMA.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) o_CONFIRMA.findViewById(R.id.et_nota)).setText("Desayuno");
        o_CONFIRMA.findViewById(R.id.btn_finalizar).performClick();
        // Finishing returns to the main screen; the rating and note then appear on the movement
        // object read above.
        assertTrue(Anfitrion.siguiente(15000) instanceof GestorFragmento);
        assertEquals(4, o_MOVIMIENTO.o_EXTRA.get("CALIFICACION").getAsInt());
        assertEquals("Desayuno", o_MOVIMIENTO.e_NOTA);
    }

    @Test
    public void cupon_escaneado_se_canjea_y_atras_del_lector_vuelve_a_cupones() throws Exception {
        // btn_QR replaces Cupones with the LeerCupones reader.
        o_GESTOR.findViewById(R.id.btn_QR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof LeerCupones);
        // A full back press, down and then up, is sent to the activity; it must remove the reader
        // and restore Cupones with its toolbar title.
        o_GESTOR.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        o_GESTOR.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof Cupones);
        assertEquals("Canjear cupón", ((TextView) o_GESTOR.findViewById(R.id.titulo_toolbar)).getText().toString());

        // Reopens the reader for the scan.
        o_GESTOR.findViewById(R.id.btn_QR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // La superficie de la vista previa se crea y la camara entrega un cuadro con el QR del cupon
        CameraPreview o_PREVIA = (CameraPreview) ((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder o_SUPERFICIE = shadowOf(o_PREVIA).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so each registered callback is told by hand that
        // the surface exists.
        for (SurfaceHolder.Callback o_CALLBACK : o_SUPERFICIE.getCallbacks())
            o_CALLBACK.surfaceCreated(o_SUPERFICIE);
        // LeerCupones keeps its Camera in a private field named camara; reflection reads it from
        // the top fragment.
        Field o_CAMPO = LeerCupones.class.getDeclaredField("camara");
        o_CAMPO.setAccessible(true);
        Camera o_CAMARA = (Camera) o_CAMPO.get(Anfitrion.arriba(o_GESTOR));
        // The frame is built at the preview size taken from the camera's parameters, so the reader
        // receives the size it expects.
        shadowOf(o_CAMARA).invokePreviewCallback(cuadro_qr("QR2X1", o_CAMARA.getParameters().getPreviewSize()));

        Activity o_CONFIRMA = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaCanjeCupon);
        // QR2X1 credits 30: 1500 + 30 = 1530.
        assertEquals(1530.0, o_ANA.saldo(), 0.001);
        Movimiento o_MOVIMIENTO = o_ANA.a_MOVIMIENTOS.get(o_ANA.a_MOVIMIENTOS.size() - 1);
        assertEquals("Canje de cupón QR2X1", o_MOVIMIENTO.e_CONCEPTO);
        // Una nota sola, sin estrellas ni comentario, tambien se envia
        ((EditText) o_CONFIRMA.findViewById(R.id.et_nota)).setText("Para el cine");
        o_CONFIRMA.findViewById(R.id.btn_finalizar).performClick();
        assertTrue(Anfitrion.siguiente(15000) instanceof GestorFragmento);
        // Only the note was set, and it still reaches the movement.
        assertEquals("Para el cine", o_MOVIMIENTO.e_NOTA);
    }

    @Test
    public void cupones_que_no_se_canjean_muestran_su_mensaje() {
        // Each row pairs a coupon code with the exact text its alert must contain.
        String[][] a_CASOS = {
                {"USADO20", "El cupón USADO20 ya fue canjeado anteriormente"},
                {"NOEXISTE", "El cupón NOEXISTE es incorrecto"},
                {"VERANO2018", "El cupón ha caducado"},
                {"ANA100", "No puedes cajear tu mismo cupón"},
                {"COMPRA500", "Se requiere un mínimo de compra para canjear el cupón"},
        };
        for (String[] a_CASO : a_CASOS) {
            canjear(a_CASO[0]);
            // A one-element array lets the anonymous Callable hand back the dialog it found.
            final Dialog[] a_ALERTA = new Dialog[1];
            Anfitrion.esperar(new Callable<Boolean>() {
                public Boolean call() {
                    a_ALERTA[0] = ShadowDialog.getLatestDialog();
                    // The ProgressDialog shown during the request is skipped; only a showing
                    // dialog of another kind counts as the answer.
                    return a_ALERTA[0] != null && a_ALERTA[0].isShowing() && !(a_ALERTA[0] instanceof android.app.ProgressDialog);
                }
            }, 15000);
            List<String> a_TEXTOS = Anfitrion.textos(a_ALERTA[0].getWindow().getDecorView());
            assertTrue(a_CASO[0] + ": " + a_TEXTOS, a_TEXTOS.contains(a_CASO[1]));
            // Dismissed so that isShowing turns false and the next round cannot match this alert.
            a_ALERTA[0].dismiss();
        }
        // No rejected coupon changed the balance of 1500.
        assertEquals(1500.0, o_ANA.saldo(), 0.001);
    }

    @Test
    public void ayuda_que_falla_deja_su_boton_activo() {
        // Sin mensajes de ayuda en el servidor, la ayuda contesta con un error
        JsonArray a_MENSAJES = o_SERVIDOR.seccion("mensajes_ayuda");
        // Removes entries one by one from the array that seccion returns, leaving the help
        // messages empty.
        while (a_MENSAJES.size() > 0)
            a_MENSAJES.remove(0);
        View o_AYUDA = o_GESTOR.findViewById(R.id.o_BTN_AYUDA);
        o_AYUDA.performClick();
        // The button is disabled as soon as it is clicked.
        assertFalse(o_AYUDA.isEnabled());
        assertTrue(Anfitrion.esperar_aviso(Application.e_EXCEPCION_MAESTRA));
        // It is enabled again once the error message has been shown.
        assertTrue(o_AYUDA.isEnabled());
    }

    @Test
    public void lector_suelta_la_camara_en_segundo_plano_y_lee_al_volver() {
        o_GESTOR.findViewById(R.id.btn_QR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Camera the reader holds before the app goes to the background.
        Camera o_CAMARA = camara();
        // segundo_plano moves the activity to the background, and the reader must then release its
        // camera.
        Anfitrion.segundo_plano(o_GESTOR);
        assertTrue(shadowOf(o_CAMARA).isReleased());
        // De vuelta: otra camara, y lee
        Anfitrion.primer_plano(o_GESTOR);
        // camara() reads the field again; it now holds a new Camera, which must not be released.
        assertFalse(shadowOf(camara()).isReleased());
        // escanear sends a frame with the QR through the preview container.
        Anfitrion.escanear((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview), "QR2X1");
        Activity o_CONFIRMA = Anfitrion.siguiente(15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaCanjeCupon);
    }

    /** La camara de la vista previa del lector */
    private Camera camara() {
        // Reads the private field o_CAMARA of the CameraPreview, which is a different field from
        // LeerCupones.camara used above.
        return ReflectionHelpers.getField(((ViewGroup) o_GESTOR.findViewById(R.id.cameraPreview)).getChildAt(0), "o_CAMARA");
    }

    /** Teclea el cupon en Cupones y pulsa Canjear */
    private void canjear(String e_CUPON) {
        ((EditText) o_GESTOR.findViewById(R.id.et_cupon)).setText(e_CUPON);
        o_GESTOR.findViewById(R.id.btn_canjear).performClick();
    }

    /** Un cuadro Y800 (gris) del tamano de la vista previa con el QR del texto en negro sobre blanco */
    private static byte[] cuadro_qr(String e_TEXTO, Camera.Size o_TAMANO) throws Exception {
        // The QR is square and sized to the shorter side of the preview, placed in the top-left
        // corner; for example, a 640x480 preview gives a 480x480 code.
        int e_LADO = Math.min(o_TAMANO.width, o_TAMANO.height);
        BitMatrix o_QR = new QRCodeWriter().encode(e_TEXTO, BarcodeFormat.QR_CODE, e_LADO, e_LADO);
        // Y800 holds one luminance byte per pixel, row by row, so the frame is width*height bytes
        // long.
        byte[] a_CUADRO = new byte[o_TAMANO.width * o_TAMANO.height];
        // 255 is white; the cast keeps the bit pattern of that unsigned value in a signed byte.
        Arrays.fill(a_CUADRO, (byte) 255);
        for (int y = 0; y < e_LADO; y++)
            for (int x = 0; x < e_LADO; x++)
                if (o_QR.get(x, y))
                    a_CUADRO[y * o_TAMANO.width + x] = 0;
        return a_CUADRO;
    }

}
