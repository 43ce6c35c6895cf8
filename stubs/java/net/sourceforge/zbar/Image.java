/* Stand-in (stubs/): a zbar camera frame; holds the Y800 (grey) plane that ImageScanner reads. */
package net.sourceforge.zbar;

public class Image {
    final int e_ANCHO;
    final int e_ALTO;
    byte[] a_DATOS;

    public Image(int e_ANCHO, int e_ALTO, String e_FORMATO) {
        this.e_ANCHO = e_ANCHO;
        this.e_ALTO = e_ALTO;
    }

    public void setData(byte[] a_DATOS) {
        this.a_DATOS = a_DATOS;
    }
}
