/*
 * Retrofit declaration of the payment-method call. It posts a Request as the JSON body and returns
 * a Responses call, which BackendService creates and runs.
 */
package welterix.com.stx.welterix.rest.webservice;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;

public interface WsFormaPago
{
    interface WsGuardarAdicional {
        @POST("https://api.example/v1.0.11/index.php?ACTION=PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.GUARDAR_ADICIONAL_TOKEN")
        Call<Responses> guardarAdicional(@Body Request o_REQUEST);
    }
}
