/*
 * Holds the signed-in user's profile fields in one shared instance. Screens read and write it
 * through plain getters and setters.
 */
package welterix.com.stx.welterix.Singlenton;

public class DatosPerfil {

    /**
     * Created on the first obtenerPerfil call and reused afterwards, so every caller sees the same
     * values.
     */
    private static DatosPerfil o_DATOS_PERFIL;
    /**
     * Each field starts as an empty string, so reads before any save return "" rather than null.
     */
    private String e_NOMBRE = "";
    private String e_CORREO = "";
    private String e_TELEFONO = "";
    private String e_FECHA_NACIMIENTO = "";
    private String e_SEXO = "";

    public static DatosPerfil obtenerPerfil() {
        if (o_DATOS_PERFIL == null) {
            o_DATOS_PERFIL = new DatosPerfil();
        }
        return o_DATOS_PERFIL;
    }

    public String obtenerNombre() {
        return e_NOMBRE;
    }

    /**
     * Each setter stores its value as given, null included.
     */
    public void guardarNombre(String e_NOMBRE) {
        this.e_NOMBRE = e_NOMBRE;
    }

    public String obtenerCorreo() {
        return e_CORREO;
    }

    public void guardarCorreo(String e_CORREO) {
        this.e_CORREO = e_CORREO;
    }

    public String obtenerTelefono() {
        return e_TELEFONO;
    }

    public void guardarTelefono(String e_TELEFONO) {
        this.e_TELEFONO = e_TELEFONO;
    }

    public String obtenerFechaNacimiento() {
        return e_FECHA_NACIMIENTO;
    }

    public void guardarFechaNacimiento(String e_FECHA_NACIMIENTO) {
        this.e_FECHA_NACIMIENTO = e_FECHA_NACIMIENTO;
    }

    public String obtenerSexo() {
        return e_SEXO;
    }

    public void guardarSexo(String e_SEXO) {
        this.e_SEXO = e_SEXO;
    }
}
