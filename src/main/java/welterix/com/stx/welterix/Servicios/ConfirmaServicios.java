/*
 * Shows the last screen of a service payment. It builds an HTML message from the PROVEEDOR, MONTO
 * and FOLIO extras. Both the Finish button and Back clear the task, open GestorFragmento fresh and
 * empty the shared title stack.
 */
package welterix.com.stx.welterix.Servicios;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import welterix.com.stx.welterix.GestorFragmento;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Pantalla final del pago de un servicio. NipServicios la abre con PROVEEDOR, MONTO (sin formato)
 * y FOLIO.
 */
public class ConfirmaServicios extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        // Reuses the transfer confirmation layout, so the view ids are those of that screen.
        setContentView(R.layout.confirmacion_traspaso);

        TextView o_TV_LEYENDA = (TextView) findViewById(R.id.leyenda_traspaso);
        Button o_BTN_FINALIZAR = (Button) findViewById(R.id.btn_finalizar);
        o_TV_LEYENDA.setTypeface(Utilidad.recuperarAvenir(this));
        o_BTN_FINALIZAR.setTypeface(Utilidad.recuperarAvenirBlack(this));

        // The intent must carry extras; getExtras would return null otherwise and the next lines
        // would fail.
        Bundle o_PAQUETE = getIntent().getExtras();
        String e_PROVEEDOR = o_PAQUETE.getString("PROVEEDOR", "");
        String e_FOLIO = o_PAQUETE.getString("FOLIO", "");
        // Mismo formato que NipServicios: "1500" se muestra "$1,500.00"
        String e_MONTO = new Formatter(Locale.US).format("$%,.2f", Float.parseFloat(o_PAQUETE.getString("MONTO", "0"))).toString();
        // The provider name and amount are wrapped in bold and big, and <br> puts the folio on its
        // own line.
        String e_MENSAJE = "Tu pago del servicio <b><big>" + e_PROVEEDOR + "</big></b> por <b><big>" + e_MONTO +
                "</big></b> ha sido exitoso<br><b>FOLIO " + e_FOLIO + "</b>";

        // fromHtml without flags is deprecated from Android N; FROM_HTML_MODE_LEGACY renders the
        // same way as the older call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE));
        else
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE, Html.FROM_HTML_MODE_LEGACY));

        o_BTN_FINALIZAR.setOnClickListener(this);
    }

    @Override
    public void onClick(View o_VIEW) {
        if (o_VIEW.getId() == R.id.btn_finalizar)
            regresar_inicio();
    }

    @Override
    public void onBackPressed() {
        // Atras hace lo mismo que Finalizar: no se regresa a la pantalla del NIP
        regresar_inicio();
    }

    private void regresar_inicio() {
        // NEW_TASK with CLEAR_TASK finishes this activity and every activity under it in the task,
        // so the whole payment flow is gone.
        startActivity(new Intent(this, GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The titles in the stack belonged to the screens just cleared.
        Application.a_PILA_NOMBRES.clear();
    }
}
