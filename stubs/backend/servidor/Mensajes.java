// Sustituto del servidor de la app (stubs/backend): mensajes de ayuda (OTROS.OBTENER_MENSAJE).
// Cada pantalla pide el suyo con ACCION (AYUDA_ESCANEAR_TOKEN, AYUDA_CANJEAR_CODIGO, ...); salen de la
// seccion "mensajes_ayuda" de datos.json: {ACCION, PATH, IMAGENES}.
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Mensajes {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* RESPUESTA es texto JSON {PATH, IMAGENES}; IMAGENES va a su vez como texto de un arreglo JSON */
        o_SERVIDOR.accion("OTROS.OBTENER_MENSAJE", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                o_PETICION.usuario();
                String e_ACCION = o_PETICION.texto("ACCION");
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("mensajes_ayuda")) {
                    JsonObject o_MENSAJE = o_ELEMENTO.getAsJsonObject();
                    if (e_ACCION.equals(Servidor.texto(o_MENSAJE, "ACCION"))) {
                        JsonObject o_RESPUESTA = new JsonObject();
                        o_RESPUESTA.addProperty("PATH", Servidor.texto(o_MENSAJE, "PATH"));
                        o_RESPUESTA.addProperty("IMAGENES", o_MENSAJE.has("IMAGENES") ? o_MENSAJE.get("IMAGENES").toString() : "[]");
                        return Respuesta.respuesta(o_RESPUESTA.toString());
                    }
                }
                throw new Falla("MENSAJE_INEXISTENTE", "No hay mensaje de ayuda para " + e_ACCION);
            }
        });

    }

}
