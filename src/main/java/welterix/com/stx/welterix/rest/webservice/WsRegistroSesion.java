/*
 * Retrofit declarations for the session calls: getting a key, signing in, validating a link and
 * linking. Each inner interface has one POST method that sends a Request as the JSON body and
 * returns a Responses call. BackendService creates the call from its Retrofit instance and runs it
 * synchronously on its worker thread.
 */
package welterix.com.stx.welterix.rest.webservice;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;

public interface WsRegistroSesion
{
    interface WsObtenerLlave {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_LLAVE")
        Call<Responses> obtenerLlave(@Body Request o_REQUEST);
    }

    interface WsIniciarSesion {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.INICIAR_SESION")
        Call<Responses> iniciarSesion(@Body Request o_REQUEST);
    }

    interface WsValidarVinculacion {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VALIDAR_VINCULACION")
        Call<Responses> validarVinculacion(@Body Request o_REQUEST);
    }

    interface WsVincular {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VINCULAR")
        Call<Responses> vincular(@Body Request o_REQUEST);
    }
}
