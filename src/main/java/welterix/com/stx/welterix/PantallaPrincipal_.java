/*
 * Provides the concrete screen fragment for PantallaPrincipal, supplying its view and wiring six
 * image buttons to the superclass click handlers. While onCreate runs, the fragment's own notifier
 * is made current so that init_ registers the fragment as its listener. onCreateView keeps the
 * view in contentView_, and onViewCreated then fires the notifier, which calls onViewChanged. That
 * method looks each button up through findViewById, which searches contentView_, and attaches a
 * listener that calls clickBtn1 to clickBtn6. onDestroyView drops the view and all six references,
 * and builder() creates this subclass with the collected arguments.
 */
package welterix.com.stx.welterix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PantallaPrincipal_
    extends PantallaPrincipal
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the fragment's view tree; it is null before onCreateView and after onDestroyView,
     * and findViewById searches only inside it.
     */
    private View contentView_;
    /**
     * Notifier owned by this fragment; listeners registered while it is the current notifier are
     * the ones called from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier and returns the one it replaced, which
        // is put back after super.onCreate so later registrations elsewhere don't land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is current, or the registration would go to the
        // previous notifier and onViewChanged would never be called.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no view tree every lookup returns null, so the null checks in onViewChanged then
        // skip all six listeners.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to build the view; the layout is inflated only when
        // it returns null, with attachToRoot false since the fragment's container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_pantalla_principal, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and the button fields releases the destroyed hierarchy; the next
        // onCreateView and onViewCreated bind them again.
        contentView_ = null;
        o_BTN_1 = null;
        o_BTN_2 = null;
        o_BTN_3 = null;
        o_BTN_4 = null;
        o_BTN_5 = null;
        o_BTN_6 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews, so the lookups in onViewChanged go through
        // findViewById above against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PantallaPrincipal_.FragmentBuilder_ builder() {
        return new PantallaPrincipal_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in the current view tree and cast to ImageView; an id missing from
        // the layout leaves its field null.
        o_BTN_1 = ((ImageView) hasViews.findViewById(R.id.o_BTN_1));
        o_BTN_2 = ((ImageView) hasViews.findViewById(R.id.o_BTN_2));
        o_BTN_3 = ((ImageView) hasViews.findViewById(R.id.o_BTN_3));
        o_BTN_4 = ((ImageView) hasViews.findViewById(R.id.o_BTN_4));
        o_BTN_5 = ((ImageView) hasViews.findViewById(R.id.o_BTN_5));
        o_BTN_6 = ((ImageView) hasViews.findViewById(R.id.o_BTN_6));
        {
            // Each button gets a listener only when its lookup found a view.
            if (o_BTN_1!= (null)) {
                o_BTN_1.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified this reaches the enclosing fragment from inside the
                        // anonymous listener.
                        PantallaPrincipal_.this.clickBtn1();
                    }

                }
                );
            }
            if (o_BTN_2!= (null)) {
                o_BTN_2.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PantallaPrincipal_.this.clickBtn2();
                    }

                }
                );
            }
            if (o_BTN_3!= (null)) {
                o_BTN_3.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PantallaPrincipal_.this.clickBtn3();
                    }

                }
                );
            }
            if (o_BTN_4!= (null)) {
                o_BTN_4.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PantallaPrincipal_.this.clickBtn4();
                    }

                }
                );
            }
            if (o_BTN_5!= (null)) {
                o_BTN_5.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PantallaPrincipal_.this.clickBtn5();
                    }

                }
                );
            }
            if (o_BTN_6!= (null)) {
                o_BTN_6.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PantallaPrincipal_.this.clickBtn6();
                    }

                }
                );
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PantallaPrincipal_.FragmentBuilder_, PantallaPrincipal>
    {


        @Override
        public PantallaPrincipal build() {
            // Creates this subclass, not the base class, so the view binding above applies, and
            // hands it the Bundle the builder collected.
            PantallaPrincipal_ fragment_ = new PantallaPrincipal_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
