/*
 * Shows a list of deposits in a RecyclerView, one row per Deposito. onCreateViewHolder inflates a
 * row and wraps it in a ViewHolderDeposito, which looks up the row's ten TextViews once.
 * onBindViewHolder then fills those cached views from the deposit at the given position. Captions
 * get one typeface and values another, and the amount is formatted as US currency.
 */
package welterix.com.stx.welterix.Depositos;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

public class AdaptadorDepositos extends RecyclerView.Adapter<AdaptadorDepositos.ViewHolderDeposito> {

    /**
     * Used only to load the two typefaces while binding.
     */
    private Context context;
    /**
     * Backing list, read by position and held as given rather than copied.
     */
    private List<Deposito> deposits;

    public AdaptadorDepositos(Context context, List<Deposito> deposits) {
        this.context = context;
        this.deposits = deposits;
    }

    @Override
    public ViewHolderDeposito onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout;

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // The row is inflated against the list without attaching, so the layout_ attributes on the
        // root of elemento_deposito are applied.
        itemLayout = mInflater.inflate(R.layout.elemento_deposito, parent, false);

        return new AdaptadorDepositos.ViewHolderDeposito(itemLayout);
    }

    @Override
    public void onBindViewHolder(AdaptadorDepositos.ViewHolderDeposito holder, int position) {

        // Both typefaces are looked up again on every bind. The Black face goes to the captions
        // and the regular face to the values.
        Typeface tfBold = Utilidad.recuperarAvenir(context);
        Typeface tfBlack = Utilidad.recuperarAvenirBlack(context);

        Deposito mDeposito = deposits.get(position);

        holder.dateLabel.setTypeface(tfBlack);
        holder.bankLabel.setTypeface(tfBlack);
        holder.folioLabel.setTypeface(tfBlack);
        holder.amountLabel.setTypeface(tfBlack);
        holder.statusLabel.setTypeface(tfBlack);
        
        holder.dateText.setTypeface(tfBold);
        holder.bankText.setTypeface(tfBold);
        holder.folioText.setTypeface(tfBold);
        holder.amountText.setTypeface(tfBold);
        holder.statusText.setTypeface(tfBold);

        holder.dateText.setText(mDeposito.getE_FECHA_HORA());
        holder.bankText.setText(mDeposito.getE_BANCO());
        holder.folioText.setText(mDeposito.getE_FOLIO());

        // A new Formatter is made on each bind because a Formatter appends every format call to
        // its output, so a shared one would also show the amounts of earlier rows.
        Formatter fmt = new Formatter(Locale.US);
        // The amount arrives as text and must parse as a number, or binding throws. With the US
        // locale, "1234.5" becomes "$1,234.50", with grouping commas, a dot for decimals and two
        // decimal places.
        Double doubValue = Double.parseDouble(mDeposito.getE_MONTO());
        holder.amountText.setText(fmt.format("$%,.2f", doubValue).toString());
        holder.statusText.setText(mDeposito.getE_ESTATUS());

    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        return deposits != null ? deposits.size() : 0;
    }

    /**
     * Caches the row's views so that each findViewById runs once per inflated row, not on every
     * bind. The *Text fields take the values and the *Label fields take the captions.
     */
    class ViewHolderDeposito extends RecyclerView.ViewHolder  {

        protected TextView dateText;
        protected TextView bankText;
        protected TextView folioText;
        protected TextView amountText;
        protected TextView statusText;
        protected TextView dateLabel;
        protected TextView bankLabel;
        protected TextView folioLabel;
        protected TextView amountLabel;
        protected TextView statusLabel;

        public ViewHolderDeposito(View itemLayoutView) {
            super(itemLayoutView);
            dateText = (TextView) itemLayoutView.findViewById(R.id.tv_fecha);
            bankText = (TextView) itemLayoutView.findViewById(R.id.tv_banco);
            folioText = (TextView) itemLayoutView.findViewById(R.id.tv_folio);
            amountText = (TextView) itemLayoutView.findViewById(R.id.tv_monto);
            statusText = (TextView) itemLayoutView.findViewById(R.id.tv_estatus);
            dateLabel = (TextView) itemLayoutView.findViewById(R.id.o_TV_FECHA_T);
            bankLabel = (TextView) itemLayoutView.findViewById(R.id.o_TV_BANCO_T);
            folioLabel = (TextView) itemLayoutView.findViewById(R.id.o_TV_FOLIO_T);
            amountLabel = (TextView) itemLayoutView.findViewById(R.id.o_TV_MONTO_T);
            statusLabel = (TextView) itemLayoutView.findViewById(R.id.o_TV_ESTATUS_T);
        }
    }

}
