// Sustituto del servidor de la app (stubs/backend): abono de saldo con tarjeta (OTROS.ABONO_WELTERIX_TARJETA).
// Hace tambien de procesador de pagos: revisa numero (Luhn; 15 digitos si empieza con 34/37, si no 16),
// vencimiento, codigo de seguridad y la seccion "tarjetas_declinadas" de datos.json (numeros que el banco
// declina); despues abona la bolsa principal y escribe el movimiento.
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

public class Tarjeta {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Cargo a la tarjeta y abono a la cuenta; contesta ESTADO VIGENTE (lo que espera NipTDC) */
        o_SERVIDOR.accion("OTROS.ABONO_WELTERIX_TARJETA", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("USUARIO_PYXTER_NO_AUTORIZADO", "NIP incorrecto");
                double e_MONTO = o_PETICION.numero("MONTO");
                if (e_MONTO <= 0 || "".equals(o_PETICION.texto("NOMBRE_TITULAR").trim()))
                    throw new Falla("DATOS_INCORRECTOS", "Datos incorrectos");
                String e_NUMERO = o_PETICION.texto("NUMERO_TARJETA");
                boolean e_AMEX = e_NUMERO.startsWith("34") || e_NUMERO.startsWith("37");
                if (!e_NUMERO.matches(e_AMEX ? "\\d{15}" : "\\d{16}") || !luhn(e_NUMERO))
                    throw new Falla("NUMERO_TARJETA_INVALIDO", "El número de tarjeta no es válido");
                String e_MES = o_PETICION.texto("MES_EXPIRACION");
                String e_ANIO = o_PETICION.texto("ANO_EXPIRACION");
                if (!e_MES.matches("\\d{1,2}") || Integer.parseInt(e_MES) < 1 || Integer.parseInt(e_MES) > 12 || !e_ANIO.matches("\\d{2}"))
                    throw new Falla("FECHA_EXPIRACION_INVALIDA", "La fecha de expiración no es válida");
                // Vence al terminar el mes indicado
                Calendar o_HOY = Calendar.getInstance();
                int e_VENCE = (2000 + Integer.parseInt(e_ANIO)) * 12 + Integer.parseInt(e_MES);
                if (e_VENCE < o_HOY.get(Calendar.YEAR) * 12 + o_HOY.get(Calendar.MONTH) + 1)
                    throw new Falla("TARJETA_EXPIRADA", "La tarjeta está vencida");
                if (!o_PETICION.texto("CODIGO_SEGURIDAD").matches(e_AMEX ? "\\d{4}" : "\\d{3}"))
                    throw new Falla("CODIGO_CVV_INVALIDO", "El código de seguridad no es válido");
                for (JsonElement o_DECLINADA : o_SERVIDOR.seccion("tarjetas_declinadas"))
                    if (o_DECLINADA.getAsString().equals(e_NUMERO))
                        throw new Falla("TARJETA_DECLINADA", "El banco declinó la tarjeta, intenta con otra");
                Movimiento o_MOVIMIENTO = o_SERVIDOR.mover(o_USUARIO, Servidor.BOLSA_PRINCIPAL, e_MONTO, "Abono con tarjeta");
                o_MOVIMIENTO.o_EXTRA.addProperty("DE_PARA", "Tarjeta con terminación " + e_NUMERO.substring(e_NUMERO.length() - 4));
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("ESTADO", "VIGENTE");
                o_RESPUESTA.addProperty("FOLIO", String.valueOf(o_MOVIMIENTO.e_FOLIO));
                o_RESPUESTA.addProperty("MONTO", o_MOVIMIENTO.e_MONTO);
                o_RESPUESTA.addProperty("SALDO", o_USUARIO.saldo());
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

    }

    /** Digito verificador de Luhn */
    static boolean luhn(String e_NUMERO) {
        int e_SUMA = 0;
        for (int i = 0; i < e_NUMERO.length(); i++) {
            int e_DIGITO = e_NUMERO.charAt(e_NUMERO.length() - 1 - i) - '0';
            if (i % 2 == 1)
                e_DIGITO = e_DIGITO * 2 > 9 ? e_DIGITO * 2 - 9 : e_DIGITO * 2;
            e_SUMA += e_DIGITO;
        }
        return e_SUMA % 10 == 0;
    }

}
