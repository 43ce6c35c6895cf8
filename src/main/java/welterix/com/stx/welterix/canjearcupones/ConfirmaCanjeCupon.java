/*
 * Confirmation activity started by CanjearCupon, with the transaction id and the node user id as
 * extras. It reuses the confirmacion_traspaso layout and shows its rating block. The finish button
 * either leaves at once or posts the encrypted rating for that transaction. The back key, an empty
 * submission and a server reply of OK all end in closeView, which restarts GestorFragmento in a
 * cleared task and empties Application.a_PILA_NOMBRES.
 */
package welterix.com.stx.welterix.canjearcupones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import welterix.com.stx.welterix.GestorFragmento;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Shown after a coupon is redeemed. It lets the user send an optional star rating, comment and note.
 */
public class ConfirmaCanjeCupon
    extends    AppCompatActivity
    implements View.OnClickListener
{
    private Button    button;
    private TextView  text;

    /**
     * Boxed Long: null when the Intent has no TRANSACCIONID, and 0 when that id is present but
     * this extra is not.
     */
    Long NODO_USUARIO_ID;
    /**
     * Sent as TRANSACCION with the rating; null if the Intent carried no id.
     */
    String e_TRANSACCION;

    RatingBar o_RATING_BAR;
    EditText o_ET_COMENTARIOS;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.confirmacion_traspaso );

        // initView must run first because the next three calls use the views it looks up.
        initView();
        gettingFonts();
        setEvents();
        fillData();

        if ( getIntent().hasExtra( "TRANSACCIONID" ) ) {
            e_TRANSACCION = getIntent().getStringExtra( "TRANSACCIONID" );
            NODO_USUARIO_ID = getIntent().getLongExtra( "NODO_USUARIO_ID", 0L );
        }
    }

    /**
     * Set in initView together with the other rating inputs.
     */
    EditText e_ET_NOTA;

    private void initView()
    {
        button = (Button)    findViewById( R.id.btn_finalizar);
        text   = (TextView)  findViewById( R.id.leyenda_traspaso);
        LinearLayout layout = (LinearLayout) findViewById( R.id.layoutCalificacion );
        // The shared layout's rating block is shown explicitly for coupons.
        layout.setVisibility( View.VISIBLE);

        o_RATING_BAR          = (RatingBar) findViewById( R.id.rating_bar);
        o_ET_COMENTARIOS      = (EditText) findViewById( R.id.et_comentarios);
        e_ET_NOTA             = (EditText) findViewById( R.id.et_nota );
    }

    private void gettingFonts()
    {
        Typeface font = Utilidad.recuperarAvenir( this );
        text.setTypeface( font );
        button.setTypeface( font );
    }

    private void setEvents()
    {
        button.setOnClickListener( this );
    }

    private void fillData()
    {
        text.setText( R.string.confirmation_coupon_text );
    }

    private void closeView()
    {
        // Clearing the task removes this activity too, so no finish() call is needed; the shared
        // collection is emptied right after the start request.
        startActivity( new Intent( this, GestorFragmento.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ));
        Application.a_PILA_NOMBRES.clear();
    }

    //VALOR CALIFICACION
    @Override
    public void onClick(View v)
    {
        switch( v.getId() )
        {
            // Only the finish button is handled, and it always goes through calificar_token.
            case R.id.btn_finalizar:
                calificar_token();
                break;
        }
    }

    private void calificar_token()
    {
        // getRating returns a float and the cast truncates: 3.5 stars sends 3, and 0.5 counts as
        // no rating.
        int    e_ESTRELLAS = (int) o_RATING_BAR.getRating();
        String e_COMENTARIO = o_ET_COMENTARIOS.getText().toString();
        String e_NOTA = e_ET_NOTA.getText().toString();

        // No stars, no comment and no note skips the request and leaves straight away.
        if ( e_ESTRELLAS == 0 && "".equals( e_COMENTARIO ) && "".equals( e_NOTA ) )
            closeView();
        else {

            // The dialog stays up during the request and is closed in both callbacks.
            final ProgressDialog  o_DIALOGO = ProgressDialog.show( this, "", "Gracias por tus comentarios.");

            RequestParams         o_PARAMETROS      = new RequestParams();
            String                e_FINGERPRINT     = Comunicacion.obtener_fingerprint( this );
            Map<String, String>   o_ARRAY_JSON      = new HashMap<>();

            o_ARRAY_JSON.put( "JWT"          , Comunicacion.obtener_jwt( this )  );
            o_ARRAY_JSON.put( "TRANSACCION"  , e_TRANSACCION   );
            // Stars go as a string; for example, 4 becomes "4".
            o_ARRAY_JSON.put( "CALIFICACION" , e_ESTRELLAS  + "" );
            o_ARRAY_JSON.put( "COMENTARIOS"  , e_COMENTARIO     );
            o_ARRAY_JSON.put( "NOTA"         , e_NOTA           );

            JSONObject  o_JSON_OBJECT       = new JSONObject( o_ARRAY_JSON );
            // Only this encrypted payload and the fingerprint are posted.
            String      o_JSON_PARSE        = Comunicacion.encriptar_llave_publica( o_JSON_OBJECT, this );

            o_PARAMETROS.put( "FINGERPRINT"  , e_FINGERPRINT );
            o_PARAMETROS.put( "PAYLOAD", o_JSON_PARSE );

            AsyncHttpClient  o_CLIENTE = new AsyncHttpClient();
            // Both timeouts are in milliseconds.
            o_CLIENTE.setConnectTimeout( 50000 );
            o_CLIENTE.setTimeout       ( 15000 );
            o_CLIENTE.post( Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.GUARDAR_ADICIONAL_TOKEN", o_PARAMETROS,new ManejadorRespuestaJson()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA)
                {
                    try
                    {
                        // Dismissing first means an exception further down still leaves the dialog
                        // closed.
                        o_DIALOGO.dismiss();

                        if ( o_RESPUESTA.getBoolean( "success" ) ) {

                            String        e_RETURN    = o_RESPUESTA.getString( "RETURN" );
                            JSONObject    o_DESCRY    = Comunicacion.desencriptar_llave_publica( e_RETURN, ConfirmaCanjeCupon.this );

                            // Only a decrypted RESPUESTA of OK leaves the screen. A null
                            // decryption or any other value keeps the user here with no message,
                            // and a missing RESPUESTA key falls into the catch.
                            if (o_DESCRY != null && o_DESCRY.getString("RESPUESTA").equals("OK")) {
                                closeView();
                            }
                        }
                        else {

                            // Error codes map through Application.m_EXCEPCIONES as in
                            // CanjearCupon, but messages are shown as they are, with no
                            // formatting.
                            String e_ERROR_CODE = o_RESPUESTA.getJSONObject( "RETURN" ).getString( "ERROR_CODE" );
                            String e_CODIGO     = Application.m_EXCEPCIONES.get( e_ERROR_CODE );
                            if ( e_CODIGO == null )
                                Utilidad.showAlert( ConfirmaCanjeCupon.this, Application.e_EXCEPCION_MAESTRA );
                            else if ( e_CODIGO.equals( "LOGIN" ) ) {
                                Application.cierre_sesion( ConfirmaCanjeCupon.this );
                                startActivity( new Intent( ConfirmaCanjeCupon.this, AdminPager.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ));
                            }
                            else
                                Utilidad.showAlert( ConfirmaCanjeCupon.this, e_CODIGO );
                            }
                    }
                    catch (Exception o_EX){
                        o_EX.printStackTrace();
                        // A reply that can't be read gets the generic message; the rating can be sent again
                        Utilidad.showAlert( ConfirmaCanjeCupon.this, Application.e_EXCEPCION_MAESTRA );
                    }
                }

                @Override
                public void onFailure( int i, Header[] headers, String responseString, Throwable throwable ) {
                    // A failed request only prints the body; the user stays here and can press
                    // finish again.
                    System.out.println( responseString );
                    o_DIALOGO.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the rating entirely, like an empty submission.
        closeView();
    }
}
