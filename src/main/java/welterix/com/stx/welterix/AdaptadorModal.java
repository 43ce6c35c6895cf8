/*
 * Feeds a ViewPager with fragments held in a list: callers add them in order with
 * agregarFragmento, and the pager fetches them by position through getItem and sizes itself
 * through getCount.
 */
package welterix.com.stx.welterix;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class AdaptadorModal extends FragmentStatePagerAdapter {

    ArrayList<Fragment> a_FRAGMENTOS = new ArrayList<>();
    Context o_CONTEXTO;

    public AdaptadorModal( Context o_CONTEXTO, FragmentManager o_ADMIN ){
        super( o_ADMIN );
        this.o_CONTEXTO = o_CONTEXTO;
    }

    public void agregarFragmento( Fragment o_FRAGMENTO ){
        a_FRAGMENTOS.add( o_FRAGMENTO );
    }

    @Override
    public Fragment getItem(int o_POSICION) {
        // Positions map straight onto insertion order, and a position outside the list throws.
        return a_FRAGMENTOS.get(o_POSICION);
    }

    @Override
    public int getCount() {
        return a_FRAGMENTOS.size();
    }
}
