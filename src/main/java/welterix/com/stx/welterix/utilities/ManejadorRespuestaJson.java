package welterix.com.stx.welterix.utilities;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * loopj entrega sin cuerpo o con cuerpo JSON (conexión rechazada, HTTP con JSON) a
 * onFailure(int, Header[], Throwable, JSONObject): lo pasa al onFailure de texto que cada pantalla ya maneja,
 * con el cuerpo o, sin cuerpo, el error de la conexión como texto.
 */
public class ManejadorRespuestaJson extends JsonHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, errorResponse == null ? String.valueOf(throwable) : errorResponse.toString(), throwable);
    }
}
