/*
 * Holds one service reply: a success flag, the reply text and the error text, each with a plain
 * getter and setter.
 */
package welterix.com.stx.welterix.rest.models;

/**
 * Respuesta de los servicios; la llena components.WebServiceResponse. Sin "success" el status
 * queda en false.
 */
public class Responses {

    private boolean e_STATUS;
    private String e_RESPUESTA;
    private String e_RESPUESTA_ERROR;

    public boolean isStatus() {
        return e_STATUS;
    }

    public void setStatus(boolean e_STATUS) {
        this.e_STATUS = e_STATUS;
    }

    /**
     * Callers such as CatalogoServicios read this only after isStatus() returns true, and pass it
     * to decryption.
     */
    public String getRespuesta() {
        return e_RESPUESTA;
    }

    public void setRespuesta(String e_RESPUESTA) {
        this.e_RESPUESTA = e_RESPUESTA;
    }

    public String getRespuestaError() {
        return e_RESPUESTA_ERROR;
    }

    public void setRespuestaError(String e_RESPUESTA_ERROR) {
        this.e_RESPUESTA_ERROR = e_RESPUESTA_ERROR;
    }
}
