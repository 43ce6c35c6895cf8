package welterix.com.stx.welterix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.Movimiento;
import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.EdoCuenta.DetalleMovimiento;
import welterix.com.stx.welterix.EdoCuenta.EstadoCuenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Estado de cuenta (menu lateral "Estado de cuenta"): movimientos del periodo con totales y saldos,
 * filtros de bolsa y de periodo, y la nota de un movimiento en DetalleMovimiento.
 */
@RunWith(RobolectricTestRunner.class)
public class EstadoCuentaTest {

    private Servidor o_SERVIDOR;
    private Movimiento o_PAGO;
    private GestorFragmento o_GESTOR;
    private ListView o_LISTA;

    @Before
    public void preparar() {
        o_SERVIDOR = Anfitrion.preparar();
        // Un pago y un abono como los escriben Pagos y Tarjeta (tienen sus propias pruebas)
        Usuario o_ANA = o_SERVIDOR.usuario("5512345678");
        o_PAGO = o_SERVIDOR.mover(o_ANA, Servidor.BOLSA_PRINCIPAL, -250, "Pago en Café La Esquina");
        o_PAGO.o_EXTRA.addProperty("TRANSACCION", "TX-482913");
        o_PAGO.o_EXTRA.addProperty("TOKEN", "482913");
        o_SERVIDOR.mover(o_ANA, Servidor.BOLSA_PRINCIPAL, 300, "Abono con tarjeta");

        o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.menu(o_GESTOR, R.id.nav_estado_cuenta);
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof EstadoCuenta);
        o_LISTA = (ListView) o_GESTOR.findViewById(R.id.lista_movimientos);
        esperar_consulta();
    }

    @Test
    public void estado_del_periodo_con_totales_y_filtros_de_bolsa_y_periodo() {
        // Mes actual, todas las bolsas: los saldos iniciales (WELTERIX y GIFTCARD_CINE), el pago y el abono
        assertEquals(Arrays.asList("$0.00", "$250.00", "$1,800.00", "$1,550.00"), totales());
        assertEquals(4, o_LISTA.getAdapter().getCount());
        assertEquals(Arrays.asList("Pago en Café La Esquina", "-", "$250.00", "$1,250.00"), fila(2));
        assertEquals(Arrays.asList("Abono con tarjeta", "+", "$300.00", "$1,550.00"), fila(3));
        assertEquals(View.GONE, o_GESTOR.findViewById(R.id.mensaje_defecto).getVisibility());

        // Filtro de bolsas: solo el saldo Welterix
        o_GESTOR.findViewById(R.id.filtro_bolsas).performClick();
        ListView o_BOLSAS = lista_del_dialogo();
        assertEquals(Arrays.asList("Todos los monederos", "Saldo Welterix", "Giftcard Cines del Valle"), textos(o_BOLSAS, R.id.tvContenido));
        elegir(o_BOLSAS, 1);
        assertEquals("Saldo Welterix", texto(R.id.filtro_bolsas));
        assertEquals(Arrays.asList("$0.00", "$250.00", "$1,550.00", "$1,300.00"), totales());
        assertEquals(3, o_LISTA.getAdapter().getCount());

        // El mes anterior no tiene movimientos: mensaje por defecto
        o_GESTOR.findViewById(R.id.filtro_fechas).performClick();
        elegir(lista_del_dialogo(), 1);
        assertEquals(0, o_LISTA.getAdapter().getCount());
        assertEquals(View.VISIBLE, o_GESTOR.findViewById(R.id.mensaje_defecto).getVisibility());
        assertEquals("No hay movimientos en este periodo", texto(R.id.mensaje_defecto));
        assertEquals(Arrays.asList("$0.00", "$0.00", "$0.00", "$0.00"), totales());
    }

    @Test
    public void nota_guardada_en_un_movimiento_se_ve_al_reabrirlo() {
        abrir_detalle(2);
        assertEquals("", texto(R.id.tvContenidoNota));
        o_GESTOR.findViewById(R.id.et_editar_nota).performClick();
        ((TextView) o_GESTOR.findViewById(R.id.edContenidoNota)).setText("Desayuno con el equipo");
        o_GESTOR.findViewById(R.id.et_editar_nota).performClick();
        Anfitrion.esperar_aviso("Se ha cambiado la nota");
        assertEquals("Desayuno con el equipo", o_PAGO.e_NOTA);

        // Atras vuelve al estado de cuenta, que se consulta de nuevo; el detalle muestra la nota guardada
        o_GESTOR.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof EstadoCuenta);
        o_LISTA = (ListView) o_GESTOR.findViewById(R.id.lista_movimientos);
        esperar_consulta();
        abrir_detalle(2);
        assertEquals("Desayuno con el equipo", texto(R.id.tvContenidoNota));
        assertEquals("#482913", texto(R.id.detalle_token));
    }

    private void abrir_detalle(int e_POSICION) {
        o_LISTA.performItemClick(o_LISTA.getAdapter().getView(e_POSICION, null, o_LISTA), e_POSICION, e_POSICION);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(Anfitrion.arriba(o_GESTOR)), Anfitrion.arriba(o_GESTOR) instanceof DetalleMovimiento);
        assertEquals("Detalle de movimiento", texto(R.id.titulo_toolbar));
    }

    /** Espera a que la consulta del estado de cuenta conteste (se cierra su dialogo de progreso) */
    private void esperar_consulta() {
        assertTrue(Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                Dialog o_DIALOGO = ShadowDialog.getLatestDialog();
                return o_DIALOGO instanceof ProgressDialog && !o_DIALOGO.isShowing();
            }
        }, 15000));
    }

    /** Espera el dialogo de un filtro y da su lista */
    private ListView lista_del_dialogo() {
        assertTrue(Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                Dialog o_DIALOGO = ShadowDialog.getLatestDialog();
                return o_DIALOGO instanceof AlertDialog && o_DIALOGO.isShowing();
            }
        }, 15000));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Elige un renglon del filtro y espera la nueva consulta */
    private void elegir(ListView o_OPCIONES, int e_POSICION) {
        o_OPCIONES.performItemClick(o_OPCIONES.getAdapter().getView(e_POSICION, null, o_OPCIONES), e_POSICION, e_POSICION);
        esperar_consulta();
    }

    /** Saldo inicial, total cargos, total abonos y saldo final */
    private List<String> totales() {
        return Arrays.asList(texto(R.id.saldo_inicial), texto(R.id.total_cargos), texto(R.id.total_abonos), texto(R.id.saldo_final));
    }

    /** Concepto, signo, cantidad y saldo del renglon */
    private List<String> fila(int e_POSICION) {
        View o_FILA = o_LISTA.getAdapter().getView(e_POSICION, null, o_LISTA);
        List<String> a_TEXTOS = new ArrayList<String>();
        for (int e_ID : new int[]{R.id.id_concepto, R.id.id_saldo_abono, R.id.cantidad_movimiento, R.id.saldo_movimiento})
            a_TEXTOS.add(((TextView) o_FILA.findViewById(e_ID)).getText().toString());
        return a_TEXTOS;
    }

    private static List<String> textos(ListView o_LISTA, int e_ID) {
        List<String> a_TEXTOS = new ArrayList<String>();
        for (int i = 0; i < o_LISTA.getAdapter().getCount(); i++)
            a_TEXTOS.add(((TextView) o_LISTA.getAdapter().getView(i, null, o_LISTA).findViewById(e_ID)).getText().toString());
        return a_TEXTOS;
    }

    private String texto(int e_ID) {
        return ((TextView) o_GESTOR.findViewById(e_ID)).getText().toString();
    }

}
