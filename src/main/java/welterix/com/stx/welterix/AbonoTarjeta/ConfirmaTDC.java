/*
 * Final screen after a successful card top-up: it shows the charged amount taken from the SALDO
 * extra. Pressing Finalizar or back restarts GestorFragmento in a fresh task and empties
 * Application.a_PILA_NOMBRES.
 */
package welterix.com.stx.welterix.AbonoTarjeta;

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

public class ConfirmaTDC extends Activity implements View.OnClickListener {

    // Override de eventos

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.confirmacion_traspaso);

        // Inicializar elementos de pantalla
        TextView o_TV_LEYENDA = (TextView) findViewById(R.id.leyenda_traspaso);
        Button o_BTN_FINALIZAR = (Button) findViewById(R.id.btn_finalizar);

        // Inicializar fuentes
        o_TV_LEYENDA.setTypeface(Utilidad.recuperarAvenir(this));
        o_BTN_FINALIZAR.setTypeface(Utilidad.recuperarAvenir(this));

        // Poner complemento de texto leyenda
        String e_MENSAJE = "";
        e_MENSAJE += "Se ha realizado con éxito el abono con tarjeta";
        // Monto abonado, el SALDO que NipTDC recibio de AbonarSaldoTarjeta
        Formatter o_FORMATER = new Formatter(Locale.US);
        // SALDO must be a numeric string; a missing extra or a non-number throws from parseDouble.
        // Locale.US fixes comma grouping and dot decimals, so "1234.5" shows as $1,234.50.
        // Concatenation uses the Formatter's toString, which holds exactly this one formatted
        // value.
        e_MENSAJE += " por <big><b>" + o_FORMATER.format("$%,.2f", Double.parseDouble(getIntent().getStringExtra("SALDO"))) + "</b></big>";

        // The one-argument fromHtml is deprecated from N on. From N the legacy parsing mode is
        // passed as a flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE));
        }else {
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE, Html.FROM_HTML_MODE_LEGACY));
        }

        // Vincular eventos a controles GUI

        o_BTN_FINALIZAR.setOnClickListener(this);
    }

    @Override
    public void onClick(View o_VIEW) {
        switch (o_VIEW.getId()) {

            case R.id.btn_finalizar:
                // NEW_TASK together with CLEAR_TASK discards every activity in the current task,
                // this one included, so the payment screens can't be reached again. The name stack
                // is cleared to match.
                startActivity((new Intent(this, GestorFragmento.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                Application.a_PILA_NOMBRES.clear();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not simply close this screen; it follows the same
        // route as Finalizar.
        startActivity((new Intent(this, GestorFragmento.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Application.a_PILA_NOMBRES.clear();
    }
}
