// Sustituto del servidor de la app (stubs/backend): un movimiento del estado de cuenta.
// Lo escribe Servidor.mover(); cada area completa lo que su pantalla muestra (nota, token, de/para...).
package servidor;

import com.google.gson.JsonObject;

import java.util.Date;

public class Movimiento {

    /** Folio unico en todo el servidor */
    public int e_FOLIO;
    public Date o_FECHA;
    public String e_CONCEPTO;
    /** Monto siempre positivo; e_TIPO dice el signo */
    public double e_MONTO;
    /** "ABONO" (entra) o "CARGO" (sale) */
    public String e_TIPO;
    public String e_BOLSA;
    /** Saldo de la bolsa y saldo total despues del movimiento */
    public double e_SALDO_BOLSA;
    public double e_SALDO;
    public String e_NOTA = "";
    /** Datos propios de cada area (TOKEN, DE_PARA, CONCEPTO_IMAGEN, ...) */
    public final JsonObject o_EXTRA = new JsonObject();

}
