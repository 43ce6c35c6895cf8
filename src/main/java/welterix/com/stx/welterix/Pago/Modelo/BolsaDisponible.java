package welterix.com.stx.welterix.Pago.Modelo;

import com.google.gson.annotations.SerializedName;

/**
 * Bolsa con la que se puede pagar; Gson la llena de cada elemento de BOLSAS_DISPONIBLES.BOLSAS.
 * Todo se guarda como texto; una llave ausente deja su campo en null.
 */
public class BolsaDisponible {

    /** Id de la imagen de la bolsa */
    @SerializedName("ID")
    private String e_ID;

    /** Clave de la bolsa que se envía al pagar */
    @SerializedName("BOLSA")
    private String e_BOLSA;

    /** Nombre que se muestra */
    @SerializedName("NOMBRE")
    private String e_NOMBRE;

    /** Saldo disponible */
    @SerializedName("MONTO")
    private String e_MONTO;

    /** Tipo de bolsa, p. ej. REGALABLE */
    @SerializedName("TIPO")
    private String e_TIPO;

    public String obtenerID() {
        return e_ID;
    }

    public String obtenerBolsa() {
        return e_BOLSA;
    }

    public String obtenerNombre() {
        return e_NOMBRE;
    }

    public String obtenerMonto() {
        return e_MONTO;
    }

    public String obtenerTipo() {
        return e_TIPO;
    }
}
