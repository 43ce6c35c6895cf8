// Sustituto del servidor de la app (stubs/backend): la respuesta de una ACTION.
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Respuesta {

    /** JSON a cifrar con la llave privada en RETURN (o null) */
    final JsonElement o_CIFRADA;
    /** JSON que va tal cual en RETURN (o null) */
    final JsonElement o_PLANA;
    /** Cuerpo crudo (imagenes) y su tipo */
    final byte[] a_CUERPO;
    final String e_TIPO;

    private Respuesta(JsonElement o_CIFRADA, JsonElement o_PLANA, byte[] a_CUERPO, String e_TIPO) {
        this.o_CIFRADA = o_CIFRADA;
        this.o_PLANA = o_PLANA;
        this.a_CUERPO = a_CUERPO;
        this.e_TIPO = e_TIPO;
    }

    /** {"success": true, "RETURN": "<JSON cifrado>"} */
    public static Respuesta cifrada(JsonElement o_JSON) {
        return new Respuesta(o_JSON, null, null, null);
    }

    /** Atajo: RETURN cifrado = {"RESPUESTA": valor} */
    public static Respuesta respuesta(String e_VALOR) {
        JsonObject o_JSON = new JsonObject();
        o_JSON.addProperty("RESPUESTA", e_VALOR);
        return cifrada(o_JSON);
    }

    /** {"success": true, "RETURN": valor} sin cifrar */
    public static Respuesta plana(String e_VALOR) {
        return new Respuesta(null, new JsonPrimitive(e_VALOR), null, null);
    }

    /** Un archivo tal cual (p. ej. una imagen guardada) */
    public static Respuesta archivo(byte[] a_BYTES, String e_TIPO) {
        return new Respuesta(null, null, a_BYTES, e_TIPO);
    }

    /** Una imagen PNG de relleno hecha por el servidor para ese nombre */
    public static Respuesta imagen(String e_NOMBRE) {
        return archivo(Servidor.png_relleno(e_NOMBRE), "image/png");
    }

}
