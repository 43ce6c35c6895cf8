/*
 * Immutable record of one payable service, read from a string map. The adapter reads the ID,
 * provider and reference, and passes them on to the payment screen.
 */
package welterix.com.stx.welterix.Servicios.Modelos;

import java.util.Map;

public class Servicios {
    private String e_ID;
    private String e_NOMBRE;
    private String e_REFERENCIA;
    private String e_PROVEEDOR;

    public Servicios(Map<String, String> a_DATOS)
    {
        // The ID comes from the PROVEEDOR_ID key. Any missing key leaves its field null, since
        // Map.get returns null for an absent key.
        this.e_ID = a_DATOS.get("PROVEEDOR_ID");
        this.e_NOMBRE = a_DATOS.get("NOMBRE");
        this.e_REFERENCIA = a_DATOS.get("REFERENCIA");
        this.e_PROVEEDOR = a_DATOS.get("PROVEEDOR_SERVICIO");
    }

    public String obtenerID()
    {
        return e_ID;
    }

    public String obtenerNombre()
    {
        return e_NOMBRE;
    }
    public String obtenerReferencia()
    {
        return e_REFERENCIA;
    }
    public String obtenerProveedor()
    {
        return e_PROVEEDOR;
    }
}
