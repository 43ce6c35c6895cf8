/*
 * Fragment form where the user enters a reference and an amount for one service provider, then
 * passes both, with the provider name, to NipServicios for NIP entry. onCreateView builds the form
 * from the arguments bundle and loads the provider image. The reference field is kept in the
 * static a_ET_REFERENCIA list, so a scan result that LeerServicios leaves in its static
 * e_RESULTADO is copied in by onResume. onDestroy empties that result, and the receipt link opens
 * a modal with a sample receipt image.
 */
package welterix.com.stx.welterix.Servicios;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import welterix.com.stx.welterix.MenuPagoPrincipal;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.DecimalDigitsInputFilter;
import welterix.com.stx.welterix.utilities.Utilidad;

public class PagoUnServicio extends Fragment implements View.OnClickListener{

    /**
     * Static so it outlives the instance; it is cleared and refilled with the single reference
     * field each time the view is built, so index 0 is the field of the latest view.
     */
    public static ArrayList<EditText> a_ET_REFERENCIA = new ArrayList<>();
    EditText o_ET_MONTO_PAGAR;
    TextView o_TV_RECIDO;
    /**
     * Filled from the arguments bundle; each one defaults to an empty string when its key is
     * absent.
     */
    String e_PROVEEDOR, e_RUTA, e_RUTA_REFERENCIA, e_REFERENCIA, e_ID_PROVEEDOR;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATE, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {

        View o_VISTA = o_INFLATE.inflate(R.layout.pago_un_servicio, o_PADRE, false);

        if(o_VISTA != null){

            //  Inicializar valores
            a_ET_REFERENCIA.clear();
            a_ET_REFERENCIA.add((EditText) o_VISTA.findViewById(R.id.referencia));

            o_ET_MONTO_PAGAR = (EditText) o_VISTA.findViewById(R.id.monto_pagar);

            TextView o_TV_REFERENCIA = (TextView) o_VISTA.findViewById(R.id.tvReferencia);
            o_TV_RECIDO = (TextView) o_VISTA.findViewById(R.id.ejemploRecibo);

            ImageView o_IV= (ImageView) o_VISTA.findViewById(R.id.img_pago_servicio);

            TextView o_TV_MONTO = (TextView) o_VISTA.findViewById(R.id.tvMonto);

            Button o_BTN_PAGAR = (Button) o_VISTA.findViewById(R.id.btn_pagar);

            // Asignando fuentes
            o_TV_REFERENCIA.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            o_TV_RECIDO.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            o_ET_MONTO_PAGAR.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            o_TV_MONTO.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            o_BTN_PAGAR.setTypeface(Utilidad.recuperarAvenir(getActivity()));
            a_ET_REFERENCIA.get(0).setTypeface(Utilidad.recuperarAvenir(getActivity()));

            // Poniendo subrayado
            SpannableString e_SS = new SpannableString(o_TV_RECIDO.getText().toString());
            // Underlines the whole sample-receipt label, from 0 to its length, so it reads as a
            // link.
            e_SS.setSpan(new UnderlineSpan(), 0, e_SS.length(), 0);
            o_TV_RECIDO.setText(e_SS);

            //  Ponemos el listener a los botones y nos preparamos para atender los eventos click
            o_BTN_PAGAR.setOnClickListener(this);
            o_VISTA.findViewById(R.id.btn_escanear_referencia).setOnClickListener(this);
            o_TV_RECIDO.setOnClickListener(this);

            // Amount edits pass through DecimalDigitsInputFilter(12, 2), so pagar_servicio only
            // sees text that filter lets through.
            o_ET_MONTO_PAGAR.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(12, 2)});

            o_ET_MONTO_PAGAR.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int e_ACCION, KeyEvent keyEvent) {

                    // Any editor action on the amount, such as the keyboard's done key, submits
                    // the form; returning false leaves the default keyboard handling in place.
                    pagar_servicio();

                    return false;
                }

            });

            Bundle o_PAQUETE = getArguments();

            if (o_PAQUETE != null) {

                    // e_ID_PROVEEDOR keeps the ID; e_PROVEEDOR briefly holds it too and is
                    // replaced by the PROVEEDOR name on the next line.
                    e_ID_PROVEEDOR = e_PROVEEDOR = o_PAQUETE.getString("ID", "");

                    e_PROVEEDOR = o_PAQUETE.getString("PROVEEDOR", "");
                    e_RUTA = o_PAQUETE.getString("RUTA", "");
                    e_RUTA_REFERENCIA = o_PAQUETE.getString("RUTA_REFERENCIA", "");
                    e_REFERENCIA = o_PAQUETE.getString("REFERENCIA", "");

                    // With no sample-receipt file name the receipt link is hidden, so abrirModal
                    // cannot be reached from it.
                    if(e_REFERENCIA.isEmpty()){
                        o_TV_RECIDO.setVisibility(View.GONE);
                    }

                ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder(getActivity()).build();

                DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder().cacheInMemory(true).build();

                ImageLoader imageLoader = ImageLoader.getInstance();

                imageLoader.init(o_CONFIGURACION);

                // Address is a fixed host, then RUTA without its first character, then the ID and
                // ".dat"; for example RUTA "/prov/" and ID "12" give "prov/12.dat" after the host.
                imageLoader.displayImage("https://recursos.example/" + e_RUTA.substring(1, e_RUTA.length()) + e_ID_PROVEEDOR + ".dat", o_IV, o_OPCIONES);

            }

        }

        return o_VISTA;

    }

    @Override
    public void onResume() {

        super.onResume();

        // A non-empty scan result from LeerServicios is copied into the reference field when this
        // fragment comes back into view.
        if(!"".equals(LeerServicios.e_RESULTADO)){

            a_ET_REFERENCIA.get(0).setText(LeerServicios.e_RESULTADO);

        }

    }

    // Proceso que escucha los botones
    @Override
    public void onClick(View o_VISTA) {

        switch(o_VISTA.getId()){

            case R.id.btn_pagar:

                pagar_servicio();

                break;
            case R.id.btn_escanear_referencia:

                abrirLeerReferencia();

                break;

            case R.id.ejemploRecibo:

                abrirModal();

                break;
        }

    }

    private void abrirLeerReferencia(){

        try{

            FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();

            // The scanner replaces this fragment in contenido_frame and goes on the back stack, so
            // Back returns here and onResume picks up the result.
            o_ADMIN_FRAGMENTO.beginTransaction().
                    replace(R.id.contenido_frame, LeerServicios.class.newInstance()).
                    addToBackStack(null).
                    commit();

            // The title is pushed onto the app's name stack as the toolbar title changes to the
            // same text.
            Application.a_PILA_NOMBRES.add("Escanear Referencia");

            ((TextView) getActivity().findViewById(R.id.titulo_toolbar)).setText("Escanear Referencia");

            // Escondiendo el icono de hamburguesa
            Toolbar o_TOOLBAR = (Toolbar) getActivity().findViewById(R.id.toolbar);

            // The hamburger icon is saved in MenuPagoPrincipal before it is removed, and the
            // drawer stays locked closed while scanning.
            MenuPagoPrincipal.o_ICONO_HAMBURGUESA = o_TOOLBAR.getNavigationIcon();

            o_TOOLBAR.setNavigationIcon(null);

            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        }catch(Exception o_EX){

            // Any failure here, including one from newInstance, is only printed and the current
            // screen stays.
            o_EX.printStackTrace();

        }

    }

    private void abrirModal(){

        final Dialog o_DIALOGO = new Dialog(getActivity());
        o_DIALOGO.requestWindowFeature(Window.FEATURE_NO_TITLE);
        o_DIALOGO.setContentView(R.layout.modal_recibo);

        Window o_VENTANA = o_DIALOGO.getWindow();

        if (o_VENTANA != null) {

            // A transparent window background lets only the modal layout's own shape show.
            o_DIALOGO.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        ImageView o_IV = (ImageView) o_DIALOGO.findViewById(R.id.ivEjemploRecibo);
        ImageView o_IV_CERRAR = (ImageView) o_DIALOGO.findViewById(R.id.o_IV);

        o_IV_CERRAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VISTA) {
                o_DIALOGO.dismiss();
            }
        });

        ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder(getActivity()).build();

        // EXACTLY_STRETCHED scales the receipt image to fill the view bounds.
        DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.init(o_CONFIGURACION);

        // Same address rule as the provider image, using RUTA_REFERENCIA and the REFERENCIA file
        // name, with no ".dat" suffix.
        imageLoader.displayImage("https://recursos.example/" + e_RUTA_REFERENCIA.substring(1, e_RUTA_REFERENCIA.length()) + e_REFERENCIA, o_IV, o_OPCIONES);

        o_DIALOGO.show();

    }

    //  Se envían los datos para el pago del servicio

    private void pagar_servicio(){

        // This local shadows the e_REFERENCIA field, which names the receipt image; here it is the
        // trimmed text the user typed or scanned.
        String e_REFERENCIA = a_ET_REFERENCIA.get(0).getText().toString().trim();
        String e_MONTO_PAGAR = o_ET_MONTO_PAGAR.getText().toString().trim();

        // Both fields empty gives one combined prompt; otherwise the first missing field is named.
        if("".equals(e_REFERENCIA) && "".equals(e_MONTO_PAGAR)){

            Utilidad.mostrar_mensaje(getActivity(), "Ingrese la informaci\u00f3n requerida");

        }else if("".equals(e_REFERENCIA)){

            Utilidad.mostrar_mensaje(getActivity(), "Ingrese la referencia");

        }else if("".equals(e_MONTO_PAGAR)){

            Utilidad.mostrar_mensaje(getActivity(), "Ingrese el monto a pagar");

        }else{

            double e_MONTO;

            try{

                // Parsing only validates: text that does not parse, or parses to zero such as
                // "0.00", gets the amount prompt and nothing is sent.
                e_MONTO = Double.parseDouble(e_MONTO_PAGAR);

                if(e_MONTO == 0){

                    Utilidad.mostrar_mensaje(getActivity(), "Ingrese el monto a pagar");

                    return;

                }

            }catch(Exception o_ERROR){

                Utilidad.mostrar_mensaje(getActivity(), "Ingrese el monto a pagar");

                return;

            }

            // NipServicios reads MONTO, REFERENCIA and PROVEEDOR under these same keys.
            Intent intent = new Intent(getActivity(), NipServicios.class);
            // The raw amount text is sent; the reference goes trimmed, as checked above.
            intent.putExtra("MONTO", o_ET_MONTO_PAGAR.getText().toString());
            intent.putExtra("REFERENCIA", e_REFERENCIA);
            intent.putExtra("PROVEEDOR", e_PROVEEDOR);
            getActivity().startActivity(intent);

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Empties the shared scan result so the next form does not start with this reference.
        LeerServicios.e_RESULTADO = "";

    }

}
