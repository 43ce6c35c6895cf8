/*
 * Shows the user's profile and lets them replace the profile picture and change the NIP, each
 * through an encrypted request to the server. onCreateView binds the views, shows the picture
 * saved in the app's files directory if there is one, and calls obtenerPerfil, which stores the
 * returned fields in DatosPerfil before showing them. A chosen picture flows from
 * startActivityForResult to onActivityResult, which copies it to the cache directory and passes it
 * to BackendService. The answer comes back as an EventBus event in onEvent, and the fragment
 * receives it only while registered, between onResume and onPause. Text requests go through
 * enviar, and validarNip checks the three fields locally before cambiarNip posts them.
 */
package welterix.com.stx.welterix.Perfil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welterix.com.stx.welterix.GestorFragmento;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.Singlenton.DatosPerfil;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Constact;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Administracion del perfil (Configuraciones). GestorFragmento lo crea por reflexion, con el
 * constructor sin argumentos. Muestra los datos del perfil, cambia la imagen (la cabecera del menu
 * la vuelve a pedir) y cambia el NIP.
 */
public class AdmonPerfil extends Fragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult compares against, to recognise the picker's result.
     */
    static final int e_ELEGIR_IMAGEN = 10;

    ImageView o_IV_IMAGEN;
    TextView o_TV_NOMBRE, o_TV_TELEFONO, o_TV_CORREO, o_TV_FECHA, o_TV_SEXO;
    EditText o_ET_NIP_ACTUAL, o_ET_NIP_NUEVO, o_ET_NIP_CONFIRMACION;
    /**
     * Kept as a field because it is closed in onEvent, outside the method that opens it.
     */
    ProgressDialog o_DIALOGO_IMAGEN;
    /**
     * Set in onActivityResult and read again in onEvent to show the uploaded picture. The path
     * never changes, so each new pick overwrites the previous copy.
     */
    File o_ARCHIVO_IMAGEN;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_admon_perfil, o_PADRE, false);

        o_IV_IMAGEN = (ImageView) o_VISTA.findViewById(R.id.imagen_admon_perfil);
        o_TV_NOMBRE = (TextView) o_VISTA.findViewById(R.id.perfil_nombre);
        o_TV_TELEFONO = (TextView) o_VISTA.findViewById(R.id.perfil_telefono);
        o_TV_CORREO = (TextView) o_VISTA.findViewById(R.id.perfil_correo);
        o_TV_FECHA = (TextView) o_VISTA.findViewById(R.id.perfil_fecha_nacimiento);
        o_TV_SEXO = (TextView) o_VISTA.findViewById(R.id.perfil_sexo);
        o_ET_NIP_ACTUAL = (EditText) o_VISTA.findViewById(R.id.nip_actual);
        o_ET_NIP_NUEVO = (EditText) o_VISTA.findViewById(R.id.nip_nuevo);
        o_ET_NIP_CONFIRMACION = (EditText) o_VISTA.findViewById(R.id.nip_confirmacion);

        // Of the profile labels, only the name gets the Avenir typeface.
        o_TV_NOMBRE.setTypeface(Utilidad.recuperarAvenir(getActivity()));

        o_VISTA.findViewById(R.id.btn_cambiar_imagen).setOnClickListener(this);
        o_VISTA.findViewById(R.id.btn_cambiar_nip).setOnClickListener(this);

        // La imagen guardada por la cabecera del menu, si ya hay una
        File o_IMAGEN_GUARDADA = new File(getActivity().getFilesDir(), "imagen_perfil.png");

        // onEvent deletes this file after a successful upload, so until it is written again, the
        // view keeps the layout's default image.
        if (o_IMAGEN_GUARDADA.exists()) {
            o_IV_IMAGEN.setImageBitmap(BitmapFactory.decodeFile(o_IMAGEN_GUARDADA.getPath()));
        }

        // The request starts before the view is returned. Its callback fills the TextViews later,
        // and they already exist because they were bound above.
        obtenerPerfil();

        return o_VISTA;
    }

    @Override
    public void onClick(View o_VISTA) {
        switch (o_VISTA.getId()) {
            case R.id.btn_cambiar_imagen:
                // Any app that offers images can answer. Because the activity is started from the
                // fragment, the result comes back to this fragment's onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), e_ELEGIR_IMAGEN);
                break;

            case R.id.btn_cambiar_nip:
                validarNip();
                break;
        }
    }

    /**
     * Envia JWT (y los datos que haya) cifrados con la llave publica, con el fingerprint aparte.
     */
    private void enviar(String e_ACCION, Map<String, String> o_ARRAY_JSON, ManejadorRespuestaJson o_MANEJADOR) {
        // A new client is created for each call, and no timeout is set, so the library's default
        // applies.
        new AsyncHttpClient().post(Application.e_ruta_server + e_ACCION, Utilidad.parametros(getActivity(), o_ARRAY_JSON), o_MANEJADOR);
    }

    /**
     * Guarda el perfil en DatosPerfil y lo muestra.
     */
    private void obtenerPerfil() {
        // The map is empty, so only what enviar adds goes in the request.
        enviar("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_PERFIL", new HashMap<String, String>(), new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This request shows no progress dialog, so a failure only shows the message.
                Utilidad.mostrar_mensaje(getActivity(), "Error en la comunicación con el servidor");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                try {
                    if (o_RESPUESTA.getBoolean("success")) {
                        // A null result leaves the labels as they were.
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(o_RESPUESTA.getString("RETURN"), getActivity());

                        if (o_DESCRY != null) {
                            // The values are written into DatosPerfil first and then read back
                            // from it for display.
                            DatosPerfil o_PERFIL = DatosPerfil.obtenerPerfil();

                            // optString returns "" for a missing key, so an absent field shows up
                            // as just its label, e.g. "Correo: ".
                            o_PERFIL.guardarNombre(o_DESCRY.optString("NOMBRE"));
                            o_PERFIL.guardarTelefono(o_DESCRY.optString("TELEFONO"));
                            o_PERFIL.guardarCorreo(o_DESCRY.optString("CORREO"));
                            o_PERFIL.guardarFechaNacimiento(o_DESCRY.optString("FECHA_NACIMIENTO"));
                            o_PERFIL.guardarSexo(o_DESCRY.optString("SEXO"));

                            o_TV_NOMBRE.setText(o_PERFIL.obtenerNombre());
                            o_TV_TELEFONO.setText("Celular: " + o_PERFIL.obtenerTelefono());
                            o_TV_CORREO.setText("Correo: " + o_PERFIL.obtenerCorreo());
                            o_TV_FECHA.setText("Fecha de nacimiento: " + o_PERFIL.obtenerFechaNacimiento());
                            o_TV_SEXO.setText("Sexo: " + o_PERFIL.obtenerSexo());
                        }
                    }
                    else {
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    /**
     * La imagen elegida se copia a un archivo (BackendService toma la extension de su ruta) y se sube.
     */
    @Override
    public void onActivityResult(int e_CODIGO, int e_RESULTADO, Intent o_DATOS) {
        super.onActivityResult(e_CODIGO, e_RESULTADO, o_DATOS);

        // The upload is skipped for another request code, a cancelled picker, or a result without
        // a Uri.
        if (e_CODIGO != e_ELEGIR_IMAGEN || e_RESULTADO != Activity.RESULT_OK || o_DATOS == null || o_DATOS.getData() == null) {
            return;
        }

        try {
            // The bytes are copied as they are, whatever format the chosen image has.
            o_ARCHIVO_IMAGEN = new File(getActivity().getCacheDir(), "imagen_perfil_nueva.png");

            InputStream o_ENTRADA = getActivity().getContentResolver().openInputStream(o_DATOS.getData());
            OutputStream o_SALIDA = new FileOutputStream(o_ARCHIVO_IMAGEN);
            byte[] a_BUFER = new byte[8192];
            int e_LEIDOS;

            // read returns -1 at the end of the stream. Example: a 20000-byte image is copied as
            // 8192, 8192 and 3616 bytes.
            while ((e_LEIDOS = o_ENTRADA.read(a_BUFER)) > 0) {
                o_SALIDA.write(a_BUFER, 0, e_LEIDOS);
            }

            o_SALIDA.close();
            o_ENTRADA.close();
        } catch (Exception o_EX) {
            // A failure while opening or copying stops here, before any request is sent.
            o_EX.printStackTrace();
            Utilidad.mostrar_mensaje(getActivity(), "No se pudo leer la imagen");
            return;
        }

        Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();
        // The encrypted payload carries only the JWT; the picture travels as the file inside the
        // Request.
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));

        String e_PAYLOAD = Comunicacion.encriptar_llave_publica(new JSONObject(o_ARRAY_JSON), getActivity());

        // The dialog stays open until onEvent receives the reply.
        o_DIALOGO_IMAGEN = ProgressDialog.show(getActivity(), "", "Guardando imagen...");
        // The constant picks the upload operation. The reply comes back on EventBus as
        // RestEventKey, and ThreadMode.MAIN delivers it on the UI thread.
        BackendService.keyService(getActivity(), new Request(Comunicacion.obtener_fingerprint(getActivity()), e_PAYLOAD, o_ARCHIVO_IMAGEN), Constact.e_GUARDAR_IMAGEN_PERFIL);
    }

    /**
     * Respuesta de GUARDAR_IMAGEN_PERFIL. Al guardarse se borra la copia local y la cabecera del
     * menu vuelve a pedir la imagen la proxima vez que se abra.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {
        // The dialog is null if this instance never started an upload.
        if (o_DIALOGO_IMAGEN != null) {
            o_DIALOGO_IMAGEN.dismiss();
        }

        Responses o_RESPUESTA = o_EVENT_KEY.getItem();

        // A missing response item is shown as a communication error.
        if (o_RESPUESTA == null) {
            Utilidad.mostrar_mensaje(getActivity(), "Error en la comunicación con el servidor");
        }
        else if (o_RESPUESTA.isStatus()) {
            getActivity().deleteFile("imagen_perfil.png");
            GestorFragmento.e_CONSULTA_IMAGEN = false;

            // The new picture is shown from the local copy that was just uploaded, not downloaded
            // again.
            o_IV_IMAGEN.setImageBitmap(BitmapFactory.decodeFile(o_ARCHIVO_IMAGEN.getPath()));
            Utilidad.mostrar_mensaje(getActivity(), "Imagen guardada");
        }
        else {
            // The response's getRespuesta value is passed to mostrar_error as the error code.
            Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getRespuesta());
        }
    }

    /**
     * Los tres campos son obligatorios y el nuevo debe coincidir con su confirmacion; el formato lo
     * revisa el servidor.
     */
    private void validarNip() {
        String e_NIP_ACTUAL = o_ET_NIP_ACTUAL.getText().toString();
        String e_NIP_NUEVO = o_ET_NIP_NUEVO.getText().toString();

        // Only exactly empty fields are rejected here, so a field with just spaces passes.
        if ("".equals(e_NIP_ACTUAL) || "".equals(e_NIP_NUEVO) || "".equals(o_ET_NIP_CONFIRMACION.getText().toString())) {
            Utilidad.mostrar_mensaje(getActivity(), "Debe ingresar los campos requeridos");
        }
        else if (!e_NIP_NUEVO.equals(o_ET_NIP_CONFIRMACION.getText().toString())) {
            // The new NIP and its confirmation must match exactly, character by character.
            Utilidad.mostrar_mensaje(getActivity(), R.string.nip_error);
        }
        else {
            cambiarNip(e_NIP_ACTUAL, e_NIP_NUEVO);
        }
    }

    private void cambiarNip(String e_NIP_ACTUAL, String e_NIP_NUEVO) {
        // The dialog is closed in both callbacks. The fields are cleared only on success, so after
        // an error the user can correct them.
        final ProgressDialog o_DIALOGO = ProgressDialog.show(getActivity(), "", "Cambiando NIP...");
        Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();

        // Both the current NIP and the new one go in the payload that enviar encrypts.
        o_ARRAY_JSON.put("NIP", e_NIP_ACTUAL);
        o_ARRAY_JSON.put("NIP_NUEVO", e_NIP_NUEVO);

        enviar("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.CAMBIAR_NIP", o_ARRAY_JSON, new ManejadorRespuestaJson() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                o_DIALOGO.dismiss();
                Utilidad.mostrar_mensaje(getActivity(), "Error en la comunicación con el servidor");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {
                o_DIALOGO.dismiss();

                try {
                    if (o_RESPUESTA.getBoolean("success")) {
                        o_ET_NIP_ACTUAL.setText("");
                        o_ET_NIP_NUEVO.setText("");
                        o_ET_NIP_CONFIRMACION.setText("");
                        Utilidad.mostrar_mensaje(getActivity(), "Tu NIP fue cambiado");
                    }
                    else {
                        Utilidad.mostrar_error(getActivity(), o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE"));
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber registers twice, so it registers only when not
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Events posted while the fragment is paused are not delivered to it.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
