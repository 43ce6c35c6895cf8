/*
 * Builds the list rows for the services screen, one row per Servicios entry, each showing a
 * provider image. The image URL comes from the route passed to the constructor plus the provider
 * ID. Tapping the image opens PagoUnServicio with that service's data and both routes in its
 * arguments. The screen opens above the current one on the back stack, so Back returns to the
 * list.
 */
package welterix.com.stx.welterix.Servicios.Adaptador;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import welterix.com.stx.welterix.Generic.ImageViewRectangular;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.Servicios.Modelos.Servicios;
import welterix.com.stx.welterix.Servicios.PagoUnServicio;
import welterix.com.stx.welterix.applicacion.Application;

public class AdaptadorServicios extends BaseAdapter {

    private String e_RUTA;
    private String e_RUTA_REFERENCIA;


    private ArrayList<Servicios> a_DATOS;
    private Context o_CONTEXTO;

    /**
     * Both routes are kept only to build image URLs and to pass on to the payment screen. The
     * context must be a FragmentActivity for the click handler to open the payment screen.
     */
    public AdaptadorServicios(String e_RUTA, String e_RUTA_REFERENCIA, ArrayList<Servicios> a_DATOS, Context o_CONTEXTO) {
        this.e_RUTA = e_RUTA;
        this.e_RUTA_REFERENCIA = e_RUTA_REFERENCIA;
        this.a_DATOS = a_DATOS;
        this.o_CONTEXTO = o_CONTEXTO;
    }

    @Override
    public int getCount() {
        return a_DATOS.size();
    }

    @Override
    public Object getItem(int e_INDICE) {
        return a_DATOS.get(e_INDICE);
    }

    /**
     * The row position is used as the ID, so IDs follow list order, not any service field.
     */
    @Override
    public long getItemId(int e_INDICE) {
        return e_INDICE;
    }

    @Override
    public View getView(int e_INDICE, View o_VISTA, ViewGroup o_PADRE) {
        // Inflation happens only when the list has no recycled row to reuse. The image view is
        // cached as a tag keyed by its own id, so recycled rows skip findViewById.
        if (o_VISTA == null) {
            o_VISTA = LayoutInflater.from(o_CONTEXTO).inflate(R.layout.item_servicios,o_PADRE, false);
            o_VISTA.setTag(R.id.ivServicio,o_VISTA.findViewById(R.id.ivServicio));
        }
        ImageViewRectangular o_IV_SERVICIO = (ImageViewRectangular) o_VISTA.getTag(R.id.ivServicio);

        Servicios o_SERVICIO = a_DATOS.get(e_INDICE);

        // The loader is initialised on each call with a default configuration. Images are cached
        // in memory, so rows scrolled back into view can reuse a fetched image.
        ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder(o_CONTEXTO).build();
        DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder().cacheInMemory(true).build();

        final String e_ID_PROVEEDOR = o_SERVICIO.obtenerID();
        final String e_PROVEEDOR = o_SERVICIO.obtenerProveedor();
        final String e_REFERENCIA = o_SERVICIO.obtenerReferencia();

        ImageLoader o_IMAGEN = ImageLoader.getInstance();
        o_IMAGEN.init(o_CONFIGURACION);
        // The first character of the route is dropped before the provider ID and ".dat" are
        // appended: a route "/servicios/" and ID "12" give the path "servicios/12.dat" on the
        // image host.
        o_IMAGEN.displayImage("https://imagenes.example/"+e_RUTA.substring(1,e_RUTA.length())+e_ID_PROVEEDOR+".dat"
                ,o_IV_SERVICIO,o_OPCIONES);

        // The ID, provider and reference were captured as finals above, so each row's listener
        // sends its own service even after the row view is recycled.
        o_IV_SERVICIO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VISTA) {
                try {
                    // A context that is not a FragmentActivity fails this cast; the catch below
                    // prints the error and nothing opens.
                    FragmentManager o_ADMIN_FRAGMENTO= ((FragmentActivity) o_CONTEXTO).getSupportFragmentManager();
                    Bundle o_PAQUETE = new Bundle();
                    o_PAQUETE.putString("ID",e_ID_PROVEEDOR);
                    o_PAQUETE.putString("PROVEEDOR",e_PROVEEDOR);
                    o_PAQUETE.putString("REFERENCIA",e_REFERENCIA);
                    o_PAQUETE.putString("RUTA",e_RUTA);
                    o_PAQUETE.putString("RUTA_REFERENCIA",e_RUTA_REFERENCIA);

                    Fragment o_FRAGMENTO = PagoUnServicio.class.newInstance();
                    o_FRAGMENTO.setArguments(o_PAQUETE);
                    o_ADMIN_FRAGMENTO.beginTransaction()
                            .add(R.id.contenido_frame,o_FRAGMENTO).addToBackStack(null).commit();
                    // One name is pushed per screen opened here. ConfirmaServicios clears the whole
                    // stack when the flow ends.
                    Application.a_PILA_NOMBRES.add("Pago de servicios");
                }catch (Exception o_EX){o_EX.printStackTrace();}
            }
        });

        return o_VISTA;
    }
}
