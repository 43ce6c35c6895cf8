// Sustituto del servidor de la app (stubs/backend): una ACTION del servidor.
// Cada area (Sesion, Cuenta, Pagos, ...) registra las suyas con Servidor.accion("AREA.ACCION", ...).
package servidor;

public interface Accion {

    /** Atiende la peticion ya descifrada; un error se lanza como Falla */
    Respuesta atender(Peticion o_PETICION) throws Falla;

}
