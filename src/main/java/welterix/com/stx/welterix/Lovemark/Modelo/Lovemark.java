/*
 * Holds one lovemark record read from a string map: the constructor copies the ID, NOMBRE and
 * PROPIO entries, leaving null for any missing key, and only the PROPIO value can change
 * afterwards, through asignarPropia.
 */
package welterix.com.stx.welterix.Lovemark.Modelo;

import java.util.Map;

public class Lovemark {
    private String e_ID_LOVEMARK;
    private String e_NOMBRE;
    private String e_ES_PROPIA;

    public Lovemark(Map<String, String> a_DATOS_CLASE) {
        this.e_ID_LOVEMARK = a_DATOS_CLASE.get("ID");
        this.e_NOMBRE = a_DATOS_CLASE.get("NOMBRE");
        this.e_ES_PROPIA = a_DATOS_CLASE.get("PROPIO");
    }

    public String getE_ID_LOVEMARK() {
        return e_ID_LOVEMARK;
    }

    public String getE_NOMBRE() {
        return e_NOMBRE;
    }

    public String obtenerPropia() {
        return e_ES_PROPIA;
    }

    public void asignarPropia(String e_ES_PROPIA) {
        this.e_ES_PROPIA = e_ES_PROPIA;
    }
}
