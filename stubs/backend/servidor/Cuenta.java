// Sustituto del servidor de la app (stubs/backend): ACTIONs de la cuenta (saldo e imagen de la cabecera).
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

        /* Imagen de perfil guardada (GUARDAR_IMAGEN_PERFIL) como archivo; sin imagen contesta IMAGEN_INEXISTENTE */
        o_SERVIDOR.accion("REGISTRO_SESION.OBTENER_IMAGEN_PERFIL", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                byte[] a_IMAGEN = o_PETICION.usuario().a_IMAGEN_PERFIL;
                if (a_IMAGEN == null)
                    throw new Falla("IMAGEN_INEXISTENTE", "La cuenta no tiene imagen de perfil");
                return Respuesta.archivo(a_IMAGEN, a_IMAGEN.length > 1 && a_IMAGEN[1] == 'P' ? "image/png" : "image/jpeg");
            }
        });

    }

}
