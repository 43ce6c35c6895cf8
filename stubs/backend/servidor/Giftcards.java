// Sustituto del servidor de la app (stubs/backend): ACTIONs de giftcards (Mis Monederos). Cada giftcard
// de datos.json "giftcards" (ID, BOLSA, LEYENDA) es una bolsa de la cuenta: la tiene quien tiene esa BOLSA.
// Abonarla pasa el monto de la bolsa de la giftcard a la bolsa principal de la cuenta DESTINO.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Giftcards {

    /** La giftcard de ese ID que tiene la cuenta, o null */
    static JsonObject giftcard(Servidor o_SERVIDOR, Usuario o_USUARIO, String e_ID) {
        for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("giftcards")) {
            JsonObject o_GIFTCARD = o_ELEMENTO.getAsJsonObject();
            if (e_ID.equals(Servidor.texto(o_GIFTCARD, "ID")) && o_USUARIO.m_BOLSAS.containsKey(Servidor.texto(o_GIFTCARD, "BOLSA")))
                return o_GIFTCARD;
        }
        return null;
    }

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Las giftcards de la cuenta con su saldo (CANTIDAD), y el telefono y nombre de la cuenta */
        o_SERVIDOR.accion("GIFTCARDS.OBTENER_GIFTCARDS", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                JsonArray a_GIFTCARDS = new JsonArray();
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("giftcards")) {
                    JsonObject o_GIFTCARD = o_ELEMENTO.getAsJsonObject();
                    String e_BOLSA = Servidor.texto(o_GIFTCARD, "BOLSA");
                    if (!o_USUARIO.m_BOLSAS.containsKey(e_BOLSA))
                        continue;
                    JsonObject o_FILA = new JsonObject();
                    o_FILA.addProperty("ID", Servidor.texto(o_GIFTCARD, "ID"));
                    o_FILA.addProperty("CANTIDAD", o_USUARIO.saldo(e_BOLSA));
                    o_FILA.addProperty("LEYENDA", Servidor.texto(o_GIFTCARD, "LEYENDA"));
                    o_FILA.addProperty("BOLSA", e_BOLSA);
                    a_GIFTCARDS.add(o_FILA);
                }
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.add("GIFTCARDS", a_GIFTCARDS);
                o_RESPUESTA.addProperty("TELEFONO", o_USUARIO.e_TELEFONO);
                o_RESPUESTA.addProperty("NOMBRE", o_USUARIO.e_NOMBRE);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* La imagen (PNG de relleno) de una giftcard de la cuenta */
        o_SERVIDOR.accion("GIFTCARDS.OBTENER_IMAGEN_GIFTCARD", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                String e_ID = o_PETICION.texto("GIFTCARD");
                if (giftcard(o_SERVIDOR, o_PETICION.usuario(), e_ID) == null)
                    throw new Falla("IMAGEN_INEXISTENTE", "La imagen no existe");
                return Respuesta.imagen("giftcard" + e_ID);
            }
        });

        /* Abona MONTO de la giftcard GIFTCARD a la cuenta DESTINO; con NIP de quien la tiene */
        o_SERVIDOR.accion("GIFTCARDS.ABONO_GIFTCARD_APLICACION", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("USUARIO_PYXTER_NO_AUTORIZADO", "NIP incorrecto");
                Usuario o_DESTINO = o_SERVIDOR.usuario(o_PETICION.texto("DESTINO"));
                if (o_DESTINO == null)
                    throw new Falla("DESTINO_INVALIDO", "Usuario inválido");
                JsonObject o_GIFTCARD = giftcard(o_SERVIDOR, o_USUARIO, o_PETICION.texto("GIFTCARD"));
                if (o_GIFTCARD == null)
                    throw new Falla("DATOS_INCORRECTOS", "La giftcard no existe");
                double e_MONTO = Servidor.redondear(o_PETICION.numero("MONTO"));
                if (e_MONTO <= 0)
                    throw new Falla("DATOS_INCORRECTOS", "Monto inválido");
                String e_BOLSA = Servidor.texto(o_GIFTCARD, "BOLSA");
                JsonObject o_RESPUESTA = new JsonObject();
                // Mas que el saldo de la giftcard: la app muestra MOTIVO
                if (e_MONTO > o_USUARIO.saldo(e_BOLSA)) {
                    o_RESPUESTA.addProperty("ESTADO", "CANCELADO");
                    o_RESPUESTA.addProperty("MOTIVO", "El monto es mayor al saldo de la giftcard");
                    return Respuesta.cifrada(o_RESPUESTA);
                }
                String e_CONCEPTO = "Abono de " + Servidor.texto(o_GIFTCARD, "LEYENDA");
                o_SERVIDOR.mover(o_USUARIO, e_BOLSA, -e_MONTO, e_CONCEPTO);
                Movimiento o_MOVIMIENTO = o_SERVIDOR.mover(o_DESTINO, Servidor.BOLSA_PRINCIPAL, e_MONTO, e_CONCEPTO);
                o_RESPUESTA.addProperty("ESTADO", "APLICADO");
                o_RESPUESTA.addProperty("FOLIO", o_MOVIMIENTO.e_FOLIO);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

    }

}
