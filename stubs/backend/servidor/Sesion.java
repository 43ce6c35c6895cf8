// Sustituto del servidor de la app (stubs/backend): ACTIONs de sesion (REGISTRO_SESION).
package servidor;

public class Sesion {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* La llave publica en una linea Base64 (X.509), sin cifrar: la app la guarda como public.der */
        o_SERVIDOR.accion("REGISTRO_SESION.OBTENER_LLAVE", new Accion() {
            public Respuesta atender(Peticion o_PETICION) {
                return Respuesta.plana(o_SERVIDOR.llave_publica());
            }
        });

    }

}
