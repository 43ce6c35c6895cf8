/*
 * Robolectric tests that start the app from SplashScreen_ on a 360x640 dp screen and check which
 * screen follows. The cases are the carousel for a new device, the main screen for a stored
 * session, a communication error dialog with no network, and a permission-denied dialog that
 * closes the splash. Each test begins with Anfitrion.preparar(). It then either lets
 * Anfitrion.arrancar() run the start-up or builds the splash itself and advances the main looper 3
 * seconds past the splash delay. mostrar is diagnostic output only: it returns at once unless the
 * arranque system property is true, and it reports image failures in its text instead of throwing
 * them.
 */
package welterix.com.stx.welterix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.utilities.Comunicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * El arranque de la app como en un telefono: SplashScreen_, 3 s de splash y la pantalla que sigue.
 * Con -Darranque=true imprime la pantalla (actividad, fragmento de arriba, textos visibles) y
 * escribe un PNG en -Darranque.png (por omision ${buildDir}/arranque.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ArranqueTest {

    @Before
    public void preparar() {
        // Runs before every test so each one starts from the state Anfitrion prepares; the tests
        // in this class do not use the server it returns.
        Anfitrion.preparar();
    }

    @Test
    public void dispositivo_nuevo_abre_el_carrusel() {
        // The screen that Anfitrion.arrancar() hands back is the one checked; with no session
        // stored it must be AdminPager.
        Activity o_PANTALLA = Anfitrion.arrancar();
        // An empty suffix means that, with the default path, the image is written to arranque.png
        // itself.
        mostrar(o_PANTALLA, null, "");
        // The activity's toString is the failure message, so a wrong screen is named in the
        // report.
        assertTrue(String.valueOf(o_PANTALLA), o_PANTALLA instanceof AdminPager);
        // A start-up on a new device must also leave a public key stored, which is checked through
        // Comunicacion.
        assertTrue(Comunicacion.existe_llave_publica(o_PANTALLA));
    }

    @Test
    public void sesion_guardada_abre_la_pantalla_principal() {
        // Stores a session for this phone number before start-up, so the splash takes the
        // logged-in path.
        Anfitrion.sesion_guardada("5512345678");
        Activity o_PANTALLA = Anfitrion.arrancar();
        mostrar(o_PANTALLA, null, "-sesion");
        assertTrue(String.valueOf(o_PANTALLA), o_PANTALLA instanceof GestorFragmento);
        // Al abrir el menu lateral la cabecera pide OBTENER_SALDO al servidor
        ((DrawerLayout) o_PANTALLA.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The balance view is read directly from the activity and kept in a final local so the
        // anonymous Callable can poll it.
        final TextView o_SALDO = ((GestorFragmento) o_PANTALLA).o_TV_SALDO;
        // Polls with 15000 as the limit until the header shows any balance text; the return value
        // is not asserted, so if the text never arrives the exact comparison below fails instead.
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return o_SALDO.getText().toString().startsWith("Saldo:$");
            }
        }, 15000);
        // The header shows the balance with a thousands separator and two decimals, and the user's
        // full name.
        assertEquals("Saldo:$1,500.00", o_SALDO.getText().toString());
        assertEquals("Ana María López", ((GestorFragmento) o_PANTALLA).o_TV_NOMBRE.getText().toString());
    }

    @Test
    public void sin_red_muestra_error_de_comunicacion() {
        // The network is cut before the splash is built, so its first request fails.
        Anfitrion.sin_red();
        Activity o_SPLASH = Robolectric.buildActivity(SplashScreen_.class).setup().get();
        // Advances the paused main looper clock by 3 seconds, which runs the splash delay and
        // everything queued up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // getLatestDialog returns the most recently created dialog, so the error dialog must be
        // the last one opened.
        Dialog o_DIALOGO = ShadowDialog.getLatestDialog();
        assertNotNull(o_DIALOGO);
        mostrar(o_SPLASH, o_DIALOGO, "-sin-red");
        // Texts are collected from the dialog's own decor view because the dialog draws in a
        // window separate from the activity's.
        List<String> a_TEXTOS = Anfitrion.textos(o_DIALOGO.getWindow().getDecorView());
        assertTrue(a_TEXTOS.toString(), a_TEXTOS.contains("Error de comunicación"));
        assertTrue(a_TEXTOS.toString(), a_TEXTOS.contains("REINTENTAR"));
    }

    @Test
    public void permiso_de_telefono_negado_avisa_y_cierra_sin_volver_a_pedirlo() {
        // Denied at the application level, so the splash's permission check finds it not granted
        // and asks for it.
        shadowOf(Anfitrion.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Built directly instead of through arrancar so that this splash's permission requests can
        // be inspected.
        Activity o_SPLASH = Robolectric.buildActivity(SplashScreen_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Robolectric records the request instead of showing the system prompt; the test plays the
        // user's answer by hand below.
        ShadowActivity.PermissionsRequest o_PETICION = shadowOf(o_SPLASH).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, o_PETICION.requestedPermissions[0]);
        // Answers the recorded request with request code 1 and a denial for the single requested
        // permission.
        o_SPLASH.onRequestPermissionsResult(1, o_PETICION.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame on the last recorded request proves that the denial did not trigger a second
        // permission request.
        assertSame(o_PETICION, shadowOf(o_SPLASH).getLastRequestedPermission());
        Dialog o_DIALOGO = ShadowDialog.getLatestDialog();
        assertNotNull(o_DIALOGO);
        assertTrue(Anfitrion.textos(o_DIALOGO.getWindow().getDecorView()).contains("Permisos denegados"));
        // button1 is the positive button of an AlertDialog; idling after the click lets the queued
        // handling run before the finishing check.
        o_DIALOGO.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(o_SPLASH.isFinishing());
    }

    /** Con -Darranque=true: imprime la pantalla y escribe su PNG (el dialogo, si hay, encima) */
    private static void mostrar(Activity o_PANTALLA, Dialog o_DIALOGO, String e_SUFIJO) {
        // Boolean.getBoolean reads the arranque system property and is false when it is absent, so
        // normal runs print nothing; a null screen also prints nothing.
        if (!Boolean.getBoolean("arranque") || o_PANTALLA == null)
            return;
        View o_RAIZ = o_PANTALLA.getWindow().getDecorView();
        StringBuilder o_TEXTO = new StringBuilder("\n=== Pantalla: " + o_PANTALLA.getClass().getName() + "\n");
        if (o_PANTALLA instanceof AppCompatActivity) {
            // Keeps the last fragment in manager order that is visible and has its user-visible
            // hint set, and treats it as the one on top; null entries are skipped.
            Fragment o_ARRIBA = null;
            for (Fragment o_FRAGMENTO : ((AppCompatActivity) o_PANTALLA).getSupportFragmentManager().getFragments())
                if (o_FRAGMENTO != null && o_FRAGMENTO.isVisible() && o_FRAGMENTO.getUserVisibleHint())
                    o_ARRIBA = o_FRAGMENTO;
            o_TEXTO.append("    Fragmento arriba: ").append(o_ARRIBA == null ? "(ninguno)" : o_ARRIBA.getClass().getName()).append('\n');
        }
        // Newlines inside a text become spaces so that each view's text stays on one printed line.
        for (String e_LINEA : Anfitrion.textos(o_RAIZ))
            o_TEXTO.append("    | ").append(e_LINEA.replace('\n', ' ')).append('\n');
        if (o_DIALOGO != null) {
            o_TEXTO.append("    Dialogo:\n");
            for (String e_LINEA : Anfitrion.textos(o_DIALOGO.getWindow().getDecorView()))
                o_TEXTO.append("    | ").append(e_LINEA.replace('\n', ' ')).append('\n');
        }
        // Uses the arranque.png property if it is set, otherwise buildDir/arranque.png, with
        // target as the default directory. A trailing .png is stripped and then the suffix and
        // .png are added. Example: with neither property set and the suffix -sin-red, the path is
        // target/arranque-sin-red.png.
        String e_RUTA = System.getProperty("arranque.png", System.getProperty("buildDir", "target") + "/arranque.png").replaceAll("\\.png$", "") + e_SUFIJO + ".png";
        try {
            // Math.max(1, ...) keeps the bitmap at least 1x1, since Bitmap.createBitmap rejects a
            // zero width or height, such as that of a view never laid out.
            Bitmap o_IMAGEN = Bitmap.createBitmap(Math.max(1, o_RAIZ.getWidth()), Math.max(1, o_RAIZ.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas o_LIENZO = new Canvas(o_IMAGEN);
            // White is painted first so that transparent parts of the window appear white in the
            // PNG.
            o_LIENZO.drawColor(Color.WHITE);
            o_RAIZ.draw(o_LIENZO);
            if (o_DIALOGO != null) {
                View o_VENTANA = o_DIALOGO.getWindow().getDecorView();
                // Translucent black over the whole image dims the screen, as it looks behind a
                // shown dialog.
                o_LIENZO.drawColor(0x88000000);
                // Centers the dialog by offsetting half the size difference on each axis; for
                // example, a 720x1280 image and a 600x400 dialog give an offset of (60, 440).
                o_LIENZO.translate((o_IMAGEN.getWidth() - o_VENTANA.getWidth()) / 2f, (o_IMAGEN.getHeight() - o_VENTANA.getHeight()) / 2f);
                o_VENTANA.draw(o_LIENZO);
            }
            FileOutputStream o_ARCHIVO = new FileOutputStream(e_RUTA);
            // PNG is lossless, so the quality value 100 has no effect.
            o_IMAGEN.compress(Bitmap.CompressFormat.PNG, 100, o_ARCHIVO);
            o_ARCHIVO.close();
            o_TEXTO.append("    PNG: ").append(e_RUTA).append('\n');
        } catch (Exception o_EX) {
            o_TEXTO.append("    PNG no escrito: ").append(o_EX).append('\n');
        }
        System.out.println(o_TEXTO);
    }

}
