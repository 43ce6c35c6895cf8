/*
 * Subclass that carries out what the annotations on MenuPagoPrincipal declare. During onCreate it
 * swaps in its own OnViewChangedNotifier and registers itself. onCreateView inflates
 * fragmento_pagar_token when the parent supplies no view. onViewCreated then fires onViewChanged,
 * which looks up the five views, attaches the click and editor listeners and calls main.
 * onDestroyView clears every view reference, so each recreated view is bound afresh.
 */
package welterix.com.stx.welterix;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MenuPagoPrincipal_
    extends MenuPagoPrincipal
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_, so the static registration there targets this
        // fragment's notifier; the previous one is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever there is no content view; onViewChanged reads every view through
        // this method.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; MenuPagoPrincipal does not override onCreateView, so the
        // layout is normally inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragmento_pagar_token, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields keeps the fragment from holding the destroyed view hierarchy while
        // it sits on the back stack.
        contentView_ = null;
        o_BTN_PAGAR = null;
        o_BTN_AYUDA = null;
        o_BTN_ESCANER = null;
        o_TV_INSERTAR = null;
        o_ET_TOKEN = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated, once per created view, so main also runs again
        // each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        o_BTN_PAGAR = ((Button) hasViews.findViewById(R.id.o_BTN_PAGAR));
        o_BTN_AYUDA = ((ImageView) hasViews.findViewById(R.id.o_BTN_AYUDA));
        o_BTN_ESCANER = ((ImageView) hasViews.findViewById(R.id.o_BTN_ESCANER));
        o_TV_INSERTAR = ((TextView) hasViews.findViewById(R.id.o_TV_INSERTAR));
        o_ET_TOKEN = ((EditText) hasViews.findViewById(R.id.o_ET_TOKEN));
        // A listener is attached only when its id exists in the layout, and each one just forwards
        // to the matching annotated method.
        View view_o_BTN_ESCANER = ((View) hasViews.findViewById(R.id.o_BTN_ESCANER));
        if (view_o_BTN_ESCANER!= null) {
            view_o_BTN_ESCANER.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    MenuPagoPrincipal_.this.escanear();
                }
            }
            );
        }
        View view_o_BTN_AYUDA = ((View) hasViews.findViewById(R.id.o_BTN_AYUDA));
        if (view_o_BTN_AYUDA!= null) {
            view_o_BTN_AYUDA.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    MenuPagoPrincipal_.this.clickAyuda();
                }
            }
            );
        }
        View view_o_BTN_PAGAR = ((View) hasViews.findViewById(R.id.o_BTN_PAGAR));
        if (view_o_BTN_PAGAR!= null) {
            view_o_BTN_PAGAR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    MenuPagoPrincipal_.this.pagar();
                }
            }
            );
        }
        View view_o_ET_TOKEN = ((View) hasViews.findViewById(R.id.o_ET_TOKEN));
        if (view_o_ET_TOKEN!= null) {
            ((TextView) view_o_ET_TOKEN).setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(android.widget.TextView textView, int actionId, android.view.KeyEvent event) {
                    // The KeyEvent is dropped, and the method's result becomes the listener's
                    // consumed flag.
                    return MenuPagoPrincipal_.this.onEditorAction(textView, actionId);
                }
            }
            );
        }
        // main runs last because it uses the label, field and button bound above.
        main();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MenuPagoPrincipal>
    {


        @Override
        public MenuPagoPrincipal build() {
            // Like newInstance, but also passes the builder's arguments to the fragment.
            MenuPagoPrincipal_ fragment_ = new MenuPagoPrincipal_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
