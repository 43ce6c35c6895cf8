/*
 * Shows one image in a pager page. Once the views are bound, it reads the image address from its
 * "RUTA" argument and loads it into the ImageView with Universal Image Loader, stretched to fit
 * exactly and cached in memory.
 */
package welterix.com.stx.welterix;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_modal)
public class FragmentModal extends Fragment {

    @ViewById ImageView o_IV;

    public static FragmentModal newInstance() {
        return new FragmentModal_();
    }

    @AfterViews
    public void main(){

        // Arguments must be set before the fragment is shown, as FragmentoPagerModal does. Without
        // them getArguments returns null and this line throws.
        String e_RUTA = getArguments().getString( "RUTA" );

        ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder( getActivity() ).build();

        DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder()
                .imageScaleType( ImageScaleType.EXACTLY_STRETCHED )
                .cacheInMemory( true )
                .build();

        ImageLoader o_LOADER = ImageLoader.getInstance();
        o_LOADER.init( o_CONFIGURACION );
        o_LOADER.displayImage(e_RUTA,o_IV,o_OPCIONES);
    }
}
