/*
 * Subclass that finds the views and attaches the listeners that RegistroDatos declares through
 * annotations. onCreate registers this instance with its own view-change notifier. onCreateView
 * inflates the layout, and onViewCreated fires the notifier. That calls onViewChanged, which finds
 * every view field, attaches the click and editor listeners, and calls main(). onDestroyView drops
 * the root view and all the field references. FragmentBuilder_ gives another way to make an
 * instance, with builder-supplied arguments.
 */
package welterix.com.stx.welterix.Registro;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import welterix.com.stx.welterix.R;

public final class RegistroDatos_
        extends RegistroDatos
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped so that init_'s registration lands on this
        // instance's notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain Fragment's onCreateView returns null, so the layout is normally inflated here,
        // without attaching to the container; the fragment manager does that.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_registro_datos, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are cleared once the view is gone, including the static date views
        // the picker writes into.
        contentView_ = null;
        o_TV_NOMBRE = null;
        o_TV_CORREO = null;
        o_TV_FECHA = null;
        o_TV_SEXO = null;
        o_TV_TERMINOS = null;
        o_ET_DIA = null;
        o_ET_MES = null;
        o_ET_ANIO = null;
        o_ET_NOMBRE = null;
        o_ET_CORREO = null;
        o_RBTN_HOMBRE = null;
        o_RBTN_MUJER = null;
        o_RBTN_INDISTINTO = null;
        o_CB_TERMINOS = null;
        o_BTN_ENVIAR = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this instance, which was registered in init_, now that the
        // root view exists for findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        o_TV_NOMBRE = (TextView) hasViews.findViewById(R.id.o_TV_NOMBRE);
        o_TV_CORREO = (TextView) hasViews.findViewById(R.id.o_TV_CORREO);
        o_TV_FECHA = (TextView) hasViews.findViewById(R.id.o_TV_FECHA);
        o_TV_SEXO = (TextView) hasViews.findViewById(R.id.o_TV_SEXO);
        o_TV_TERMINOS = (TextView) hasViews.findViewById(R.id.o_TV_TERMINOS);
        o_ET_DIA = (TextView) hasViews.findViewById(R.id.o_ET_DIA);
        o_ET_MES = (TextView) hasViews.findViewById(R.id.o_ET_MES);
        o_ET_ANIO = (TextView) hasViews.findViewById(R.id.o_ET_ANIO);
        o_ET_NOMBRE = (EditText) hasViews.findViewById(R.id.o_ET_NOMBRE);
        o_ET_CORREO = (EditText) hasViews.findViewById(R.id.o_ET_CORREO);
        o_RBTN_HOMBRE = (RadioButton) hasViews.findViewById(R.id.o_RBTN_HOMBRE);
        o_RBTN_MUJER = (RadioButton) hasViews.findViewById(R.id.o_RBTN_MUJER);
        o_RBTN_INDISTINTO = (RadioButton) hasViews.findViewById(R.id.o_RBTN_INDISTINTO);
        o_CB_TERMINOS = (CheckBox) hasViews.findViewById(R.id.o_CB_TERMINOS);
        o_BTN_ENVIAR = (Button) hasViews.findViewById(R.id.o_BTN_ENVIAR);
        {
            View view = hasViews.findViewById(R.id.o_LL_FECHAS);
            // Each listener is attached only when its view exists in the layout, so a missing id
            // skips that wiring instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RegistroDatos_.this.clickFechas();
                    }
                }
                );
            }
        }
        {
            if (o_BTN_ENVIAR!= null) {
                o_BTN_ENVIAR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RegistroDatos_.this.clicEnviar();
                    }
                }
                );
            }
        }
        {
            if (o_TV_TERMINOS!= null) {
                o_TV_TERMINOS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RegistroDatos_.this.clicTerminos();
                    }
                }
                );
            }
        }
        {
            if (o_ET_NOMBRE!= null) {
                o_ET_NOMBRE.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        return RegistroDatos_.this.editorAction();
                    }
                }
                );
            }
        }
        // Runs last, so all fields are bound before main styles them.
        main();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_ , RegistroDatos >
    {


        @Override
        public RegistroDatos build() {
            RegistroDatos_ fragment_ = new RegistroDatos_();
            // args holds whatever the builder collected; an empty builder yields a fragment with
            // an empty bundle.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
