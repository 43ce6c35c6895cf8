/*
 * Binds the payment fragment's views and handlers as a subclass of AbonarSaldoTarjeta. onCreate
 * registers this object with a notifier owned by the instance, and onCreateView keeps the root
 * view in contentView_. onViewCreated then fires that notifier, which calls onViewChanged. That
 * method looks up eighteen views, attaches click, editor-action and text-change listeners, and
 * finally calls main(). onDestroyView drops the root and every bound field, so they are looked up
 * again the next time a view is created.
 */
package welterix.com.stx.welterix.AbonoTarjeta;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import welterix.com.stx.welterix.R;

/**
 * Implements HasViews so the notifier can ask it for views by id, and OnViewChangedListener so it
 * receives the binding callback.
 */
public final class AbonarSaldoTarjeta_
    extends AbonarSaldoTarjeta
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier that belongs to this instance only; onViewCreated uses it to deliver the
     * onViewChanged callback for this fragment's own views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView, so
     * findViewById returns null during those periods.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one, so the registration done in init_
        // lands in it and not in whatever notifier was active. The previous notifier is put back
        // after super.onCreate, so an enclosing notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens before super.onCreate, so the listener is already in place when
        // onViewCreated later fires the notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups are limited to this fragment's own root. Before the view exists, or after it is
        // destroyed, there is nothing to search, so null is returned instead of an exception.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; the layout is inflated here only
        // when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to
            // container itself. With true, inflate would return container instead of the new view.
            contentView_ = inflater.inflate(R.layout.abonar_saldo_tarjeta, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the superclass tears down, the root and all eighteen view fields are cleared, so
        // the fragment keeps no references into the destroyed hierarchy. onViewChanged fills them
        // again if a new view is created.
        super.onDestroyView();
        contentView_ = null;
        o_TV_SALDO_DESEA = null;
        o_TV_TITULAR = null;
        o_TV_NUMERO_TARJETA = null;
        o_TV_EXPIRACION = null;
        o_TV_CODIGO = null;
        o_TV_CORREO = null;
        o_TV_CREDITO = null;
        o_ET_NOMBRE_TITULAR = null;
        o_ET_MES = null;
        o_ET_ANIO = null;
        o_ET_CODIGO = null;
        o_ET_CORREO = null;
        o_ET_TARJETA_1 = null;
        o_ET_TARJETA_2 = null;
        o_ET_TARJETA_3 = null;
        o_ET_TARJETA_4 = null;
        o_BTN_ABONAR = null;
        o_SP_MONTOS = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this object to whichever notifier is current; onCreate has set that to
        // onViewChangedNotifier_ for the duration of this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass runs first, then the notifier calls onViewChanged(this). Those lookups go
        // through findViewById above, which relies on contentView_ already set by onCreateView.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments: builder().build() returns a new
     * AbonarSaldoTarjeta_ carrying whatever arguments were put on the builder.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up and cast to the field's widget type. An id absent from the layout
        // leaves its field null, while a view of a different type throws ClassCastException here.
        o_TV_SALDO_DESEA = ((TextView) hasViews.findViewById(R.id.o_TV_SALDO_DESEA));
        o_TV_TITULAR = ((TextView) hasViews.findViewById(R.id.o_TV_TITULAR));
        o_TV_NUMERO_TARJETA = ((TextView) hasViews.findViewById(R.id.o_TV_NUMERO_TARJETA));
        o_TV_EXPIRACION = ((TextView) hasViews.findViewById(R.id.o_TV_EXPIRACION));
        o_TV_CODIGO = ((TextView) hasViews.findViewById(R.id.o_TV_CODIGO));
        o_TV_CORREO = ((TextView) hasViews.findViewById(R.id.o_TV_CORREO));
        o_TV_CREDITO = ((TextView) hasViews.findViewById(R.id.o_TV_CREDITO));
        o_ET_NOMBRE_TITULAR = ((EditText) hasViews.findViewById(R.id.o_ET_NOMBRE_TITULAR));
        o_ET_MES = ((EditText) hasViews.findViewById(R.id.o_ET_MES));
        o_ET_ANIO = ((EditText) hasViews.findViewById(R.id.o_ET_ANIO));
        o_ET_CODIGO = ((EditText) hasViews.findViewById(R.id.o_ET_CODIGO));
        o_ET_CORREO = ((EditText) hasViews.findViewById(R.id.o_ET_CORREO));
        o_ET_TARJETA_1 = ((EditText) hasViews.findViewById(R.id.o_ET_TARJETA_1));
        o_ET_TARJETA_2 = ((EditText) hasViews.findViewById(R.id.o_ET_TARJETA_2));
        o_ET_TARJETA_3 = ((EditText) hasViews.findViewById(R.id.o_ET_TARJETA_3));
        o_ET_TARJETA_4 = ((EditText) hasViews.findViewById(R.id.o_ET_TARJETA_4));
        o_BTN_ABONAR = ((Button) hasViews.findViewById(R.id.o_BTN_ABONAR));
        o_SP_MONTOS = ((Spinner) hasViews.findViewById(R.id.o_SP_MONTOS));
        {
            // The click handler is attached only when the button exists; each tap calls click()
            // with no arguments.
            View view = hasViews.findViewById(R.id.o_BTN_ABONAR);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        click();
                    }

                }
                );
            }
        }
        {
            // Each of the four card-number fields, plus the month, year, code and e-mail fields,
            // forwards keyboard editor actions to its own handler. The handler's boolean goes back
            // to the framework: true marks the action as consumed, false lets default handling
            // such as moving focus continue.
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_1));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editorActionTarjeta1();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_2));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editorActionTarjeta2();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_3));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editorActionTarjeta3();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_4));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editorActionTarjeta4();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_MES));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editActionMes();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_ANIO));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editActionAnio();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_CODIGO));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editActionCodigo();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_CORREO));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        return editorActionCorreo();
                    }

                }
                );
            }
        }
        {
            // Text watchers go on the four card-number fields and the month, year and code fields,
            // but not on e-mail. Only afterTextChanged forwards, passing the live Editable, so any
            // change made to s inside the handler fires this watcher again.
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_1));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChange1(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_2));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChange2(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_3));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChange3(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_TARJETA_4));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChange4(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_MES));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChangeMes(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_ANIO));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChangeAnio(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.o_ET_CODIGO));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChangeCodigo(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        // main() runs last, after every field is bound and every listener attached, so it can use
        // all the views. It runs again each time a new view is created.
        main();
    }

    /**
     * Injection builder for fragments of the parent package.
     * 
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AbonarSaldoTarjeta>
    {


        @Override
        public AbonarSaldoTarjeta build() {
            // build() returns this subclass rather than a plain AbonarSaldoTarjeta, because only
            // the subclass does the view binding above. args is the Bundle collected by the
            // builder.
            AbonarSaldoTarjeta_ fragment_ = new AbonarSaldoTarjeta_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
