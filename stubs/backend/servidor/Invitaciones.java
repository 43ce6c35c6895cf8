// Sustituto del servidor de la app (stubs/backend): ACTIONs de invitaciones (GanaInvitando).
// Las invitaciones se guardan en la seccion "invitaciones": {INVITA, TELEFONO, CODIGO}.
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Invitaciones {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Revisa que se pueda invitar a TELEFONO y contesta el codigo de invitacion de quien invita */
        o_SERVIDOR.accion("OTROS.ENVIO_DE_INVITACION", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                invitable(o_SERVIDOR, o_PETICION, "NO_ENVIAR");
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("RESPUESTA", "OK");
                o_RESPUESTA.addProperty("CODIGO", codigo(o_SERVIDOR, o_USUARIO));
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* Guarda la invitacion a TELEFONO */
        o_SERVIDOR.accion("OTROS.REGISTRO_DE_INVITACION", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                JsonObject o_INVITACION = new JsonObject();
                o_INVITACION.addProperty("INVITA", o_USUARIO.e_TELEFONO);
                o_INVITACION.addProperty("TELEFONO", invitable(o_SERVIDOR, o_PETICION, "NO_REGISTRAR"));
                o_INVITACION.addProperty("CODIGO", codigo(o_SERVIDOR, o_USUARIO));
                o_SERVIDOR.seccion("invitaciones").add(o_INVITACION);
                return Respuesta.respuesta("OK");
            }
        });

    }

    /** El TELEFONO de la peticion si se puede invitar: 10 digitos y sin cuenta; si no, Falla con e_CODIGO */
    private static String invitable(Servidor o_SERVIDOR, Peticion o_PETICION, String e_CODIGO) throws Falla {
        String e_TELEFONO = o_PETICION.texto("TELEFONO");
        if (!e_TELEFONO.matches("\\d{10}"))
            throw new Falla("DATOS_INCORRECTOS", "Teléfono inválido: " + e_TELEFONO);
        if (o_SERVIDOR.usuario(e_TELEFONO) != null)
            throw new Falla(e_CODIGO, "El teléfono " + e_TELEFONO + " ya tiene una cuenta");
        return e_TELEFONO;
    }

    /**
     * Codigo de invitacion de una cuenta: su cupon INVITACION de la seccion "cupones" (ver Cupones). Si no
     * tiene, se le crea uno como el de datos.json: primer nombre en mayusculas y 100 de monto.
     */
    private static String codigo(Servidor o_SERVIDOR, Usuario o_USUARIO) {
        for (JsonElement o_CUPON : o_SERVIDOR.seccion("cupones"))
            if ("INVITACION".equals(Servidor.texto(o_CUPON.getAsJsonObject(), "TIPO"))
                    && o_USUARIO.e_TELEFONO.equals(Servidor.texto(o_CUPON.getAsJsonObject(), "TELEFONO")))
                return Servidor.texto(o_CUPON.getAsJsonObject(), "CODIGO");
        JsonObject o_CUPON = new JsonObject();
        o_CUPON.addProperty("CODIGO", o_USUARIO.e_NOMBRE.trim().split(" ")[0].toUpperCase() + o_USUARIO.e_TELEFONO.substring(6));
        o_CUPON.addProperty("TIPO", "INVITACION");
        o_CUPON.addProperty("MONTO", 100.00);
        o_CUPON.addProperty("TELEFONO", o_USUARIO.e_TELEFONO);
        o_SERVIDOR.seccion("cupones").add(o_CUPON);
        return Servidor.texto(o_CUPON, "CODIGO");
    }

}
