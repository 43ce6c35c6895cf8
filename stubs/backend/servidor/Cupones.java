// Sustituto del servidor de la app (stubs/backend): ACTIONs de cupones (CANJE_CUPON).
// Cada cupon de la seccion "cupones" de datos.json: CODIGO, TIPO (SENCILLO: un solo canje en total;
// PROMOCION: un canje por cuenta; INVITACION: cupon de la cuenta TELEFONO, un canje de invitacion por
// cuenta), MONTO que se abona, ESTABLECIMIENTO, CADUCIDAD (aaaa-mm-dd), MAXIMO_DIARIO (canjes por dia y
// cuenta en ese establecimiento), COMPRAS_MINIMAS (suma de los cargos de la cuenta) y CANJES
// ([{TELEFONO, FECHA}], lo llena el servidor).
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Cupones {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* Canjea el CUPON para la cuenta del JWT: revisa sus reglas, abona MONTO y escribe el movimiento */
        o_SERVIDOR.accion("OTROS.CANJE_CUPON", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                String e_HOY = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
                JsonObject o_CUPON = null;
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("cupones"))
                    if (Servidor.texto(o_ELEMENTO.getAsJsonObject(), "CODIGO").equals(o_PETICION.texto("CUPON")))
                        o_CUPON = o_ELEMENTO.getAsJsonObject();
                if (o_CUPON == null)
                    throw new Falla("CUPON_INEXISTENTE", "El cupón no existe");

                String e_CODIGO = Servidor.texto(o_CUPON, "CODIGO");
                String e_TIPO = Servidor.texto(o_CUPON, "TIPO");
                String e_ESTABLECIMIENTO = Servidor.texto(o_CUPON, "ESTABLECIMIENTO");
                String e_CADUCIDAD = Servidor.texto(o_CUPON, "CADUCIDAD");
                if (!e_CADUCIDAD.isEmpty() && e_CADUCIDAD.compareTo(e_HOY) < 0)
                    throw new Falla("CUPON_CADUCO", "El cupón caducó el " + e_CADUCIDAD);
                if (!o_CUPON.has("CANJES"))
                    o_CUPON.add("CANJES", new JsonArray());
                if (e_TIPO.equals("SENCILLO") && o_CUPON.getAsJsonArray("CANJES").size() > 0)
                    throw new Falla("CUPON_SENCILLO_CANJEADO", "El cupón de un solo uso ya fue canjeado");
                if (e_TIPO.equals("PROMOCION") && canjes(o_SERVIDOR, o_USUARIO, "CODIGO", e_CODIGO, null) > 0)
                    throw new Falla("CANJE_CUPON_DE_PROMOCION_EXISTENTE", "La cuenta ya canjeó esta promoción");
                if (e_TIPO.equals("INVITACION") && Servidor.texto(o_CUPON, "TELEFONO").equals(o_USUARIO.e_TELEFONO))
                    throw new Falla("CUPON_INVALIDO", "El cupón de invitación es de la misma cuenta");
                if (e_TIPO.equals("INVITACION") && canjes(o_SERVIDOR, o_USUARIO, "TIPO", "INVITACION", null) > 0)
                    throw new Falla("CANJE_CUPON_DE_INVITACION_EXISTENTE", "La cuenta ya canjeó un cupón de invitación");
                if (o_CUPON.has("MAXIMO_DIARIO")
                        && canjes(o_SERVIDOR, o_USUARIO, "ESTABLECIMIENTO", e_ESTABLECIMIENTO, e_HOY) >= o_CUPON.get("MAXIMO_DIARIO").getAsInt())
                    throw new Falla("MAXIMOS_DIARIOS", "Límite de cupones por día en " + e_ESTABLECIMIENTO);
                if (o_CUPON.has("COMPRAS_MINIMAS")) {
                    double e_COMPRAS = 0;
                    for (Movimiento o_MOVIMIENTO : o_USUARIO.a_MOVIMIENTOS)
                        if ("CARGO".equals(o_MOVIMIENTO.e_TIPO))
                            e_COMPRAS += o_MOVIMIENTO.e_MONTO;
                    if (e_COMPRAS < o_CUPON.get("COMPRAS_MINIMAS").getAsDouble())
                        throw new Falla("COMPRAS_INSUFICIENTES", "Compras de la cuenta: " + Servidor.redondear(e_COMPRAS));
                }

                // Abono y movimiento; su folio es la TRANSACCION que la confirmacion califica (GUARDAR_ADICIONAL_TOKEN)
                Movimiento o_MOVIMIENTO = o_SERVIDOR.mover(o_USUARIO, Servidor.BOLSA_PRINCIPAL, o_CUPON.get("MONTO").getAsDouble(),
                        "Canje de cupón " + e_CODIGO);
                o_MOVIMIENTO.o_EXTRA.addProperty("DE_PARA", e_ESTABLECIMIENTO);
                JsonObject o_CANJE = new JsonObject();
                o_CANJE.addProperty("TELEFONO", o_USUARIO.e_TELEFONO);
                o_CANJE.addProperty("FECHA", e_HOY);
                o_CUPON.getAsJsonArray("CANJES").add(o_CANJE);

                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("ESTADO", "VIGENTE");
                o_RESPUESTA.addProperty("MOTIVO", "Cupón canjeado");
                o_RESPUESTA.addProperty("MONTO", o_MOVIMIENTO.e_MONTO);
                o_RESPUESTA.addProperty("SALDO", o_USUARIO.saldo());
                o_RESPUESTA.addProperty("TRANSACCION", String.valueOf(o_MOVIMIENTO.e_FOLIO));
                o_RESPUESTA.addProperty("NODO_USUARIO_ID", Long.parseLong(o_USUARIO.e_TELEFONO));
                return Respuesta.cifrada(o_RESPUESTA);
            }
        });

    }

    /** Canjes de la cuenta en los cupones con e_CLAVE = e_VALOR (solo los del dia e_FECHA si no es null) */
    private static int canjes(Servidor o_SERVIDOR, Usuario o_USUARIO, String e_CLAVE, String e_VALOR, String e_FECHA) {
        int e_TOTAL = 0;
        for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("cupones")) {
            JsonObject o_CUPON = o_ELEMENTO.getAsJsonObject();
            if (!Servidor.texto(o_CUPON, e_CLAVE).equals(e_VALOR) || !o_CUPON.has("CANJES"))
                continue;
            for (JsonElement o_CANJE : o_CUPON.getAsJsonArray("CANJES"))
                if (Servidor.texto(o_CANJE.getAsJsonObject(), "TELEFONO").equals(o_USUARIO.e_TELEFONO)
                        && (e_FECHA == null || Servidor.texto(o_CANJE.getAsJsonObject(), "FECHA").equals(e_FECHA)))
                    e_TOTAL++;
        }
        return e_TOTAL;
    }

}
