/*
 * Main menu of six image buttons, each opening one feature screen in place of this one. Every
 * click goes through abrirFragmento, which replaces the content frame with a back-stack entry and
 * pushes the screen's title on Application.a_PILA_NOMBRES. It then restyles the toolbar with the
 * orange background, the title text, the first title label shown and the o_IV_WELTERIX image
 * hidden.
 */
package welterix.com.stx.welterix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import welterix.com.stx.welterix.ComparteSaldo.ComparteSaldo;
import welterix.com.stx.welterix.Depositos.CatalogoDepositos;
import welterix.com.stx.welterix.Pago.LeerCodigo;
import welterix.com.stx.welterix.Servicios.CatalogoServicios;
import welterix.com.stx.welterix.TAE.Fragment.ListadoOperadores;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.canjearcupones.LeerCupones;

@EFragment(R.layout.fragment_pantalla_principal)
public class PantallaPrincipal extends Fragment {

    /**
     * Returns the binding subclass so the layout and click handlers are attached.
     */
    public static PantallaPrincipal newInstance() {
        return new PantallaPrincipal_();
    }

    @ViewById ImageView o_BTN_1;
    @ViewById ImageView o_BTN_2;
    @ViewById ImageView o_BTN_3;
    @ViewById ImageView o_BTN_4;
    @ViewById ImageView o_BTN_5;
    @ViewById ImageView o_BTN_6;

    @Click(R.id.o_BTN_1)
    public void clickBtn1() {
        try {
            // Creation by reflection can throw; a failure only prints the trace, and no screen
            // opens.
            abrirFragmento(ListadoOperadores.class.newInstance(), "Venta de tiempo aire");
        } catch(Exception o_EX){
            o_EX.printStackTrace();
        }
    }

    @Click(R.id.o_BTN_2)
    public void clickBtn2() {
        try {
            abrirFragmento(CatalogoServicios.class.newInstance(), "Pagar servicios");
        } catch(Exception o_EX){
            o_EX.printStackTrace();
        }
    }
    @Click(R.id.o_BTN_3)
    public void clickBtn3() {
        abrirFragmento(new LeerCodigo(), "Escanear token");
    }
    @Click(R.id.o_BTN_4)
    public void clickBtn4() {
        abrirFragmento(ComparteSaldo.newInstance(), "Comparte saldo");
    }
    @Click(R.id.o_BTN_5)
    public void clickBtn5() {
        try {
            abrirFragmento(CatalogoDepositos.newInstance(), "Depositar saldo");
        } catch(Exception o_EX){
            o_EX.printStackTrace();
        }
    }
    @Click(R.id.o_BTN_6)
    public void clickBtn6() {
        abrirFragmento(LeerCupones.newInstance(), "Escanear cupón");
    }

    public void abrirFragmento(Fragment o_FRAGMENTO, String e_TITULO){
        // The transaction commits before the toolbar changes, so if a later lookup fails, for
        // example with no toolbar in the activity, the new screen and pushed title remain while
        // the styling is incomplete.
        try{
            FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();
            o_ADMIN_FRAGMENTO.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
            // The title stack grows by one for each screen opened, alongside the back-stack entry
            // added above.
            Application.a_PILA_NOMBRES.add(e_TITULO);
            Toolbar o_TOOLBAR = (Toolbar) getActivity().findViewById(R.id.toolbar);
            o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.naranja_token));
            ((TextView)getActivity().findViewById(R.id.titulo_toolbar)).setText(e_TITULO);
            // a_ETIQUETA_TITULO must hold at least one label, or get(0) throws and the logo stays
            // visible.
            Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);
        }catch (Exception o_EX){
            o_EX.printStackTrace();
        }
    }
}
