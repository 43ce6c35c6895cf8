/*
 * Wraps SplashScreen in the shape of AndroidAnnotations code. onCreate routes listener
 * registration to this instance's notifier while the superclass runs, then sets the splash layout.
 * Each setContentView variant notifies the listener, which calls main(). start_splash() is
 * overridden to post the superclass version to the main looper after 3000 ms.
 */
package welterix.com.stx.welterix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclase en la forma de AndroidAnnotations 3.3.2: pone el layout, llama a main() y
 * retrasa start_splash() 3 segundos en el hilo principal.
 */
public final class SplashScreen_
    extends SplashScreen
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While super.onCreate runs, listeners register with this activity's notifier; the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so main() runs only once the base class has
        // finished its own onCreate.
        setContentView(R.layout.splash_screen);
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
        // Every setContentView variant notifies, so setting a layout again runs main() again.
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
        main();
    }

    // @UiThread(delay = 3000)
    @Override
    public void start_splash() {
        // The call returns at once; the superclass body runs 3 s later on the UI thread. Nothing
        // in this class removes the posted runnable.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                SplashScreen_.super.start_splash();
            }

        }
        , 3000L);
    }

}
