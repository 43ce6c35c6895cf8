/*
 * Provider record built from a string map rather than parsed JSON: the constructor copies three
 * entries into fields, and the getters return them unchanged.
 */
package welterix.com.stx.welterix.TAE.Modelo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Proveedor
{
    @SerializedName( "HEXADECIMAL" )
    private String e_PROVEEDOR_ID;

    @SerializedName( "HEXADECIMAL" )
    private String e_OPERADOR;

    @SerializedName( "HEXADECIMAL" )
    private String e_NOMBRE;

    /**
     * Reads the keys PROVEEDOR_ID, OPERADOR_TELEFONIA and NOMBRE; a key missing from the map
     * leaves its field null.
     */
    public Proveedor(Map<String, String> a_DATOS)
    {
        this.e_PROVEEDOR_ID    = a_DATOS.get( "PROVEEDOR_ID" );
        this.e_OPERADOR        = a_DATOS.get( "OPERADOR_TELEFONIA" );
        this.e_NOMBRE          = a_DATOS.get( "NOMBRE" );
    }

    public String obtenerID()
    {
        return e_PROVEEDOR_ID;
    }

    public String obtenerNombre()
    {
        return e_NOMBRE;
    }

    public String obtenerOperador()
    {
        return e_OPERADOR;
    }
}
