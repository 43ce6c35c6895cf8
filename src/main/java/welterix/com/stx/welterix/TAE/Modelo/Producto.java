/*
 * Gson-mapped product record: six String fields filled from the upper-case JSON keys named in the
 * annotations, exposed through read-only getters. There are no setters or constructor, so values
 * come only from deserialization, and a key absent from the JSON leaves its field null.
 */
package welterix.com.stx.welterix.TAE.Modelo;

import com.google.gson.annotations.SerializedName;

public class Producto
{
    @SerializedName( "MONTO" )
    private String e_MONTO;

    @SerializedName( "VIGENCIA" )
    private String e_VIGENCIA;

    @SerializedName( "MEGAS" )
    private String e_MEGAS;

    @SerializedName( "MEGAS_REDES" )
    private String e_MEGAS_REDES;

    @SerializedName( "REDES_SOCIALES" )
    private String e_REDES_SOCIALES;

    @SerializedName( "ADICIONALES" )
    private String e_ADICIONALES;

    public String obtenerMONTO()
    {
        return e_MONTO;
    }

    public String obtenerVIGENCIA() {
        return e_VIGENCIA;
    }

    public String obtenerMEGAS() {
        return e_MEGAS;
    }

    public String obtenerMEGAS_REDES() {
        return e_MEGAS_REDES;
    }

    public String obtenerREDES_SOCIALES() {
        return e_REDES_SOCIALES;
    }

    public String obtenerADICIONALES() {
        return e_ADICIONALES;
    }
}
