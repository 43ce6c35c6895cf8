// Sustituto del servidor de la app (stubs/backend): venta de tiempo aire (ListadoOperadores,
// CatalogoProveedor, NipTAE). Operadores en la seccion "proveedores_tae" de datos.json, cada uno con su
// color (HEXADECIMAL) y sus PRODUCTOS; una recarga solo se acepta por el MONTO de uno de ellos.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Tae {

    public static void registrar(final Servidor o_SERVIDOR) {

        /* RESPUESTA (texto JSON): PATH de los logos y PROVEEDORES (PROVEEDOR_ID, OPERADOR_TELEFONIA, NOMBRE) */
        o_SERVIDOR.accion("OTROS.CONSULTAR_PROVEEDORES_TAE", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                o_PETICION.usuario();
                JsonArray a_PROVEEDORES = new JsonArray();
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("proveedores_tae")) {
                    JsonObject o_PROVEEDOR = new JsonObject();
                    for (String e_CLAVE : new String[]{"PROVEEDOR_ID", "OPERADOR_TELEFONIA", "NOMBRE"})
                        o_PROVEEDOR.addProperty(e_CLAVE, Servidor.texto(o_ELEMENTO.getAsJsonObject(), e_CLAVE));
                    a_PROVEEDORES.add(o_PROVEEDOR);
                }
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("PATH", "/tae/operadores/");
                o_RESPUESTA.add("PROVEEDORES", a_PROVEEDORES);
                return Respuesta.respuesta(o_RESPUESTA.toString());
            }
        });

        /* RESPUESTA (texto JSON): HEXADECIMAL, PATH_REDES (iconos de redes sociales) y PRODUCTOS del operador */
        o_SERVIDOR.accion("OTROS.CONSULTAR_PROVEEDOR_TAE", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                o_PETICION.usuario();
                JsonObject o_PROVEEDOR = proveedor(o_SERVIDOR, "PROVEEDOR_ID", o_PETICION.texto("PROVEEDOR_ID"));
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("HEXADECIMAL", Servidor.texto(o_PROVEEDOR, "HEXADECIMAL"));
                o_RESPUESTA.addProperty("PATH_REDES", "/tae/redes/");
                o_RESPUESTA.add("PRODUCTOS", o_PROVEEDOR.getAsJsonArray("PRODUCTOS"));
                return Respuesta.respuesta(o_RESPUESTA.toString());
            }
        });

        /* Carga el monto del producto a la bolsa principal, escribe el movimiento y da el folio */
        o_SERVIDOR.accion("OTROS.RECARGA_TAE", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                Usuario o_USUARIO = o_PETICION.usuario();
                if (!o_USUARIO.e_NIP.equals(o_PETICION.texto("NIP")))
                    throw new Falla("USUARIO_PYXTER_NO_AUTORIZADO", "NIP incorrecto");
                JsonObject o_PROVEEDOR = proveedor(o_SERVIDOR, "OPERADOR_TELEFONIA", o_PETICION.texto("OPERADOR_TELEFONIA"));
                String e_DESTINO = o_PETICION.texto("DESTINO");
                if (!e_DESTINO.matches("[0-9]{10}"))
                    throw new Falla("DATOS_INCORRECTOS", "El número telefónico debe tener 10 dígitos");
                double e_MONTO = o_PETICION.numero("MONTO");
                boolean e_ES_PRODUCTO = false;
                for (JsonElement o_PRODUCTO : o_PROVEEDOR.getAsJsonArray("PRODUCTOS"))
                    e_ES_PRODUCTO |= o_PRODUCTO.getAsJsonObject().get("MONTO").getAsDouble() == e_MONTO;
                if (!e_ES_PRODUCTO)
                    throw new Falla("MONTO_INVALIDO", "Monto inválido para " + Servidor.texto(o_PROVEEDOR, "NOMBRE"));
                if (e_MONTO > o_USUARIO.saldo(Servidor.BOLSA_PRINCIPAL))
                    throw new Falla("SALDO_INSUFICIENTE", "Saldo insuficiente");
                Movimiento o_MOVIMIENTO = o_SERVIDOR.mover(o_USUARIO, Servidor.BOLSA_PRINCIPAL, -e_MONTO,
                        "Recarga " + Servidor.texto(o_PROVEEDOR, "NOMBRE") + " " + e_DESTINO);
                o_MOVIMIENTO.o_EXTRA.addProperty("OPERADOR_TELEFONIA", Servidor.texto(o_PROVEEDOR, "OPERADOR_TELEFONIA"));
                o_MOVIMIENTO.o_EXTRA.addProperty("DESTINO", e_DESTINO);
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("ESTADO", "APROBADO");
                o_RESPUESTA.addProperty("FOLIO", String.valueOf(o_MOVIMIENTO.e_FOLIO));
                return Respuesta.respuesta(o_RESPUESTA.toString());
            }
        });

    }

    private static JsonObject proveedor(Servidor o_SERVIDOR, String e_CLAVE, String e_VALOR) throws Falla {
        for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("proveedores_tae"))
            if (e_VALOR.equals(Servidor.texto(o_ELEMENTO.getAsJsonObject(), e_CLAVE)))
                return o_ELEMENTO.getAsJsonObject();
        throw new Falla("PROVEEDOR_INEXISTENTE", "El operador no existe");
    }

}
