/*
 * Subclass of FragmentoPagerModal that provides its views and listeners. onCreate registers this
 * object with its own OnViewChangedNotifier, and onCreateView inflates modal_pager when the parent
 * returns no view. onViewCreated fires the notifier; onViewChanged then looks up the pager, the
 * focus container and o_IV. It routes clicks on o_IV to clickIV and page selections to
 * cambioPagina, and calls main() last. onDestroyView clears the content view and all three view
 * fields. Instances come from builder().
 */
package welterix.com.stx.welterix;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclase en la forma de AndroidAnnotations 3.3.2: infla modal_pager, enlaza las vistas, el
 * clic de o_IV y el cambio de página, y llama a main().
 */
public final class FragmentoPagerModal_
    extends FragmentoPagerModal
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ registers this fragment, and the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when there is no content view, which is the case before onCreateView and
        // after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view is used when it returns one; only otherwise is modal_pager inflated.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.modal_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All three views are cleared together with the content view, so none of them points into
        // a destroyed layout.
        o_PAGINADOR = null;
        o_LL_FOCOS = null;
        o_IV = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier after the view exists lets onViewChanged find all three views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentoPagerModal_.FragmentBuilder_ builder() {
        return new FragmentoPagerModal_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        o_PAGINADOR = ((ViewPager) hasViews.findViewById(R.id.o_PAGINADOR));
        o_LL_FOCOS = ((LinearLayout) hasViews.findViewById(R.id.o_LL_FOCOS));
        o_IV = ((ImageView) hasViews.findViewById(R.id.o_IV));
        // Each view is checked for null, and a listener is attached only to a view that was found.
        if (o_IV!= null) {
            o_IV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentoPagerModal_.this.clickIV();
                }

            }
            );
        }
        // @PageSelected no existe en 3.3.2: su listener se escribe aquí a mano
        if (o_PAGINADOR!= null) {
            // Only onPageSelected does any work: cambioPagina runs when a page becomes selected,
            // not during scrolling.
            o_PAGINADOR.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    FragmentoPagerModal_.this.cambioPagina();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            }
            );
        }
        // main() runs last, after the views and both listeners have been set.
        main();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentoPagerModal_.FragmentBuilder_, FragmentoPagerModal>
    {


        @Override
        public FragmentoPagerModal build() {
            // The new instance gets the arguments collected by the builder.
            FragmentoPagerModal_ fragment_ = new FragmentoPagerModal_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
