/*
 * Shows a success message with the amount and recipient name taken from the intent. On Finalizar
 * or Back it restarts the app at GestorFragmento in a fresh task.
 */
package welterix.com.stx.welterix.Giftcard;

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
 * Muestra la confirmacion del envio de una giftcard. EnvioNip la abre con CANTIDAD y NOMBRE.
 */
public class EnvioGiftcard extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.confirmacion_traspaso);
        // These defaults are used when the intent has no extras or lacks a key, so the message
        // then reads "$0.00" with an empty name.
        String e_CANTIDAD = "0";
        String e_NOMBRE = "";
        Bundle o_PAQUETE = getIntent().getExtras();
        if (o_PAQUETE != null) {
            e_CANTIDAD = o_PAQUETE.getString("CANTIDAD", "0");
            e_NOMBRE = o_PAQUETE.getString("NOMBRE", "");
        }
        TextView o_TV_LEYENDA = (TextView) findViewById(R.id.leyenda_traspaso);
        Button o_BTN_FINALIZAR = (Button) findViewById(R.id.btn_finalizar);
        o_TV_LEYENDA.setTypeface(Utilidad.recuperarAvenir(this));
        o_BTN_FINALIZAR.setTypeface(Utilidad.recuperarAvenir(this));

        // CANTIDAD llega como texto de un double, p. ej. "150.0" se muestra "$150.00"
        Formatter o_FORMATER = new Formatter(Locale.US);
        String e_MONTO_TMP = o_FORMATER.format("$%,.2f", Double.parseDouble(e_CANTIDAD)).toString();
        String e_MENSAJE = "Se ha enviado de forma exitosa una giftcard por <big><b>" + e_MONTO_TMP + "</b></big> a <big><b>" + e_NOMBRE + "</b></big>";
        // The two-argument fromHtml exists from API 24 (N) on, and older devices use the
        // one-argument form, so the big and b tags render on both.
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
        // CLEAR_TASK with NEW_TASK removes this activity and everything under it, so no finish()
        // call is needed and nothing from the sending flow remains.
        startActivity(new Intent(this, GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // The static stack of names is emptied along with the task.
        Application.a_PILA_NOMBRES.clear();
    }
}
