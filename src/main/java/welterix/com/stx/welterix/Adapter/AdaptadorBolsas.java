/*
 * Shows the available balances as a RecyclerView list. Each row shows its balance as text beside a
 * rounded image, and the image address is built from the route prefix and the item's id. A tap on
 * the image passes that row's item to the listener set through setOnItemClickListener, so the
 * listener must be registered before the user taps.
 */
package welterix.com.stx.welterix.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import welterix.com.stx.welterix.Listener.OnItemClickListener;
import welterix.com.stx.welterix.Pago.Modelo.BolsaDisponible;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

public class AdaptadorBolsas extends RecyclerView.Adapter<AdaptadorBolsas.CustomViewHolder>
{
    /**
     * The list is stored as given, not copied, and getItemCount treats a null list as empty.
     */
    private ArrayList<BolsaDisponible> a_BOLSAS_DISPONIBLES;
    private OnItemClickListener o_CLICKLISTENER;
    private Context o_CONTEXTO;
    /**
     * This must be non-empty, because each bind drops its first character with substring(1,
     * length), which throws on an empty string.
     */
    private String e_RUTA;

    public AdaptadorBolsas(Context o_CONTEXTO, String e_RUTA, ArrayList<BolsaDisponible> a_BOLSAS_DISPONIBLES)
    {
        this.o_CONTEXTO = o_CONTEXTO;
        this.e_RUTA = e_RUTA;
        this.a_BOLSAS_DISPONIBLES = a_BOLSAS_DISPONIBLES;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup o_PADRE, int e_TIPO_VISTA)
    {
        // With a null parent, the layout_ attributes on the item's root view are not applied.
        View o_VISTA = LayoutInflater.from(o_PADRE.getContext()).inflate(R.layout.item_catalogo_giftcard, null);

        return new CustomViewHolder(o_VISTA);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder o_HOLDER, int e_POSICION)
    {
        // It is final so that the click listener below captures this row's item.
        final BolsaDisponible o_BOLSA = a_BOLSAS_DISPONIBLES.get(e_POSICION);
        String e_SALDO = "Saldo disponible: " + o_BOLSA.obtenerMonto();

        o_HOLDER.o_TV_CANTIDAD.setTypeface(Utilidad.recuperarAvenir(this.o_CONTEXTO));
        o_HOLDER.o_TV_CANTIDAD.setText(e_SALDO);

        ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder(o_CONTEXTO).build();

        DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(25))
                .cacheInMemory(true)
                .build();

        // The loader is a shared singleton, and once it is initialized, later init calls do not
        // replace its configuration.
        ImageLoader o_IMAGELOADER = ImageLoader.getInstance();
        o_IMAGELOADER.init(o_CONFIGURACION);
        // The address is the fixed prefix, the route minus its first character, the id, then
        // ".dat": a route of "/b/" with id 7 yields the suffix "b/7.dat".
        o_IMAGELOADER.displayImage("https://images.example/" + e_RUTA.substring(1, e_RUTA.length()) + o_BOLSA.obtenerID() + ".dat", o_HOLDER.o_IV_GIFTCARD, o_OPCIONES);

        View.OnClickListener o_LISTENER = new View.OnClickListener()
        {
            @Override
            public void onClick(View o_VISTA)
            {
                // The listener field is read when the tap happens, not when the row is bound.
                o_CLICKLISTENER.onItemClick(o_BOLSA);
            }
        };

        o_HOLDER.o_IV_GIFTCARD.setOnClickListener(o_LISTENER);
    }

    @Override
    public int getItemCount()
    {
        return (a_BOLSAS_DISPONIBLES != null) ? a_BOLSAS_DISPONIBLES.size() : 0;
    }

    public void setOnItemClickListener(final OnItemClickListener o_LISTENER)
    {
        o_CLICKLISTENER = o_LISTENER;
    }

    protected class CustomViewHolder extends RecyclerView.ViewHolder
    {
        protected ImageView o_IV_GIFTCARD;
        protected TextView o_TV_CANTIDAD;

        public CustomViewHolder(View o_VISTA)
        {
            super(o_VISTA);

            this.o_IV_GIFTCARD = (ImageView)o_VISTA.findViewById(R.id.imagen_giftcard);
            this.o_TV_CANTIDAD = (TextView)o_VISTA.findViewById(R.id.giftcard_cantidad);
        }
    }
}
