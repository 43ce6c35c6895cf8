// Sustituto del servidor de la app (stubs/backend): una peticion ya descifrada.
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class Peticion {

    /** ACTION completa, p. ej. "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_SALDO" */
    public final String e_ACCION;
    /** FINGERPRINT tal como llego */
    public final String e_FINGERPRINT;
    /** PAYLOAD descifrado ({} si vino vacio) */
    public final JsonObject o_DATOS;
    /** Archivos de un multipart (nombre del campo -> bytes), p. ej. "IMAGEN" */
    public final Map<String, byte[]> m_ARCHIVOS = new HashMap<String, byte[]>();
    /** Campos sueltos fuera del PAYLOAD (formulario o consulta), p. ej. NOD_ID de una imagen pedida por GET */
    public final Map<String, String> m_CAMPOS = new HashMap<String, String>();

    final Servidor o_SERVIDOR;

    Peticion(Servidor o_SERVIDOR, String e_ACCION, String e_FINGERPRINT, JsonObject o_DATOS) {
        this.o_SERVIDOR = o_SERVIDOR;
        this.e_ACCION = e_ACCION;
        this.e_FINGERPRINT = e_FINGERPRINT;
        this.o_DATOS = o_DATOS;
    }

    /** Valor de texto del PAYLOAD ("" si falta) */
    public String texto(String e_CLAVE) {
        JsonElement o_VALOR = o_DATOS.get(e_CLAVE);
        return o_VALOR == null || o_VALOR.isJsonNull() ? "" : o_VALOR.isJsonPrimitive() ? o_VALOR.getAsString() : o_VALOR.toString();
    }

    /** Valor numerico del PAYLOAD; si falta o no es numero lanza Falla DATOS_INCORRECTOS */
    public double numero(String e_CLAVE) throws Falla {
        try {
            return Double.parseDouble(texto(e_CLAVE).trim());
        } catch (NumberFormatException o_EX) {
            throw new Falla("DATOS_INCORRECTOS", "Dato inválido: " + e_CLAVE);
        }
    }

    /** La cuenta del JWT del PAYLOAD; si falta o no es valido lanza Falla ERROR_SEGURIDAD */
    public Usuario usuario() throws Falla {
        Usuario o_USUARIO = o_SERVIDOR.verificar_jwt(texto("JWT"));
        if (o_USUARIO == null)
            throw new Falla("ERROR_SEGURIDAD", "La sesión no es válida, inicia sesión de nuevo");
        return o_USUARIO;
    }

}
