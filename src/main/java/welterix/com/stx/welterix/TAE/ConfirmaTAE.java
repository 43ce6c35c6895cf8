/*
 * Confirms a successful top-up after NipTAE starts it with the formatted amount and folio as
 * extras. Both the finish button and Back restart GestorFragmento as a fresh task and empty the
 * shared screen-name stack, so the user never steps back into the top-up flow.
 */
package welterix.com.stx.welterix.TAE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import welterix.com.stx.welterix.GestorFragmento;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Utilidad;

public class ConfirmaTAE extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle o_BUNDLE)
    {
        super.onCreate(o_BUNDLE);
        setContentView(R.layout.confirmacion_traspaso);

        TextView o_TV_LEYENDA = (TextView)findViewById(R.id.leyenda_traspaso);
        Button   o_BTN_FINALIZAR = (Button)findViewById(R.id.btn_finalizar);

        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
        Typeface o_AVENIR_B = Utilidad.recuperarAvenirBlack(this);

        o_TV_LEYENDA.setTypeface(o_AVENIR);
        o_BTN_FINALIZAR.setTypeface(o_AVENIR_B);

        Bundle  o_PAQUETE = getIntent().getExtras();
        // Both extras are read without null checks on the bundle; a missing MONTO shows as an
        // empty string because of the default below.
        String  e_FOLIO = o_PAQUETE.getString("FOLIO");
        // The amount arrives already formatted, for example "$50.00", and is shown bold and
        // enlarged, with the folio in bold.
        String  e_MENSAJE = "Tu recarga de saldo por <b><big>"+o_PAQUETE.getString("MONTO","")+
                "</big></b> ha sido exitosa\n<b>FOLIO "+e_FOLIO+"</b>";

        // Below API 24 only the one-argument fromHtml exists.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE));
        }
        else{
            o_TV_LEYENDA.setText(Html.fromHtml(e_MENSAJE,Html.FROM_HTML_MODE_LEGACY));
        }

        o_BTN_FINALIZAR.setOnClickListener(this);
    }

    @Override
    public void onClick(View o_VIEW)
    {
        switch(o_VIEW.getId())
        {
            case R.id.btn_finalizar:
                // Clearing the task removes every activity in it, including this one, so
                // GestorFragmento becomes the only screen. The name stack is emptied to match.
                startActivity(new Intent(this,GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                Application.a_PILA_NOMBRES.clear();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back behaves the same as the finish button, so it never returns to earlier screens of
        // the flow.
        startActivity(new Intent(this,GestorFragmento.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Application.a_PILA_NOMBRES.clear();
    }
}
