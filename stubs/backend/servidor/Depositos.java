// Sustituto del servidor de la app (stubs/backend): ACTIONs de depositos bancarios (bancos, reporte de
// un deposito, ultimos depositos). Un deposito reportado queda PENDIENTE: no cambia el saldo.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Depositos {

    /** Cuantos depositos contesta ULTIMOS_DEPOSITOS_BANCARIOS */
    static final int e_ULTIMOS = 10;

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Bancos donde se puede depositar: RESPUESTA es el arreglo de datos.json "bancos" como texto */
        o_SERVIDOR.accion("OTROS.CONSULTAR_BANCOS", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                o_PETICION.usuario();
                return Respuesta.respuesta(o_SERVIDOR.seccion("bancos").toString());
            }
        });

        /* Guarda el deposito que reporta el usuario (BANCO, MONTO, FOLIO, CAJERO, FECHA_HORA) como pendiente */
        o_SERVIDOR.accion("OTROS.GUARDAR_DEPOSITO_BANCARIO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                String e_BANCO = o_PETICION.texto("BANCO");
                boolean e_EXISTE = false;
                for (JsonElement o_BANCO : o_SERVIDOR.seccion("bancos"))
                    e_EXISTE |= e_BANCO.equals(Servidor.texto(o_BANCO.getAsJsonObject(), "NOMBRE"));
                if (!e_EXISTE)
                    throw new Falla("DATOS_INCORRECTOS", "El banco no existe");
                double e_MONTO = o_PETICION.numero("MONTO");
                if (e_MONTO <= 0)
                    throw new Falla("DATOS_INCORRECTOS", "Ingresa un monto válido");
                if (o_PETICION.texto("FOLIO").isEmpty() || o_PETICION.texto("CAJERO").isEmpty())
                    throw new Falla("DATOS_INCORRECTOS", "Faltan el folio o el cajero del depósito");
                SimpleDateFormat o_FORMATO = new SimpleDateFormat("yyyy-MM-dd");
                o_FORMATO.setLenient(false);
                try {
                    if (o_FORMATO.parse(o_PETICION.texto("FECHA_HORA")).after(new Date()))
                        throw new Falla("DATOS_INCORRECTOS", "La fecha del depósito no puede ser futura");
                } catch (ParseException o_EX) {
                    throw new Falla("DATOS_INCORRECTOS", "Fecha inválida");
                }
                JsonObject o_DEPOSITO = new JsonObject();
                o_DEPOSITO.addProperty("TELEFONO", o_USUARIO.e_TELEFONO);
                o_DEPOSITO.addProperty("FECHA_HORA", o_PETICION.texto("FECHA_HORA"));
                o_DEPOSITO.addProperty("BANCO", e_BANCO);
                o_DEPOSITO.addProperty("FOLIO", o_PETICION.texto("FOLIO"));
                o_DEPOSITO.addProperty("CAJERO", o_PETICION.texto("CAJERO"));
                o_DEPOSITO.addProperty("MONTO", Servidor.redondear(e_MONTO));
                o_DEPOSITO.addProperty("ESTATUS", "PENDIENTE");
                o_SERVIDOR.seccion("depositos").add(o_DEPOSITO);
                return Respuesta.respuesta("OK");
            }
        });

        /* Los ultimos depositos del usuario, el mas reciente primero: RESPUESTA es un arreglo como texto */
        o_SERVIDOR.accion("OTROS.ULTIMOS_DEPOSITOS_BANCARIOS", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                JsonArray a_DEPOSITOS = o_SERVIDOR.seccion("depositos");
                JsonArray a_SALIDA = new JsonArray();
                for (int i = a_DEPOSITOS.size() - 1; i >= 0 && a_SALIDA.size() < e_ULTIMOS; i--) {
                    JsonObject o_DEPOSITO = a_DEPOSITOS.get(i).getAsJsonObject();
                    if (!o_USUARIO.e_TELEFONO.equals(Servidor.texto(o_DEPOSITO, "TELEFONO")))
                        continue;
                    JsonObject o_FILA = new JsonObject();
                    for (String e_CLAVE : new String[]{"FECHA_HORA", "BANCO", "FOLIO", "MONTO", "ESTATUS"})
                        o_FILA.add(e_CLAVE, o_DEPOSITO.get(e_CLAVE));
                    a_SALIDA.add(o_FILA);
                }
                return Respuesta.respuesta(a_SALIDA.toString());
            }
        });

    }

}
