package welterix.com.stx.welterix.Pago;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import welterix.com.stx.welterix.R;

/**
 * Pantalla del NIP para pagar en un establecimiento. MenuPago la abre con TRANSACCION, MONTO,
 * PROPINA, BOLSA_NOMBRE, BOLSA_TIPO, LATITUD, LONGITUD y ESTABLECIMIENTO. Su issue agrega el
 * teclado del NIP y el pago, como en NipTDC.
 */
public class PagoNip extends Activity implements View.OnClickListener {

    String e_TRANSACCION, e_MONTO, e_PROPINA, e_BOLSA_NOMBRE, e_BOLSA_TIPO, e_LATITUD, e_LONGITUD, e_ESTABLECIMIENTO;

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.actividad_pago_nip);

        Bundle o_PAQUETE = getIntent().getExtras();
        if (o_PAQUETE != null) {
            e_TRANSACCION = o_PAQUETE.getString("TRANSACCION");
            e_MONTO = o_PAQUETE.getString("MONTO");
            e_PROPINA = o_PAQUETE.getString("PROPINA");
            e_BOLSA_NOMBRE = o_PAQUETE.getString("BOLSA_NOMBRE");
            e_BOLSA_TIPO = o_PAQUETE.getString("BOLSA_TIPO");
            e_LATITUD = o_PAQUETE.getString("LATITUD");
            e_LONGITUD = o_PAQUETE.getString("LONGITUD");
            e_ESTABLECIMIENTO = o_PAQUETE.getString("ESTABLECIMIENTO");
        }

        TextView o_TV_MENSAJE = (TextView) findViewById(R.id.o_TV_MENSAJE);
        TextView o_TV_CANCELAR = (TextView) findViewById(R.id.o_TV_CANCELAR);

        // MONTO y PROPINA llegan como el texto tecleado; la propina puede venir vacia
        String e_TOTAL = "";
        try {
            double e_SUMA = Double.parseDouble(e_MONTO) + ("".equals(e_PROPINA) || e_PROPINA == null ? 0 : Double.parseDouble(e_PROPINA));
            e_TOTAL = new Formatter(Locale.US).format("$%,.2f", e_SUMA).toString();
        } catch (Exception o_EX) {
            o_EX.printStackTrace();
        }
        o_TV_MENSAJE.setText("Pago de " + e_TOTAL + " en " + e_ESTABLECIMIENTO);
        o_TV_CANCELAR.setOnClickListener(this);
    }

    @Override
    public void onClick(View o_VIEW) {
        if (o_VIEW.getId() == R.id.o_TV_CANCELAR)
            finish();
    }
}
