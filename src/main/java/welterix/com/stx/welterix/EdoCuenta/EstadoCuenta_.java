/*
 * Subclass of EstadoCuenta that wires its views and click handlers through the androidannotations
 * view-change notifier. onCreate puts this instance's notifier in place around init_, which
 * registers the fragment as a listener. After onViewCreated the notifier calls onViewChanged,
 * which looks up thirteen views by id into the inherited fields, attaches handlers that forward to
 * clicFiltroFechas, clicFiltroBolsas and clickItemLista, and then calls main. findViewById works
 * only while contentView_ is set, between onCreateView and onDestroyView, and FragmentBuilder_
 * creates instances with their arguments already attached.
 */
package welterix.com.stx.welterix.EdoCuenta;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import welterix.com.stx.welterix.R;

public final class EstadoCuenta_ extends EstadoCuenta
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ current only while init_ and super.onCreate
        // run, so registrations go to this instance, and restoring the previous notifier
        // afterwards leaves other instances' registrations alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside the view's
        // lifetime give null.
        return (contentView_ == null? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent class wins; filtro_reporte is inflated only when super returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.filtro_reporte, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets the released views be collected; onViewChanged fills
        // them again when a new view is created.
        contentView_ = null;
        filtro_fechas = null;
        filtro_bolsas = null;
        tvSaldoInicial = null;
        tvSaldoFinal = null;
        saldo_inicial = null;
        saldo_final = null;
        tvTotalCargos = null;
        tvTotalAbonos = null;
        total_cargos = null;
        total_abonos = null;
        tvDetalle = null;
        mensaje_defecto = null;
        lista_movimientos = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super means the lookups and main run only after the parent class has
        // finished its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        filtro_fechas = ((TextView) hasViews.findViewById(R.id.filtro_fechas));
        filtro_bolsas = ((TextView) hasViews.findViewById(R.id.filtro_bolsas));
        tvSaldoInicial = ((TextView) hasViews.findViewById(R.id.tvSaldoInicial));
        tvSaldoFinal = ((TextView) hasViews.findViewById(R.id.tvSaldoFinal));
        saldo_inicial = ((TextView) hasViews.findViewById(R.id.saldo_inicial));
        saldo_final = ((TextView) hasViews.findViewById(R.id.saldo_final));
        tvTotalCargos = ((TextView) hasViews.findViewById(R.id.tvTotalCargos));
        tvTotalAbonos = ((TextView) hasViews.findViewById(R.id.tvTotalAbonos));
        total_cargos = ((TextView) hasViews.findViewById(R.id.total_cargos));
        total_abonos = ((TextView) hasViews.findViewById(R.id.total_abonos));
        tvDetalle = ((TextView) hasViews.findViewById(R.id.tvDetalle));
        mensaje_defecto = ((TextView) hasViews.findViewById(R.id.mensaje_defecto));
        lista_movimientos = ((ListView) hasViews.findViewById(R.id.lista_movimientos));
        // Each null check lets the layout omit that view without a crash; its handler is simply
        // not attached.
        if (filtro_fechas != null) {
            filtro_fechas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EstadoCuenta_.this.clicFiltroFechas();
                }
            });
        }
        if (filtro_bolsas != null) {
            filtro_bolsas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EstadoCuenta_.this.clicFiltroBolsas();
                }
            });
        }
        if (lista_movimientos != null) {
            lista_movimientos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EstadoCuenta_.this.clickItemLista(position);
                }
            });
        }
        // main runs last, so all fields and listeners are set before it.
        main();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, EstadoCuenta> {

        @Override
        public EstadoCuenta build() {
            EstadoCuenta_ fragment_ = new EstadoCuenta_();
            // The arguments collected by the builder become the fragment's arguments, and the
            // concrete EstadoCuenta_ is returned typed as EstadoCuenta.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
