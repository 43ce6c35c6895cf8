/*
 * Holds one selectable list entry: the text shown, a selected flag and an optional alternate
 * string. Only the flag can change after construction, which is how a selection is moved between
 * entries.
 */
package welterix.com.stx.welterix.EdoCuenta.Modelo;

public class Fechas {
    private boolean e_ESTA_SELECCION;
    private String e_CONTENIDO;
    private String e_ALTERNATIVO;

    /**
     * Leaves the alternate string null, as the two-argument constructor also does.
     */
    public Fechas(String e_CONTENIDO) {
        this.e_CONTENIDO = e_CONTENIDO;
        e_ESTA_SELECCION = false;
    }
    public Fechas(boolean e_ESTA_SELECCION, String e_CONTENIDO) {
        this.e_ESTA_SELECCION = e_ESTA_SELECCION;
        this.e_CONTENIDO = e_CONTENIDO;
    }

    public Fechas(boolean e_ESTA_SELECCION, String e_CONTENIDO,String e_ALTERNATIVO) {
        this.e_ESTA_SELECCION = e_ESTA_SELECCION;
        this.e_CONTENIDO = e_CONTENIDO;
        this.e_ALTERNATIVO = e_ALTERNATIVO;
    }

    public void setE_ESTA_SELECCION(boolean e_ESTA_SELECCION) {
        this.e_ESTA_SELECCION = e_ESTA_SELECCION;
    }

    public String getE_ALTERNATIVO() {
        return e_ALTERNATIVO;
    }

    public boolean isE_ESTA_SELECCION() {
        return e_ESTA_SELECCION;
    }

    public String getE_CONTENIDO() {
        return e_CONTENIDO;
    }
}
