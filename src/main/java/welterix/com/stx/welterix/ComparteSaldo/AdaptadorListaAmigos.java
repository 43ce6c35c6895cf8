/*
 * Builds an expandable list of friends. Each group row shows a name and has exactly one child row
 * with a profile image, an amount field, a send button and a collapse arrow. Pressing send or the
 * keyboard's Done key checks the typed amount against the shared balance ComparteSaldo.e_SALDO. If
 * the amount passes, they start NipComparte with the friend's phone, name and amount. getGroup and
 * getChild return null and every id is 0, so rows are matched to data only by position in
 * o_DATOS_PADRE.
 */
package welterix.com.stx.welterix.ComparteSaldo;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.DecimalDigitsInputFilter;
import welterix.com.stx.welterix.utilities.Utilidad;

class AdaptadorListaAmigos extends BaseExpandableListAdapter
{
    /**
     * This must be non-empty, because its first character is dropped when the image address is
     * built.
     */
    private String e_RUTA;
    private Activity o_ACTIVIDAD;
    /**
     * Every getChildView call overwrites this field, so it holds the most recently built field;
     * the listeners use a final local copy instead.
     */
    private EditText o_ET;
    private LayoutInflater o_INFLATER;
    /**
     * Group count and each row's data come from this list by position.
     */
    private ArrayList<ComparteSaldo.AmigosItem> o_DATOS_PADRE;

    AdaptadorListaAmigos(String e_RUTA, Activity o_ACTIVIDAD, ArrayList<ComparteSaldo.AmigosItem> o_DATOS_PADRE, LayoutInflater o_INFLATER)
    {
        this.e_RUTA = e_RUTA;
        this.o_ACTIVIDAD = o_ACTIVIDAD;
        this.o_DATOS_PADRE = o_DATOS_PADRE;
        this.o_INFLATER = o_INFLATER;
    }

    @Override
    public Object getGroup(int posicion)
    {
        return null;
    }

    @Override
    public Object getChild(int posicionGrupo, int posicionHijo)
    {
        return null;
    }

    @Override
    public long getGroupId(int posicion)
    {
        return 0;
    }

    @Override
    public long getChildId(int posicionGrupo, int posicionHijo)
    {
        return 0;
    }

    /**
     * Ids are not stable because getGroupId and getChildId return 0 for every position.
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int posicion, boolean e_ESTA_EXPANDIDO, View o_VISTA, ViewGroup o_PADRE)
    {
        // A recycled group view is reused, and a new one is inflated only when none is passed in.
        if(o_VISTA == null)
        {
            o_VISTA = o_INFLATER.inflate(R.layout.fila_lista_amigos, o_PADRE, false);
        }

        TextView o_TV = (TextView)o_VISTA.findViewById(R.id.nombre_amigo);

        if(o_TV != null)
        {
            ComparteSaldo.AmigosItem o_ITEM = o_DATOS_PADRE.get(posicion);

            o_TV.setTypeface(Utilidad.recuperarAvenir(o_PADRE.getContext()));
            o_TV.setText(o_ITEM.getE_NOMBRE());
        }

        return o_VISTA;
    }

    @Override
    public View getChildView(final int posicionGrupo, final int posicionHijo, boolean esUltimoHijo, View o_VISTA, final ViewGroup o_PADRE)
    {
        // The recycled child view is ignored, so each call inflates a new row and attaches new
        // listeners.
        View view = o_INFLATER.inflate(R.layout.fila_contenido_amigos, o_PADRE, false);
        // The list is looked up in the activity; if it or the arrow is missing, no listeners are
        // attached, and neither send nor Done does anything.
        final ExpandableListView o_ELV = (ExpandableListView)o_ACTIVIDAD.findViewById(R.id.o_ELV_AMIGOS);

        Button o_BTN_ENVIAR = (Button)view.findViewById(R.id.enviar_traspaso);
        ImageView o_IV_FLECHA = (ImageView)view.findViewById(R.id.flecha_contraer);
        final ImageView o_IV_IMAGEN_PERFIL;

        o_ET = (EditText)view.findViewById(R.id.cantidad_traspaso);
        // Each row's listeners read the amount from their own field
        final EditText o_ET_CANTIDAD = o_ET;

        o_ET.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(12, 2)});

        o_IV_IMAGEN_PERFIL = (ImageView)view.findViewById(R.id.imagen_perfil);

        TextView o_TV_CANTIDAD = (TextView)view.findViewById(R.id.tvCantidad);
        o_TV_CANTIDAD.setTypeface(Utilidad.recuperarAvenir(o_PADRE.getContext()));
        o_ET.setTypeface(Utilidad.recuperarAvenir(o_PADRE.getContext()));
        o_BTN_ENVIAR.setTypeface(Utilidad.recuperarAvenir(o_PADRE.getContext()));

        final ComparteSaldo.AmigosItem o_ITEM = o_DATOS_PADRE.get(posicionGrupo);

        ImageLoaderConfiguration o_CONFIGURACION = new ImageLoaderConfiguration.Builder(this.o_ACTIVIDAD).build();

        // A 1000 px corner radius exceeds half the size of any image up to 2000 px on a side, so
        // such images come out as a circle or oval.
        DisplayImageOptions o_OPCIONES = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .cacheInMemory(true)
                .build();

        ImageLoader o_IMAGELOADER = ImageLoader.getInstance();
        o_IMAGELOADER.init(o_CONFIGURACION);
        // The address is built as in the balances adapter, from the route minus its first
        // character and the friend's node id.
        o_IMAGELOADER.displayImage("https://images.example/" + e_RUTA.substring(1, e_RUTA.length()) + o_ITEM.getE_NOD_ID() + ".dat", o_IV_IMAGEN_PERFIL, o_OPCIONES);

        if(o_ELV != null && o_IV_FLECHA != null)
        {
            o_BTN_ENVIAR.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The item is read again by position when the click happens.
                    ComparteSaldo.AmigosItem o_ITEM = o_DATOS_PADRE.get(posicionGrupo);
                    String e_CANTIDAD = o_ET_CANTIDAD.getText().toString();

                    // The empty check runs first, so a blank field never reaches the parse.
                    if("".equals(e_CANTIDAD))
                    {
                        Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Ingrese la cantidad a traspasar");
                    }
                    else
                    {
                        try
                        {
                            // Text such as "." makes Double.valueOf throw, and the catch below
                            // reports it; "0.00" parses to 0 and is rejected as no amount.
                            double e_VALOR = Double.valueOf(e_CANTIDAD);

                            if(e_VALOR == 0)
                            {
                                Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Ingrese la cantidad a traspasar");
                                return;
                            }

                            // The static balance is read at click time, and the comparison is
                            // strict: with a balance of 100, an amount of 100 passes and 100.01 is
                            // rejected.
                            if(ComparteSaldo.e_SALDO < e_VALOR)
                            {
                                Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Saldo insuficiente");
                                return;
                            }
                        }
                        catch(Exception e)
                        {
                            Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Ingrese una cantidad por favor");
                            return;
                        }

                        Intent o_INTENT = new Intent(o_ACTIVIDAD, NipComparte.class);
                        o_INTENT.putExtra("TELEFONO", o_ITEM.getE_TELEFONO());
                        o_INTENT.putExtra("NOMBRE", o_ITEM.getE_NOMBRE());
                        // The raw text is sent, not the parsed number, so "05.50" reaches the next
                        // screen exactly as typed.
                        o_INTENT.putExtra("CANTIDAD", e_CANTIDAD);

                        o_ACTIVIDAD.startActivity(o_INTENT);
                    }
                }
            });

            o_IV_FLECHA.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View o_VIEW)
                {
                    // The arrow only collapses, and does nothing if the group is already
                    // collapsed.
                    if(o_ELV.isGroupExpanded(posicionGrupo))
                    {
                        o_ELV.collapseGroup(posicionGrupo);
                    }
                }
            });

            o_ET.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView o_VISTA, int e_ACCION, KeyEvent o_EVENTO)
                {
                    // The Done key repeats the empty, zero and balance checks of the send button.
                    if(e_ACCION == EditorInfo.IME_ACTION_DONE)
                    {
                        ComparteSaldo.AmigosItem o_ITEM = o_DATOS_PADRE.get(posicionGrupo);
                        String e_CANTIDAD = o_ET_CANTIDAD.getText().toString();

                        if("".equals(e_CANTIDAD))
                        {
                            Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Ingrese la cantidad a traspasar");
                            // Returning true marks the Done action as handled after a validation
                            // message.
                            return true;
                        }

                        try
                        {
                            double e_VALOR = Double.valueOf(e_CANTIDAD);

                            if(e_VALOR == 0)
                            {
                                Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Ingrese la cantidad a traspasar");
                                return true;
                            }

                            if(ComparteSaldo.e_SALDO < e_VALOR)
                            {
                                Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Saldo insuficiente");
                                return true;
                            }
                        }
                        catch(Exception e)
                        {
                            Utilidad.mostrar_mensaje(o_ACTIVIDAD, "Ingrese una cantidad por favor");
                            return true;
                        }

                        Intent o_INTENT = new Intent(o_ACTIVIDAD, NipComparte.class);
                        o_INTENT.putExtra("TELEFONO", o_ITEM.getE_TELEFONO());
                        o_INTENT.putExtra("NOMBRE", o_ITEM.getE_NOMBRE());
                        o_INTENT.putExtra("CANTIDAD", e_CANTIDAD);

                        o_ACTIVIDAD.startActivity(o_INTENT);
                    }

                    // Other actions, and a Done that started the next screen, return false so
                    // default handling still runs.
                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public int getChildrenCount(int posicionGrupo)
    {
        // Each friend has exactly one child row, which holds the transfer form.
        return 1;
    }

    @Override
    public int getGroupCount()
    {
        return o_DATOS_PADRE.size();
    }

    @Override
    public boolean isChildSelectable(int posicionGrupo, int posicionHijo)
    {
        // Child rows are not selectable, so only their own buttons and fields react to input.
        return false;
    }

    @Override
    public void onGroupCollapsed(int posicion)
    {
        super.onGroupCollapsed(posicion);
    }

    @Override
    public void onGroupExpanded(int posicion)
    {
        super.onGroupExpanded(posicion);
    }
}
