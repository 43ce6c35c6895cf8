/*
 * Runs the app's web service calls off the main thread and reports each outcome through the
 * default EventBus. A caller starts it with keyService, passing a Request and the action string of
 * the service. onHandleIntent reads both back from the intent, maps the action to a Retrofit
 * interface and runs the call synchronously. It then posts a RestEventKey tagged Obtained with the
 * decoded Responses, or Failed with no body. Each call gets a freshly built Retrofit whose Gson
 * decodes replies through WebServiceResponse.
 */
package welterix.com.stx.welterix.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import welterix.com.stx.welterix.components.WebServiceResponse;
import welterix.com.stx.welterix.rest.common.BaseRestEventItem;
import welterix.com.stx.welterix.rest.common.RestStatus;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.rest.webservice.WsFormaPago;
import welterix.com.stx.welterix.rest.webservice.WsOtros;
import welterix.com.stx.welterix.rest.webservice.WsRegistroSesion;
import welterix.com.stx.welterix.utilities.Constact;

/**
 * IntentService hands queued intents one at a time to a single worker thread, so the blocking
 * execute below does not run on the UI thread.
 */
public class BackendService extends IntentService{
    private static final String EXTRA_REQUEST_CODE = "welterix.com.stx.welterix.EXTRA_REQUEST_CODE";
    /**
     * Extra key for the serialized Request; onHandleIntent reads it back under the same key.
     */
    public static final String EXTRA_REQUEST = "welterix.com.stx.welterix.EXTRA_REQUEST";

    public BackendService() {
        super("BackendService");
    }

    /**
     * The action carries the web service identifier that onHandleIntent switches on.
     */
    private static Intent getBaseIntent(final Context o_CONTEXTO, final String e_ACCION) {
        final Intent o_INTENT = new Intent(o_CONTEXTO, BackendService.class);
        o_INTENT.setAction(e_ACCION);
        return o_INTENT;
    }


    /**
     * e_WEBSERVICE must equal one of the case strings in onHandleIntent. With any other value the
     * service still starts but posts no event.
     */
    public static void keyService(final Context o_CONTEXTO, final Request o_REQUEST, final String e_WEBSERVICE) {
        final Intent o_INTENT = getBaseIntent(o_CONTEXTO, e_WEBSERVICE);
        o_INTENT.putExtra(EXTRA_REQUEST, o_REQUEST);
        o_INTENT.putExtra(EXTRA_REQUEST_CODE, -1);
        init(o_CONTEXTO, o_INTENT);
    }

    /**
     * startService queues the intent, and IntentService later delivers it to onHandleIntent on its
     * worker thread.
     */
    private static void init(final Context context, final Intent intent) {
        context.startService(intent);
    }

    /**
     * Posts exactly one event per intent, except when the action matches no case and the method
     * returns early. A missing Request, a timeout, a non-2xx reply, an empty body, a rejected
     * status code or an exception while executing all end in a Failed event with a null body.
     */
    @Override
    protected void onHandleIntent(Intent o_INTENT) {
        RestEventKey o_REST_EVENT = null;

        boolean e_ES_CORRECTO = false;

        Request o_REQUEST = (Request)o_INTENT.getSerializableExtra(EXTRA_REQUEST);

        if (o_REQUEST != null) {
            Call<Responses> o_CALL = null;

            // The intent action names the web service to call
            switch (o_INTENT.getAction()) {
                // Each case only builds its interface and call. The single execute after the
                // switch runs whichever call was chosen.
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_LLAVE": {
                    WsRegistroSesion.WsObtenerLlave o_WS = getRetrofit(false).create(WsRegistroSesion.WsObtenerLlave.class);
                    o_CALL = o_WS.obtenerLlave(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.INICIAR_SESION": {
                    WsRegistroSesion.WsIniciarSesion o_WS = getRetrofit(false).create(WsRegistroSesion.WsIniciarSesion.class);
                    o_CALL = o_WS.iniciarSesion(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VALIDAR_VINCULACION": {
                    WsRegistroSesion.WsValidarVinculacion o_WS = getRetrofit(false).create(WsRegistroSesion.WsValidarVinculacion.class);
                    o_CALL = o_WS.validarVinculacion(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VINCULAR": {
                    WsRegistroSesion.WsVincular o_WS = getRetrofit(false).create(WsRegistroSesion.WsVincular.class);
                    o_CALL = o_WS.vincular(o_REQUEST);
                    break;
                }
//                FORMA DE PAGO
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.GUARDAR_ADICIONAL_TOKEN": {
                    WsFormaPago.WsGuardarAdicional o_WS = getRetrofit(false).create(WsFormaPago.WsGuardarAdicional.class);
                    o_CALL = o_WS.guardarAdicional(o_REQUEST);
                    break;
                }
                // The image upload goes as multipart parts instead of a JSON body, so the Request
                // fields are unpacked into the map here.
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.GUARDAR_IMAGEN_PERFIL": {
                    WsOtros.WsGuardarPago o_WS = getRetrofit(false).create(WsOtros.WsGuardarPago.class);
                    Map<String, RequestBody> map = new HashMap<>();
                    File e_FILE = o_REQUEST.getE_IMAGEN();
                    // create RequestBody instance from file
                    RequestBody requestFile =
                            RequestBody.create(
                                    MediaType.parse("image/*"),
                                    e_FILE
                            );
                    // Takes what follows the last dot of the path, for example "/fotos/perfil.jpeg"
                    // gives "jpeg".
                    String e_EXTENSISION = e_FILE.getPath().substring(e_FILE.getPath().lastIndexOf('.') + 1);
                    // Retrofit writes each map key inside the quoted name of the part's
                    // Content-Disposition header. The embedded quote closes the name and adds a
                    // filename, so a .jpeg file yields name="IMAGEN"; filename="IMAGEN.jpeg". If
                    // the path has no dot, lastIndexOf gives -1 and the whole path becomes the
                    // extension.
                    map.put("IMAGEN\"; filename=\"IMAGEN." + e_EXTENSISION+"\"" , requestFile);
                    // Fingerprint and payload go as plain-text parts under the same names the JSON
                    // body uses.
                    map.put("FINGERPRINT", RequestBody.create(MediaType.parse("text/plain"), o_REQUEST.getE_FINGERPRINT()));
                    map.put("PAYLOAD", RequestBody.create(MediaType.parse("text/plain"), o_REQUEST.getE_PAYLOAD()));
                    o_CALL = o_WS.guardarImagenPerfil(map);
                    break;
                }
//                DEPOSITAR
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_BANCOS": {
                    WsOtros.WsConsultarBancos o_WS = getRetrofit(false).create(WsOtros.WsConsultarBancos.class);
                    o_CALL = o_WS.consultarBancos(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.GUARDAR_DEPOSITO_BANCARIO": {
                    WsOtros.WsGuardarDeposito o_WS = getRetrofit(false).create(WsOtros.WsGuardarDeposito.class);
                    o_CALL = o_WS.guardarDeposito(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ULTIMOS_DEPOSITOS_BANCARIOS": {
                    WsOtros.WsConsultarDepositos o_WS = getRetrofit(false).create(WsOtros.WsConsultarDepositos.class);
                    o_CALL = o_WS.consultarDepositos(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_SERVICIOS": {
                    WsOtros.WsProveedoresServicios o_WS = getRetrofit(false).create(WsOtros.WsProveedoresServicios.class);
                    o_CALL = o_WS.consultarProveedores(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_TAE": {
                    WsOtros.WsProveedoresTae o_WS = getRetrofit(false).create(WsOtros.WsProveedoresTae.class);
                    o_CALL = o_WS.consultarProveedores(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDOR_TAE": {
                    WsOtros.WsProveedorTae o_WS = getRetrofit(false).create(WsOtros.WsProveedorTae.class);
                    o_CALL = o_WS.consultarProveedores(o_REQUEST);
                    break;
                }
//                INVITAR
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ENVIO_DE_INVITACION": {
                    WsOtros.WsEnvioInvitacion o_WS = getRetrofit(false).create(WsOtros.WsEnvioInvitacion.class);
                    o_CALL = o_WS.verificarInvitacion(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.REGISTRO_DE_INVITACION": {
                    WsOtros.WsRegistroInvitacion o_WS = getRetrofit(false).create(WsOtros.WsRegistroInvitacion.class);
                    o_CALL = o_WS.registrarInvitacion(o_REQUEST);
                    break;
                }
//                ESTADO DE CUENTA
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_ESTADO_DE_CUENTA": {
                    WsOtros.WsEstadoCuenta o_WS = getRetrofit(false).create(WsOtros.WsEstadoCuenta.class);
                    o_CALL = o_WS.obtenerEstadoCuenta(o_REQUEST);
                    break;
                }
                case "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE": {
                    WsOtros.WSObtenerMensaje o_WS = getRetrofit(false).create(WsOtros.WSObtenerMensaje.class);
                    o_CALL = o_WS.obtenerMensaje(o_REQUEST);
                    break;
                }
            }

            // Reached only when the action matched no case. The method returns without posting, so
            // a subscriber waiting for a reply gets none.
            if (o_CALL == null) {
                return;
            }

            Response<Responses> o_RESPUESTA = null;
            try {
                try {
                    // execute blocks this worker thread until the reply arrives. A socket timeout
                    // is swallowed, which leaves o_RESPUESTA null, so the check below fails and a
                    // Failed event follows.
                    o_RESPUESTA = o_CALL.execute();
                }
                catch (SocketTimeoutException o_EX) {
                }

                // All four conditions must hold for Obtained: a reply exists, its status is 2xx,
                // Gson produced a body, and validarCodigoRespuesta accepts the code.
                if ((o_RESPUESTA != null) && o_RESPUESTA.isSuccessful() && (o_RESPUESTA.body() != null) && validarCodigoRespuesta(o_RESPUESTA.code())) {
                    o_REST_EVENT = new RestEventKey(RestStatus.Obtained, o_RESPUESTA.body());
                    e_ES_CORRECTO = true;
                }
            }
            catch (Exception o_EX) {
                // Other I/O or conversion errors land here and leave e_ES_CORRECTO false. These
                // include a JsonParseException or a ClassCastException raised while
                // WebServiceResponse decodes the body.
                o_EX.printStackTrace();
            }
        }
        else {
            System.out.println("Error datos Ws");
        }

        // Every failure path converges here, so the event posted below is never null.
        if(!e_ES_CORRECTO) {
            o_REST_EVENT = new RestEventKey(RestStatus.Failed, null);
        }
        sendEvent(o_REST_EVENT);
    }

    /**
     * Builds a new OkHttp client, Gson and Retrofit on every call, with nothing cached between
     * intents. The BASIC logging level records request and response lines with body sizes, not the
     * bodies. The builder requires a base URL, but the interface annotations hold absolute URLs,
     * which Retrofit uses instead.
     */
    private Retrofit getRetrofit(boolean e_ANOTACIONES) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

        GsonBuilder o_GSON_BUILDER = new GsonBuilder();
        o_GSON_BUILDER.registerTypeAdapter(Responses.class, new WebServiceResponse());
        Gson o_GSON = o_GSON_BUILDER.create();

        Retrofit.Builder o_BUILDER = new Retrofit
                .Builder()
                .baseUrl("https://api.example/");

        // When true, the Gson is replaced by one that handles only @Expose fields and has no
        // WebServiceResponse adapter. Every call in onHandleIntent passes false.
        if (e_ANOTACIONES) {
            o_GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }

        o_BUILDER.addConverterFactory(GsonConverterFactory.create(o_GSON));

        return o_BUILDER.client(client).build();

    }

    /**
     * Posts to the default EventBus, where subscribers for RestEventKey receive it according to
     * their thread mode.
     */
    private void sendEvent(final Object o_ITEM) {
        EventBus.getDefault().post(o_ITEM);
    }

    /**
     * Event payload carrying the status and the decoded Responses, which is null when the status
     * is Failed.
     */
    public class RestEventKey extends BaseRestEventItem<Responses> {
        RestEventKey(RestStatus e_REST_STATUS, Responses ws) {
            super(e_REST_STATUS, ws);
        }
    }

    /**
     * Gives false for the five codes listed and true for every other code. onHandleIntent treats
     * false as a failure even after isSuccessful has passed.
     */
    private boolean validarCodigoRespuesta(int e_CODIGO) {
        switch (e_CODIGO) {
            case Constact.BAD_REQUEST: {
                return false;
            }
            case Constact.UNAUTHORIZED: {
                return false;
            }
            case Constact.SITE_DISABLE: {
                return false;
            }
            case Constact.NOT_FOUND: {
                return false;
            }
            case Constact.INTERNAL_SERVER_ERROR: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
