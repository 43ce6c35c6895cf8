/*
 * Supplies a list of Fechas entries to a list widget through BaseAdapter, one row per entry
 * showing a marker image and a text. getView reuses recycled rows and keeps their looked-up views
 * in a ViewHolderFechas stored as the row's tag. It shows the image only for selected entries. The
 * text depends on isLongText, which is fixed at construction: short mode always shows the content,
 * while long mode prefers the alternative text when it is not empty.
 */
package welterix.com.stx.welterix.Depositos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import welterix.com.stx.welterix.EdoCuenta.Modelo.Fechas;
import welterix.com.stx.welterix.R;

/**
 * Adaptador para mostrar las Fechas.
 * Permite mostrar "texto cortito" o "texto Largo" en función
 * de un boleano
 * {@code isLongText}
 */

public class AdaptadorFechas extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to get the inflater; any other Context throws
     * ClassCastException.
     */
    private Context context;
    /**
     * Must not be null, because getCount and getView use it directly.
     */
    private ArrayList<Fechas> dates;
    /**
     * Stays false with the two-argument constructor, so that form shows only the short content.
     */
    private boolean isLongText = false;

    public AdaptadorFechas(Context context, ArrayList<Fechas> dates) {
        this.context = context;
        this.dates = dates;
    }

    public AdaptadorFechas(boolean isLongText,Context context, ArrayList<Fechas> dates) {
        this.context = context;
        this.dates = dates;
        this.isLongText = isLongText;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows a row's place in the list rather than
        // the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderFechas holder;

        // Only a new row is inflated and searched for its views. A recycled row brings its holder
        // back through the tag set below.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_fechas, parent, false);

            holder = new ViewHolderFechas();
            holder.selectedImage = (ImageView) rowView.findViewById(R.id.ivEsSeleccionado);
            holder.contentText = (TextView) rowView.findViewById(R.id.tvContenido);
            holder.itemLayout = rowView.findViewById(R.id.item_fechas);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolderFechas) rowView.getTag();
        }

        Fechas mFechaActual = dates.get(position);

        if (mFechaActual != null) {
            if (mFechaActual.isE_ESTA_SELECCION()) {
                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so the row layout does not
                // shift between selected and unselected entries.
                holder.selectedImage.setVisibility(View.INVISIBLE);
            }

            // In long mode, an entry whose alternative text is empty falls back to its content.
            // The alternative must be non-null here, or isEmpty throws.
            if (isLongText){
                //Mostrar el texto largo
                if(mFechaActual.getE_ALTERNATIVO().isEmpty()) {
                    // No hay alterno mostrar el normal
                    holder.contentText.setText(mFechaActual.getE_CONTENIDO());
                }else{
                    // Mostrar el alterno
                    holder.contentText.setText(mFechaActual.getE_ALTERNATIVO());
                }
            }else{
                //Si es normal, mostrar siempre el texto cortito
                holder.contentText.setText(mFechaActual.getE_CONTENIDO());
            }
        }

        return rowView;
    }

    /**
     * Static so that it keeps no reference to the adapter instance.
     */
    private static class ViewHolderFechas {
        ImageView selectedImage;
        TextView contentText;
        View itemLayout;
    }

}
