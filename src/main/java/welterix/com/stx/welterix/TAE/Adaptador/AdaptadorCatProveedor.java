/*
 * Shows a provider's top-up products as a scrolling list and turns a valid entry in a row into the
 * launch of the NipTAE screen. Each row gets a white rounded background with a border in the
 * provider's colour, the product's validity, amount and data texts, and an image fetched by
 * ImageLoader. Tapping a row opens or closes its form with two phone fields. Pressing the button,
 * or an editor action on the second field, runs revisarDatos, which checks the amount and both
 * numbers. Only when every check passes does recargarTAE start NipTAE with the provider, the
 * number and the amount.
 */
package welterix.com.stx.welterix.TAE.Adaptador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.TAE.Modelo.Producto;
import welterix.com.stx.welterix.TAE.Modelo.ProveedorTae;
import welterix.com.stx.welterix.TAE.NipTAE;
import welterix.com.stx.welterix.utilities.Utilidad;

public class AdaptadorCatProveedor extends RecyclerView.Adapter<AdaptadorCatProveedor.CustomViewHolder> {

    /**
     * Used to inflate rows, resolve colours and fonts, show messages and start NipTAE.
     */
    private Context            o_CONTEXTO;

    private ProveedorTae      o_PROVEEDOR_TAE;
    private ArrayList<Producto> a_LISTA;

    /**
     * Provider value passed unchanged to NipTAE as OPERADOR_TELEFONIA.
     */
    private String             e_PROVEEDOR;

    public AdaptadorCatProveedor(Context o_CONTEXTO, String e_PROVEEDOR, ProveedorTae o_PROVEEDOR_TAE){
        this.o_CONTEXTO     = o_CONTEXTO;
        this.o_PROVEEDOR_TAE = o_PROVEEDOR_TAE;
        // The list is read once here and rows index into it, while getItemCount asks the provider
        // again on each call.
        this.a_LISTA        = o_PROVEEDOR_TAE.obtenerProductos();
        this.e_PROVEEDOR    = e_PROVEEDOR;
    }

    @Override
    public AdaptadorCatProveedor.CustomViewHolder onCreateViewHolder(ViewGroup o_PADRE, int e_TIPO_VISTA) {
        // Inflate the item layout
        View o_VISTA = LayoutInflater.from(o_CONTEXTO).inflate(R.layout.item_proveedor, null);
        return new CustomViewHolder(o_VISTA);
    }

    @Override
    public void onBindViewHolder(final AdaptadorCatProveedor.CustomViewHolder o_HOLDER, int e_POSICION) {
        //Cargamos el tipo de producto
        Producto o_PRODUCTO = a_LISTA.get(e_POSICION);
        //inicializamos un shape que tendra el color de fondo y el bode con el color del proveedor tae
        GradientDrawable o_SHAPE = new GradientDrawable();
        o_SHAPE.setShape(GradientDrawable.RECTANGLE);
        o_SHAPE.setColor(ContextCompat.getColor(o_CONTEXTO,android.R.color.white));
        // The 10-pixel border takes the provider's colour string; Color.parseColor throws
        // IllegalArgumentException if that string cannot be parsed.
        o_SHAPE.setStroke(10,Color.parseColor(o_PROVEEDOR_TAE.obtenerHexadecimal()));
        o_SHAPE.setCornerRadius(30);
        o_HOLDER.o_VISTA_PRINCIPAL.setBackground(o_SHAPE);
        // A reused row arrives with another product's form and phone numbers, so it starts closed
        // and empty.
        o_HOLDER.o_EXPANDIBLE.setVisibility(View.GONE);
        o_HOLDER.o_ET_TELEFONO1.setText("");
        o_HOLDER.o_ET_TELEFONO2.setText("");

        // Setting a new listener on each bind replaces the one from the row's previous product, so
        // the tap acts on this holder's form.
        o_HOLDER.o_VISTA_PRINCIPAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Cuando se preciona se expande
                expandirVista(o_HOLDER.o_EXPANDIBLE);

            }
        });

        //Configuramos el mensaje
        String e_VIGENCIA = o_PRODUCTO.obtenerVIGENCIA();
        // Each space becomes a line break, so a validity such as "30 dias" shows as "30" above
        // "dias".
        e_VIGENCIA = e_VIGENCIA.replace(' ','\n');
        o_HOLDER.o_TV_DIAS.setText(e_VIGENCIA);

        // Declared final so the listeners below can capture it; they check this amount, not
        // whatever the row shows later.
        final String e_MONTO = o_PRODUCTO.obtenerMONTO();

        String e_MONTO_REDES = "$"+o_PRODUCTO.obtenerMONTO();
        o_HOLDER.o_TV_MONTO_REDES.setText(e_MONTO_REDES);

        String e_MEGAS = o_PRODUCTO.obtenerMEGAS();
        // An empty string hides the view, and a value shows it again on a reused row. A null value
        // throws here.
        if(e_MEGAS.equals("")){
            o_HOLDER.o_TV_MEGAS.setVisibility(View.GONE);
        }else{
            o_HOLDER.o_TV_MEGAS.setText(e_MEGAS);
            o_HOLDER.o_TV_MEGAS.setVisibility(View.VISIBLE);
        }

        String e_PATH_REDES=o_PROVEEDOR_TAE.obtenerPathRedes();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(o_CONTEXTO)
                .build();


        DisplayImageOptions options= new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .build();


        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
        // The address is a fixed base, the provider's path without its first character, the
        // product's social network field and ".dat"; a path "/a/" gives "a/" followed by that
        // field. An empty path makes substring throw.
        imageLoader.displayImage("https://fidelidad.example/"+e_PATH_REDES.substring(1,e_PATH_REDES.length())+o_PRODUCTO.obtenerREDES_SOCIALES()+".dat",o_HOLDER.o_IV_REDES,options);

        String e_MEGAS_REDES = o_PRODUCTO.obtenerMEGAS_REDES();
        if(e_MEGAS_REDES.equals("")){
            o_HOLDER.o_TV_MEGAS_REDES.setVisibility(View.GONE);
        }else{
            o_HOLDER.o_TV_MEGAS_REDES.setText(e_MEGAS_REDES);
            o_HOLDER.o_TV_MEGAS_REDES.setVisibility(View.VISIBLE);
        }

        String e_ADICIONAL = o_PRODUCTO.obtenerADICIONALES();
        // Unlike the checks above, a null value here does not throw: it takes the else branch, and
        // setText then leaves the view empty but visible.
        if("".equals(e_ADICIONAL)){
            o_HOLDER.o_TV_ADICIONALES.setVisibility(View.GONE);
        }else{
            o_HOLDER.o_TV_ADICIONALES.setText(e_ADICIONAL);
            o_HOLDER.o_TV_ADICIONALES.setVisibility(View.VISIBLE);
        }

        // Lets the keyboard's action on the second field submit, like the button does.
        o_HOLDER.o_ET_TELEFONO2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView o_TV, int actionId, KeyEvent event) {

                // The two fields are read when the action fires, so the latest typed text is
                // checked.
                revisarDatos(e_MONTO, o_HOLDER.o_ET_TELEFONO1.getText().toString(),o_HOLDER.o_ET_TELEFONO2.getText().toString());

                // Returning false leaves the action unconsumed, so the system still applies its
                // default handling.
                return false;
            }
        });

        o_HOLDER.o_BTN_RECARGAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VISTA) {

                revisarDatos(e_MONTO, o_HOLDER.o_ET_TELEFONO1.getText().toString(),o_HOLDER.o_ET_TELEFONO2.getText().toString());

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null product list yields zero rows instead of an exception.
        return (this.o_PROVEEDOR_TAE.obtenerProductos()!=null ? this.o_PROVEEDOR_TAE.obtenerProductos().size():0);
    }

    // ViewHolder for the views of item_proveedor
    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        //Los componentes del item_proveedor
        protected View o_VISTA_PRINCIPAL;
        protected View o_EXPANDIBLE;
        protected TextView o_TV_DIAS;
        protected TextView o_TV_MONTO_REDES;
        protected TextView o_TV_MEGAS;
        protected ImageView o_IV_REDES;
        protected TextView o_TV_MEGAS_REDES;
        protected TextView o_TV_ADICIONALES;
        protected EditText o_ET_TELEFONO1;
        protected EditText o_ET_TELEFONO2;
        protected Button o_BTN_RECARGAR;

        /**
         * Views are looked up once per holder and reused on every bind; each cast throws if the
         * layout puts a different widget type under that id.
         */
        public CustomViewHolder(View o_VISTA) {
            super(o_VISTA);
            //Creamos el view principal
            this.o_VISTA_PRINCIPAL      = o_VISTA;
            //relacionamos los componentes con los widget
            this.o_EXPANDIBLE           = o_VISTA.findViewById(R.id.vista_datos_recarga);
            this.o_TV_DIAS              = (TextView) o_VISTA.findViewById(R.id.btnDias);
            this.o_TV_MONTO_REDES       = (TextView) o_VISTA.findViewById(R.id.tvMontoRedes);
            this.o_TV_MEGAS             = (TextView) o_VISTA.findViewById(R.id.tvMegas);
            this.o_IV_REDES             = (ImageView) o_VISTA.findViewById(R.id.ivRedes);
            this.o_TV_MEGAS_REDES       = (TextView) o_VISTA.findViewById(R.id.tvMegasRedes);
            this.o_TV_ADICIONALES       = (TextView) o_VISTA.findViewById(R.id.tvAdicionales);
            this.o_ET_TELEFONO1         = (EditText) o_VISTA.findViewById(R.id.etTelefono1);
            this.o_ET_TELEFONO2         = (EditText) o_VISTA.findViewById(R.id.etTelefono2);
            this.o_BTN_RECARGAR         = (Button) o_VISTA.findViewById(R.id.btnRecargar);
            //Configuramos la fuente para cada uno de los componentes
            this.o_TV_DIAS.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_TV_MONTO_REDES.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_TV_MEGAS.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_TV_MEGAS.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_TV_MEGAS_REDES.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_TV_ADICIONALES.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_ET_TELEFONO1.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_ET_TELEFONO2.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            this.o_BTN_RECARGAR.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
        }

    }

    /**
     * Toggles between GONE and VISIBLE; a view in any other state, such as INVISIBLE, goes to
     * GONE.
     */
    private void expandirVista(View o_EXPANDIBLE){
        if(o_EXPANDIBLE.getVisibility() == View.GONE){
            o_EXPANDIBLE.setVisibility(View.VISIBLE);
        }else{
            o_EXPANDIBLE.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and only the first failure shows a message. For example, "5512345678"
     * and "5512345679" pass the length check but fail the match, giving "Los números telefónicos
     * no coinciden". Both callers ignore the returned flag.
     */
    private boolean revisarDatos(String e_MONTO, String e_TELEFONO1, String e_TELEFONO2) {
        boolean e_EXITO = false;

        if (e_MONTO == null || "".equals(e_MONTO) || e_MONTO.length()<= 0) {

            Utilidad.mostrar_mensaje(o_CONTEXTO, "Seleccione un monto");

        } else if ("".equals(e_TELEFONO1)) {

            Utilidad.mostrar_mensaje(o_CONTEXTO, "Debe ingresar un número telefónico a 10 dígitos");

        } else if ("".equals(e_TELEFONO2)) {

            Utilidad.mostrar_mensaje(o_CONTEXTO, "Debe ingresar un número telefónico a 10 dígitos");

        } else if (e_TELEFONO1.length() != 10 || e_TELEFONO2.length() != 10) {

            Utilidad.mostrar_mensaje(o_CONTEXTO, "Debe ingresar un número telefónico a 10 dígitos");

        } else if (!e_TELEFONO1.equals(e_TELEFONO2)) {

            Utilidad.mostrar_mensaje(o_CONTEXTO, "Los números telefónicos no coinciden");

        } else {

            // The first number is sent as the destination; at this point it equals the second.
            recargarTAE(e_TELEFONO1,e_MONTO);
            e_EXITO = true;

        }

        return e_EXITO;
    }

    /**
     * Starts NipTAE with the provider, destination and amount as string extras.
     */
    public void recargarTAE( String e_DESTINO, String e_MONTO ) {
        Intent o_INTENT = new Intent(o_CONTEXTO,NipTAE.class);
        o_INTENT.putExtra("OPERADOR_TELEFONIA",e_PROVEEDOR);
        // Latitude and longitude are sent as a single space each.
        o_INTENT.putExtra("LATITUD"," ");
        o_INTENT.putExtra("LONGITUD"," ");
        o_INTENT.putExtra("DESTINO",e_DESTINO);
        o_INTENT.putExtra("MONTO",e_MONTO);
        o_CONTEXTO.startActivity(o_INTENT);
    }

}
