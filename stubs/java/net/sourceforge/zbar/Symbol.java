/* Stand-in (stubs/): one code that ImageScanner decoded. */
package net.sourceforge.zbar;

public class Symbol {
    private final String e_DATOS;

    Symbol(String e_DATOS) {
        this.e_DATOS = e_DATOS;
    }

    public String getData() {
        return e_DATOS;
    }
}
