/*
 * A fragment shows a live camera preview, scans preview frames for a barcode, and sends the first
 * code it finds to the server as a payment token. Once camera permission is held,
 * iniciar_controles opens the camera, builds the scanner and attaches a CameraPreview. Frames then
 * reach onPreviewFrame, while onAutoFocus and a Handler repeat autofocus once a second. A hit
 * stops the preview and calls pagar_consultar_token, which posts an encrypted payload. On success
 * that opens MenuPago with the decrypted payment details; on an error it shows an alert whose
 * button calls reanudar_lectura to scan again. The flags e_VISUALIZAR, e_PAUSADA and e_On_Off,
 * shared by the lifecycle callbacks, steer the focus loop, reopening after a pause and the torch.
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

import welterix.com.stx.welterix.MenuPagoPrincipal_;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

public class LeerCodigo extends Fragment implements View.OnClickListener, Camera.PreviewCallback, Camera.AutoFocusCallback{

    /**
     * Set by iniciar_controles and set back to null by releaseCamera, so null means no camera is
     * held.
     */
    private Camera o_CAMARA;
    /**
     * Created with the camera in iniciar_controles; after a scan its results hold the symbols of
     * the last frame read.
     */
    private ImageScanner e_ESCANER;
    /**
     * Created on the thread that runs iniciar_controles, so the delayed focus runnable is posted
     * back to that thread's looper.
     */
    private Handler o_MANEJADOR;
    /**
     * Gates the autofocus loop: cleared when a code is read or the camera is released, and set
     * again by onResume and reanudar_lectura.
     */
    private boolean e_VISUALIZAR = true;
    /**
     * Torch state, kept across a pause so that onResume can switch the torch back on for the
     * reopened camera.
     */
    private boolean e_On_Off = false;
    // The camera was released by onPause, and onResume opens it again
    private boolean e_PAUSADA = false;
    /**
     * Torch button; its image swaps between the flash_on and flash_off drawables.
     */
    ImageView o_IV_LUZ;
    ImageView o_IV_NO_DISPONIBLE;
    /**
     * Inflated root, kept so that onRequestPermissionsResult and onResume can look up views in it.
     */
    View o_VIEW;

    /**
     * Each run asks for one focus pass, whose callback onAutoFocus posts this runnable again;
     * together they loop until e_VISUALIZAR is false.
     */
    private Runnable o_RUNNALE = new Runnable() {
        public void run() {
            if(e_VISUALIZAR)
                o_CAMARA.autoFocus(o_AUTOFOCUS);
        }
    };

    /**
     * The fragment itself, handed to CameraPreview as both the preview callback and the autofocus
     * callback.
     */
    Camera.PreviewCallback o_VISTA_PREVIA = this;
    Camera.AutoFocusCallback o_AUTOFOCUS = this;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATE, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATE.inflate(R.layout.fragmento_scanner,o_PADRE,false);
        if(o_VISTA != null) {
            o_VIEW = o_VISTA;

            // Controls are set up only when camera permission is held; otherwise the answer
            // arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }else{
                iniciar_controles();
            }
        }
        return o_VISTA;
    }


    @Override
    public void onPreviewFrame(byte[] e_BYTES, Camera o_CAMARA) {
        // Y800 tells ZBar to read the bytes as 8-bit greyscale, sized to the preview width by
        // height.
        Camera.Size size = o_CAMARA.getParameters().getPreviewSize();
        Image o_CODIGO_BARRAS = new Image(size.width, size.height, "Y800");
        o_CODIGO_BARRAS.setData(e_BYTES);
        // scanImage returns how many symbols it found; zero means this frame had no code, and the
        // next frame is tried.
        int e_RESULTADO = e_ESCANER.scanImage(o_CODIGO_BARRAS);
        if (e_RESULTADO != 0) {
            // Frames and the focus loop stop first, so no further frames are scanned while the
            // token is checked; reanudar_lectura restarts both.
            e_VISUALIZAR = false;
            o_CAMARA.setPreviewCallback(null);
            o_CAMARA.stopPreview();
            String e_RESULTADO_CODIGO = null;
            Iterator<Symbol> o_ITERADOR = e_ESCANER.getResults().iterator();
            while (o_ITERADOR.hasNext()) {
                e_RESULTADO_CODIGO = o_ITERADOR.next().getData();
                e_RESULTADO_CODIGO = e_RESULTADO_CODIGO.trim();

                Vibrator o_VIBRADOR = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                o_VIBRADOR.vibrate(500);

                // The trimmed code is checked before any server call: a 21-character code is
                // rejected and the screen is popped, while a 20-character one is sent.
                if(e_RESULTADO_CODIGO.length()>20) {
                    releaseCamera();
                    Utilidad.mostrar_mensaje(getActivity(),"El token no debe exceder los 20 dígitos");

                    FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();

                    o_ADMIN_FRAGMENTO.popBackStack();
                    // The title stack is popped with the back stack, so the toolbar shows the name
                    // of the screen now on top.
                    Application.a_PILA_NOMBRES.pop();
                    Application.a_ETIQUETA_TITULO.get(0).setText(Application.a_PILA_NOMBRES.lastElement());
                }else{
                    pagar_consultar_token(e_RESULTADO_CODIGO);
                }
                // Only the first symbol is used, even if the frame held several.
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back from the background: a new camera and preview, scanning and focusing again, with
        // the torch as it was
        if (e_PAUSADA) {
            e_PAUSADA = false;
            e_VISUALIZAR = true;
            ((FrameLayout) o_VIEW.findViewById(R.id.cameraPreview)).removeAllViews();
            iniciar_controles();
            // A newly opened camera does not carry the torch setting over, so torch mode is
            // applied again when e_On_Off says it was on.
            if (e_On_Off && o_CAMARA != null) {
                Camera.Parameters o_PARAMETROS = o_CAMARA.getParameters();
                o_PARAMETROS.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                o_CAMARA.setParameters(o_PARAMETROS);
            }
        }

        if(getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back releases the camera but returns false, so the key is not consumed and
                    // normal back handling still runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        releaseCamera();
                        return false;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int e_CODIGO_PREGUNTA, @NonNull  String[] a_PERMISOS, @NonNull int[] a_RESULTADOS) {
        super.onRequestPermissionsResult(e_CODIGO_PREGUNTA, a_PERMISOS, a_RESULTADOS);

        // A cancelled request delivers empty arrays; treat it as denied
        if (a_RESULTADOS.length == 0 || a_RESULTADOS[0] != PackageManager.PERMISSION_GRANTED) {
            // Without permission the torch button is hidden and the unavailable image shown
            // instead; no camera is opened.
            o_VIEW.findViewById(R.id.btn_flashlight).setVisibility(View.GONE);
            o_VIEW.findViewById(R.id.iv_no_disponible).setVisibility(View.VISIBLE);
        }else{
            iniciar_controles();
        }
    }

    @Override
    public void onAutoFocus(boolean e_ESTADO, Camera camera) {
        // Called after each focus attempt, whether it succeeded or not; the next attempt waits one
        // second.
        o_MANEJADOR.postDelayed(o_RUNNALE, 1000);
    }

    @Override
    public void onClick(View o_VIEW) {
        // The parameter hides the o_VIEW field; here it is the view that was clicked.
        switch (o_VIEW.getId()){
            // Tapping the caption leaves scanning for MenuPagoPrincipal_.
            case R.id.mensaje_scanner:
                openMenuPagoPrincipal(null);
                break;
            case R.id.btn_flashlight:
                // Toggles between torch and off, and swaps the button image to match the new
                // state.
                Camera.Parameters o_PARAMETROS = o_CAMARA.getParameters();

                if (e_On_Off) {
                    o_PARAMETROS.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    o_CAMARA.setParameters(o_PARAMETROS);
                    e_On_Off = false;
                    o_IV_LUZ.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.flash_off));
                } else {
                    o_PARAMETROS.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    o_CAMARA.setParameters(o_PARAMETROS);

                    e_On_Off = true;
                    o_IV_LUZ.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.flash_on));
                }
                break;

        }
    }

    private void iniciar_controles(){
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        o_MANEJADOR = new Handler();

        // A null camera only shows a message; no scanner or preview is created then.
        o_CAMARA = getCameraInstance();

        if (o_CAMARA == null) {
            Utilidad.mostrar_mensaje(getActivity(),"Camara no disponible");
        }else {
            e_ESCANER = new ImageScanner();
            // Config symbol 0 applies to all symbol types; density 3 makes ZBar scan every third
            // line across and down.
            e_ESCANER.setConfig(0, Config.X_DENSITY, 3);
            e_ESCANER.setConfig(0, Config.Y_DENSITY, 3);
            CameraPreview o_VISTA_PREVIA1 = new CameraPreview(getActivity(), o_CAMARA, o_VISTA_PREVIA, o_AUTOFOCUS);

            FrameLayout o_FRAMELAYOUT = (FrameLayout)  o_VIEW.findViewById(R.id.cameraPreview);
            o_IV_LUZ = (ImageView) o_VIEW.findViewById(R.id.btn_flashlight);
            TextView o_LEYENDA = (TextView)  o_VIEW.findViewById(R.id.mensaje_scanner);
            o_IV_NO_DISPONIBLE = (ImageView) o_VIEW.findViewById(R.id.iv_no_disponible);

            // If any of these views is missing, the preview is not added to the layout and no
            // listeners are set.
            if(o_FRAMELAYOUT!= null && o_IV_LUZ!=null && o_LEYENDA!=null){
                o_FRAMELAYOUT.addView(o_VISTA_PREVIA1);
                o_LEYENDA.setTypeface(Utilidad.recuperarAvenirBlack(getActivity()));
                o_LEYENDA.setOnClickListener(this);
                o_LEYENDA.setText("Teclear token");
                o_IV_LUZ.setOnClickListener(this);
            }
        }
    }


    /**
     * Camera.open with no argument opens the first back-facing camera; any exception, such as the
     * camera being busy, is printed and null is returned.
     */
    public static Camera getCameraInstance() {
        Camera o_CAMARA = null;
        try {
            o_CAMARA = Camera.open();
        } catch (Exception o_EX) {
            System.out.println(o_EX.getMessage());
        }
        return o_CAMARA;
    }

    /**
     * Does nothing when no camera is held, so back key, pause, destroy and server replies can all
     * call it.
     */
    private void releaseCamera() {
        if (o_CAMARA != null) {
            e_VISUALIZAR = false;
            // The preview callback is cleared before release so that no frame is delivered for a
            // released camera.
            o_CAMARA.setPreviewCallback(null);
            o_CAMARA.release();
            o_CAMARA = null;
        }
    }

    /** Scanning starts again on the same camera: preview frames and the autofocus loop */
    private void reanudar_lectura() {
        // Expects the camera still open, as it is after onPreviewFrame only stopped the preview.
        o_CAMARA.setPreviewCallback(LeerCodigo.this);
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
        releaseCamera();
        super.onDestroy();
    }

    private void openMenuPagoPrincipal(String data) {
        FragmentManager adminFragmento = getActivity().getSupportFragmentManager();
        // Added to the back stack, and the title stack grows by the same name, so a later pop can
        // restore the previous title.
        adminFragmento.beginTransaction().replace(R.id.contenido_frame, new MenuPagoPrincipal_())
                .addToBackStack(null).commit();
        Application.a_PILA_NOMBRES.add("Pagar en establecimiento");
        ((TextView)this.getActivity().findViewById(R.id.titulo_toolbar)).setText("Pagar en establecimiento");
        releaseCamera();
    }

    private void pagar_consultar_token(final String e_TOKEN) {
        // The dialog stays up until either onSuccess or onFailure dismisses it.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Consultando Token...");

        RequestParams o_PARAMETROS = new RequestParams();

        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(getActivity());

        Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();
        // The session JWT and the token go together in one JSON object encrypted with the public
        // key; only the fingerprint is sent as a separate form field.
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        o_ARRAY_JSON.put("TOKEN", e_TOKEN);
        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);

        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT,getActivity());

        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();
        // The operation name is appended to the server base path from Application.
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN", o_PARAMETROS, new ManejadorRespuestaJson() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();
                try {
                    // On success RETURN is an encrypted string; on failure it is a JSON object
                    // carrying ERROR_CODE.
                    if (o_RESPUESTA.getBoolean("success")) {
                        // The camera is freed before leaving for MenuPago, since scanning does not
                        // continue after a valid token.
                        releaseCamera();

                        String e_RETURN = o_RESPUESTA.getString("RETURN");

                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN,getActivity());

                        // When decryption yields null, no screen change follows.
                        if(o_DESCRY!=null){
                            String e_TRANSACCION = o_DESCRY.getString("TRANSACCION");
                            String e_ESTABLECIMIENTO = o_DESCRY.getString("ESTABLECIMIENTO");
                            String e_APLICA_PROPINA = o_DESCRY.getString("APLICA_PROPINA");
                            String e_PAGO_TOTAL = o_DESCRY.getString("SOLO_PAGO_TOTAL");
                            String e_MONTO = o_DESCRY.getString("MONTO");
                            String e_MONTO_PENDIENTE = o_DESCRY.getString("MONTO_PENDIENTE");

                            JSONObject o_BOLSAS=  o_DESCRY.getJSONObject("BOLSAS_DISPONIBLES");

                            JSONArray a_BOLSAS=o_BOLSAS.getJSONArray("BOLSAS");

                            FragmentManager o_ADMIN_FRAGMENTO = getActivity().getSupportFragmentManager();

                            Bundle o_BUNDLE = new Bundle();
                            o_BUNDLE.putString("TRANSACCION", e_TRANSACCION);
                            o_BUNDLE.putString("ESTABLECIMIENTO", e_ESTABLECIMIENTO);
                            o_BUNDLE.putString("APLICA_PROPINA", e_APLICA_PROPINA);
                            o_BUNDLE.putString("SOLO_PAGO_TOTAL", e_PAGO_TOTAL);
                            o_BUNDLE.putString("MONTO", e_MONTO);
                            o_BUNDLE.putString("MONTO_PENDIENTE", e_MONTO_PENDIENTE);
                            // The array is passed as JSON text because a Bundle cannot hold a
                            // JSONArray.
                            o_BUNDLE.putString("BOLSAS_DISPONIBLES", a_BOLSAS.toString());
                            o_BUNDLE.putString("PATH", o_BOLSAS.getString("PATH"));

                            Fragment o_FRAGMENTO = MenuPago.class.newInstance();
                            o_FRAGMENTO.setArguments(o_BUNDLE);

                            o_ADMIN_FRAGMENTO.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
                        }
                    } else {
                        JSONObject e_RETURN = o_RESPUESTA.getJSONObject("RETURN");

                        String e_ERROR_CODE = e_RETURN.getString("ERROR_CODE");
                        // Error codes are mapped to messages through Application.m_EXCEPCIONES; an
                        // unmapped code shows the general message and resumes scanning.
                        String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                        if (e_CODIGO == null) {
                            Utilidad.showAlertWEvent(getActivity(), Application.e_EXCEPCION_MAESTRA, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                    reanudar_lectura();
                                }
                            });
                        } else if (e_CODIGO.equals("LOGIN")) {
                            releaseCamera();

                            Application.cierre_sesion(getActivity());
                            startActivity(new Intent(getActivity(), AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }  else if (e_ERROR_CODE.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.CONSULTAR_TOKEN.TOKEN_INEXISTENTE")) {
                            Utilidad.showAlertWEvent(getActivity(), String.format(e_CODIGO,e_TOKEN), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                    reanudar_lectura();
                                }
                            });
                        } else {
                            Utilidad.showAlertWEvent(getActivity(), e_CODIGO, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                    reanudar_lectura();
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();

                // Scanning resumes after a network or HTTP failure so the user can try again. While
                // paused the camera is released, and onResume starts scanning again.
                if (o_CAMARA != null) {
                    reanudar_lectura();
                }

                // The raw response body is printed for diagnosis.
                System.out.println(responseString);
            }
        });
    }
}
