/*
 * Gson-mapped record holding the HEXADECIMAL and PATH_REDES strings and a list of Producto parsed
 * from the PRODUCTOS array.
 */
package welterix.com.stx.welterix.TAE.Modelo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProveedorTae
{
    @SerializedName( "HEXADECIMAL" )
    private String e_HEXADECIMAL;

    @SerializedName( "PATH_REDES" )
    private String e_PATH_REDES;

    @SerializedName( "PRODUCTOS" )
    private ArrayList<Producto> a_PRODUCTOS;

    public String obtenerHexadecimal() {
        return e_HEXADECIMAL;
    }

    public String obtenerPathRedes() {
        return e_PATH_REDES;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up here; null when PRODUCTOS was
     * absent.
     */
    public ArrayList<Producto> obtenerProductos() {
        return a_PRODUCTOS;
    }
}
