// Sustituto del servidor de la app (stubs/backend): pago de servicios (CatalogoServicios, NipServicios).
// Proveedores en la seccion "proveedores_servicios" de datos.json; cada uno con LONGITUD_REFERENCIA (digitos
// de la referencia del recibo) y MONTO_MAXIMO por pago.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Servicios {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* RESPUESTA (texto JSON): PATH de los logos, PATH_REFERENCIA de los recibos de ejemplo y PROVEEDORES */
        o_SERVIDOR.accion("OTROS.CONSULTAR_PROVEEDORES_SERVICIOS", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                o_PETICION.usuario();
                JsonArray a_PROVEEDORES = new JsonArray();
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("proveedores_servicios")) {
                    JsonObject o_DATOS = o_ELEMENTO.getAsJsonObject();
                    JsonObject o_PROVEEDOR = new JsonObject();
                    for (String e_CLAVE : new String[]{"PROVEEDOR_ID", "NOMBRE", "REFERENCIA", "PROVEEDOR_SERVICIO"})
                        o_PROVEEDOR.addProperty(e_CLAVE, Servidor.texto(o_DATOS, e_CLAVE));
                    a_PROVEEDORES.add(o_PROVEEDOR);
                }
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("PATH", "/servicios/logos/");
                o_RESPUESTA.addProperty("PATH_REFERENCIA", "/servicios/recibos/");
                o_RESPUESTA.add("PROVEEDORES", a_PROVEEDORES);
                return Respuesta.respuesta(o_RESPUESTA.toString());
            }
        });

        /* Carga el monto a la bolsa principal y da el folio; una referencia invalida se cancela con su MOTIVO */
        o_SERVIDOR.accion("OTROS.PAGO_SERVICIO", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("USUARIO_PYXTER_NO_AUTORIZADO", "NIP incorrecto");
                JsonObject o_PROVEEDOR = proveedor(o_SERVIDOR, o_PETICION.texto("PROVEEDOR_SERVICIO"));
                double e_MONTO = o_PETICION.numero("MONTO");
                if (e_MONTO <= 0)
                    throw new Falla("MONTO_INVALIDO", "Monto inválido");
                if (e_MONTO > o_PROVEEDOR.get("MONTO_MAXIMO").getAsDouble())
                    throw new Falla("MONTO_MAXIMO_EXCEDIDO", "El monto excede el máximo por pago de " + Servidor.texto(o_PROVEEDOR, "NOMBRE"));
                if (e_MONTO > o_USUARIO.saldo(Servidor.BOLSA_PRINCIPAL))
                    throw new Falla("SALDO_INSUFICIENTE", "Saldo insuficiente");
                String e_REFERENCIA = o_PETICION.texto("DESTINO").trim();
                JsonObject o_RESPUESTA = new JsonObject();
                if (!e_REFERENCIA.matches("[0-9]{" + o_PROVEEDOR.get("LONGITUD_REFERENCIA").getAsInt() + "}")) {
                    o_RESPUESTA.addProperty("ESTADO", "CANCELADO");
                    o_RESPUESTA.addProperty("MOTIVO", "numero servicio no valido");
                } else {
                    Movimiento o_MOVIMIENTO = o_SERVIDOR.mover(o_USUARIO, Servidor.BOLSA_PRINCIPAL, -e_MONTO,
                            "Pago de servicio " + Servidor.texto(o_PROVEEDOR, "NOMBRE"));
                    o_MOVIMIENTO.o_EXTRA.addProperty("PROVEEDOR_SERVICIO", Servidor.texto(o_PROVEEDOR, "PROVEEDOR_SERVICIO"));
                    o_MOVIMIENTO.o_EXTRA.addProperty("REFERENCIA", e_REFERENCIA);
                    o_RESPUESTA.addProperty("ESTADO", "APROBADO");
                    o_RESPUESTA.addProperty("FOLIO", String.valueOf(o_MOVIMIENTO.e_FOLIO));
                }
                return Respuesta.respuesta(o_RESPUESTA.toString());
            }
        });

    }

    private static JsonObject proveedor(Servidor o_SERVIDOR, String e_PROVEEDOR_SERVICIO) throws Falla {
        for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("proveedores_servicios"))
            if (e_PROVEEDOR_SERVICIO.equals(Servidor.texto(o_ELEMENTO.getAsJsonObject(), "PROVEEDOR_SERVICIO")))
                return o_ELEMENTO.getAsJsonObject();
        throw new Falla("PROVEEDOR_INEXISTENTE", "El proveedor de servicio no existe");
    }

}
