// Sustituto del servidor de la app (stubs/backend): ACTIONs de pago en establecimiento (FORMA_PAGO.PAGAR).
// Los tokens pendientes de cada comercio estan en la seccion "tokens_comercio" de datos.json:
// {TOKEN, TRANSACCION, ESTABLECIMIENTO, MONTO, APLICA_PROPINA, SOLO_PAGO_TOTAL}; PAGADO lo suma el servidor.
// La TRANSACCION de un pago es el folio de su movimiento (la contesta PAGO); GUARDAR_ADICIONAL_TOKEN busca el
// movimiento por la TRANSACCION que otra area le puso en o_EXTRA o por su folio.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map.Entry;

public class Pagos {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Datos del token pendiente y las bolsas con las que la cuenta puede pagar (lo que lee MenuPago) */
        o_SERVIDOR.accion("FORMA_PAGO.PAGAR.CONSULTAR_TOKEN", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                JsonObject o_TOKEN = token(o_SERVIDOR, "TOKEN", o_PETICION.texto("TOKEN").trim());
                if (o_TOKEN == null)
                    throw new Falla("TOKEN_INEXISTENTE", "El token no existe o ya fue pagado");
                JsonArray a_BOLSAS = new JsonArray();
                for (Entry<String, Double> o_BOLSA : o_USUARIO.m_BOLSAS.entrySet()) {
                    if (o_BOLSA.getValue() <= 0 && !Servidor.BOLSA_PRINCIPAL.equals(o_BOLSA.getKey()))
                        continue;
                    JsonObject o_DATOS_BOLSA = new JsonObject();
                    o_DATOS_BOLSA.addProperty("ID", o_BOLSA.getKey());
                    o_DATOS_BOLSA.addProperty("BOLSA", o_BOLSA.getKey());
                    o_DATOS_BOLSA.addProperty("NOMBRE", Servidor.BOLSA_PRINCIPAL.equals(o_BOLSA.getKey()) ? "Saldo Welterix" : o_BOLSA.getKey());
                    o_DATOS_BOLSA.addProperty("MONTO", monto(o_BOLSA.getValue()));
                    o_DATOS_BOLSA.addProperty("TIPO", o_BOLSA.getKey());
                    a_BOLSAS.add(o_DATOS_BOLSA);
                }
                JsonObject o_BOLSAS = new JsonObject();
                o_BOLSAS.addProperty("PATH", "/bolsas/");
                o_BOLSAS.add("BOLSAS", a_BOLSAS);
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("TRANSACCION", Servidor.texto(o_TOKEN, "TRANSACCION"));
                o_RESPUESTA.addProperty("ESTABLECIMIENTO", Servidor.texto(o_TOKEN, "ESTABLECIMIENTO"));
                o_RESPUESTA.addProperty("APLICA_PROPINA", Servidor.texto(o_TOKEN, "APLICA_PROPINA"));
                o_RESPUESTA.addProperty("SOLO_PAGO_TOTAL", Servidor.texto(o_TOKEN, "SOLO_PAGO_TOTAL"));
                o_RESPUESTA.addProperty("MONTO", monto(o_TOKEN.get("MONTO").getAsDouble()));
                o_RESPUESTA.addProperty("MONTO_PENDIENTE", monto(pendiente(o_TOKEN)));
                o_RESPUESTA.add("BOLSAS_DISPONIBLES", o_BOLSAS);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* Paga el token con la bolsa elegida: carga monto + propina y escribe el movimiento */
        o_SERVIDOR.accion("FORMA_PAGO.PAGAR.PAGO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("USUARIO_PYXTER_NO_AUTORIZADO", "NIP incorrecto");
                JsonObject o_TOKEN = token(o_SERVIDOR, "TRANSACCION", o_PETICION.texto("TRANSACCION"));
                if (o_TOKEN == null)
                    throw new Falla("TRANSACCION_INEXISTENTE", "La transacción no existe o ya fue pagada");
                double e_MONTO = o_PETICION.numero("MONTO");
                double e_PROPINA = "".equals(o_PETICION.texto("PROPINA")) ? 0 : o_PETICION.numero("PROPINA");
                if (e_MONTO <= 0 || e_PROPINA < 0 || Servidor.redondear(e_MONTO) > pendiente(o_TOKEN))
                    throw new Falla("MONTO_INVALIDO", "Monto inválido");
                String e_BOLSA = o_PETICION.texto("BOLSA");
                double e_TOTAL = Servidor.redondear(e_MONTO + e_PROPINA);
                if (o_USUARIO.saldo(e_BOLSA) < e_TOTAL)
                    throw new Falla("SALDO_INSUFICIENTE", "Saldo insuficiente");
                Movimiento o_MOVIMIENTO = o_SERVIDOR.mover(o_USUARIO, e_BOLSA, -e_TOTAL, "Pago en " + Servidor.texto(o_TOKEN, "ESTABLECIMIENTO"));
                o_MOVIMIENTO.o_EXTRA.addProperty("TOKEN", Servidor.texto(o_TOKEN, "TOKEN"));
                o_MOVIMIENTO.o_EXTRA.addProperty("ESTABLECIMIENTO", Servidor.texto(o_TOKEN, "ESTABLECIMIENTO"));
                o_MOVIMIENTO.o_EXTRA.addProperty("PROPINA", Servidor.redondear(e_PROPINA));
                o_TOKEN.addProperty("PAGADO", Servidor.redondear(pagado(o_TOKEN) + e_MONTO));
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("ESTADO", "PAGADO");
                o_RESPUESTA.addProperty("TRANSACCION", String.valueOf(o_MOVIMIENTO.e_FOLIO));
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* Calificacion, comentarios y/o nota de un movimiento de la cuenta (pago, cupon, estado de cuenta) */
        o_SERVIDOR.accion("FORMA_PAGO.PAGAR.GUARDAR_ADICIONAL_TOKEN", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                String e_TRANSACCION = o_PETICION.texto("TRANSACCION");
                Movimiento o_MOVIMIENTO = null;
                for (Movimiento o_MOV : o_USUARIO.a_MOVIMIENTOS)
                    if (e_TRANSACCION.equals(Servidor.texto(o_MOV.o_EXTRA, "TRANSACCION")) || e_TRANSACCION.equals(String.valueOf(o_MOV.e_FOLIO)))
                        o_MOVIMIENTO = o_MOV;
                if (o_MOVIMIENTO == null)
                    throw new Falla("TRANSACCION_INEXISTENTE", "La transacción no existe");
                if (o_PETICION.o_DATOS.has("CALIFICACION"))
                    o_MOVIMIENTO.o_EXTRA.addProperty("CALIFICACION", (int) o_PETICION.numero("CALIFICACION"));
                if (o_PETICION.o_DATOS.has("COMENTARIOS"))
                    o_MOVIMIENTO.o_EXTRA.addProperty("COMENTARIOS", o_PETICION.texto("COMENTARIOS"));
                if (o_PETICION.o_DATOS.has("NOTA"))
                    o_MOVIMIENTO.e_NOTA = o_PETICION.texto("NOTA");
                return Respuesta.respuesta("OK");
            }
        });

    }

    /** El token de tokens_comercio con ese valor en e_CLAVE que aun tiene monto pendiente, o null */
    private static JsonObject token(Servidor o_SERVIDOR, String e_CLAVE, String e_VALOR) {
        for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("tokens_comercio")) {
            JsonObject o_TOKEN = o_ELEMENTO.getAsJsonObject();
            if (!"".equals(e_VALOR) && e_VALOR.equals(Servidor.texto(o_TOKEN, e_CLAVE)) && pendiente(o_TOKEN) > 0)
                return o_TOKEN;
        }
        return null;
    }

    private static double pagado(JsonObject o_TOKEN) {
        return o_TOKEN.has("PAGADO") ? o_TOKEN.get("PAGADO").getAsDouble() : 0;
    }

    private static double pendiente(JsonObject o_TOKEN) {
        return Servidor.redondear(o_TOKEN.get("MONTO").getAsDouble() - pagado(o_TOKEN));
    }

    /** Monto como texto con punto decimal, p. ej. "250.00" */
    private static String monto(double e_MONTO) {
        return String.format(Locale.US, "%.2f", e_MONTO);
    }

}
