/*
 * Builds one account statement movement from a map of string values keyed by upper-case names,
 * copying most values as text and parsing the amount and balance into doubles. Nothing changes
 * after construction, so each instance is a read-only snapshot of one record.
 */
package welterix.com.stx.welterix.EdoCuenta;

import java.util.Map;

class Movimiento {

    private String e_FOLIO;
    private String e_FECHA;
    private String e_HORA;
    private String e_CONCEPTO;
    private String e_CONCEPTO_IMAGEN;
    private String e_DE_PARA;
    private double e_ABONO_SALDO;
    private String e_VALOR;
    private String e_TOKEN;
    private String e_REFERENCIA;
    private double e_SALDO;
    private String e_FECHA_LARGA;
    private String e_TRANSACCION;
    private String e_NOTA;
    Movimiento(Map<String,String> a_DATOS_MOV){
        e_FOLIO = a_DATOS_MOV.get("FOLIO");
        e_FECHA = a_DATOS_MOV.get("FECHA");
        e_HORA= a_DATOS_MOV.get("HORA");
        e_CONCEPTO = a_DATOS_MOV.get("CONCEPTO");
        e_CONCEPTO_IMAGEN = a_DATOS_MOV.get("CONCEPTO_IMAGEN");
        e_DE_PARA = a_DATOS_MOV.get("DE_PARA");
        // The amount arrives under CANTIDAD but is stored as e_ABONO_SALDO; a value such as
        // "150.50" becomes 150.5. A missing key throws NullPointerException and non-numeric text
        // throws NumberFormatException, so the map must hold both CANTIDAD and SALDO, while any
        // other missing key just leaves its field null.
        e_ABONO_SALDO = Double.parseDouble(a_DATOS_MOV.get("CANTIDAD"));
        e_VALOR = a_DATOS_MOV.get("VALOR");
        e_TOKEN = a_DATOS_MOV.get("TOKEN");
        e_REFERENCIA = a_DATOS_MOV.get("REFERENCIA");
        e_SALDO = Double.parseDouble(a_DATOS_MOV.get("SALDO"));
        e_FECHA_LARGA = a_DATOS_MOV.get("FECHA_LARGA");
        e_TRANSACCION = a_DATOS_MOV.get("TRANSACCION");
        e_NOTA = a_DATOS_MOV.get("NOTA");
    }

    public String getE_FOLIO() {
        return e_FOLIO;
    }

    String getE_FECHA() {
        return e_FECHA;
    }

    public String getE_HORA() {
        return e_HORA;
    }

    String getE_CONCEPTO() {
        return e_CONCEPTO;
    }

    String getE_DE_PARA() {
        return e_DE_PARA;
    }

    public String getE_VALOR() {
        return e_VALOR;
    }

    public String getE_TOKEN() {
        return e_TOKEN;
    }

    public String getE_REFERENCIA() {
        return e_REFERENCIA;
    }

    double getE_ABONO_SALDO() {
        return e_ABONO_SALDO;
    }

    public double getE_SALDO() {
        return e_SALDO;
    }

    public String getE_FECHA_LARGA() {
        return e_FECHA_LARGA;
    }

    public String getE_NOTA() {
        return e_NOTA;
    }

    public String getE_TRANSACCION() {
        return e_TRANSACCION;
    }

    /**
     * Returns the value read from CONCEPTO_IMAGEN, the only getter whose name does not follow the
     * field name.
     */
    public String obtenerConceptoImagen() {
        return e_CONCEPTO_IMAGEN;
    }
}
