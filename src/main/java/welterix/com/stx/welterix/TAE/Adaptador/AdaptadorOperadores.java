/*
 * Shows operator logos in a list by building each position's view once and serving the same view
 * afterwards. The first time getView sees a position, tratarVista inflates the item, starts
 * loading the logo into it and records the position and view in two parallel lists. Later calls
 * look up the cached view and ignore any view offered for reuse. The logo address is built from
 * the route given at construction and the operator's id, and the context must be an Activity.
 */
package welterix.com.stx.welterix.TAE.Adaptador;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.TAE.Modelo.Proveedor;

public class AdaptadorOperadores extends BaseAdapter {

    private Context            o_CONTEXT;
    /**
     * The empty list is replaced by the constructor argument, so that argument decides getCount.
     */
    private ArrayList<Proveedor> a_DATOS        = new ArrayList<Proveedor>();
    /**
     * Positions in the order they were first built; kept in step with a_VISTAS, index for index.
     */
    private ArrayList<Integer>   a_PRESENTES    = new ArrayList<Integer>();
    private ArrayList<View>      a_VISTAS       = new ArrayList<View>();

    String e_RUTA;

    public AdaptadorOperadores(String e_RUTA, Context o_CONTEXT,  ArrayList<Proveedor> a_DATOS) {
        this.e_RUTA = e_RUTA;
        this.o_CONTEXT = o_CONTEXT;
        this.a_DATOS = a_DATOS;
    }

    @Override
    public View getView(int e_POSICION, View o_HIJO, ViewGroup o_PADRE) {
        // Cada vista se crea una sola vez por posición y después se reutiliza
        if (!a_PRESENTES.contains(e_POSICION)) {
            tratarVista(e_POSICION, o_PADRE);
        }

        // a_VISTAS is filled in the order positions are first requested, in step with a_PRESENTES,
        // so the view of a position sits at that position's index in a_PRESENTES.
        return a_VISTAS.get(a_PRESENTES.indexOf(e_POSICION));
    }

    private void tratarVista(int e_POSICION, ViewGroup o_PADRE) {
        // Casting to Activity throws ClassCastException if the adapter was given another kind of
        // context.
        LayoutInflater o_INFLADOR = ((Activity) o_CONTEXT).getLayoutInflater();

        // Passing the parent with attachToRoot false gives the item its layout params without
        // adding it to the parent yet.
        View o_HIJO = o_INFLADOR.inflate(R.layout.item_operador, o_PADRE, false);
        ImageView o_IV_OPERADOR = (ImageView) o_HIJO.findViewById(R.id.iv_operador);

        //obtenemos el objeto proveedor
        Proveedor o_PROVEEDOR = a_DATOS.get(e_POSICION);

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(o_CONTEXT)
                .build();

        DisplayImageOptions options= new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);

        // The address is a fixed base, the route without its first character, the provider id and
        // ".dat"; an empty route makes substring throw.
        imageLoader.displayImage("https://fidelidad.example/"+this.e_RUTA.substring(1,this.e_RUTA.length())+o_PROVEEDOR.obtenerID()+".dat",o_IV_OPERADOR,options);

        // Both lists grow together here, and getView depends on their indexes matching.
        a_PRESENTES.add(e_POSICION);
        a_VISTAS.add(o_HIJO);
    }

    @Override
    public int getCount() {
        return a_DATOS.size();
    }

    @Override
    public Object getItem(int e_POSICION) {
        return a_DATOS.get(e_POSICION);
    }

    @Override
    public long getItemId(int e_POSICION) {
        // The position doubles as the id, so ids are stable only while the list order stays the
        // same.
        return e_POSICION;
    }
}
