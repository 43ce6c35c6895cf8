/*
 * Shows the closing screen of a balance transfer. onCreate reads the CANTIDAD and NOMBRE extras
 * that NipComparte sends, formats the amount and shows both in bold through Html.fromHtml. The
 * finish button and the back key do the same thing: they restart GestorFragmento as a fresh task
 * and clear Application.a_PILA_NOMBRES.
 */
package welterix.com.stx.welterix.ComparteSaldo;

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
 * Muestra pantalla de confirmacion de traspaso a usuario final
 */
public class ConfirmacionTraspaso extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle o_BUNDLE) {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.confirmacion_traspaso);
        String e_CANTIDAD = "";
        String e_NOMBRE = "";
        Bundle o_PAQUETE = getIntent().getExtras();
        if (o_PAQUETE != null) {
            e_CANTIDAD = o_PAQUETE.getString("CANTIDAD");
            e_NOMBRE = o_PAQUETE.getString("NOMBRE");
        }
        TextView o_TV_LEYENDA = (TextView) findViewById(R.id.leyenda_traspaso);
        Button o_BTN_FINALIZAR = (Button) findViewById(R.id.btn_finalizar);
        o_TV_LEYENDA.setTypeface(Utilidad.recuperarAvenir(this));
        o_BTN_FINALIZAR.setTypeface(Utilidad.recuperarAvenir(this));

        Formatter o_FORMATER = new Formatter(Locale.US);
        // CANTIDAD must parse as a float, because with no extras the empty default makes
        // parseFloat throw. Locale.US keeps a dot as the decimal separator, so "150.5" becomes
        // "$150.50", with no thousands grouping.
        String e_MONTO_TMP = o_FORMATER.format("$%.2f", Float.parseFloat(e_CANTIDAD)).toString();
        String e_MENSAJE = "Se ha enviado de forma exitosa <big><b>"+e_MONTO_TMP+"</b></big> a <big><b>"+e_NOMBRE+"</b></big>";
        // The two-argument fromHtml exists only from API 24 (N), so older versions take the
        // single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE));
        else
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE, Html.FROM_HTML_MODE_LEGACY));
        o_BTN_FINALIZAR.setOnClickListener(this);
    }

    @Override
    public void onClick(View o_VIEW) {
        switch (o_VIEW.getId()){

            case R.id.btn_finalizar:
                // CLEAR_TASK together with NEW_TASK drops every activity in the task, this one and
                // the NIP screen included, so the user cannot go back into the finished transfer.
                startActivity(new Intent(this, GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK));
                Application.a_PILA_NOMBRES.clear();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK));
        Application.a_PILA_NOMBRES.clear();
    }
}
