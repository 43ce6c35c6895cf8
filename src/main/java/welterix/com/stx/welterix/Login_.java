/*
 * Extends Login to set its layout and wire its views and handlers. onCreate installs a private
 * notifier while Login.onCreate runs, and each setContentView then makes that notifier call
 * onViewChanged. onViewChanged looks up the views into Login's fields, attaches the button and
 * keyboard-action handlers, and finally calls main().
 */
package welterix.com.stx.welterix;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
 * eventos de Login y al final llama a main().
 */
public final class Login_
    extends Login
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so this activity registers
        // with its own notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.actividad_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation; the override meets HasViews, through which onViewChanged looks up the
        // views.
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
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        o_ET_CORREO = ((EditText) hasViews.findViewById(R.id.o_ET_CORREO));
        o_ET_CLAVE = ((EditText) hasViews.findViewById(R.id.o_ET_CLAVE));
        o_TV_CORREO = ((TextView) hasViews.findViewById(R.id.o_TV_CORREO));
        o_TV_CLAVE = ((TextView) hasViews.findViewById(R.id.o_TV_CLAVE));
        o_BTN_SESION = ((Button) hasViews.findViewById(R.id.o_BTN_SESION));
        // A lookup returns null when the layout lacks the ID, so each handler is attached only if
        // its view exists.
        if (o_BTN_SESION!= null) {
            o_BTN_SESION.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Login_.this.iniciarSesion();
                }

            }
            );
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_CLAVE));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // The boolean from Login.onEditorAction tells the keyboard whether the
                        // action was consumed; the KeyEvent is not passed on.
                        return Login_.this.onEditorAction(textView, actionId);
                    }

                }
                );
            }
        }
        // main() al final, con todas las vistas enlazadas
        main();
    }

}
