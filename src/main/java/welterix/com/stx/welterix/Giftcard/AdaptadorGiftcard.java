/*
 * Binds giftcards to RecyclerView rows, each showing the legend, the balance and an image from
 * m_IMAGENES or a default drawable. The list is held by reference, so its owner adds items and
 * calls notifyDataSetChanged. Images are put into m_IMAGENES from outside the class and shown
 * after a notify in the same way.
 */
package welterix.com.stx.welterix.Giftcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import welterix.com.stx.welterix.Listener.OnItemClickListener;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Una fila por giftcard: su imagen (la de omision hasta que llega la del servidor) y su saldo.
 * Tocar la fila pasa la Giftcard al listener.
 */
public class AdaptadorGiftcard extends RecyclerView.Adapter<AdaptadorGiftcard.ViewHolderGiftcard> {

    private Context o_CONTEXTO;
    private ArrayList<Giftcard> a_GIFTCARDS;
    private OnItemClickListener o_CLICKLISTENER;
    /** Imagenes descargadas por ID de giftcard */
    final Map<String, Bitmap> m_IMAGENES = new HashMap<>();

    public AdaptadorGiftcard(Context o_CONTEXTO, ArrayList<Giftcard> a_GIFTCARDS, OnItemClickListener o_CLICKLISTENER) {
        this.o_CONTEXTO = o_CONTEXTO;
        // This is the caller's list object, not a copy, so items added there appear on the next
        // notify.
        this.a_GIFTCARDS = a_GIFTCARDS;
        this.o_CLICKLISTENER = o_CLICKLISTENER;
    }

    @Override
    public ViewHolderGiftcard onCreateViewHolder(ViewGroup o_PADRE, int e_TIPO) {
        return new ViewHolderGiftcard(LayoutInflater.from(o_PADRE.getContext()).inflate(R.layout.item_catalogo_giftcard, o_PADRE, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderGiftcard o_HOLDER, int e_POSICION) {
        final Giftcard o_GIFTCARD = a_GIFTCARDS.get(e_POSICION);
        // Locale.US fixes the separators, so 1234.5 becomes "$1,234.50" whatever the device
        // language is.
        String e_SALDO = new Formatter(Locale.US).format("$%,.2f", o_GIFTCARD.getE_CANTIDAD()).toString();
        o_HOLDER.o_TV_CANTIDAD.setTypeface(Utilidad.recuperarAvenir(o_CONTEXTO));
        o_HOLDER.o_TV_CANTIDAD.setText(o_GIFTCARD.getE_LEYENDA() + "\nSaldo: " + e_SALDO);
        Bitmap o_IMAGEN = m_IMAGENES.get(o_GIFTCARD.getE_ID());
        // The else branch is needed because holders are recycled: without it, a row whose image
        // hasn't arrived would keep the previous giftcard's picture.
        if (o_IMAGEN != null)
            o_HOLDER.o_IV_GIFTCARD.setImageBitmap(o_IMAGEN);
        else
            o_HOLDER.o_IV_GIFTCARD.setImageResource(R.drawable.giftcard_default);
        // A new listener on each bind captures this position's giftcard, so a recycled row never
        // reports the old one.
        o_HOLDER.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View o_VISTA) {
                o_CLICKLISTENER.onItemClick(o_GIFTCARD);
            }
        });
    }

    @Override
    public int getItemCount() {
        return a_GIFTCARDS.size();
    }

    class ViewHolderGiftcard extends RecyclerView.ViewHolder {
        ImageView o_IV_GIFTCARD;
        TextView o_TV_CANTIDAD;

        ViewHolderGiftcard(View o_VISTA) {
            super(o_VISTA);
            o_IV_GIFTCARD = (ImageView) o_VISTA.findViewById(R.id.imagen_giftcard);
            o_TV_CANTIDAD = (TextView) o_VISTA.findViewById(R.id.giftcard_cantidad);
        }
    }
}
