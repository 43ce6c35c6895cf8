package welterix.com.stx.welterix;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servidor.Servidor;
import welterix.com.stx.welterix.Lovemark.Paginador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lovemarks (menu lateral "Lovemark"): el directorio lista las de datos.json con las propias
 * marcadas; tocar el corazon agrega una y quita otra, en la lista y en el servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class LovemarkTest {

    private GestorFragmento o_GESTOR;

    @Test
    public void el_directorio_agrega_y_quita_lovemarks() {
        Servidor o_SERVIDOR = Anfitrion.preparar();
        o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.menu(o_GESTOR, R.id.nav_lovemark);
        esperar("Café Andrade", "Quitar de mis lovemarks");
        assertTrue(Anfitrion.arriba(o_GESTOR) instanceof Paginador);

        // Las tres de datos.json; solo Café Andrade es de Ana
        assertEquals(Arrays.asList("Café Andrade", "Librería El Faro", "Panadería La Espiga"), nombres());
        assertEquals("Agregar a mis lovemarks", corazon("Librería El Faro").getContentDescription());
        assertEquals("Agregar a mis lovemarks", corazon("Panadería La Espiga").getContentDescription());

        corazon("Librería El Faro").performClick();
        esperar("Librería El Faro", "Quitar de mis lovemarks");
        assertTrue(seguidores(o_SERVIDOR, 1).contains(new JsonPrimitive("5512345678")));

        corazon("Café Andrade").performClick();
        esperar("Café Andrade", "Agregar a mis lovemarks");
        assertFalse(seguidores(o_SERVIDOR, 0).contains(new JsonPrimitive("5512345678")));
        assertEquals("Quitar de mis lovemarks", corazon("Librería El Faro").getContentDescription());
    }

    private ListView lista() {
        return (ListView) o_GESTOR.findViewById(R.id.lista_lovemarks);
    }

    private List<String> nombres() {
        List<String> a_NOMBRES = new ArrayList<String>();
        for (int i = 0; i < lista().getChildCount(); i++)
            a_NOMBRES.add(((TextView) lista().getChildAt(i).findViewById(R.id.nombre_lovemark)).getText().toString());
        return a_NOMBRES;
    }

    /** El corazon de la fila con ese nombre (null si la lista no la muestra) */
    private View corazon(String e_NOMBRE) {
        ListView o_LISTA = lista();
        for (int i = 0; o_LISTA != null && i < o_LISTA.getChildCount(); i++) {
            View o_FILA = o_LISTA.getChildAt(i);
            if (e_NOMBRE.equals(((TextView) o_FILA.findViewById(R.id.nombre_lovemark)).getText().toString()))
                return o_FILA.findViewById(R.id.corazon_lovemark);
        }
        return null;
    }

    /** Mueve el looper (y el reloj, para el dibujo de la lista) hasta que el corazon de esa fila diga e_ESTADO */
    private void esperar(final String e_NOMBRE, final String e_ESTADO) {
        assertTrue(e_NOMBRE + ": " + e_ESTADO, Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                View o_CORAZON = corazon(e_NOMBRE);
                return o_CORAZON != null && e_ESTADO.equals(o_CORAZON.getContentDescription());
            }
        }, 15000));
    }

    private static JsonArray seguidores(Servidor o_SERVIDOR, int e_INDICE) {
        return o_SERVIDOR.seccion("lovemarks").get(e_INDICE).getAsJsonObject().getAsJsonArray("SEGUIDORES");
    }

}
