package welterix.com.stx.welterix;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import servidor.Movimiento;
import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.TAE.ConfirmaTAE;
import welterix.com.stx.welterix.TAE.NipTAE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Venta de tiempo aire desde el boton 1 de la pantalla principal: ListadoOperadores →
 * CatalogoProveedor (productos) → NipTAE → ConfirmaTAE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TaeTest {

    private static final String TELEFONO = "5512345678";
    private Servidor o_SERVIDOR;
    private Activity o_PRINCIPAL;

    @Before
    public void preparar() {
        o_SERVIDOR = Anfitrion.preparar();
        Anfitrion.sesion_guardada(TELEFONO);
        o_PRINCIPAL = Anfitrion.arrancar();
        assertTrue(String.valueOf(o_PRINCIPAL), o_PRINCIPAL instanceof GestorFragmento);
    }

    @Test
    public void recarga_de_un_producto() {
        Activity o_NIP = hasta_nip(0, 1, "5587654321");
        Anfitrion.teclear_nip(o_NIP, "1357");
        Activity o_CONFIRMA = Anfitrion.siguiente(o_NIP, 15000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaTAE);
        Usuario o_USUARIO = o_SERVIDOR.usuario(TELEFONO);
        Movimiento o_MOVIMIENTO = o_USUARIO.a_MOVIMIENTOS.get(o_USUARIO.a_MOVIMIENTOS.size() - 1);
        assertEquals("Tu recarga de saldo por $100.00 ha sido exitosa FOLIO " + o_MOVIMIENTO.e_FOLIO,
                ((TextView) o_CONFIRMA.findViewById(R.id.leyenda_traspaso)).getText().toString());
        assertEquals(1400.0, o_USUARIO.saldo(), 0.001);
        assertEquals("Recarga Telcel 5587654321", o_MOVIMIENTO.e_CONCEPTO);
    }

    @Test
    public void nip_incorrecto_muestra_su_mensaje() {
        Activity o_NIP = hasta_nip(0, 1, "5587654321");
        Anfitrion.teclear_nip(o_NIP, "2468");
        Anfitrion.esperar_aviso("NIP incorrecto");
        assertEquals("NIP incorrecto", ShadowToast.getTextOfLatestToast());
        assertTrue(!o_NIP.isFinishing());
        assertEquals(1500.0, o_SERVIDOR.usuario(TELEFONO).saldo(), 0.001);
    }

    /** Boton 1, operador e_OPERADOR, producto e_PRODUCTO, el telefono dos veces y Recargar: la pantalla del NIP */
    private Activity hasta_nip(int e_OPERADOR, int e_PRODUCTO, String e_DESTINO) {
        o_PRINCIPAL.findViewById(R.id.o_BTN_1).performClick();
        assertTrue(Anfitrion.esperar(hijos(R.id.lista_operadores), 15000));
        ListView o_LISTA = (ListView) o_PRINCIPAL.findViewById(R.id.lista_operadores);
        o_LISTA.performItemClick(o_LISTA.getChildAt(e_OPERADOR), e_OPERADOR, e_OPERADOR);
        assertTrue(Anfitrion.esperar(hijos(R.id.rvProductos), 15000));
        View o_PRODUCTO = ((RecyclerView) o_PRINCIPAL.findViewById(R.id.rvProductos)).getChildAt(e_PRODUCTO);
        o_PRODUCTO.performClick();
        ((EditText) o_PRODUCTO.findViewById(R.id.etTelefono1)).setText(e_DESTINO);
        ((EditText) o_PRODUCTO.findViewById(R.id.etTelefono2)).setText(e_DESTINO);
        o_PRODUCTO.findViewById(R.id.btnRecargar).performClick();
        Activity o_NIP = Anfitrion.siguiente(5000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof NipTAE);
        return o_NIP;
    }

    private Callable<Boolean> hijos(final int e_ID) {
        return new Callable<Boolean>() {
            public Boolean call() {
                android.view.ViewGroup o_VISTA = (android.view.ViewGroup) o_PRINCIPAL.findViewById(e_ID);
                return o_VISTA != null && o_VISTA.getChildCount() > 0;
            }
        };
    }

}
