package welterix.com.stx.welterix;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import welterix.com.stx.welterix.Mapas.Mapas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mapa de establecimientos (menu lateral "Mapa"): abre en Guadalajara con sus comercios y el boton
 * "Mi ubicación" lo lleva a la posicion del telefono, con los comercios cercanos de datos.json y
 * ninguno de los lejanos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapaTest {

    @Test
    public void mi_ubicacion_muestra_los_comercios_cercanos_y_no_los_lejanos() {
        Anfitrion.preparar();
        // El telefono esta en el centro de la Ciudad de Mexico
        LocationManager o_LOCALIZACION = (LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(o_LOCALIZACION).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location o_POSICION = new Location(LocationManager.NETWORK_PROVIDER);
        o_POSICION.setLatitude(19.4326);
        o_POSICION.setLongitude(-99.1332);
        o_POSICION.setTime(System.currentTimeMillis());
        shadowOf(o_LOCALIZACION).simulateLocation(o_POSICION);

        GestorFragmento o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.menu(o_GESTOR, R.id.nav_mapa);
        Mapas o_MAPAS = (Mapas) Anfitrion.arriba(o_GESTOR);
        View o_MAPA = o_MAPAS.getChildFragmentManager().findFragmentById(R.id.map).getView();

        // La camara inicial (Guadalajara) trae los comercios de ahi
        assertEquals(Arrays.asList("Café Expiatorio", "Tortas Ahogadas El Güero"),
                marcadores(o_MAPA, "Café Expiatorio", "Tortas Ahogadas El Güero"));

        ArrayList<View> a_BOTON = new ArrayList<View>();
        o_MAPA.findViewsWithText(a_BOTON, "Mi ubicación", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, a_BOTON.size());
        a_BOTON.get(0).performClick();

        // Cerca: los tres del centro y la Condesa; lejos: Guadalajara, Puebla y Monterrey
        assertEquals(Arrays.asList("Café Madero", "Panadería La Alameda", "Tacos La Condesa"),
                marcadores(o_MAPA, "Café Madero", "Panadería La Alameda", "Tacos La Condesa"));
    }

    @Test
    public void buscar_antes_de_que_el_mapa_este_listo_no_truena() {
        Anfitrion.preparar();
        final GestorFragmento o_GESTOR = Anfitrion.principal("5512345678");
        ((android.support.design.widget.NavigationView) o_GESTOR.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_mapa, 0);
        // Solo hasta que el fragmento tenga su vista: el aviso del mapa (getMapAsync) aun no llega
        while (o_GESTOR.findViewById(R.id.btn_buscar_puntos) == null)
            shadowOf(Looper.getMainLooper()).runOneTask();
        o_GESTOR.findViewById(R.id.btn_buscar_puntos).performClick();
        View o_MAPA = ((Mapas) Anfitrion.arriba(o_GESTOR)).getChildFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals(Arrays.asList("Café Expiatorio", "Tortas Ahogadas El Güero"),
                marcadores(o_MAPA, "Café Expiatorio", "Tortas Ahogadas El Güero"));
    }

    @Test
    public void al_salir_del_mapa_deja_de_pedir_la_ubicacion() {
        Anfitrion.preparar();
        LocationManager o_LOCALIZACION = (LocationManager) Anfitrion.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(o_LOCALIZACION).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GestorFragmento o_GESTOR = Anfitrion.principal("5512345678");
        int e_ANTES = shadowOf(o_LOCALIZACION).getLocationUpdateListeners().size();
        Anfitrion.menu(o_GESTOR, R.id.nav_mapa);
        assertEquals(e_ANTES + 1, shadowOf(o_LOCALIZACION).getLocationUpdateListeners().size());
        o_GESTOR.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(e_ANTES, shadowOf(o_LOCALIZACION).getLocationUpdateListeners().size());
    }

    /** Avanza el reloj (la camara espera 1 s antes de pedir) hasta que el mapa liste esos marcadores; los da ordenados */
    private static List<String> marcadores(final View o_MAPA, String... a_ESPERADOS) {
        final HashSet<String> a_CONJUNTO = new HashSet<String>(Arrays.asList(a_ESPERADOS));
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
                return new HashSet<String>(Anfitrion.textos(o_MAPA)).equals(a_CONJUNTO);
            }
        }, 20000);
        List<String> a_TEXTOS = new ArrayList<String>(Anfitrion.textos(o_MAPA));
        java.util.Collections.sort(a_TEXTOS);
        return a_TEXTOS;
    }

}
