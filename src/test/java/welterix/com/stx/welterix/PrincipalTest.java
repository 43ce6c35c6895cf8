/*
 * Exercises GestorFragmento started through the splash with a saved session: drawer header
 * contents, every home button and side-menu item opening its section, back returning to
 * PantallaPrincipal, menu links, an opened push notification, a session the server rejects, and
 * handling of location and phone permissions. preparar resets the substitute server and saves a
 * session for one user before each test; arrancar launches the app and asserts the home state.
 * seccion and atras_al_inicio hold the two toolbar states the app must switch between, and the
 * home invariant of one back-stack entry and one name in Application.a_PILA_NOMBRES.
 */
package welterix.com.stx.welterix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.concurrent.Callable;

import servidor.Servidor;
import welterix.com.stx.welterix.AbonoTarjeta.AbonarSaldoTarjeta;
import welterix.com.stx.welterix.ComparteSaldo.ComparteSaldo;
import welterix.com.stx.welterix.Cupones.Cupones;
import welterix.com.stx.welterix.Depositos.CatalogoDepositos;
import welterix.com.stx.welterix.EdoCuenta.EstadoCuenta;
import welterix.com.stx.welterix.GanaInvitando.GanaInvitando;
import welterix.com.stx.welterix.Generic.Localizacion;
import welterix.com.stx.welterix.Giftcard.CatalogoGiftcard;
import welterix.com.stx.welterix.Lovemark.Paginador;
import welterix.com.stx.welterix.Mapas.Mapas;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.Pago.LeerCodigo;
import welterix.com.stx.welterix.Pago.MenuPagoPrincipalSideMenu;
import welterix.com.stx.welterix.Perfil.AdmonPerfil;
import welterix.com.stx.welterix.Servicios.CatalogoServicios;
import welterix.com.stx.welterix.TAE.Fragment.ListadoOperadores;
import welterix.com.stx.welterix.WebView.WebView;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.canjearcupones.LeerCupones;
import welterix.com.stx.welterix.utilities.Comunicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * La pantalla principal (GestorFragmento) con sesion guardada: cabecera del menu lateral, botones
 * del inicio y elementos del menu con su titulo, regreso al inicio, enlaces, push, sesion rechazada
 * y permisos de ubicacion y telefono.
 * De cada seccion solo se revisa que abra (su contenido lo prueba su propia clase).
 */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    private Servidor o_SERVIDOR;
    private GestorFragmento o_GESTOR;

    @Before
    public void preparar() {
        o_SERVIDOR = Anfitrion.preparar();
        // With a session saved, the splash goes straight to the main screen instead of the
        // carousel.
        Anfitrion.sesion_guardada("5512345678");
    }

    @Test
    public void cabecera_muestra_nombre_saldo_e_imagen_y_se_reciben_posiciones() {
        // Gives the server a profile image from png_relleno; the header check later expects it 64
        // pixels wide.
        o_SERVIDOR.usuario("5512345678").a_IMAGEN_PERFIL = Servidor.png_relleno("perfil");
        // Telefono con la ubicacion por red encendida
        LocationManager o_UBICACION = (LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(o_UBICACION).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        arrancar();
        ((DrawerLayout) o_GESTOR.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The header is expected to cache the image as imagen_perfil.png in the files directory,
        // so the wait needs both the saldo text and that file.
        final File o_IMAGEN = new File(o_GESTOR.getFilesDir(), "imagen_perfil.png");
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return o_GESTOR.o_TV_SALDO.getText().toString().startsWith("Saldo:$") && o_IMAGEN.exists();
            }
        }, 15000);
        // Balance formatted with a thousands separator and two decimals, directly after "Saldo:$".
        assertEquals("Saldo:$1,500.00", o_GESTOR.o_TV_SALDO.getText().toString());
        assertEquals("Ana María López", o_GESTOR.o_TV_NOMBRE.getText().toString());
        assertEquals(64, ((BitmapDrawable) ((ImageView) o_GESTOR.findViewById(R.id.imagen_contacto)).getDrawable()).getBitmap().getWidth());
        assertTrue(o_IMAGEN.exists());

        // La ubicacion se pidio al abrir: Localizacion recibe las posiciones
        Location o_POSICION = new Location(LocationManager.NETWORK_PROVIDER);
        o_POSICION.setLatitude(19.4326);
        o_POSICION.setLongitude(-99.1332);
        // idle() delivers the simulated fix to the listener registered at start; Localizacion
        // keeps the last position in static fields.
        shadowOf(o_UBICACION).simulateLocation(o_POSICION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19.4326, Localizacion.e_LATITUD, 1e-6);
        assertEquals(-99.1332, Localizacion.e_LONGITUD, 1e-6);
    }

    @Test
    public void botones_y_menu_abren_su_seccion_y_atras_vuelve_al_inicio() {
        arrancar();
        // Each row holds a button id, the fragment class that must end up on top and the toolbar
        // title it must show.
        Object[][] a_BOTONES = {
                {R.id.o_BTN_1, ListadoOperadores.class, "Venta de tiempo aire"},
                {R.id.o_BTN_2, CatalogoServicios.class, "Pagar servicios"},
                {R.id.o_BTN_3, LeerCodigo.class, "Escanear token"},
                {R.id.o_BTN_4, ComparteSaldo.class, "Comparte saldo"},
                {R.id.o_BTN_5, CatalogoDepositos.class, "Depositar saldo"},
                {R.id.o_BTN_6, LeerCupones.class, "Escanear cupón"}};
        // Open, check, go back for every button, so each section also proves that back restores
        // the home invariant.
        for (Object[] a_BOTON : a_BOTONES) {
            o_GESTOR.findViewById((Integer) a_BOTON[0]).performClick();
            seccion((Class<?>) a_BOTON[1], (String) a_BOTON[2]);
            atras_al_inicio();
        }
        // Same check for side-menu items, opened through Anfitrion.menu instead of a button click.
        Object[][] a_MENU = {
                {R.id.nav_pagar_token, MenuPagoPrincipalSideMenu.class, "Pagar en establecimiento"},
                {R.id.nav_mapa, Mapas.class, "Mapa"},
                {R.id.nav_abonar_saldo, AbonarSaldoTarjeta.class, "Depositar saldo"},
                {R.id.nav_ganar_invitando, GanaInvitando.class, "Gana dinero invitando"},
                {R.id.nav_lovemark, Paginador.class, "Lovemark"},
                {R.id.nav_giftcard, CatalogoGiftcard.class, "Mis Monederos"},
                {R.id.nav_cupones, Cupones.class, "Canjear cupón"},
                {R.id.nav_estado_cuenta, EstadoCuenta.class, "Estado de cuenta"},
                {R.id.nav_admon_perfil, AdmonPerfil.class, "Configuraciones"}};
        for (Object[] a_ELEMENTO : a_MENU) {
            Anfitrion.menu(o_GESTOR, (Integer) a_ELEMENTO[0]);
            seccion((Class<?>) a_ELEMENTO[1], (String) a_ELEMENTO[2]);
            atras_al_inicio();
        }
        // De una seccion a otra por el menu: el regreso sigue llevando al inicio
        o_GESTOR.findViewById(R.id.o_BTN_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Anfitrion.menu(o_GESTOR, R.id.nav_mapa);
        seccion(Mapas.class, "Mapa");
        // Two names, not three: opening a section from another section through the menu does not
        // stack the earlier one.
        assertEquals(2, Application.a_PILA_NOMBRES.size());
        // A single back from Mapa returns straight to home.
        atras_al_inicio();
    }

    @Test
    public void segundo_arranque_tras_cerrar_con_atras_vuelve_al_inicio_con_su_aspecto() {
        arrancar();
        // Atras en el inicio cierra la app (finishAffinity); el lanzador la abre de nuevo en el mismo proceso
        o_GESTOR.onBackPressed();
        // Back at home closes the app rather than popping the last back-stack entry.
        assertTrue(o_GESTOR.isFinishing());
        // The activity is stopped and a second launch runs in the same process, where static state
        // such as a_PILA_NOMBRES survives; arrancar checks home is restored to one name.
        Anfitrion.segundo_plano(o_GESTOR);
        arrancar();
        o_GESTOR.findViewById(R.id.o_BTN_2).performClick();
        seccion(CatalogoServicios.class, "Pagar servicios");
        atras_al_inicio();
    }

    @Test
    public void enlaces_del_menu_y_push_abierto() {
        arrancar();
        Anfitrion.menu(o_GESTOR, R.id.nav_preguntas);
        // Each link item starts an ACTION_VIEW intent for its page; vista() consumes that intent.
        assertEquals("http://www.pagos-app.example/faqs.php", vista());
        Anfitrion.menu(o_GESTOR, R.id.nav_codiciones);
        assertEquals("http://pagos-app.example/terminosycondiciones.php", vista());
        Anfitrion.menu(o_GESTOR, R.id.nav_privacidad);
        assertEquals("http://pagos-app.example/avisoprivacidad.php", vista());
        Anfitrion.menu(o_GESTOR, R.id.nav_correo);
        // The mail item starts a chooser wrapping an ACTION_SENDTO intent; the address is read
        // from its data's scheme-specific part.
        Intent o_SELECTOR = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, o_SELECTOR.getAction());
        Intent o_CORREO = o_SELECTOR.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, o_CORREO.getAction());
        assertEquals("consultas@pagos-app.example", o_CORREO.getData().getSchemeSpecificPart());
        // Opening links and mail leaves the app on home with a single name in the stack.
        assertEquals(1, Application.a_PILA_NOMBRES.size());
        assertTrue(Anfitrion.arriba(o_GESTOR) instanceof PantallaPrincipal);

        // Push abierto por el usuario: Parse entrega com.parse.push.intent.OPEN a ReceptorPush
        Anfitrion.app().sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(Anfitrion.app().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\": \"Nueva promoción\", \"url\": \"https://promos.example/verano\"}"));
        // The url from the broadcast's JSON must open WebView within 5 seconds, and the page's
        // back must lead to GestorFragmento.
        Activity o_PAGINA = Anfitrion.siguiente(o_GESTOR, 5000);
        assertTrue(String.valueOf(o_PAGINA), o_PAGINA instanceof WebView);
        assertEquals("https://promos.example/verano",
                shadowOf((android.webkit.WebView) o_PAGINA.findViewById(R.id.webView)).getLastLoadedUrl());
        o_PAGINA.onBackPressed();
        assertTrue(Anfitrion.siguiente(o_PAGINA, 5000) instanceof GestorFragmento);
    }

    @Test
    public void sesion_que_el_servidor_ya_no_acepta_vuelve_al_carrusel() {
        // Stores a JWT the substitute server rejects; opening the drawer triggers the request that
        // exposes it.
        Comunicacion.guardar_jwt("sesion.no.valida", Anfitrion.app());
        arrancar();
        ((DrawerLayout) o_GESTOR.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Activity o_CARRUSEL = Anfitrion.siguiente(o_GESTOR, 15000);
        assertTrue(String.valueOf(o_CARRUSEL), o_CARRUSEL instanceof AdminPager);
        // The rejected session is cleared: empty JWT and no stored flag, so the next launch will
        // not reuse it.
        assertEquals("", Comunicacion.obtener_jwt(o_CARRUSEL));
        assertFalse(Comunicacion.existe_bandera(o_CARRUSEL));
    }

    @Test
    public void ubicacion_con_camara_negada_y_red_encendida_al_volver_recibe_posiciones() {
        LocationManager o_UBICACION = (LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers off and location plus camera permissions denied; e_LATITUD reset to 0 so
        // a later value proves a new fix arrived.
        shadowOf(o_UBICACION).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(o_UBICACION).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Anfitrion.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Localizacion.e_LATITUD = 0;
        arrancar();
        // El usuario concede la ubicacion y niega la camara
        ShadowActivity.PermissionsRequest o_PETICION = shadowOf(o_GESTOR).getLastRequestedPermission();
        // The shadow grants must agree with the results passed, or the activity's own permission
        // checks would still fail.
        shadowOf(Anfitrion.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int[] a_RESULTADOS = new int[o_PETICION.requestedPermissions.length];
        for (int i = 0; i < a_RESULTADOS.length; i++)
            if (Manifest.permission.CAMERA.equals(o_PETICION.requestedPermissions[i]))
                a_RESULTADOS[i] = PackageManager.PERMISSION_DENIED;
        // Request code 1 is the code the activity handles for this request.
        o_GESTOR.onRequestPermissionsResult(1, o_PETICION.requestedPermissions, a_RESULTADOS);
        // Denying only the camera must not produce the location-denied toast.
        assertNotEquals("El permiso de localización fue negado", ShadowToast.getTextOfLatestToast());
        // Sin proveedor encendido no hay posiciones; el usuario enciende la red y vuelve a la app
        shadowOf(o_UBICACION).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Anfitrion.segundo_plano(o_GESTOR);
        // The pause and resume after enabling the network must register for updates, so the
        // Guadalajara-area fix reaches Localizacion.
        Anfitrion.primer_plano(o_GESTOR);
        Location o_POSICION = new Location(LocationManager.NETWORK_PROVIDER);
        o_POSICION.setLatitude(20.6597);
        o_POSICION.setLongitude(-103.3496);
        shadowOf(o_UBICACION).simulateLocation(o_POSICION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20.6597, Localizacion.e_LATITUD, 1e-6);
    }

    @Test
    public void ubicacion_negada_se_avisa_y_no_se_vuelve_a_pedir_al_cerrar_el_aviso() {
        shadowOf(Anfitrion.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        arrancar();
        ShadowActivity.PermissionsRequest o_PETICION = shadowOf(o_GESTOR).getLastRequestedPermission();
        int[] a_RESULTADOS = new int[o_PETICION.requestedPermissions.length];
        // Every requested permission is denied, location included.
        java.util.Arrays.fill(a_RESULTADOS, PackageManager.PERMISSION_DENIED);
        o_GESTOR.onRequestPermissionsResult(1, o_PETICION.requestedPermissions, a_RESULTADOS);
        assertEquals("El permiso de localización fue negado", ShadowToast.getTextOfLatestToast());
        // El dialogo de permisos se cierra y la actividad vuelve al frente: no se pide otra vez
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(o_GESTOR);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(o_GESTOR);
        assertSame(o_PETICION, shadowOf(o_GESTOR).getLastRequestedPermission());
    }

    @Test
    public void sin_permiso_de_telefono_la_cabecera_igual_muestra_el_saldo() {
        arrancar();
        // El usuario quita el permiso de telefono: el FINGERPRINT ya no puede leer los identificadores
        shadowOf(Anfitrion.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Denied both at the app level and in the telephony shadow, so reading phone identifiers
        // fails; the header must still load the balance.
        shadowOf((TelephonyManager) Anfitrion.app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ((DrawerLayout) o_GESTOR.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return o_GESTOR.o_TV_SALDO.getText().toString().startsWith("Saldo:$");
            }
        }, 15000);
        assertEquals("Saldo:$1,500.00", o_GESTOR.o_TV_SALDO.getText().toString());
    }

    /** Splash con sesion guardada: abre la pantalla principal */
    private void arrancar() {
        // Anfitrion.arrancar returns the activity reached after the splash; atras_al_inicio then
        // verifies the start state.
        o_GESTOR = (GestorFragmento) Anfitrion.arrancar();
        atras_al_inicio();
    }

    private TextView titulo() {
        return (TextView) o_GESTOR.findViewById(R.id.titulo_toolbar);
    }

    private int color_barra() {
        // The toolbar background is expected to be a ColorDrawable in both states; another
        // drawable would fail the cast.
        return ((ColorDrawable) o_GESTOR.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    /** La seccion abierta: su fragmento arriba, su titulo visible, barra naranja y sin logo */
    private void seccion(Class<?> o_CLASE, String e_TITULO) {
        // Runs pending fragment transactions and titles before the section is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(e_TITULO + ": " + Anfitrion.arriba(o_GESTOR), o_CLASE.isInstance(Anfitrion.arriba(o_GESTOR)));
        assertEquals(e_TITULO, titulo().getText().toString());
        assertEquals(View.VISIBLE, titulo().getVisibility());
        // Inside a section the toolbar is orange naranja_token and the logo is hidden.
        assertEquals(ContextCompat.getColor(o_GESTOR, R.color.naranja_token), color_barra());
        assertEquals(View.GONE, o_GESTOR.findViewById(R.id.o_IV_WELTERIX).getVisibility());
    }

    /** Atras (si hay seccion) y el inicio como lo deja onCreate: un titulo en la pila, barra translucida, logo */
    private void atras_al_inicio() {
        // Back is pressed only when a section is on top, so the same helper also verifies the
        // state right after launch.
        if (!(Anfitrion.arriba(o_GESTOR) instanceof PantallaPrincipal))
            o_GESTOR.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof PantallaPrincipal);
        // Home invariant: one back-stack entry, one name, the hidden title "Pantalla principal",
        // translucent #88000000 toolbar and visible logo.
        assertEquals(1, o_GESTOR.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, Application.a_PILA_NOMBRES.size());
        assertEquals("Pantalla principal", titulo().getText().toString());
        assertEquals(View.GONE, titulo().getVisibility());
        assertEquals(Color.parseColor("#88000000"), color_barra());
        assertEquals(View.VISIBLE, o_GESTOR.findViewById(R.id.o_IV_WELTERIX).getVisibility());
    }

    /** La pagina que abrio un enlace del menu (ACTION_VIEW) */
    private String vista() {
        // Consumes the next started activity, so each call sees only the intent from the last menu
        // item.
        Intent o_INTENT = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, o_INTENT.getAction());
        return o_INTENT.getDataString();
    }

}
