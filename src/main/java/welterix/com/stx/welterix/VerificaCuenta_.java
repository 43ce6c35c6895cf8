/*
 * Wraps VerificaCuenta in AndroidAnnotations form. When a layout is set, onViewChanged looks up
 * five views by id into fields of the superclass. It wires the Continue button to continuar() and
 * the confirmation field's editor action to onEditorAction, then calls main(). Because each
 * setContentView variant notifies, setting a layout again rebinds everything and runs main()
 * again.
 */
package welterix.com.stx.welterix;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclase en la forma de AndroidAnnotations 3.3.2: pone el layout, enlaza las vistas y los
 * eventos de VerificaCuenta y al final llama a main().
 */
public final class VerificaCuenta_
    extends VerificaCuenta
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as the splash screen: registration during super.onCreate goes to this
        // instance and the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last; the overridden setContentView triggers onViewChanged, which
        // binds the views.
        setContentView(R.layout.actividad_verifica_cuenta);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; only the two listener hookups below are guarded
        // against that.
        o_TV_TITULO_VERIFICA = ((TextView) hasViews.findViewById(R.id.o_TV_TITULO_VERIFICA));
        o_TV_VERIFICAR = ((TextView) hasViews.findViewById(R.id.o_TV_VERIFICAR));
        o_TV_CONFIRMACION = ((TextView) hasViews.findViewById(R.id.o_TV_CONFIRMACION));
        o_BTN_CONTINUAR = ((Button) hasViews.findViewById(R.id.o_BTN_CONTINUAR));
        o_ET_CONFIRMACION = ((EditText) hasViews.findViewById(R.id.o_ET_CONFIRMACION));
        if (o_BTN_CONTINUAR!= null) {
            o_BTN_CONTINUAR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VerificaCuenta_.this.continuar();
                }

            }
            );
        }
        {
            // The confirmation field is looked up again as a plain TextView to attach the
            // editor-action listener.
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_CONFIRMACION));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // The KeyEvent is dropped; the superclass result decides whether the
                        // editor action is consumed.
                        return VerificaCuenta_.this.onEditorAction(textView, actionId);
                    }

                }
                );
            }
        }
        // main() al final, con todas las vistas enlazadas
        main();
    }

}
