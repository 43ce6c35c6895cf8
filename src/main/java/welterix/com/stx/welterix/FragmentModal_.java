/*
 * Subclass of FragmentModal that provides its view plumbing. onCreate registers this object with
 * its own OnViewChangedNotifier, and onCreateView inflates fragment_modal when the parent returns
 * no view. onViewCreated fires the notifier, which calls onViewChanged to look up o_IV and then
 * main(). onDestroyView drops the view and o_IV so both are looked up again for the next view.
 * Instances come from builder(), which attaches the arguments the builder collected.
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

/**
 * Subclase en la forma de AndroidAnnotations 3.3.2: infla fragment_modal, enlaza o_IV y
 * llama a main().
 */
public final class FragmentModal_
    extends FragmentModal
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // The content view is null before onCreateView and after onDestroyView, so lookups return
        // null at those times instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view is used when it returns one; only otherwise is the layout inflated.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_modal, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        o_IV = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the view exists, so onViewChanged can find o_IV.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentModal_.FragmentBuilder_ builder() {
        return new FragmentModal_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        o_IV = ((ImageView) hasViews.findViewById(R.id.o_IV));
        // main() runs once for each created view, after o_IV has been set.
        main();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentModal_.FragmentBuilder_, FragmentModal>
    {


        @Override
        public FragmentModal build() {
            // The new instance gets the arguments collected by the builder.
            FragmentModal_ fragment_ = new FragmentModal_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
