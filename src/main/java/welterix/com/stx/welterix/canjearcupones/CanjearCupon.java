/*
 * Coupon-redemption screen where the user types a code that is sent to the server. onViewCreated
 * wires the views, focuses the input and opens the keyboard. The send button or the keyboard's
 * Done action runs revisar_datos, which rejects an empty code and otherwise calls
 * pagar_consultar_token. That method encrypts the JWT and the coupon with Comunicacion and posts
 * them with the device fingerprint. On success it opens ConfirmaCanjeCupon in a fresh task with
 * the transaction id; server errors become messages through Application.m_EXCEPCIONES.
 */
package welterix.com.stx.welterix.canjearcupones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class CanjearCupon
    extends  Fragment
    implements View.OnClickListener,TextView.OnEditorActionListener
{
    /**
     * These view fields are null until initViews runs in onViewCreated; every other method relies
     * on them.
     */
    private TextView    tvInsertar;
    private EditText    etCupon;
    private Button      btnEnviar;

    private ImageView   btnAyuda;
    private ImageView   btnScanner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's labels are replaced by coupon texts in fillData.
        return inflater.inflate( R.layout.fragmento_pagar_token, container,false );
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must come first because the next three calls use the fields it sets.
        initViews       ( view );
        gettingFonts    ();
        setEvents       ();
        fillData        ();

        // Focus ends on the coupon field: gettingFonts gave it to the label just before, and the
        // later request wins.
        etCupon.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A forced show keeps the keyboard up until it is hidden explicitly, which
            // quitarTeclado does before sending or leaving.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void initViews(View view)
    {
        btnAyuda    =  (ImageView) view.findViewById( R.id.o_BTN_AYUDA      );
        btnScanner  =  (ImageView) view.findViewById( R.id.o_BTN_ESCANER    );
        tvInsertar  =   (TextView) view.findViewById( R.id.o_TV_INSERTAR   );
        etCupon     =   (EditText) view.findViewById( R.id.o_ET_TOKEN       );
        btnEnviar   =   (Button) view.findViewById( R.id.o_BTN_PAGAR     );
    }

    private void gettingFonts()
    {
        Typeface font = Utilidad.recuperarAvenir( getActivity() );
        tvInsertar.setTypeface ( font );
        etCupon.setTypeface ( font );
        btnEnviar.setTypeface ( font );
        tvInsertar.requestFocus();
    }

    private void setEvents()
    {
        // One listener serves all the buttons and the editor; onClick tells them apart by view id.
        btnScanner.setOnClickListener( this  );
        btnEnviar.setOnClickListener( this );
        btnAyuda.setOnClickListener( this  );
        etCupon.setOnEditorActionListener( this );
    }

    private void fillData()
    {
        // The help icon is hidden on this screen.
        btnAyuda.setVisibility( View.GONE );
        tvInsertar.setText( R.string.coupon_type_text );
        etCupon.setHint( R.string.coupon_text );
        btnEnviar.setText( R.string.coupon_interchange_text );
    }

    @Override
    public void onClick(View v)
    {
        switch ( v.getId() )
        {
            case R.id.o_BTN_ESCANER:
                // The scanner icon goes back through the host's back handling, but only when the
                // host is GestorFragmento; elsewhere the tap does nothing.
                if ( getActivity() instanceof GestorFragmento ) {
                    getActivity().onBackPressed();
                    quitarTeclado();
                }
                break;
            case R.id.o_BTN_PAGAR:
                revisar_datos();
                break;
        }
    }

    private void revisar_datos()
    {
        quitarTeclado();
        String e_TOKEN = etCupon.getText().toString();

        // Only an exactly empty string is refused; a code made only of spaces is sent as typed.
        if ( e_TOKEN.equals( "" ) )
            Utilidad.mostrar_mensaje( getActivity(), getString( R.string.coupon_interchange_error ));
        else
            pagar_consultar_token( e_TOKEN );
    }

    private void pagar_consultar_token( final String cupon )
    {
        // The dialog is dismissed first thing in both callbacks.
        final ProgressDialog pd = ProgressDialog.show( getActivity(),"", "Consultando cupón..." );

        RequestParams   params  = new RequestParams();
        String          e_FP    = Comunicacion.obtener_fingerprint( getActivity() );
        JSONObject      o_JSON;
        String          jsonParse;
        Map<String, String> arrayJson = new HashMap<>();

        // Only the encrypted form of this map and the fingerprint are sent; the JWT and the coupon
        // never travel as plain fields.
        arrayJson.put( "JWT",   Comunicacion.obtener_jwt( getActivity() ) );
        arrayJson.put( "CUPON", cupon                  );

        o_JSON          = new JSONObject( arrayJson );
        jsonParse       = Comunicacion.encriptar_llave_publica( o_JSON, getActivity() );
        params.put( "FINGERPRINT", e_FP );
        params.put( "PAYLOAD", jsonParse );
        AsyncHttpClient  cliente = new AsyncHttpClient();
        cliente.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON", params,new ManejadorRespuestaJson()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {

                pd.dismiss();
                JSONObject o_CONTENIDO;
                JSONObject o_DESCRY;

                try {
                    // A true success flag means RETURN is an encrypted string; false means RETURN
                    // is an object carrying ERROR_CODE.
                    if ( response.getBoolean( "success" ) ) {

                        String e_RETURN = response.getString( "RETURN" );
                        o_DESCRY = Comunicacion.desencriptar_llave_publica( e_RETURN, getActivity() );

                        // The clear-task flags drop this screen from the back stack, so going back
                        // from the confirmation can't reopen the form. If decryption gives null,
                        // nothing else happens.
                        if ( o_DESCRY  != null )
                            startActivity( new Intent( getActivity(), ConfirmaCanjeCupon.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK )
                                    .putExtra( "TRANSACCIONID", o_DESCRY.getString( "TRANSACCION" ) )
                                    .putExtra( "NODO_USUARIO_ID", o_DESCRY.getLong( "NODO_USUARIO_ID" ) ));
                    }
                    else {

                        o_CONTENIDO = response.getJSONObject( "RETURN" );

                        String errorCode = o_CONTENIDO.getString( "ERROR_CODE" );

                        // The table maps a server error code either to a message or to the marker
                        // LOGIN; an unknown code gets the master message.
                        String validator = Application.m_EXCEPCIONES.get( errorCode );
                        if ( validator == null ) {
                            Utilidad.showAlert(getActivity(), Application.e_EXCEPCION_MAESTRA );
                        } else if ( validator.equals( "LOGIN" ) ) {
                            // LOGIN ends the session and restarts at AdminPager with the task
                            // cleared.
                            Application.cierre_sesion( getActivity() );
                            startActivity( new Intent( getActivity(), AdminPager.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ));

                        } else if ( errorCode.equals( "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CUPON_SENCILLO_CANJEADO" )
                                    || errorCode.equals( "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CUPON_INEXISTENTE" )
                                    || errorCode.equals( "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CANJE_EXISTENTE" )
                                    || errorCode.equals( "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CANJE_CUPON_DE_INVITACION_EXISTENTE" )

                        ){
                            // For these four coupon codes the message is a format string; for
                            // example, a template "%s no existe" with coupon ABC12 shows "ABC12 no
                            // existe".
                            Utilidad.showAlert(getActivity(), String.format( validator, cupon) );
                        }
                        else
                            Utilidad.showAlert(getActivity(), validator );
                    }
                }
                catch (Exception ex) {
                    // A missing key or an unreadable reply is only logged; the dialog is already
                    // gone, so the user sees no message.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                pd.dismiss();
                // Network or HTTP failures are only printed; the form stays as it was for another
                // try.
                System.out.println(responseString);
            }
        });
    }

    private void quitarTeclado()
    {
        // Hiding needs a window token from the focused view; with nothing focused, the keyboard is
        // left alone.
        View view = getActivity().getCurrentFocus();
        if ( view != null ) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning false keeps the default editor handling.
        if ( actionId == EditorInfo.IME_ACTION_DONE ) {
            // Done on the keyboard runs the same check as the send button.
            revisar_datos();
        }
        return false;
    }
}
