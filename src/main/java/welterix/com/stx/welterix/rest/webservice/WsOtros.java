/*
 * Retrofit declarations for the deposit, bank, provider lookup, invitation, account statement,
 * message and image upload calls. Each one is an inner interface with a single POST method.
 * BackendService picks the interface from the intent action, creates it from a Retrofit instance
 * and runs it synchronously. Each annotation holds an absolute URL, which Retrofit uses instead of
 * its base URL.
 */
package welterix.com.stx.welterix.rest.webservice;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;

public interface WsOtros
{
    interface WSObtenerMensaje {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE")
        Call<Responses> obtenerMensaje(@Body Request o_REQUEST);
    }

    interface WsEstadoCuenta {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_ESTADO_DE_CUENTA")
        Call<Responses> obtenerEstadoCuenta(@Body Request o_REQUEST);
    }

    interface WsRegistroInvitacion {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.REGISTRO_DE_INVITACION")
        Call<Responses> registrarInvitacion(@Body Request o_REQUEST);
    }

    interface WsEnvioInvitacion {
        /**
         * BackendService reaches this method through the invitation-sending action.
         */
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ENVIO_DE_INVITACION")
        Call<Responses> verificarInvitacion(@Body Request o_REQUEST);
    }

    /**
     * Three interfaces declare the same method name, consultarProveedores, and differ only in the
     * action they post to. The interface type chosen in BackendService therefore decides which
     * endpoint is hit.
     */
    interface WsProveedorTae {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDOR_TAE")
        Call<Responses> consultarProveedores(@Body Request o_REQUEST);
    }

    interface WsProveedoresTae {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_TAE")
        Call<Responses> consultarProveedores(@Body Request o_REQUEST);
    }

    interface WsProveedoresServicios {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_SERVICIOS")
        Call<Responses> consultarProveedores(@Body Request o_REQUEST);
    }

    interface WsGuardarDeposito {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.GUARDAR_DEPOSITO_BANCARIO")
        Call<Responses> guardarDeposito(@Body Request o_REQUEST);
    }

    interface WsConsultarBancos {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_BANCOS")
        Call<Responses> consultarBancos(@Body Request o_REQUEST);
    }

    interface WsConsultarDepositos {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ULTIMOS_DEPOSITOS_BANCARIOS")
        Call<Responses> consultarDepositos(@Body Request o_REQUEST);
    }

    /**
     * Unlike the other methods, this one sends a multipart form whose parts come from the map, and
     * it posts to the profile-image action. BackendService fills the map with the image file and
     * with the fingerprint and payload as text parts.
     */
    interface WsGuardarPago {
        @Multipart
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.GUARDAR_IMAGEN_PERFIL")
        Call<Responses> guardarImagenPerfil(@PartMap Map<String, RequestBody> o_REQUEST);
    }
}
