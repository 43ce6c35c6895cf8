/*
 * Binds a list of Fechas entries to rows of a list widget, inflating the item_fechas layout only
 * when no recycled row is offered and caching its two child views in a holder stored as the row's
 * tag. Each row shows the entry's text in the typeface from Utilidad.recuperarAvenir, and shows
 * the indicator image only while the entry is flagged selected. The adapter keeps the caller's
 * list reference, so edits to that list appear once the list widget is told the data changed.
 */
package welterix.com.stx.welterix.EdoCuenta.Adaptador;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import welterix.com.stx.welterix.EdoCuenta.Modelo.Fechas;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

public class AdaptadorFechas extends BaseAdapter {
    private Context o_CONTEXTO;
    private ArrayList<Fechas> a_DATOS;

    public AdaptadorFechas(Context o_CONTEXTO, ArrayList<Fechas> a_DATOS) {
        this.o_CONTEXTO = o_CONTEXTO;
        this.a_DATOS = a_DATOS;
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
        // The position doubles as the id, so ids do not stay with an entry when the list is
        // reordered or shortened.
        return e_POSICION;
    }

    @Override
    public View getView(int e_POSICION, View o_HIJO, ViewGroup o_PADRE) {
        ViewHolderFechas o_HOLDER;

        if (o_HIJO == null) {
            // The cast requires the constructor's context to be an Activity; any other context
            // throws ClassCastException here.
            o_HIJO = ((Activity) o_CONTEXTO).getLayoutInflater()
                    .inflate(R.layout.item_fechas, o_PADRE, false);
            o_HOLDER = new ViewHolderFechas();

            o_HOLDER.o_IV_ESTA_SELECCIONADO = o_HIJO.findViewById(R.id.ivEsSeleccionado);
            o_HOLDER.o_TV_CONTENIDO = o_HIJO.findViewById(R.id.tvContenido);

            o_HIJO.setTag(o_HOLDER);
        } else {
            o_HOLDER = (ViewHolderFechas) o_HIJO.getTag();
        }
        Fechas o_FECHA = a_DATOS.get(e_POSICION);
        // A null entry leaves a recycled row showing whatever the previous entry set.
        if (o_FECHA != null) {
            // INVISIBLE rather than GONE keeps the image's space, so the text stays in the same
            // place whether or not the row is selected.
            o_HOLDER.o_IV_ESTA_SELECCIONADO.setVisibility(o_FECHA.isE_ESTA_SELECCION()?View.VISIBLE:View.INVISIBLE);
            o_HOLDER.o_TV_CONTENIDO.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
            o_HOLDER.o_TV_CONTENIDO.setText(o_FECHA.getE_CONTENIDO());
        }
        return o_HIJO;
    }

    private static class ViewHolderFechas {
        ImageView o_IV_ESTA_SELECCIONADO;
        TextView o_TV_CONTENIDO;
    }

}
