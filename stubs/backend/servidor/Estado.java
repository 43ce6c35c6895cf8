// Sustituto del servidor de la app (stubs/backend): ACTIONs del estado de cuenta (EdoCuenta.EstadoCuenta).
// Se calcula de Usuario.a_MOVIMIENTOS, que escriben todas las areas con Servidor.mover().
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map.Entry;

public class Estado {

    public static void registrar(final Servidor o_SERVIDOR) {

        /*
         * Movimientos de FECHA_INICIO a FECHA_FIN (yyyy-MM-dd, ambos incluidos) de la BOLSA pedida
         * (vacia: todas), con saldo inicial, saldo final y totales de cargos y abonos del periodo.
         */
        o_SERVIDOR.accion("OTROS.OBTENER_ESTADO_DE_CUENTA", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                Date o_INICIO = fecha(o_PETICION.texto("FECHA_INICIO"));
                // El fin es exclusivo: el dia siguiente a FECHA_FIN
                Date o_FIN = new Date(fecha(o_PETICION.texto("FECHA_FIN")).getTime() + 24L * 60 * 60 * 1000);
                String e_BOLSA = o_PETICION.texto("BOLSA");

                double e_SALDO_INICIAL = 0, e_SALDO_FINAL = 0, e_CARGOS = 0, e_ABONOS = 0;
                JsonArray a_MOVIMIENTOS = new JsonArray();
                for (Movimiento o_MOV : o_USUARIO.a_MOVIMIENTOS) {
                    if (!e_BOLSA.isEmpty() && !e_BOLSA.equals(o_MOV.e_BOLSA))
                        continue;
                    if (!o_MOV.o_FECHA.before(o_FIN))
                        break;
                    double e_SALDO = e_BOLSA.isEmpty() ? o_MOV.e_SALDO : o_MOV.e_SALDO_BOLSA;
                    e_SALDO_FINAL = e_SALDO;
                    if (o_MOV.o_FECHA.before(o_INICIO)) {
                        e_SALDO_INICIAL = e_SALDO;
                        continue;
                    }
                    boolean e_CARGO = "CARGO".equals(o_MOV.e_TIPO);
                    if (e_CARGO)
                        e_CARGOS += o_MOV.e_MONTO;
                    else
                        e_ABONOS += o_MOV.e_MONTO;

                    JsonObject o_FILA = new JsonObject();
                    for (String e_CLAVE : new String[]{"TOKEN", "DE_PARA", "CONCEPTO_IMAGEN", "REFERENCIA"})
                        o_FILA.addProperty(e_CLAVE, "");
                    o_FILA.addProperty("TRANSACCION", String.valueOf(o_MOV.e_FOLIO));
                    // Lo que cada area agrego al movimiento (TOKEN, DE_PARA, TRANSACCION, ...)
                    for (Entry<String, JsonElement> o_EXTRA : o_MOV.o_EXTRA.entrySet())
                        o_FILA.addProperty(o_EXTRA.getKey(), o_EXTRA.getValue().isJsonPrimitive() ? o_EXTRA.getValue().getAsString() : o_EXTRA.getValue().toString());
                    o_FILA.addProperty("FOLIO", String.valueOf(o_MOV.e_FOLIO));
                    o_FILA.addProperty("FECHA", new SimpleDateFormat("dd/MM/yyyy").format(o_MOV.o_FECHA));
                    o_FILA.addProperty("HORA", new SimpleDateFormat("HH:mm").format(o_MOV.o_FECHA));
                    o_FILA.addProperty("CONCEPTO", o_MOV.e_CONCEPTO);
                    o_FILA.addProperty("CANTIDAD", String.valueOf(o_MOV.e_MONTO));
                    o_FILA.addProperty("VALOR", e_CARGO ? "(-)" : "(+)");
                    o_FILA.addProperty("SALDO", String.valueOf(e_SALDO));
                    o_FILA.addProperty("NOTA", o_MOV.e_NOTA);
                    a_MOVIMIENTOS.add(o_FILA);
                }

                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("SALDO_INICIAL", e_SALDO_INICIAL);
                o_RESPUESTA.addProperty("SALDO_FINAL", e_SALDO_FINAL);
                o_RESPUESTA.addProperty("TOTAL_CARGOS", Servidor.redondear(e_CARGOS));
                o_RESPUESTA.addProperty("TOTAL_ABONOS", Servidor.redondear(e_ABONOS));
                // Ruta de las imagenes de concepto (DetalleMovimiento le quita la primera "/")
                o_RESPUESTA.addProperty("PATH", "/img/conceptos/");
                o_RESPUESTA.add("MOVIMIENTOS", a_MOVIMIENTOS);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

        /* Las bolsas de la cuenta para el filtro del estado de cuenta */
        o_SERVIDOR.accion("OTROS.OBTENER_BOLSAS_ESTADO_DE_CUENTA", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                JsonArray a_BOLSAS = new JsonArray();
                for (String e_BOLSA : o_PETICION.usuario().m_BOLSAS.keySet()) {
                    JsonObject o_BOLSA = new JsonObject();
                    o_BOLSA.addProperty("BOLSA", e_BOLSA);
                    o_BOLSA.addProperty("NOMBRE", Servidor.BOLSA_PRINCIPAL.equals(e_BOLSA) ? "Saldo Welterix" : e_BOLSA);
                    // Una bolsa de giftcard lleva la leyenda de su giftcard
                    for (JsonElement o_GIFTCARD : o_SERVIDOR.seccion("giftcards"))
                        if (e_BOLSA.equals(Servidor.texto(o_GIFTCARD.getAsJsonObject(), "BOLSA")))
                            o_BOLSA.addProperty("NOMBRE", Servidor.texto(o_GIFTCARD.getAsJsonObject(), "LEYENDA"));
                    a_BOLSAS.add(o_BOLSA);
                }
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.add("BOLSAS", a_BOLSAS);
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

    }

    private static Date fecha(String e_FECHA) throws Falla {
        try {
            SimpleDateFormat o_FORMATO = new SimpleDateFormat("yyyy-MM-dd");
            o_FORMATO.setLenient(false);
            return o_FORMATO.parse(e_FECHA);
        } catch (ParseException o_EX) {
            throw new Falla("DATOS_INCORRECTOS", "Fecha inválida: " + e_FECHA);
        }
    }

}
