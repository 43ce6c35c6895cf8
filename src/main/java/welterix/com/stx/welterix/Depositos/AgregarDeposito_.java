/*
 * Subclass of AgregarDeposito that inflates its layout, finds its views and attaches click
 * handlers before main runs. onCreate installs a private OnViewChangedNotifier while init_
 * registers this fragment as its listener, then restores the previous notifier. onViewCreated then
 * fires that notifier, which calls onViewChanged. onDestroyView clears the view references, and
 * builder creates instances that carry arguments.
 */
package welterix.com.stx.welterix.Depositos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import welterix.com.stx.welterix.R;

public final class AgregarDeposito_ extends AgregarDeposito
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes the registration in init_ go to this instance's own
        // notifier; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside those
        // points find no views.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container,
                savedInstanceState);
        // Fragment.onCreateView returns null by default, and AgregarDeposito does not override it,
        // so the layout is inflated here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragmento_agregar_deposito, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets the old views be released; onViewChanged finds them
        // again when a new view is created.
        contentView_ = null;
        o_TV_MONTO = null;
        o_TV_FOLIO = null;
        o_TV_BANCO = null;
        o_ET_DIA = null;
        o_ET_MES = null;
        o_ET_ANIO = null;
        o_TV_REFERENCIA = null;
        o_TV_CAJERO = null;
        o_ET_MONTO = null;
        o_ET_FOLIO = null;
        o_ET_CAJERO = null;
        o_BTN_REGISTRAR = null;
        o_BTN_AYUDA = null;
        o_SP_BANCOS = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so the view is in place; this calls onViewChanged, which binds the
        // views and runs main.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AgregarDeposito_.FragmentBuilder_ builder() {
        return new AgregarDeposito_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        o_TV_MONTO = (TextView) hasViews.findViewById(R.id.o_TV_MONTO);
        o_TV_FOLIO = (TextView) hasViews.findViewById(R.id.o_TV_FOLIO);
        o_TV_BANCO = (TextView) hasViews.findViewById(R.id.o_TV_BANCO);
        o_ET_DIA = (TextView) hasViews.findViewById(R.id.o_ET_DIA);
        o_ET_MES = (TextView) hasViews.findViewById(R.id.o_ET_MES);
        o_ET_ANIO = (TextView) hasViews.findViewById(R.id.o_ET_ANIO);
        o_TV_REFERENCIA = (TextView) hasViews.findViewById(R.id.o_TV_REFERENCIA);
        o_TV_CAJERO = (TextView) hasViews.findViewById(R.id.o_TV_CAJERO);
        o_ET_MONTO = (EditText) hasViews.findViewById(R.id.o_ET_MONTO);
        o_ET_FOLIO = (EditText) hasViews.findViewById(R.id.o_ET_FOLIO);
        o_ET_CAJERO = (EditText) hasViews.findViewById(R.id.o_ET_CAJERO);
        o_BTN_REGISTRAR = (Button) hasViews.findViewById(R.id.o_BTN_REGISTRAR);
        o_BTN_AYUDA = (ImageView) hasViews.findViewById(R.id.o_BTN_AYUDA);
        o_SP_BANCOS = (Spinner) hasViews.findViewById(R.id.o_SP_BANCOS);
        View view_o_LL_FECHA = hasViews.findViewById(R.id.o_LL_FECHA);
        // A view missing from the layout simply gets no listener instead of failing.
        if (o_TV_REFERENCIA != null) {
            o_TV_REFERENCIA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AgregarDeposito_.this.clicReferencia();
                }
            });
        }
        if (o_BTN_REGISTRAR != null) {
            o_BTN_REGISTRAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AgregarDeposito_.this.clicRegistrar();
                }
            });
        }
        if (view_o_LL_FECHA != null) {
            view_o_LL_FECHA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AgregarDeposito_.this.clicFechas();
                }
            });
        }
        // main runs last because it uses the views and listeners bound above.
        main();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<AgregarDeposito_.FragmentBuilder_, AgregarDeposito> {

        @Override
        public AgregarDeposito build() {
            // The arguments collected by the builder are attached before the fragment is returned.
            AgregarDeposito_ fragment_ = new AgregarDeposito_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
