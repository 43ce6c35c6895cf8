// Sustituto del servidor de la app (stubs/backend): ACTIONs de la cuenta (saldo de la cabecera).
package servidor;

import com.google.gson.JsonObject;

public class Cuenta {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Saldo total y nombre de la cuenta del JWT (cabecera del menu lateral) */
        o_SERVIDOR.accion("OTROS.OBTENER_SALDO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("SALDO", o_USUARIO.saldo());
                o_RESPUESTA.addProperty("NOMBRE", o_USUARIO.e_NOMBRE);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

    }

}
