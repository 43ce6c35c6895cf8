// Sustituto del servidor de la app (stubs/backend): ACTIONs de sesion (REGISTRO_SESION).
// Registro, inicio de sesion y vinculacion del telefono: el codigo de vinculacion no se manda por SMS,
// se imprime y se guarda en la cuenta ("SMS") para que el anfitrion de pruebas lo entregue.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;

public class Sesion {

    private static final SecureRandom o_AZAR = new SecureRandom();

    public static void registrar(final Servidor o_SERVIDOR) {

        /* La llave publica en una linea Base64 (X.509), sin cifrar: la app la guarda como public.der */
        o_SERVIDOR.accion("REGISTRO_SESION.OBTENER_LLAVE", new Accion() {
            public Respuesta atender(Peticion o_PETICION) {
                return Respuesta.plana(o_SERVIDOR.llave_publica());
            }
        });

        /* Primer paso del registro: el telefono debe ser de 10 digitos y no tener cuenta */
        o_SERVIDOR.accion("REGISTRO_SESION.VALIDAR_TELEFONO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                telefono_libre(o_SERVIDOR, o_PETICION);
                return Respuesta.respuesta("OK");
            }
        });

        /* Alta de la cuenta (sin saldo); contesta el JWT de la cuenta nueva */
        o_SERVIDOR.accion("REGISTRO_SESION.REGISTRAR_CUENTA", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                telefono_libre(o_SERVIDOR, o_PETICION);
                if (o_PETICION.texto("NOMBRE").trim().isEmpty())
                    throw new Falla("NOMBRE_INVALIDO", "Falta el nombre");
                if (!o_PETICION.texto("CORREO").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    throw new Falla("CORREO_INVALIDO", "El correo no es válido");
                if (!o_PETICION.texto("NIP").matches("\\d{4}"))
                    throw new Falla("NIP_INVALIDO", "El NIP debe tener 4 dígitos");
                JsonObject o_CUENTA = new JsonObject();
                for (String e_CLAVE : new String[]{"TELEFONO", "NIP", "NOMBRE", "CORREO", "SEXO", "FECHA_NACIMIENTO", "PLATAFORMA"})
                    o_CUENTA.addProperty(e_CLAVE, o_PETICION.texto(e_CLAVE));
                o_SERVIDOR.seccion("cuentas").add(o_CUENTA);
                return Respuesta.respuesta(o_SERVIDOR.emitir_jwt(o_SERVIDOR.alta_usuario(o_CUENTA)));
            }
        });

        /* Telefono y NIP; contesta un JWT nuevo */
        o_SERVIDOR.accion("REGISTRO_SESION.INICIAR_SESION", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_SERVIDOR.usuario(o_PETICION.texto("TELEFONO"));
                if (o_USUARIO == null)
                    throw new Falla("DATOS_INCORRECTOS", "No existe una cuenta con ese teléfono");
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("NIP_INCORRECTO", "El NIP no corresponde a la cuenta");
                return Respuesta.respuesta(o_SERVIDOR.emitir_jwt(o_USUARIO));
            }
        });

        /* Si este telefono (FINGERPRINT) ya esta vinculado contesta USUARIO_VINCULADO; si no, "envia" un codigo de 6 digitos */
        o_SERVIDOR.accion("REGISTRO_SESION.VALIDAR_VINCULACION", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                o_USUARIO.o_DATOS.addProperty("INSTALACION_ID", o_PETICION.texto("INSTALACION_ID"));
                if (vinculados(o_USUARIO).contains(huella(o_PETICION)))
                    throw new Falla("USUARIO_VINCULADO", "El teléfono ya está vinculado");
                String e_CODIGO = String.format("%06d", o_AZAR.nextInt(1000000));
                // Formato de SmsRetriever: la app toma el codigo de las posiciones 4 a 9
                String e_SMS = "<#> " + e_CODIGO + " es tu código de vinculación WelteRix";
                o_USUARIO.o_DATOS.addProperty("CODIGO_VINCULACION", e_CODIGO);
                o_USUARIO.o_DATOS.addProperty("SMS", e_SMS);
                System.out.println("[servidor] SMS a " + o_USUARIO.e_TELEFONO + ": " + e_SMS);
                return Respuesta.respuesta("OK");
            }
        });

        /* El codigo enviado vincula este telefono (FINGERPRINT) a la cuenta */
        o_SERVIDOR.accion("REGISTRO_SESION.VINCULAR", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                String e_CODIGO = Servidor.texto(o_USUARIO.o_DATOS, "CODIGO_VINCULACION");
                if (e_CODIGO.isEmpty())
                    throw new Falla("ERROR_DE_VINCULACION", "No se ha enviado un código a este teléfono");
                if (!e_CODIGO.equals(o_PETICION.texto("CODIGO_VINCULACION")))
                    throw new Falla("CODIGO_INCORRECTO", "El código no corresponde");
                o_USUARIO.o_DATOS.remove("CODIGO_VINCULACION");
                vinculados(o_USUARIO).add(huella(o_PETICION));
                return Respuesta.respuesta("OK");
            }
        });

    }

    /** Los FINGERPRINT vinculados a la cuenta (se crea la lista si falta) */
    static JsonArray vinculados(Usuario o_USUARIO) {
        if (!o_USUARIO.o_DATOS.has("VINCULADOS"))
            o_USUARIO.o_DATOS.add("VINCULADOS", new JsonArray());
        return o_USUARIO.o_DATOS.getAsJsonArray("VINCULADOS");
    }

    /** El TELEFONO de la peticion debe ser de 10 digitos y no tener cuenta */
    private static void telefono_libre(Servidor o_SERVIDOR, Peticion o_PETICION) throws Falla {
        String e_TELEFONO = o_PETICION.texto("TELEFONO");
        if (!e_TELEFONO.matches("\\d{10}"))
            throw new Falla("TELEFONO_INVALIDO", "El teléfono debe tener 10 dígitos");
        if (o_SERVIDOR.usuario(e_TELEFONO) != null)
            throw new Falla("TELEFONO_EXISTENTE", "El teléfono ya tiene una cuenta");
    }

    private static JsonElement huella(Peticion o_PETICION) {
        return new JsonPrimitive(o_PETICION.e_FINGERPRINT == null ? "" : o_PETICION.e_FINGERPRINT.trim());
    }

}
