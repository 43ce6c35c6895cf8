// Sustituto del servidor de la app (stubs/backend): ACTIONs de lovemarks (LOVEMARKS).
// Cada lovemark de la seccion "lovemarks" guarda en SEGUIDORES los telefonos de quienes la marcaron.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Lovemarks {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Todas las lovemarks con PROPIO "1" en las que la cuenta marco y "0" en las demas */
        o_SERVIDOR.accion("LOVEMARKS.OBTENER_LOVEMARKS", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                JsonPrimitive o_TELEFONO = new JsonPrimitive(o_PETICION.usuario().e_TELEFONO);
                JsonArray a_LOVEMARKS = new JsonArray();
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("lovemarks")) {
                    JsonObject o_LOVEMARK = o_ELEMENTO.getAsJsonObject();
                    JsonObject o_SALIDA = new JsonObject();
                    o_SALIDA.addProperty("ID", Servidor.texto(o_LOVEMARK, "ID"));
                    o_SALIDA.addProperty("NOMBRE", Servidor.texto(o_LOVEMARK, "NOMBRE"));
                    o_SALIDA.addProperty("PROPIO", seguidores(o_LOVEMARK).contains(o_TELEFONO) ? "1" : "0");
                    a_LOVEMARKS.add(o_SALIDA);
                }
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.add("LOVEMARKS", a_LOVEMARKS);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* Marca la lovemark ID para la cuenta */
        o_SERVIDOR.accion("LOVEMARKS.AGREGAR_LOVEMARK", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                JsonPrimitive o_TELEFONO = new JsonPrimitive(o_PETICION.usuario().e_TELEFONO);
                JsonArray a_SEGUIDORES = seguidores(buscar(o_SERVIDOR, o_PETICION.texto("ID")));
                if (!a_SEGUIDORES.contains(o_TELEFONO))
                    a_SEGUIDORES.add(o_TELEFONO);
                return Respuesta.respuesta("1");
            }
        });

        /* Quita la marca de la lovemark ID para la cuenta */
        o_SERVIDOR.accion("LOVEMARKS.ELIMINAR_LOVEMARK", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                JsonPrimitive o_TELEFONO = new JsonPrimitive(o_PETICION.usuario().e_TELEFONO);
                seguidores(buscar(o_SERVIDOR, o_PETICION.texto("ID"))).remove(o_TELEFONO);
                return Respuesta.respuesta("0");
            }
        });

    }

    /** La lovemark con ese ID; si no existe lanza Falla LOVEMARK_INEXISTENTE */
    static JsonObject buscar(Servidor o_SERVIDOR, String e_ID) throws Falla {
        for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("lovemarks"))
            if (Servidor.texto(o_ELEMENTO.getAsJsonObject(), "ID").equals(e_ID))
                return o_ELEMENTO.getAsJsonObject();
        throw new Falla("LOVEMARK_INEXISTENTE", "La lovemark no existe");
    }

    /** Telefonos que marcaron la lovemark (se crea el arreglo si falta) */
    static JsonArray seguidores(JsonObject o_LOVEMARK) {
        if (!o_LOVEMARK.has("SEGUIDORES"))
            o_LOVEMARK.add("SEGUIDORES", new JsonArray());
        return o_LOVEMARK.getAsJsonArray("SEGUIDORES");
    }

}
