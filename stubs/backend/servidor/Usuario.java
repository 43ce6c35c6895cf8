// Sustituto del servidor de la app (stubs/backend): una cuenta en memoria.
package servidor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Usuario {

    public String e_TELEFONO;
    public String e_NIP;
    public String e_NOMBRE;
    public String e_CORREO;
    /** Imagen de perfil guardada (GUARDAR_IMAGEN_PERFIL); null si no tiene */
    public byte[] a_IMAGEN_PERFIL;
    /** Saldo por bolsa (id de bolsa -> saldo); la principal es Servidor.BOLSA_PRINCIPAL */
    public final Map<String, Double> m_BOLSAS = new LinkedHashMap<String, Double>();
    /** Movimientos en orden; el estado de cuenta se calcula de aqui */
    public final List<Movimiento> a_MOVIMIENTOS = new ArrayList<Movimiento>();
    /** El objeto de la cuenta en datos.json (y lo que las areas le agreguen) */
    public final JsonObject o_DATOS;

    Usuario(JsonObject o_DATOS) {
        this.o_DATOS = o_DATOS;
    }

    /** Saldo de una bolsa (0 si no la tiene) */
    public double saldo(String e_BOLSA) {
        Double e_SALDO = m_BOLSAS.get(e_BOLSA);
        return e_SALDO == null ? 0 : e_SALDO;
    }

    /** Saldo total de todas las bolsas */
    public double saldo() {
        double e_TOTAL = 0;
        for (double e_SALDO : m_BOLSAS.values())
            e_TOTAL += e_SALDO;
        return Servidor.redondear(e_TOTAL);
    }

}
