/*
 * Binds a list of Movimiento rows to list item views inflated from item_movimientos, and reuses
 * each recycled view through a holder stored in its tag, so the six TextViews are looked up and
 * given fonts only once per view. The list given to the constructor backs getCount, getItem and
 * getView, and getItemId just returns the position. Each row shows date, concept and counterpart
 * text, a red minus or green plus chosen by the movement's value marker, and the amount and
 * balance formatted as US dollars.
 */
package welterix.com.stx.welterix.EdoCuenta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

class AdaptadorReporte extends BaseAdapter {

    /**
     * Constructor que recibe los parametros necesarios para el funcionamiento del adaptador
     *
     * @param _a_DATOS  : Lista con los datos del reporte a mostrar
     * @param _o_CONTEXTO: Contexto desde donde se invoca, se usa para instanciar
     */
    AdaptadorReporte(Context _o_CONTEXTO, List<Movimiento> _a_DATOS) {
        // The context must be an Activity, because getView casts it to get a LayoutInflater.
        o_CONTEXTO = _o_CONTEXTO;
        a_DATOS = _a_DATOS;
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
        // Ids are the positions themselves, so an id follows its slot and not the movement when
        // the list contents shift.
        return e_POSICION;
    }

    @Override
    public View getView(int e_POSICION, View o_HIJO, ViewGroup o_PADRE) {

        ViewHolderMovimiento o_HOLDER;

        // Si la vista es nula
        if (o_HIJO == null) {

            // Instanciarla
            LayoutInflater o_INFLADOR = ((Activity) o_CONTEXTO).getLayoutInflater();
            // Passing the parent with attachToRoot false gives the row layout params from the
            // ListView without attaching it, because the ListView adds the returned view itself.
            o_HIJO = o_INFLADOR.inflate(R.layout.item_movimientos, o_PADRE, false);

            // Crear el holder
            o_HOLDER = new ViewHolderMovimiento();

            // Ubicar los elementos contenidos en la vista
            o_HOLDER.o_TV_FECHA_MOV = (TextView) o_HIJO.findViewById(R.id.fecha_movimiento);
            o_HOLDER.o_TV_CONCEPTO = (TextView) o_HIJO.findViewById(R.id.id_concepto);
            o_HOLDER.o_TV_SALDO_ABONO = (TextView) o_HIJO.findViewById(R.id.id_saldo_abono);
            o_HOLDER.o_TV_CANTIDAD_MOV = (TextView) o_HIJO.findViewById(R.id.cantidad_movimiento);
            o_HOLDER.o_TV_SALDO = (TextView) o_HIJO.findViewById(R.id.saldo_movimiento);
            o_HOLDER.e_TV_DE_PARA = (TextView) o_HIJO.findViewById(R.id.tvDePara);

            // Fonts are looked up and applied only when a view is first inflated; reused views
            // keep them through the holder.
            Typeface o_AVENIR = Utilidad.recuperarAvenir(o_CONTEXTO);
            Typeface o_AVENIR_B = Utilidad.recuperarAvenirBlack(o_CONTEXTO);

            o_HOLDER.o_TV_FECHA_MOV.setTypeface(o_AVENIR);
            o_HOLDER.o_TV_CONCEPTO.setTypeface(o_AVENIR_B);
            o_HOLDER.o_TV_SALDO_ABONO.setTypeface(o_AVENIR_B);
            o_HOLDER.o_TV_CANTIDAD_MOV.setTypeface(o_AVENIR_B);
            o_HOLDER.o_TV_SALDO.setTypeface(o_AVENIR_B);
            o_HOLDER.e_TV_DE_PARA.setTypeface(o_AVENIR);

            // Asignar el holder a la vista
            o_HIJO.setTag(o_HOLDER);

        } else {
            // Recuperar el holder de la vista
            o_HOLDER = (ViewHolderMovimiento) o_HIJO.getTag();
        }

        // Asignar los valores a los componentes de la vista
        Movimiento o_MOVIMIENTO = a_DATOS.get(e_POSICION);

        // A null entry skips all binding, so a reused view keeps the text and sign of the row it
        // last showed.
        if (o_MOVIMIENTO != null) {

            o_HOLDER.o_TV_FECHA_MOV.setText(o_MOVIMIENTO.getE_FECHA());
            o_HOLDER.o_TV_CONCEPTO.setText(o_MOVIMIENTO.getE_CONCEPTO());

            // Only the exact marker "(-)" marks a debit; any other value, including null, gets the
            // green plus.
            if ("(-)".equals(o_MOVIMIENTO.getE_VALOR()))
            {
                o_HOLDER.o_TV_SALDO_ABONO.setTextColor(ContextCompat.getColor(o_CONTEXTO, R.color.rojo_alo));
                o_HOLDER.o_TV_SALDO_ABONO.setText("-");
            }
            else
            {
                o_HOLDER.o_TV_SALDO_ABONO.setTextColor(ContextCompat.getColor(o_CONTEXTO,R.color.verde_movimientos));
                o_HOLDER.o_TV_SALDO_ABONO.setText("+");
            }

            o_HOLDER.e_TV_DE_PARA.setText(o_MOVIMIENTO.getE_DE_PARA());
            // Locale.US fixes comma grouping and a dot decimal, so an amount of 1234.5 becomes
            // "$1,234.50" whatever the device locale is.
            Formatter o_FORMATER = new Formatter(Locale.US);
            String e_CANTIDAD = o_FORMATER.format("$%,.2f", Double.valueOf(o_MOVIMIENTO.getE_ABONO_SALDO())).toString();
            o_FORMATER.close();
            o_HOLDER.o_TV_CANTIDAD_MOV.setText(e_CANTIDAD);
            // A second Formatter is needed because the first was closed, and a closed Formatter
            // throws FormatterClosedException on reuse.
            Formatter o_FORMATER1 = new Formatter(Locale.US);
            String e_SALDO = o_FORMATER1.format("$%,.2f", Double.valueOf(o_MOVIMIENTO.getE_SALDO())).toString();
            o_FORMATER1.close();
            o_HOLDER.o_TV_SALDO.setText(e_SALDO);
        }

        return o_HIJO;
    }

    /**
     * ViewHolder usado por este adaptador, para asignar los valores, y no hacer el ciclo costoso
     */
    private static class ViewHolderMovimiento {
        /**
         * References found once at inflation time and reused on every later bind of the same view.
         */
        TextView o_TV_FECHA_MOV;
        TextView o_TV_CONCEPTO;
        TextView o_TV_SALDO_ABONO;
        TextView o_TV_CANTIDAD_MOV;
        TextView o_TV_SALDO;
        TextView e_TV_DE_PARA;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Atributos
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private Context o_CONTEXTO;
    private List<Movimiento> a_DATOS;
}
