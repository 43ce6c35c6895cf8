package welterix.com.stx.welterix.Giftcard;

/*
    CLASE GIFTCARD QUE SIRVE PARA LA ESTRUCTURA MAESTRA DE LAS GIFTCARDS
 */
public class Giftcard {

    //ID DE LA GIFTCARD
    private String e_ID;

    //CANTIDAD DE LA GIFTCARD
    private Double e_CANTIDAD;

    //LEYENDA DE LA GIFTCARD
    private String e_LEYENDA;

    //BOLSA DE LA GIFTCARD
    private String e_BOLSA;

    /**
     * Package-private, so only classes in this package can build instances; no setters follow, so
     * fields never change after construction.
     */
    Giftcard(String e_ID, Double e_CANTIDAD, String e_LEYENDA, String e_BOLSA) {
        this.e_ID = e_ID;
        this.e_CANTIDAD = e_CANTIDAD;
        this.e_LEYENDA = e_LEYENDA;
        this.e_BOLSA = e_BOLSA;
    }

    //GETTERS
    public Double getE_CANTIDAD() {
        // Boxed Double, so it can be null.
        return e_CANTIDAD;
    }

    public String getE_LEYENDA() {
        return e_LEYENDA;
    }

    public String getE_ID() {
        return e_ID;
    }

    public String getE_BOLSA() {
        return e_BOLSA;
    }
}
