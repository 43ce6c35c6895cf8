/*
 * Shows a camera preview, decodes barcodes from its frames with zbar, and sends the first decoded
 * token to the server to look up a payment. On success it opens MenuPago with the returned data;
 * on error it shows a message and restarts scanning. The camera is opened by iniciar_controles
 * once permission is granted, and released on pause, on destroy, on back, and before leaving for
 * another screen. onResume reopens it only if onPause had released an open one. Scanning is kept
 * alive by an autofocus loop (onAutoFocus, then o_RUNNALE, then autoFocus) that stops when
 * e_VISUALIZAR is false.
 */
package welterix.com.stx.welterix.Pago;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Acts as its own preview-frame and autofocus callback, and as the click listener for the torch
 * button and the caption.
 */
public class LeerCodigoSideMenu extends Fragment implements View.OnClickListener, Camera.PreviewCallback,
        Camera.AutoFocusCallback{

    /**
     * Created only when the camera opens, so it is null while permission is pending or the camera
     * is unavailable.
     */
    private ImageScanner e_ESCANER;
    /**
     * The single camera handle. releaseCamera sets it to null, so callers check for null before
     * reusing it.
     */
    private Camera o_CAMARA;
    ImageView o_IV_LUZ;
    private Handler o_MANEJADOR;
    private View view;
    /**
     * Gates the autofocus loop. Setting it false lets any already posted tick end without
     * requesting focus again.
     */
    private boolean e_VISUALIZAR = true;
    /**
     * Torch state. It survives onPause so that onResume can turn the torch back on for the
     * reopened camera.
     */
    private boolean e_On_Off = false;
    // The camera was released by onPause, and onResume opens it again
    private boolean e_PAUSADA = false;

    /**
     * Posted one second after each autofocus completes, which makes a repeating focus cycle while
     * scanning is active.
     */
    private Runnable o_RUNNALE = new Runnable() {
        public void run () {

            if (e_VISUALIZAR)
                o_CAMARA.autoFocus(o_AUTOFOCUS);

        }
    };

    /**
     * Aliases of this, handed to CameraPreview and used inside the anonymous classes below.
     */
    Camera.PreviewCallback o_VISTA_PREVIA = this;
    Camera.AutoFocusCallback o_AUTOFOCUS = this;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.fragmento_scanner, container, false);
        if(vista!=null) {
            view = vista;
            // Without the permission, request code 1 is sent and iniciar_controles runs later from
            // onRequestPermissionsResult instead of here.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    !=  PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }else{
                iniciar_controles();
            }
        }
        return vista;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the background: a new camera and preview, scanning and focusing again, with
        // the torch as it was
        if (e_PAUSADA) {
            e_PAUSADA = false;
            e_VISUALIZAR = true;
            ((FrameLayout) view.findViewById(R.id.cameraPreview)).removeAllViews();
            iniciar_controles();
            if (e_On_Off && o_CAMARA != null) {
                Camera.Parameters o_PARAMETROS = o_CAMARA.getParameters();
                o_PARAMETROS.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                o_CAMARA.setParameters(o_PARAMETROS);
            }
        }
        // A view receives key events only while focusable and focused, so both calls come before
        // the listener is set.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Reacting only to ACTION_UP handles each back press once. Returning false
                    // lets the activity's back handling pop this screen (once).
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        releaseCamera();

                    }

                    return false;
                }
            });
        }
    }

    @Override public void onPreviewFrame(byte[] e_BYTES, Camera o_CAMARA ) {
        // The frame size comes from the camera's current parameters, and zbar needs it to read the
        // byte buffer.
        Camera.Size size = o_CAMARA.getParameters().getPreviewSize();

        // The Y800 format makes zbar read the first width×height bytes as 8-bit grayscale.
        Image o_CODIGO_BARRAS = new Image( size.width, size.height, "Y800" );
        o_CODIGO_BARRAS.setData( e_BYTES );

        // Returns the number of symbols found. Zero means nothing decoded, and the frame is
        // dropped.
        int resultado = e_ESCANER.scanImage( o_CODIGO_BARRAS );
        if ( resultado != 0 ) {

            // Stops the focus loop and frame delivery before the network call, so no second token
            // is sent while one is pending. reanudar_lectura undoes all three steps.
            e_VISUALIZAR = false;
            o_CAMARA.setPreviewCallback(null);
            o_CAMARA.stopPreview();
            // Because of the break below, only the first decoded symbol is used, even when several
            // are found.
            Iterator<Symbol> o_ITERADOR = e_ESCANER.getResults().iterator();
            while ( o_ITERADOR.hasNext() ) {
                Symbol e_RESULTADO = o_ITERADOR.next();
                String e_TOKEN = e_RESULTADO.getData().trim();
                Vibrator o_VIBRADOR = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                o_VIBRADOR.vibrate(500);
                // A trimmed token of 21 characters is rejected and leaves the screen; one of 20
                // characters is queried.
                if(e_TOKEN.length() > 20){
                    releaseCamera();
                    Utilidad.mostrar_mensaje(getActivity(),"El token no debe exceder los 20 dígitos");

                    // onBackPressed pops this screen and its title together
                    getActivity().onBackPressed();
                }
                else
                    pagar_consultar_token(e_TOKEN);
                break;
            }

        }
    }

    /**
     * Builds a JSON object with the session JWT and the token, encrypts it with the public-key
     * helper, and posts it with the device fingerprint. The progress dialog is dismissed in both
     * callbacks.
     */
    private void pagar_consultar_token(final String e_TOKEN) {
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Consultando Token...");

        RequestParams o_PARAMETROS = new RequestParams();
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());

        Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        o_ARRAY_JSON.put("TOKEN", e_TOKEN);

        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);

        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, getActivity());

        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        // The URL is the server base followed by a fixed service name. The response is read as
        // JSON with success and RETURN fields.
        o_CLIENTE.post(Application.e_ruta_server+"PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN", o_PARAMETROS, new ManejadorRespuestaJson(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                try{
                    boolean success = o_RESPUESTA.getBoolean("success");
                    if (success){
                        // Released before the fragment is replaced. Because of that, onPause
                        // records no open camera, and a return from the back stack rebuilds the
                        // view through onCreateView.
                        releaseCamera();
                        String e_RETURN = o_RESPUESTA.getString("RETURN");
                        // RETURN holds an encrypted payload. If decryption yields null, nothing
                        // further happens and the preview stays stopped.
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, getActivity());
                        if ( o_DESCRY != null ){
                            String e_TRANSACCION = o_DESCRY.getString("TRANSACCION");
                            String e_ESTABLECIMIENTO = o_DESCRY.getString("ESTABLECIMIENTO");
                            String e_APLICA_PROPINA = o_DESCRY.getString("APLICA_PROPINA");
                            String e_PAGO_TOTAL = o_DESCRY.getString("SOLO_PAGO_TOTAL");
                            String e_MONTO = o_DESCRY.getString("MONTO");
                            String e_MONTO_PENDIENTE = o_DESCRY.getString("MONTO_PENDIENTE");

                            JSONObject o_BOLSAS = o_DESCRY.getJSONObject("BOLSAS_DISPONIBLES");
                            JSONArray a_BOLSAS = o_BOLSAS.getJSONArray("BOLSAS");

                            FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();

                            Bundle o_BUNDLE = new Bundle();
                            o_BUNDLE.putString("TRANSACCION", e_TRANSACCION);
                            o_BUNDLE.putString("ESTABLECIMIENTO", e_ESTABLECIMIENTO);
                            o_BUNDLE.putString("APLICA_PROPINA", e_APLICA_PROPINA);
                            o_BUNDLE.putString("SOLO_PAGO_TOTAL", e_PAGO_TOTAL);
                            o_BUNDLE.putString("MONTO", e_MONTO);
                            o_BUNDLE.putString("MONTO_PENDIENTE", e_MONTO_PENDIENTE);
                            // A Bundle cannot hold a JSONArray, so the list travels as its JSON
                            // text for MenuPago to parse.
                            o_BUNDLE.putString("BOLSAS_DISPONIBLES", a_BOLSAS.toString());
                            o_BUNDLE.putString("PATH", o_BOLSAS.getString("PATH"));

                            // Created by reflection; any instantiation exception falls into the
                            // catch below.
                            Fragment o_FRAGMENTO = MenuPago.class.newInstance();
                            o_FRAGMENTO.setArguments(o_BUNDLE);

                            // Added to the back stack, so back returns to this scanner screen.
                            o_ADMIN_FRAGMENTO.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
                        }
                    }
                    else{
                        // On failure, RETURN is an object whose ERROR_CODE is looked up in the
                        // app's code-to-message map. A null lookup means an unmapped code, which
                        // gets the master message.
                        JSONObject e_RETURN = o_RESPUESTA.getJSONObject("RETURN");
                        String e_ERROR_CODE = e_RETURN.getString("ERROR_CODE");
                        final String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                        if ( e_CODIGO == null )
                            Utilidad.showAlertWEvent(getActivity(), Application.e_EXCEPCION_MAESTRA, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    reanudar_lectura();
                                }
                            });

                        else if ( e_CODIGO.equals("LOGIN") ) {
                            releaseCamera();
                            Application.cierre_sesion(getActivity());
                            startActivity(new Intent(getActivity(), AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }

                        else if ( e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN.TOKEN_INEXISTENTE") ) {
                            Utilidad.showAlertWEvent(getActivity(), String.format(e_CODIGO, e_TOKEN), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    reanudar_lectura();
                                }
                            });
                        }

                        else
                            Utilidad.showAlertWEvent(getActivity(), e_CODIGO, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    reanudar_lectura();
                                }
                            });
                    }
                }
                catch (Exception o_EX){
                    // Missing JSON keys and reflection errors are only printed. No alert appears,
                    // and scanning is not resumed from here.
                    o_EX.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                // While paused the camera is released, and onResume starts scanning again
                if (o_CAMARA != null) {
                    reanudar_lectura();
                }
                // The raw response body is logged for diagnosis; no message is shown to the user.
                System.out.println(responseString);
            }
        });
    }

    @Override
    public void onAutoFocus(boolean e_ESTADO, Camera camera) {
        // Focus is requested again one second later whether or not it succeeded. The runnable
        // decides whether to continue.
        o_MANEJADOR.postDelayed(o_RUNNALE, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int e_CODIGO_PREGUNTA, @NonNull String[] a_PERMISOS,
                                           @NonNull int[] a_RESULTADOS) {
        // Code 1 matches the request made in onCreateView; other codes are ignored.
        switch (e_CODIGO_PREGUNTA){
            case 1:
                // Android delivers empty arrays when the permission dialog is interrupted, so
                // nothing happens then.
                if(a_PERMISOS.length>0){
                    if (a_RESULTADOS[0]==PackageManager.PERMISSION_GRANTED){
                        iniciar_controles();
                    }else{
                        // When permission is denied, the torch button is hidden and a
                        // camera-unavailable image is shown instead.
                        view.findViewById(R.id.btn_flashlight).setVisibility(View.GONE);
                        view.findViewById(R.id.iv_no_disponible).setVisibility(View.VISIBLE);
                        Utilidad.mostrar_mensaje(getActivity(),"Camara no disponible");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View o_VIEW) {
        switch (o_VIEW.getId()){
            case R.id.btn_flashlight:
                // Reads the current parameters, switches the flash mode, then flips the flag and
                // the icon to match.
                Camera.Parameters o_PARAMETROS = o_CAMARA.getParameters();
                if (e_On_Off){
                    o_PARAMETROS.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    o_CAMARA.setParameters(o_PARAMETROS);
                    e_On_Off = false;
                    o_IV_LUZ.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), R.drawable.flash_off));
                }else{
                    o_PARAMETROS.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    o_CAMARA.setParameters(o_PARAMETROS);
                    e_On_Off = true;
                    o_IV_LUZ.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), R.drawable.flash_on));
                }
                break;
            // Tapping the caption leaves the screen, releasing the camera first just as the back
            // key does.
            case R.id.mensaje_scanner:
                releaseCamera();
                getActivity().onBackPressed();
                break;
        }

    }

    private void iniciar_controles() {
        // Locks portrait orientation, so a rotation does not recreate the fragment while the
        // camera is in use.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A fresh Handler on the main thread carries the delayed autofocus ticks.
        o_MANEJADOR = new Handler();
        o_CAMARA = getCameraInstance();

        if (o_CAMARA == null) {
            Utilidad.mostrar_mensaje(getActivity(), "camara no disponible");
        } else {
            e_ESCANER = new ImageScanner();
            // A density of 3 makes zbar sample every third column and row; for a 640-pixel width,
            // that is about 213 scan lines.
            e_ESCANER.setConfig( 0, Config.X_DENSITY, 3 );
            e_ESCANER.setConfig( 0, Config.Y_DENSITY, 3 );

            // CameraPreview receives both callbacks and so sets how frames and focus results reach
            // this fragment.
            CameraPreview o_VISTA_PREVIA1 = new CameraPreview(getActivity(), o_CAMARA, o_VISTA_PREVIA, o_AUTOFOCUS);

            FrameLayout o_FRAMELAYOUT = (FrameLayout) view.findViewById(R.id.cameraPreview);
            o_IV_LUZ = (ImageView) view.findViewById(R.id.btn_flashlight);
            TextView o_LEYENDA = (TextView) view.findViewById(R.id.mensaje_scanner);


            // The preview and the click listeners are attached only when the layout supplies all
            // three views.
            if(o_FRAMELAYOUT!=null && o_IV_LUZ!=null && o_LEYENDA!=null) {

                o_FRAMELAYOUT.addView(o_VISTA_PREVIA1);
                o_LEYENDA.setTypeface(Utilidad.recuperarAvenirBlack(getActivity()));
                o_LEYENDA.setText(R.string.reader_token);

                o_LEYENDA.setOnClickListener(this);
                o_IV_LUZ.setOnClickListener(this);
            }
        }
    }

    /**
     * Camera.open() opens the first back-facing camera. Its exceptions, such as the camera being
     * in use elsewhere, are printed, and null is returned.
     */
    public static Camera getCameraInstance() {

        Camera o_CAMARA = null;

        try {
            o_CAMARA = Camera.open();

        }

        catch (Exception o_EX) {
            System.out.println(o_EX.getMessage());
        }

        return o_CAMARA;
    }

    /**
     * Safe to call repeatedly, since a null camera is skipped. The preview callback is cleared
     * before release so no frame reaches a released camera.
     */
    private void releaseCamera() {

        if (o_CAMARA != null) {

            // Stops the focus loop; a tick already posted then ends without using the camera.
            e_VISUALIZAR = false;
            o_CAMARA.setPreviewCallback(null);
            o_CAMARA.release();
            o_CAMARA = null;

        }
    }

    /** Scanning starts again on the same camera: preview frames and the autofocus loop */
    private void reanudar_lectura() {
        // Restores the frame callback and preview that onPreviewFrame stopped, then starts the
        // focus loop again.
        o_CAMARA.setPreviewCallback(LeerCodigoSideMenu.this);
        o_CAMARA.startPreview();
        e_VISUALIZAR = true;
        o_CAMARA.autoFocus(o_AUTOFOCUS);
    }

    @Override
    public void onPause() {
        // Other apps can use the camera while this screen is in the background
        e_PAUSADA = o_CAMARA != null;
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Usually a no-op, because onPause has already released the camera.
        releaseCamera();
        super.onDestroy();

    }

}
