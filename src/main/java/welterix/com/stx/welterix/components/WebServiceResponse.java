/*
 * Turns the service's JSON reply into a Responses object for Gson. It reads a boolean success
 * flag, then a RETURN field that is either a plain value or an object holding an error code and an
 * optional message. BackendService registers it as the type adapter for Responses, so replies to
 * the calls it runs are decoded here.
 */
package welterix.com.stx.welterix.components;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import welterix.com.stx.welterix.rest.models.Responses;

public class WebServiceResponse implements JsonDeserializer<Responses>
{
    @Override
    public Responses deserialize(final JsonElement o_DATOS, final Type o_TYPE, final JsonDeserializationContext o_CONTEXT) throws JsonParseException {
        // The top-level element is cast straight to an object, so the reply must be a JSON object.
        JsonObject o_JSON = (JsonObject)o_DATOS;

        Responses o_RESULTADO = new Responses();

        // Without "success", or with a JSON null in it, status keeps whatever default Responses gives it.
        if (o_JSON.has("success") && !o_JSON.get("success").isJsonNull()) {
            // A string primitive such as "true" is also accepted, since Gson parses its text; any
            // other text gives false.
            o_RESULTADO.setStatus(o_JSON.get("success").getAsBoolean());
        }

        if (o_JSON.has("RETURN") && !o_JSON.get("RETURN").isJsonNull()) {
            if(o_JSON.get("RETURN").isJsonPrimitive()) {
                // A number in RETURN, e.g. 7, is stored as its text "7".
                o_RESULTADO.setRespuesta(o_JSON.get("RETURN").getAsString());
            } else {
                // An object in RETURN carries an error code and an optional message
                JsonObject o_RETURN = o_JSON.get("RETURN").getAsJsonObject();

                // ERROR_CODE is read without a presence check, so an object RETURN is expected to
                // carry it.
                o_RESULTADO.setRespuesta(o_RETURN.get("ERROR_CODE").getAsString());

                if (o_RETURN.has("ERROR_MSG") && !o_RETURN.get("ERROR_MSG").isJsonNull()) {
                    o_RESULTADO.setRespuestaError(o_RETURN.get("ERROR_MSG").getAsString());
                }
            }
        }

        return o_RESULTADO;
    }


}
