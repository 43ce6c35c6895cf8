/*
 * Holds one deposit row as five strings. CatalogoDepositos fills it from FECHA_HORA, BANCO, FOLIO,
 * MONTO and ESTATUS, and the getters return the values unchanged to the adapter. Values are set
 * only in the constructor, because the class has no setters.
 */
package welterix.com.stx.welterix.Depositos;

/**
 * Deposito bancario reportado por el usuario, tal como lo muestra AdaptadorDepositos.
 */
public class Deposito {
    private String e_FECHA_HORA;
    private String e_BANCO;
    private String e_FOLIO;
    // Texto numerico, AdaptadorDepositos lo convierte con Double.parseDouble
    private String e_MONTO;
    private String e_ESTATUS;

    public Deposito(String e_FECHA_HORA, String e_BANCO, String e_FOLIO, String e_MONTO, String e_ESTATUS) {
        this.e_FECHA_HORA = e_FECHA_HORA;
        this.e_BANCO = e_BANCO;
        this.e_FOLIO = e_FOLIO;
        this.e_MONTO = e_MONTO;
        this.e_ESTATUS = e_ESTATUS;
    }

    public String getE_FECHA_HORA() {
        return e_FECHA_HORA;
    }

    public String getE_BANCO() {
        return e_BANCO;
    }

    public String getE_FOLIO() {
        return e_FOLIO;
    }

    public String getE_MONTO() {
        return e_MONTO;
    }

    public String getE_ESTATUS() {
        return e_ESTATUS;
    }
}
