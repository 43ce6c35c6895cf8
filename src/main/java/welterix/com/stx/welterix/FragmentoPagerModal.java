/*
 * Shows a swipeable gallery of images with a row of dots marking the current one. It reads a path
 * and a list of image names from its arguments, builds one FragmentModal per name with a full
 * address, and hands them to an AdaptadorModal on the pager. The dots are small Buttons kept in
 * a_BOTONES so the page listener can repaint them. Tapping the image closes the gallery and
 * restores the previous toolbar title.
 */
package welterix.com.stx.welterix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PageSelected;
import org.androidannotations.annotations.ViewById;

import welterix.com.stx.welterix.applicacion.Application;

@EFragment(R.layout.modal_pager)
public class FragmentoPagerModal extends Fragment {

    @ViewById ViewPager o_PAGINADOR;
    @ViewById LinearLayout o_LL_FOCOS;
    @ViewById ImageView o_IV;

    ArrayList<Button> a_BOTONES = new ArrayList<>();

    public static FragmentoPagerModal newInstance(){
        return new FragmentoPagerModal_();
    }

    @Click( R.id.o_IV )
    public void clickIV(){
        // Pops this gallery off the activity back stack and, in step, drops its name from the
        // shared name stack so the toolbar shows the name now on top. Both stacks must stay
        // paired.
        getActivity().getSupportFragmentManager().popBackStack();
        Application.a_PILA_NOMBRES.pop();
        TextView o_TV = (TextView) getActivity().findViewById( R.id.titulo_toolbar );
        o_TV.setText( Application.a_PILA_NOMBRES.lastElement() );
    }

    @AfterViews
    public void main(){
        // A recreated view gets new dots, so the old ones are dropped first.
        a_BOTONES.clear();
        double e_DENSIDAD = getResources().getDisplayMetrics().density;
        Bundle o_PAQUETE = getArguments();
        String e_RUTA = o_PAQUETE.getString( "PATH" );
        ArrayList<String> a_IMAGENES = o_PAQUETE.getStringArrayList("IMAGENES");
        final AdaptadorModal o_ADAPTADOR = new AdaptadorModal( getActivity(), getActivity().getSupportFragmentManager() );
        // Without both a path and a list nothing is built, leaving the pager empty.
        if( e_RUTA != null && a_IMAGENES != null ){
            for( int e_INDICE = 0; e_INDICE < a_IMAGENES.size(); e_INDICE++ ){
                final Button o_BTN = new Button( getActivity() );
                // Each dot is 15 dp square with a 5 dp right gap; at density 2.0 that is 30 by 30
                // px with a 10 px margin.
                LinearLayout.LayoutParams o_PARAMETROS = new LinearLayout.LayoutParams( (int)( 15*e_DENSIDAD ), (int)( 15*e_DENSIDAD ) );
                o_PARAMETROS.rightMargin = (int)( 5*e_DENSIDAD );
                o_BTN.setLayoutParams( o_PARAMETROS );
                // Only the first dot starts active, matching the pager's initial page 0.
                o_BTN.setBackground( ContextCompat.getDrawable( getActivity(), e_INDICE == 0 ? R.drawable.foco_ayuda_activo : R.drawable.foco_ayuda_inactivo ) );
                o_LL_FOCOS.addView( o_BTN );
                a_BOTONES.add( o_BTN );
                Bundle o_ARGUMENTOS = new Bundle();
                // Drops the path's first character, so "/promos/" becomes "promos/".
                String e_FULL_PATH = e_RUTA.substring( 1, e_RUTA.length() );
                // The address is the base, then the trimmed path, the image name and ".dat";
                // "promos/" and "a1" give an address ending in "promos/a1.dat".
                o_ARGUMENTOS.putString( "RUTA", "https://fidelidad.example/"+e_FULL_PATH+a_IMAGENES.get(e_INDICE)+".dat" );
                Fragment o_FRAGMENTO = FragmentModal.newInstance();
                o_FRAGMENTO.setArguments( o_ARGUMENTOS );
                o_ADAPTADOR.agregarFragmento( o_FRAGMENTO );
                o_PAGINADOR.setAdapter( o_ADAPTADOR );
                if( a_IMAGENES.size() > 1 ){
                    o_PAGINADOR.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int e_POSICION) {
                            // Resets every dot to inactive, then lights the one at the selected
                            // page. Dots and pages share indices because the same loop pass fills
                            // both.
                            for( Button o_BTN : a_BOTONES ){
                                o_BTN.setBackground( ContextCompat.getDrawable( getActivity(), R.drawable.foco_ayuda_inactivo ) );
                            }
                            Button o_BTN = a_BOTONES.get( e_POSICION );
                            o_BTN.setBackground( ContextCompat.getDrawable( getActivity(), R.drawable.foco_ayuda_activo ) );
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }else{
                    // A single image needs no indicator, so its lone dot is hidden.
                    o_BTN.setVisibility( View.GONE );
                }
            }
        }
    }

    @PageSelected( R.id.o_PAGINADOR )
    public void cambioPagina(){

    }
}
