// Sustituto del servidor de la app (stubs/backend): ACTIONs del perfil (REGISTRO_SESION: perfil, imagen, NIP).
package servidor;

import com.google.gson.JsonObject;

public class Perfil {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Datos de la cuenta del JWT */
        o_SERVIDOR.accion("REGISTRO_SESION.OBTENER_PERFIL", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("NOMBRE", o_USUARIO.e_NOMBRE);
                o_RESPUESTA.addProperty("CORREO", o_USUARIO.e_CORREO);
                o_RESPUESTA.addProperty("TELEFONO", o_USUARIO.e_TELEFONO);
                o_RESPUESTA.addProperty("FECHA_NACIMIENTO", Servidor.texto(o_USUARIO.o_DATOS, "FECHA_NACIMIENTO"));
                o_RESPUESTA.addProperty("SEXO", Servidor.texto(o_USUARIO.o_DATOS, "SEXO"));
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* Multipart: la parte IMAGEN queda como imagen de perfil (la sirve OBTENER_IMAGEN_PERFIL) */
        o_SERVIDOR.accion("REGISTRO_SESION.GUARDAR_IMAGEN_PERFIL", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                byte[] a_IMAGEN = o_PETICION.m_ARCHIVOS.get("IMAGEN");
                if (a_IMAGEN == null || a_IMAGEN.length == 0)
                    throw new Falla("DATOS_INCORRECTOS", "Falta la imagen");
                o_USUARIO.a_IMAGEN_PERFIL = a_IMAGEN;
                return Respuesta.respuesta("1");
            }
        });

        /* NIP actual en NIP y nuevo en NIP_NUEVO (4 digitos) */
        o_SERVIDOR.accion("REGISTRO_SESION.CAMBIAR_NIP", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("NIP_INCORRECTO", "El NIP actual no es correcto");
                String e_NUEVO = o_PETICION.texto("NIP_NUEVO");
                if (!e_NUEVO.matches("[0-9]{4}"))
                    throw new Falla("NIP_INVALIDO", "El NIP debe ser de 4 dígitos");
                o_USUARIO.e_NIP = e_NUEVO;
                return Respuesta.respuesta("1");
            }
        });

    }

}
