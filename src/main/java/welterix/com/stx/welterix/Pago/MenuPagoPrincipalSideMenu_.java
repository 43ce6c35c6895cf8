/*
 * Binds the token screen's views and routes its UI events to the handlers of
 * MenuPagoPrincipalSideMenu. onCreate registers this object with its own notifier; onCreateView
 * inflates fragmento_pagar_token when the parent supplies no view, and onViewCreated fires the
 * notifier. onViewChanged then looks up the five views, attaches the click and editor listeners
 * and finally calls main. onDestroyView drops every view reference, and builder returns a
 * FragmentBuilder that sets the arguments on a new instance.
 */
package welterix.com.stx.welterix.Pago;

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

import welterix.com.stx.welterix.R;

public final class MenuPagoPrincipalSideMenu_ extends MenuPagoPrincipalSideMenu
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers the listener, then
        // restores the previous notifier so other objects being set up do not register with this
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside this fragment's view, and returns null before onCreateView or after
        // onDestroyView.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent supplies no view of its own, so the layout is inflated here; attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragmento_pagar_token, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the discarded view tree be collected while the fragment
        // waits on the back stack; onViewChanged binds them again when a new view is created.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired only once the view exists, so every lookup in onViewChanged finds its view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout lacks that id; the listeners below are attached only
        // to views that were found.
        o_BTN_PAGAR = (Button) hasViews.findViewById(R.id.o_BTN_PAGAR);
        o_BTN_AYUDA = (ImageView) hasViews.findViewById(R.id.o_BTN_AYUDA);
        o_BTN_ESCANER = (ImageView) hasViews.findViewById(R.id.o_BTN_ESCANER);
        o_TV_INSERTAR = (TextView) hasViews.findViewById(R.id.o_TV_INSERTAR);
        o_ET_TOKEN = (EditText) hasViews.findViewById(R.id.o_ET_TOKEN);
        {
            View view = hasViews.findViewById(R.id.o_BTN_ESCANER);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MenuPagoPrincipalSideMenu_.this.escanear();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.o_BTN_AYUDA);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MenuPagoPrincipalSideMenu_.this.clickAyuda();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.o_BTN_PAGAR);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MenuPagoPrincipalSideMenu_.this.pagar();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.o_ET_TOKEN);
            if (view!= null) {
                ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // The parent's handler takes only the view and the action id, so the
                        // KeyEvent is dropped; its boolean result is returned unchanged.
                        return MenuPagoPrincipalSideMenu_.this.onEditorAction(textView, actionId);
                    }

                }
                );
            }
        }
        // Runs last, after all fields are set, so main can style and focus the views.
        main();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MenuPagoPrincipalSideMenu>
    {


        @Override
        public MenuPagoPrincipalSideMenu build() {
            MenuPagoPrincipalSideMenu_ fragment_ = new MenuPagoPrincipalSideMenu_();
            // Copies the arguments collected by the builder onto the new fragment before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
