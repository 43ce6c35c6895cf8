// Sustituto del servidor de la app (stubs/backend): error de una ACTION.
// Se contesta {"success": false, "RETURN": {"ERROR_CODE": "<ACTION>.<CODIGO>", "ERROR_MSG": mensaje}};
// un codigo que ya trae ":" (p. ej. "PYXTER_WELTERIX_EXT1_EXT:C5C.EXT....") se contesta tal cual.
package servidor;

public class Falla extends Exception {

    public final String e_CODIGO;

    public Falla(String e_CODIGO, String e_MENSAJE) {
        super(e_MENSAJE);
        this.e_CODIGO = e_CODIGO;
    }

}
