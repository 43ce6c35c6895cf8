// Sustituto del servidor de la app (stubs/backend): ACTIONs del mapa (FORMA_PAGO.MAPA).
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

public class Mapa {

    /** Ruta de los iconos por giro: la app quita la primera letra y agrega GIRO + ".dat" */
    static final String RUTA_GIROS = "/giros/";

    public static void registrar(final Servidor o_SERVIDOR) {

        /*
         * Establecimientos de la seccion "establecimientos" a RADIO metros o menos de LATITUD/LONGITUD;
         * con BUSQUEDA solo los que la llevan en el nombre. RESPUESTA es un JSON en texto con PATH y ESTABLECIMIENTOS.
         */
        o_SERVIDOR.accion("FORMA_PAGO.MAPA.OBTENER_ESTABLECIMIENTOS", new Accion() {
            public Respuesta atender(Peticion o_PETICION) throws Falla {
                o_PETICION.usuario();
                double e_LATITUD = o_PETICION.numero("LATITUD");
                double e_LONGITUD = o_PETICION.numero("LONGITUD");
                double e_RADIO = o_PETICION.numero("RADIO");
                String e_BUSQUEDA = o_PETICION.texto("BUSQUEDA").trim().toLowerCase(Locale.ROOT);
                JsonArray a_CERCANOS = new JsonArray();
                for (JsonElement o_ELEMENTO : o_SERVIDOR.seccion("establecimientos")) {
                    JsonObject o_ESTABLECIMIENTO = o_ELEMENTO.getAsJsonObject();
                    double e_DISTANCIA = distancia(e_LATITUD, e_LONGITUD, o_ESTABLECIMIENTO.get("LATITUD").getAsDouble(), o_ESTABLECIMIENTO.get("LONGITUD").getAsDouble());
                    if (e_DISTANCIA <= e_RADIO && Servidor.texto(o_ESTABLECIMIENTO, "NOMBRE").toLowerCase(Locale.ROOT).contains(e_BUSQUEDA))
                        a_CERCANOS.add(o_ESTABLECIMIENTO);
                }
                JsonObject o_RESPUESTA = new JsonObject();
                o_RESPUESTA.addProperty("PATH", RUTA_GIROS);
                o_RESPUESTA.add("ESTABLECIMIENTOS", a_CERCANOS);
                return Respuesta.respuesta(o_RESPUESTA.toString());
            }
        });

    }

    /** Distancia en metros entre dos puntos (haversine, radio medio de la Tierra) */
    static double distancia(double e_LAT1, double e_LNG1, double e_LAT2, double e_LNG2) {
        double e_DLAT = Math.toRadians(e_LAT2 - e_LAT1);
        double e_DLNG = Math.toRadians(e_LNG2 - e_LNG1);
        double e_A = Math.sin(e_DLAT / 2) * Math.sin(e_DLAT / 2)
                + Math.cos(Math.toRadians(e_LAT1)) * Math.cos(Math.toRadians(e_LAT2)) * Math.sin(e_DLNG / 2) * Math.sin(e_DLNG / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(e_A), Math.sqrt(1 - e_A));
    }

}
