/*
 * Checks the Configuraciones section reached from the side menu: profile data loaded from the
 * substitute server, a new profile image that the server stores and the drawer header then shows,
 * and NIP change with its validation messages, including logging in with the new NIP afterwards.
 * Each test starts from a fresh server and main screen, and abrir_configuraciones waits for the
 * profile text before anything is touched. NATIVE graphics mode gives bitmaps real pixels, so the
 * header image's size and colour can be measured.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.Perfil.AdmonPerfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Configuraciones (Perfil.AdmonPerfil, menu lateral): muestra el perfil, la imagen nueva se guarda
 * en el servidor y la cabecera del menu la muestra, y el cambio de NIP con sus reglas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfilTest {

    /**
     * Kept so tests can change server-side state and read back what the app saved.
     */
    private Servidor o_SERVIDOR;
    private Usuario o_ANA;
    private GestorFragmento o_GESTOR;
    /**
     * Drawer whose header shows the profile image; opened without animation so no frames need to
     * run.
     */
    private DrawerLayout o_DRAWER;

    @Before
    public void preparar() {
        o_SERVIDOR = Anfitrion.preparar();
        o_ANA = o_SERVIDOR.usuario("5512345678");
        o_GESTOR = Anfitrion.principal("5512345678");
        o_DRAWER = (DrawerLayout) o_GESTOR.findViewById(R.id.drawer_layout);
    }

    /** Abre Configuraciones desde el menu lateral y espera el perfil del servidor */
    private void abrir_configuraciones() {
        // The section opens at once, but its fields fill only after the profile request returns,
        // hence the wait on the name.
        Anfitrion.menu(o_GESTOR, R.id.nav_admon_perfil);
        assertTrue(Anfitrion.arriba(o_GESTOR) instanceof AdmonPerfil);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return Anfitrion.textos(o_GESTOR.findViewById(R.id.contenido_frame)).contains("Ana María López");
            }
        });
        assertTrue(Anfitrion.textos(o_GESTOR.findViewById(R.id.contenido_frame)).containsAll(Arrays.asList(
                "Celular: 5512345678", "Correo: ana.lopez@correo.example", "Fecha de nacimiento: 1990-05-17")));
    }

    @Test
    public void imagen_nueva_se_guarda_y_la_cabecera_la_muestra() throws Exception {
        // La cabecera ya pidio la imagen una vez (Ana aun no tiene)
        o_DRAWER.openDrawer(GravityCompat.START, false);
        // GestorFragmento.e_CONSULTA_IMAGEN is a static flag set once the header has requested the
        // image; waiting ensures that first lookup finishes before a new image is uploaded.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return GestorFragmento.e_CONSULTA_IMAGEN;
            }
        });
        abrir_configuraciones();

        // La imagen elegida: un PNG de 7x5 verde
        Bitmap o_IMAGEN = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        o_IMAGEN.eraseColor(Color.GREEN);
        File o_ARCHIVO = new File(o_GESTOR.getCacheDir(), "foto.png");
        FileOutputStream o_SALIDA = new FileOutputStream(o_ARCHIVO);
        o_IMAGEN.compress(Bitmap.CompressFormat.PNG, 100, o_SALIDA);
        o_SALIDA.close();

        o_GESTOR.findViewById(R.id.btn_cambiar_imagen).performClick();
        // The button must start an ACTION_GET_CONTENT picker for result; receiveResult then
        // returns the file's URI as the chosen image.
        Intent o_ELEGIR = shadowOf(o_GESTOR).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, o_ELEGIR.getAction());
        shadowOf(o_GESTOR).receiveResult(o_ELEGIR, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(o_ARCHIVO)));
        assertTrue(Anfitrion.esperar_aviso("Imagen guardada"));
        // The server must hold exactly the bytes written to the file.
        assertTrue(Arrays.equals(Files.readAllBytes(o_ARCHIVO.toPath()), o_ANA.a_IMAGEN_PERFIL));

        // Al abrir de nuevo el menu la cabecera trae la imagen nueva del servidor
        o_DRAWER.closeDrawer(GravityCompat.START, false);
        // Closing and reopening the drawer makes the header fetch the image again.
        o_DRAWER.openDrawer(GravityCompat.START, false);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                Drawable o_FOTO = o_GESTOR.o_IMAGEN_USUARIO.getDrawable();
                // Width 7 tells the uploaded image apart from anything shown earlier.
                return o_FOTO instanceof BitmapDrawable && ((BitmapDrawable) o_FOTO).getBitmap().getWidth() == 7;
            }
        });
        Bitmap o_CABECERA = ((BitmapDrawable) o_GESTOR.o_IMAGEN_USUARIO.getDrawable()).getBitmap();
        assertEquals(5, o_CABECERA.getHeight());
        // Pixel (3, 2) is the centre; a tolerance of 8 allows for small colour shifts when the PNG
        // is decoded.
        assertEquals(255, Color.green(o_CABECERA.getPixel(3, 2)), 8);
        assertEquals(0, Color.red(o_CABECERA.getPixel(3, 2)), 8);
    }

    @Test
    public void nip_cambia_y_se_inicia_sesion_con_el_nuevo() {
        abrir_configuraciones();
        cambiar_nip("1357", "2468", "2468", "Tu NIP fue cambiado");
        // The server's stored NIP must now be the new value.
        assertEquals("2468", o_ANA.e_NIP);

        // El inicio de sesion rechaza el NIP anterior y acepta el nuevo
        Activity o_LOGIN = Robolectric.buildActivity(Login_.class).setup().get();
        iniciar_sesion(o_LOGIN, "1357");
        assertTrue(Anfitrion.esperar_aviso("NIP incorrecto"));
        iniciar_sesion(o_LOGIN, "2468");
        // Only a correct NIP moves on to VerificaCuenta_.
        Activity o_SIGUIENTE = Anfitrion.siguiente(o_LOGIN, 15000);
        assertTrue(String.valueOf(o_SIGUIENTE), o_SIGUIENTE instanceof VerificaCuenta_);
    }

    @Test
    public void nip_actual_incorrecto_o_nuevo_invalido_muestran_su_mensaje() {
        abrir_configuraciones();
        // Wrong current NIP, a two-digit new NIP and a mismatched confirmation each give their own
        // message, and the stored NIP stays 1357.
        cambiar_nip("0000", "2468", "2468", "NIP incorrecto");
        cambiar_nip("1357", "24", "24", "Nip inválido");
        cambiar_nip("1357", "2468", "8642", "Los NIP no coinciden, inténtalo de nuevo.");
        assertEquals("1357", o_ANA.e_NIP);
    }

    /** Teclea los tres NIP, toca "Cambiar NIP" y espera el mensaje */
    private void cambiar_nip(String e_ACTUAL, String e_NUEVO, String e_CONFIRMACION, final String e_MENSAJE) {
        // Clears earlier toasts so the wait only sees the message from this attempt.
        ShadowToast.reset();
        ((EditText) o_GESTOR.findViewById(R.id.nip_actual)).setText(e_ACTUAL);
        ((EditText) o_GESTOR.findViewById(R.id.nip_nuevo)).setText(e_NUEVO);
        ((EditText) o_GESTOR.findViewById(R.id.nip_confirmacion)).setText(e_CONFIRMACION);
        o_GESTOR.findViewById(R.id.btn_cambiar_nip).performClick();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(e_MENSAJE, ShadowToast.getTextOfLatestToast());
    }

    private static void iniciar_sesion(Activity o_LOGIN, String e_NIP) {
        // Cleared so the "NIP incorrecto" check after a login attempt cannot match a toast from an
        // earlier step.
        ShadowToast.reset();
        ((EditText) o_LOGIN.findViewById(R.id.o_ET_CORREO)).setText("5512345678");
        ((EditText) o_LOGIN.findViewById(R.id.o_ET_CLAVE)).setText(e_NIP);
        o_LOGIN.findViewById(R.id.o_BTN_SESION).performClick();
    }

    private static void esperar(Callable<Boolean> o_CONDICION) {
        // Shared 15-second limit for every server-dependent wait in this class.
        assertTrue(Anfitrion.esperar(o_CONDICION, 15000));
    }

}
