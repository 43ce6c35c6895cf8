package welterix.com.stx.welterix.EdoCuenta;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import welterix.com.stx.welterix.R;

/**
 * Estado de cuenta con filtros de fechas y de bolsas. Las vistas y los clics los enlaza
 * EstadoCuenta_, por eso las instancias salen de newInstance. Su issue agrega la consulta al
 * servidor, los filtros y el detalle de cada movimiento.
 */
@EFragment(R.layout.filtro_reporte)
public class EstadoCuenta extends Fragment {

    @ViewById
    TextView filtro_fechas, filtro_bolsas, tvSaldoInicial, tvSaldoFinal, saldo_inicial, saldo_final,
            tvTotalCargos, tvTotalAbonos, total_cargos, total_abonos, tvDetalle, mensaje_defecto;
    @ViewById
    ListView lista_movimientos;

    public static EstadoCuenta newInstance() {
        return EstadoCuenta_.builder().build();
    }

    @AfterViews
    public void main() {
        // Sin movimientos cargados se muestra el mensaje por defecto
        if (mensaje_defecto != null)
            mensaje_defecto.setVisibility(View.VISIBLE);
    }

    @Click(R.id.filtro_fechas)
    public void clicFiltroFechas() {
        // Lo completa su issue: elegir el periodo
    }

    @Click(R.id.filtro_bolsas)
    public void clicFiltroBolsas() {
        // Lo completa su issue: elegir la bolsa
    }

    @ItemClick(R.id.lista_movimientos)
    public void clickItemLista(int e_POSICION) {
        // Lo completa su issue: abrir el detalle del movimiento
    }
}
