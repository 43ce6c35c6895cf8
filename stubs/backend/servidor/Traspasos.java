// Sustituto del servidor de la app (stubs/backend): amigos y traspasos de saldo (FORMA_PAGO.TRASPASAR).
// Los amigos estan en la seccion "amigos" de datos.json: {DE: telefono de la cuenta, TELEFONO: telefono
// del amigo (tambien su NOD_ID), NOMBRE: como lo guardo la cuenta}. La foto de un amigo la pide
// AdaptadorListaAmigos por GET a PATH + NOD_ID + ".dat": PATH apunta a OBTENER_IMAGEN_AMIGO.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Traspasos {

    static final String e_RUTA_IMAGEN = "/v1.0.11/index.php?ACTION=" + Servidor.PREFIJO + "FORMA_PAGO.TRASPASAR.OBTENER_IMAGEN_AMIGO&NOD_ID=";

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Amigos de la cuenta (NOMBRE, TELEFONO, NOD_ID), la ruta de sus fotos y el saldo que puede compartir */
        o_SERVIDOR.accion("FORMA_PAGO.TRASPASAR.OBTENER_AMIGOS", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                JsonArray a_AMIGOS = new JsonArray();
                for (JsonElement o_AMIGO : o_SERVIDOR.seccion("amigos"))
                    if (Servidor.texto(o_AMIGO.getAsJsonObject(), "DE").equals(o_USUARIO.e_TELEFONO)) {
                        JsonObject o_ITEM = new JsonObject();
                        o_ITEM.addProperty("NOMBRE", Servidor.texto(o_AMIGO.getAsJsonObject(), "NOMBRE"));
                        o_ITEM.addProperty("TELEFONO", Servidor.texto(o_AMIGO.getAsJsonObject(), "TELEFONO"));
                        o_ITEM.addProperty("NOD_ID", Servidor.texto(o_AMIGO.getAsJsonObject(), "TELEFONO"));
                        a_AMIGOS.add(o_ITEM);
                    }
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("PATH", e_RUTA_IMAGEN);
                o_RESPUESTA.addProperty("SALDO", o_USUARIO.saldo(Servidor.BOLSA_PRINCIPAL));
                o_RESPUESTA.add("AMIGOS", a_AMIGOS);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* Foto de perfil del amigo NOD_ID (campo de la consulta GET, con ".dat"); sin foto guardada, una de relleno */
        o_SERVIDOR.accion("FORMA_PAGO.TRASPASAR.OBTENER_IMAGEN_AMIGO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                String e_NOD_ID = o_PETICION.m_CAMPOS.containsKey("NOD_ID") ? o_PETICION.m_CAMPOS.get("NOD_ID") : o_PETICION.texto("NOD_ID");
                Usuario o_AMIGO = o_SERVIDOR.usuario(e_NOD_ID.replaceAll("\\.dat$", ""));
                if (o_AMIGO == null)
                    throw new Falla("IMAGEN_INEXISTENTE", "La imagen no existe");
                return o_AMIGO.a_IMAGEN_PERFIL != null ? Respuesta.archivo(o_AMIGO.a_IMAGEN_PERFIL, "image/jpeg") : Respuesta.imagen(e_NOD_ID);
            }
        });

        /* Agrega (o renombra) un amigo por NOMBRE y TELEFONO; el telefono debe ser de otra cuenta */
        o_SERVIDOR.accion("FORMA_PAGO.TRASPASAR.GUARDAR_AMIGO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                String e_NOMBRE = o_PETICION.texto("NOMBRE").trim();
                if (e_NOMBRE.isEmpty() || e_NOMBRE.length() > 60)
                    throw new Falla("NOMBRE_INVALIDO", "El nombre no es válido");
                String e_TELEFONO = o_PETICION.texto("TELEFONO").trim();
                if (o_SERVIDOR.usuario(e_TELEFONO) == null || e_TELEFONO.equals(o_USUARIO.e_TELEFONO))
                    throw new Falla("USUARIO_INEXISTENTE", "Tu contacto no existe en WelteRix");
                JsonObject o_AMIGO = null;
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("amigos"))
                    if (Servidor.texto(o_ELEMENTO.getAsJsonObject(), "DE").equals(o_USUARIO.e_TELEFONO)
                            && Servidor.texto(o_ELEMENTO.getAsJsonObject(), "TELEFONO").equals(e_TELEFONO))
                        o_AMIGO = o_ELEMENTO.getAsJsonObject();
                if (o_AMIGO == null) {
                    o_AMIGO = new JsonObject();
                    o_AMIGO.addProperty("DE", o_USUARIO.e_TELEFONO);
                    o_AMIGO.addProperty("TELEFONO", e_TELEFONO);
                    o_SERVIDOR.seccion("amigos").add(o_AMIGO);
                }
                o_AMIGO.addProperty("NOMBRE", e_NOMBRE);
                return Respuesta.respuesta("1");
            }
        });

        /* Mueve MONTO de la bolsa principal de la cuenta a la de DESTINO y escribe los dos movimientos */
        o_SERVIDOR.accion("FORMA_PAGO.TRASPASAR.TRASPASO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("USUARIO_PYXTER_NO_AUTORIZADO", "NIP incorrecto");
                Usuario o_DESTINO = o_SERVIDOR.usuario(o_PETICION.texto("DESTINO"));
                if (o_DESTINO == null || o_DESTINO == o_USUARIO)
                    throw new Falla("USUARIO_INEXISTENTE", "El número no pertenece a WelteRix");
                double e_MONTO = Servidor.redondear(o_PETICION.numero("MONTO"));
                if (e_MONTO <= 0)
                    throw new Falla("DATOS_INCORRECTOS", "Monto inválido");
                if (o_USUARIO.saldo(Servidor.BOLSA_PRINCIPAL) < e_MONTO)
                    throw new Falla("SALDO_INSUFICIENTE", "Saldo insuficiente");
                Movimiento o_CARGO = o_SERVIDOR.mover(o_USUARIO, Servidor.BOLSA_PRINCIPAL, -e_MONTO, "Traspaso enviado");
                o_CARGO.o_EXTRA.addProperty("DE_PARA", o_DESTINO.e_NOMBRE);
                Movimiento o_ABONO = o_SERVIDOR.mover(o_DESTINO, Servidor.BOLSA_PRINCIPAL, e_MONTO, "Traspaso recibido");
                o_ABONO.o_EXTRA.addProperty("DE_PARA", o_USUARIO.e_NOMBRE);
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("ESTADO", "VIGENTE");
                o_RESPUESTA.addProperty("FOLIO", String.valueOf(o_CARGO.e_FOLIO));
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

    }

}
