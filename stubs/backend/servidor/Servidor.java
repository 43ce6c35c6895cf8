// Sustituto del servidor de la app (stubs/backend): el servidor real no se puede tener, asi que este
// lo rehace en pequeno. HTTPS en 127.0.0.1 (puerto 443 por omision) para los dos nombres que usa la app
// (api.example: Retrofit, cuerpo JSON o multipart; loyalty.example: loopj, formulario), con el protocolo
// de utilities.Comunicacion: PAYLOAD cifrado con la llave publica en trozos de 100 bytes; la respuesta
// {"success": true, "RETURN": <JSON cifrado con la llave privada>} o {"success": false, "RETURN":
// {"ERROR_CODE": ..., "ERROR_MSG": ...}}. Estado en memoria sembrado de stubs/datos.json.
// Cada area agrega sus ACTIONs en su propio archivo: una clase servidor.<Area> con
// "public static void registrar(Servidor o_SERVIDOR)" (ver AREAS). Cualquier GET (u otra ruta sin
// ACTION) contesta una imagen PNG de relleno.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {

    /** Las areas: cada una es la clase servidor.<nombre> con registrar(Servidor); si falta la clase de una, se salta */
    public static final List<String> AREAS = Arrays.asList("Sesion", "Cuenta", "Pagos", "Tarjeta", "Traspasos",
            "Depositos", "Giftcards", "Cupones", "Estado", "Servicios", "Tae", "Mapa", "Lovemarks", "Invitaciones",
            "Perfil", "Mensajes");

    /** Prefijo de toda ACTION; las acciones se registran con lo que sigue, p. ej. "OTROS.OBTENER_SALDO" */
    public static final String PREFIJO = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.";
    public static final String BOLSA_PRINCIPAL = "WELTERIX";

    private final String e_RUTA_DATOS;
    private final KeyPair o_LLAVES;
    private final byte[] a_SECRETO_JWT = new byte[32];
    private final Map<String, Accion> m_ACCIONES = new HashMap<String, Accion>();
    private final Map<String, Usuario> m_USUARIOS = new LinkedHashMap<String, Usuario>();
    private JsonObject o_DATOS;
    private int e_FOLIO;
    private ServerSocket o_SOCKET;

    /** Crea el servidor: llaves nuevas, estado de e_RUTA_DATOS, acciones de todas las areas */
    public Servidor(String e_RUTA_DATOS) throws Exception {
        this.e_RUTA_DATOS = e_RUTA_DATOS;
        KeyPairGenerator o_GENERADOR = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        o_GENERADOR.initialize(2048);
        o_LLAVES = o_GENERADOR.generateKeyPair();
        new SecureRandom().nextBytes(a_SECRETO_JWT);
        recargar();
        for (String e_AREA : AREAS) {
            Class<?> o_CLASE;
            try {
                o_CLASE = Class.forName("servidor." + e_AREA);
            } catch (ClassNotFoundException o_EX) {
                continue;
            }
            o_CLASE.getMethod("registrar", Servidor.class).invoke(null, this);
        }
    }

    // ------------------------------------------------------------------ API para las areas

    /** Registra una ACTION por su nombre sin PREFIJO, p. ej. "OTROS.OBTENER_SALDO" */
    public void accion(String e_NOMBRE, Accion o_ACCION) {
        if (m_ACCIONES.put(e_NOMBRE, o_ACCION) != null)
            throw new IllegalStateException("ACTION registrada dos veces: " + e_NOMBRE);
    }

    /** Una seccion de datos.json (arreglo); se crea vacia si falta. Es estado vivo: modificarla cambia el servidor */
    public synchronized JsonArray seccion(String e_NOMBRE) {
        if (!o_DATOS.has(e_NOMBRE) || !o_DATOS.get(e_NOMBRE).isJsonArray())
            o_DATOS.add(e_NOMBRE, new JsonArray());
        return o_DATOS.getAsJsonArray(e_NOMBRE);
    }

    /** La cuenta de ese telefono o null */
    public synchronized Usuario usuario(String e_TELEFONO) {
        return m_USUARIOS.get(e_TELEFONO);
    }

    public synchronized Collection<Usuario> usuarios() {
        return m_USUARIOS.values();
    }

    /** Da de alta una cuenta con los campos de datos.json (TELEFONO, NIP, NOMBRE, CORREO, BOLSAS...) */
    public synchronized Usuario alta_usuario(JsonObject o_CUENTA) {
        Usuario o_USUARIO = new Usuario(o_CUENTA);
        o_USUARIO.e_TELEFONO = texto(o_CUENTA, "TELEFONO");
        o_USUARIO.e_NIP = texto(o_CUENTA, "NIP");
        o_USUARIO.e_NOMBRE = texto(o_CUENTA, "NOMBRE");
        o_USUARIO.e_CORREO = texto(o_CUENTA, "CORREO");
        o_USUARIO.m_BOLSAS.put(BOLSA_PRINCIPAL, 0.0);
        m_USUARIOS.put(o_USUARIO.e_TELEFONO, o_USUARIO);
        if (o_CUENTA.has("BOLSAS"))
            for (Entry<String, JsonElement> o_BOLSA : o_CUENTA.getAsJsonObject("BOLSAS").entrySet())
                if (o_BOLSA.getValue().getAsDouble() != 0)
                    mover(o_USUARIO, o_BOLSA.getKey(), o_BOLSA.getValue().getAsDouble(), "Saldo inicial");
                else
                    o_USUARIO.m_BOLSAS.put(o_BOLSA.getKey(), 0.0);
        return o_USUARIO;
    }

    /**
     * Escribe un movimiento y cambia el saldo de la bolsa: e_MONTO positivo abona, negativo carga.
     * No revisa fondos: quien llama lanza su Falla antes si el saldo no alcanza.
     */
    public synchronized Movimiento mover(Usuario o_USUARIO, String e_BOLSA, double e_MONTO, String e_CONCEPTO) {
        o_USUARIO.m_BOLSAS.put(e_BOLSA, redondear(o_USUARIO.saldo(e_BOLSA) + e_MONTO));
        Movimiento o_MOVIMIENTO = new Movimiento();
        o_MOVIMIENTO.e_FOLIO = ++e_FOLIO;
        o_MOVIMIENTO.o_FECHA = new Date();
        o_MOVIMIENTO.e_CONCEPTO = e_CONCEPTO;
        o_MOVIMIENTO.e_MONTO = redondear(Math.abs(e_MONTO));
        o_MOVIMIENTO.e_TIPO = e_MONTO < 0 ? "CARGO" : "ABONO";
        o_MOVIMIENTO.e_BOLSA = e_BOLSA;
        o_MOVIMIENTO.e_SALDO_BOLSA = o_USUARIO.saldo(e_BOLSA);
        o_MOVIMIENTO.e_SALDO = o_USUARIO.saldo();
        o_USUARIO.a_MOVIMIENTOS.add(o_MOVIMIENTO);
        return o_MOVIMIENTO;
    }

    /** JWT (HS256) para esa cuenta, como lo da un inicio de sesion o un registro */
    public String emitir_jwt(Usuario o_USUARIO) {
        Base64.Encoder o_B64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject o_CONTENIDO = new JsonObject();
        o_CONTENIDO.addProperty("TELEFONO", o_USUARIO.e_TELEFONO);
        o_CONTENIDO.addProperty("IAT", System.currentTimeMillis() / 1000);
        String e_CUERPO = o_B64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + o_B64.encodeToString(o_CONTENIDO.toString().getBytes(StandardCharsets.UTF_8));
        return e_CUERPO + "." + o_B64.encodeToString(firmar(e_CUERPO));
    }

    /** La cuenta de un JWT emitido por este servidor, o null si no es valido */
    public synchronized Usuario verificar_jwt(String e_JWT) {
        try {
            int e_PUNTO = e_JWT.lastIndexOf('.');
            if (e_PUNTO < 0 || !MessageDigest.isEqual(Base64.getUrlDecoder().decode(e_JWT.substring(e_PUNTO + 1)), firmar(e_JWT.substring(0, e_PUNTO))))
                return null;
            String e_CONTENIDO = new String(Base64.getUrlDecoder().decode(e_JWT.split("\\.")[1]), StandardCharsets.UTF_8);
            return m_USUARIOS.get(texto(new JsonParser().parse(e_CONTENIDO).getAsJsonObject(), "TELEFONO"));
        } catch (RuntimeException o_EX) {
            return null;
        }
    }

    /** La llave publica en una linea Base64 (X.509), como la contesta OBTENER_LLAVE */
    public String llave_publica() {
        return Base64.getEncoder().encodeToString(o_LLAVES.getPublic().getEncoded());
    }

    /** Vuelve al estado de datos.json (las llaves y el secreto JWT se quedan) */
    public synchronized void recargar() throws IOException {
        Reader o_LECTOR = new InputStreamReader(new FileInputStream(e_RUTA_DATOS), StandardCharsets.UTF_8);
        try {
            o_DATOS = new JsonParser().parse(o_LECTOR).getAsJsonObject();
        } finally {
            o_LECTOR.close();
        }
        m_USUARIOS.clear();
        e_FOLIO = 0;
        for (JsonElement o_CUENTA : seccion("cuentas"))
            alta_usuario(o_CUENTA.getAsJsonObject());
    }

    public static double redondear(double e_MONTO) {
        return Math.round(e_MONTO * 100) / 100.0;
    }

    public static String texto(JsonObject o_JSON, String e_CLAVE) {
        JsonElement o_VALOR = o_JSON.get(e_CLAVE);
        return o_VALOR == null || o_VALOR.isJsonNull() ? "" : o_VALOR.getAsString();
    }

    // ------------------------------------------------------------------ cifrado

    private byte[] firmar(String e_TEXTO) {
        try {
            Mac o_MAC = Mac.getInstance("HmacSHA256", "SunJCE");
            o_MAC.init(new SecretKeySpec(a_SECRETO_JWT, "HmacSHA256"));
            return o_MAC.doFinal(e_TEXTO.getBytes(StandardCharsets.UTF_8));
        } catch (Exception o_EX) {
            throw new IllegalStateException(o_EX);
        }
    }

    /** Descifra un PAYLOAD: trozos Base64 (con saltos de linea) unidos por ".", cada uno con la llave publica */
    JsonObject descifrar(String e_PAYLOAD) throws Exception {
        if (e_PAYLOAD == null || e_PAYLOAD.trim().isEmpty())
            return new JsonObject();
        ByteArrayOutputStream o_BYTES = new ByteArrayOutputStream();
        for (String e_TROZO : e_PAYLOAD.split("\\.")) {
            Cipher o_CIPHER = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            o_CIPHER.init(Cipher.DECRYPT_MODE, o_LLAVES.getPrivate());
            o_BYTES.write(o_CIPHER.doFinal(Base64.getMimeDecoder().decode(e_TROZO)));
        }
        return new JsonParser().parse(new String(o_BYTES.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Cifra con la llave privada en trozos de hasta 100 bytes sin partir un caracter UTF-8 (el cliente decodifica cada trozo aparte) */
    String cifrar(String e_JSON) throws Exception {
        byte[] a_BYTES = e_JSON.getBytes(StandardCharsets.UTF_8);
        StringBuilder o_SALIDA = new StringBuilder();
        int e_INICIO = 0;
        while (e_INICIO < a_BYTES.length) {
            int e_FIN = Math.min(e_INICIO + 100, a_BYTES.length);
            while (e_FIN < a_BYTES.length && (a_BYTES[e_FIN] & 0xC0) == 0x80)
                e_FIN--;
            Cipher o_CIPHER = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            o_CIPHER.init(Cipher.ENCRYPT_MODE, o_LLAVES.getPrivate());
            if (o_SALIDA.length() > 0)
                o_SALIDA.append('.');
            o_SALIDA.append(Base64.getEncoder().encodeToString(o_CIPHER.doFinal(Arrays.copyOfRange(a_BYTES, e_INICIO, e_FIN))));
            e_INICIO = e_FIN;
        }
        return o_SALIDA.toString();
    }

    // ------------------------------------------------------------------ despacho

    /** Atiende una ACTION y da el cuerpo JSON (o los bytes de un archivo) a contestar */
    private Object despachar(String e_ACCION, Map<String, String> m_CAMPOS, Map<String, byte[]> m_ARCHIVOS) {
        String e_NOMBRE = e_ACCION.startsWith(PREFIJO) ? e_ACCION.substring(PREFIJO.length()) : e_ACCION;
        JsonObject o_SALIDA = new JsonObject();
        try {
            Accion o_ACCION = m_ACCIONES.get(e_NOMBRE);
            if (o_ACCION == null)
                throw new Falla("ACCION_INEXISTENTE", "El servidor de pruebas no tiene la acción " + e_NOMBRE);
            JsonObject o_DATOS_PETICION;
            try {
                o_DATOS_PETICION = descifrar(m_CAMPOS.get("PAYLOAD"));
            } catch (Exception o_EX) {
                throw new Falla("ERROR_SEGURIDAD", "No se pudo descifrar la petición");
            }
            Peticion o_PETICION = new Peticion(this, e_ACCION, m_CAMPOS.get("FINGERPRINT"), o_DATOS_PETICION);
            o_PETICION.m_ARCHIVOS.putAll(m_ARCHIVOS);
            o_PETICION.m_CAMPOS.putAll(m_CAMPOS);
            Respuesta o_RESPUESTA;
            synchronized (this) {
                o_RESPUESTA = o_ACCION.atender(o_PETICION);
            }
            if (o_RESPUESTA.a_CUERPO != null) {
                registro(e_NOMBRE + " -> archivo " + o_RESPUESTA.a_CUERPO.length + " bytes");
                return o_RESPUESTA;
            }
            o_SALIDA.addProperty("success", true);
            if (o_RESPUESTA.o_CIFRADA != null)
                o_SALIDA.addProperty("RETURN", cifrar(o_RESPUESTA.o_CIFRADA.toString()));
            else
                o_SALIDA.add("RETURN", o_RESPUESTA.o_PLANA);
            String e_DETALLE = o_RESPUESTA.o_CIFRADA != null ? o_RESPUESTA.o_CIFRADA.toString() : "";
            registro(e_NOMBRE + " -> ok " + (e_DETALLE.length() > 300 ? e_DETALLE.substring(0, 300) + "..." : e_DETALLE));
        } catch (Falla o_FALLA) {
            JsonObject o_ERROR = new JsonObject();
            o_ERROR.addProperty("ERROR_CODE", o_FALLA.e_CODIGO.contains(":") ? o_FALLA.e_CODIGO : e_ACCION + "." + o_FALLA.e_CODIGO);
            o_ERROR.addProperty("ERROR_MSG", o_FALLA.getMessage());
            o_SALIDA = new JsonObject();
            o_SALIDA.addProperty("success", false);
            o_SALIDA.add("RETURN", o_ERROR);
            registro(e_NOMBRE + " -> error " + o_ERROR.get("ERROR_CODE").getAsString());
        } catch (Exception o_EX) {
            o_EX.printStackTrace();
            JsonObject o_ERROR = new JsonObject();
            o_ERROR.addProperty("ERROR_CODE", e_ACCION + ".ERROR_INTERNO");
            o_ERROR.addProperty("ERROR_MSG", "Error interno del servidor de pruebas: " + o_EX);
            o_SALIDA = new JsonObject();
            o_SALIDA.addProperty("success", false);
            o_SALIDA.add("RETURN", o_ERROR);
        }
        return o_SALIDA;
    }

    private static void registro(String e_TEXTO) {
        if (!Boolean.getBoolean("servidor.silencio"))
            System.out.println("[servidor] " + e_TEXTO);
    }

    // ------------------------------------------------------------------ HTTP/1.1 sobre TLS

    /** Escucha en 127.0.0.1:e_PUERTO con la llave y certificado del PKCS12 (TLS de Conscrypt) */
    public void iniciar(int e_PUERTO, String e_P12, String e_CLAVE) throws Exception {
        KeyStore o_ALMACEN = KeyStore.getInstance("PKCS12");
        FileInputStream o_ARCHIVO = new FileInputStream(e_P12);
        try {
            o_ALMACEN.load(o_ARCHIVO, e_CLAVE.toCharArray());
        } finally {
            o_ARCHIVO.close();
        }
        KeyManagerFactory o_KMF = KeyManagerFactory.getInstance("SunX509");
        o_KMF.init(o_ALMACEN, e_CLAVE.toCharArray());
        // Dentro de Robolectric el servidor TLS de SunJSSE falla: se usa un proveedor Conscrypt propio
        SSLContext o_TLS = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        o_TLS.init(o_KMF.getKeyManagers(), null, null);
        o_SOCKET = o_TLS.getServerSocketFactory().createServerSocket(e_PUERTO, 50, InetAddress.getByName("127.0.0.1"));
        Thread o_HILO = new Thread(new Runnable() {
            public void run() {
                aceptar();
            }
        }, "servidor-" + e_PUERTO);
        o_HILO.setDaemon(true);
        o_HILO.start();
    }

    public void detener() throws IOException {
        if (o_SOCKET != null)
            o_SOCKET.close();
    }

    private void aceptar() {
        while (!o_SOCKET.isClosed()) {
            try {
                final Socket o_CONEXION = o_SOCKET.accept();
                Thread o_HILO = new Thread(new Runnable() {
                    public void run() {
                        conexion(o_CONEXION);
                    }
                }, "servidor-conexion");
                o_HILO.setDaemon(true);
                o_HILO.start();
            } catch (IOException o_EX) {
                // socket cerrado
            }
        }
    }

    /** Una conexion: varias peticiones seguidas (keep-alive) */
    private void conexion(Socket o_CONEXION) {
        try {
            o_CONEXION.setSoTimeout(120000);
            InputStream o_ENTRADA = new BufferedInputStream(o_CONEXION.getInputStream());
            OutputStream o_SALIDA = new BufferedOutputStream(o_CONEXION.getOutputStream());
            while (true) {
                String e_LINEA = linea(o_ENTRADA);
                if (e_LINEA == null)
                    break;
                if (e_LINEA.isEmpty())
                    continue;
                String[] a_PARTES = e_LINEA.split(" ");
                Map<String, String> m_CABECERAS = new HashMap<String, String>();
                String e_CABECERA;
                while ((e_CABECERA = linea(o_ENTRADA)) != null && !e_CABECERA.isEmpty()) {
                    int e_DOS_PUNTOS = e_CABECERA.indexOf(':');
                    if (e_DOS_PUNTOS > 0)
                        m_CABECERAS.put(e_CABECERA.substring(0, e_DOS_PUNTOS).trim().toLowerCase(Locale.ROOT), e_CABECERA.substring(e_DOS_PUNTOS + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(m_CABECERAS.get("expect"))) {
                    o_SALIDA.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    o_SALIDA.flush();
                }
                byte[] a_CUERPO = cuerpo(o_ENTRADA, m_CABECERAS);
                Object o_RESPUESTA = atender(a_PARTES[1], m_CABECERAS, a_CUERPO);
                boolean e_CERRAR = "close".equalsIgnoreCase(m_CABECERAS.get("connection")) || (a_PARTES.length > 2 && a_PARTES[2].equals("HTTP/1.0"));
                byte[] a_BYTES;
                String e_TIPO;
                if (o_RESPUESTA instanceof Respuesta) {
                    a_BYTES = ((Respuesta) o_RESPUESTA).a_CUERPO;
                    e_TIPO = ((Respuesta) o_RESPUESTA).e_TIPO;
                } else {
                    a_BYTES = o_RESPUESTA.toString().getBytes(StandardCharsets.UTF_8);
                    e_TIPO = "application/json; charset=utf-8";
                }
                String e_ENCABEZADO = "HTTP/1.1 200 OK\r\nContent-Type: " + e_TIPO + "\r\nContent-Length: " + a_BYTES.length
                        + "\r\nConnection: " + (e_CERRAR ? "close" : "keep-alive") + "\r\n\r\n";
                o_SALIDA.write(e_ENCABEZADO.getBytes(StandardCharsets.US_ASCII));
                if (!"HEAD".equals(a_PARTES[0]))
                    o_SALIDA.write(a_BYTES);
                o_SALIDA.flush();
                if (e_CERRAR)
                    break;
            }
        } catch (IOException o_EX) {
            // el cliente cerro la conexion
        } finally {
            try {
                o_CONEXION.close();
            } catch (IOException o_EX) {
            }
        }
    }

    /** Decide que contestar: una ACTION de index.php o una imagen de relleno */
    private Object atender(String e_RUTA, Map<String, String> m_CABECERAS, byte[] a_CUERPO) {
        Map<String, String> m_CAMPOS = new HashMap<String, String>();
        Map<String, byte[]> m_ARCHIVOS = new HashMap<String, byte[]>();
        int e_INTERROGACION = e_RUTA.indexOf('?');
        if (e_INTERROGACION >= 0)
            formulario(e_RUTA.substring(e_INTERROGACION + 1), m_CAMPOS);
        String e_ACCION = m_CAMPOS.remove("ACTION");
        if (e_ACCION == null) {
            String e_NOMBRE = (e_INTERROGACION >= 0 ? e_RUTA.substring(0, e_INTERROGACION) : e_RUTA);
            return Respuesta.imagen(e_NOMBRE.substring(e_NOMBRE.lastIndexOf('/') + 1));
        }
        String e_TIPO = m_CABECERAS.containsKey("content-type") ? m_CABECERAS.get("content-type") : "";
        if (e_TIPO.startsWith("application/json")) {
            JsonObject o_JSON = new JsonParser().parse(new String(a_CUERPO, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Entry<String, JsonElement> o_CAMPO : o_JSON.entrySet())
                if (o_CAMPO.getValue().isJsonPrimitive())
                    m_CAMPOS.put(o_CAMPO.getKey(), o_CAMPO.getValue().getAsString());
        } else if (e_TIPO.startsWith("multipart/")) {
            multipart(a_CUERPO, e_TIPO, m_CAMPOS, m_ARCHIVOS);
        } else {
            formulario(new String(a_CUERPO, StandardCharsets.UTF_8), m_CAMPOS);
        }
        return despachar(e_ACCION, m_CAMPOS, m_ARCHIVOS);
    }

    private static void formulario(String e_TEXTO, Map<String, String> m_CAMPOS) {
        try {
            for (String e_PAR : e_TEXTO.split("&")) {
                if (e_PAR.isEmpty())
                    continue;
                int e_IGUAL = e_PAR.indexOf('=');
                String e_CLAVE = e_IGUAL < 0 ? e_PAR : e_PAR.substring(0, e_IGUAL);
                String e_VALOR = e_IGUAL < 0 ? "" : e_PAR.substring(e_IGUAL + 1);
                m_CAMPOS.put(URLDecoder.decode(e_CLAVE, "UTF-8"), URLDecoder.decode(e_VALOR, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException o_EX) {
            throw new IllegalStateException(o_EX);
        }
    }

    private static final Pattern o_NOMBRE_PARTE = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern o_NOMBRE_ARCHIVO = Pattern.compile("filename=\"([^\"]*)\"");

    /** Partes de un multipart/form-data: las que traen filename van a m_ARCHIVOS */
    private static void multipart(byte[] a_CUERPO, String e_TIPO, Map<String, String> m_CAMPOS, Map<String, byte[]> m_ARCHIVOS) {
        String e_LIMITE = e_TIPO.substring(e_TIPO.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] a_SEPARADOR = ("--" + e_LIMITE).getBytes(StandardCharsets.US_ASCII);
        int e_POSICION = buscar(a_CUERPO, a_SEPARADOR, 0);
        while (e_POSICION >= 0) {
            int e_INICIO = e_POSICION + a_SEPARADOR.length;
            if (e_INICIO + 1 < a_CUERPO.length && a_CUERPO[e_INICIO] == '-' && a_CUERPO[e_INICIO + 1] == '-')
                break;
            int e_SIGUIENTE = buscar(a_CUERPO, a_SEPARADOR, e_INICIO);
            if (e_SIGUIENTE < 0)
                break;
            int e_FIN_CABECERAS = buscar(a_CUERPO, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), e_INICIO);
            String e_CABECERAS = new String(a_CUERPO, e_INICIO, e_FIN_CABECERAS - e_INICIO, StandardCharsets.UTF_8);
            byte[] a_CONTENIDO = Arrays.copyOfRange(a_CUERPO, e_FIN_CABECERAS + 4, e_SIGUIENTE - 2);
            Matcher o_NOMBRE = o_NOMBRE_PARTE.matcher(e_CABECERAS);
            if (o_NOMBRE.find()) {
                if (o_NOMBRE_ARCHIVO.matcher(e_CABECERAS).find())
                    m_ARCHIVOS.put(o_NOMBRE.group(1), a_CONTENIDO);
                else
                    m_CAMPOS.put(o_NOMBRE.group(1), new String(a_CONTENIDO, StandardCharsets.UTF_8));
            }
            e_POSICION = e_SIGUIENTE;
        }
    }

    private static int buscar(byte[] a_TEXTO, byte[] a_PATRON, int e_DESDE) {
        for (int i = e_DESDE; i <= a_TEXTO.length - a_PATRON.length; i++) {
            int j = 0;
            while (j < a_PATRON.length && a_TEXTO[i + j] == a_PATRON[j])
                j++;
            if (j == a_PATRON.length)
                return i;
        }
        return -1;
    }

    /** Una linea terminada en CRLF (sin el CRLF); null al cerrar la conexion */
    private static String linea(InputStream o_ENTRADA) throws IOException {
        ByteArrayOutputStream o_LINEA = new ByteArrayOutputStream();
        int e_BYTE;
        while ((e_BYTE = o_ENTRADA.read()) != -1) {
            if (e_BYTE == '\n')
                return new String(o_LINEA.toByteArray(), StandardCharsets.UTF_8).replaceAll("\r$", "");
            o_LINEA.write(e_BYTE);
        }
        return o_LINEA.size() == 0 ? null : new String(o_LINEA.toByteArray(), StandardCharsets.UTF_8);
    }

    /** El cuerpo por Content-Length o en trozos (chunked) */
    private static byte[] cuerpo(InputStream o_ENTRADA, Map<String, String> m_CABECERAS) throws IOException {
        ByteArrayOutputStream o_CUERPO = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(m_CABECERAS.get("transfer-encoding"))) {
            int e_TAMANO;
            while ((e_TAMANO = Integer.parseInt(linea(o_ENTRADA).split(";")[0].trim(), 16)) > 0) {
                copiar(o_ENTRADA, o_CUERPO, e_TAMANO);
                linea(o_ENTRADA);
            }
            String e_LINEA;
            while ((e_LINEA = linea(o_ENTRADA)) != null && !e_LINEA.isEmpty()) {
                // cabeceras finales
            }
        } else if (m_CABECERAS.containsKey("content-length")) {
            copiar(o_ENTRADA, o_CUERPO, Integer.parseInt(m_CABECERAS.get("content-length")));
        }
        return o_CUERPO.toByteArray();
    }

    private static void copiar(InputStream o_ENTRADA, ByteArrayOutputStream o_SALIDA, int e_TAMANO) throws IOException {
        byte[] a_BUFFER = new byte[8192];
        while (e_TAMANO > 0) {
            int e_LEIDOS = o_ENTRADA.read(a_BUFFER, 0, Math.min(a_BUFFER.length, e_TAMANO));
            if (e_LEIDOS < 0)
                throw new IOException("cuerpo incompleto");
            o_SALIDA.write(a_BUFFER, 0, e_LEIDOS);
            e_TAMANO -= e_LEIDOS;
        }
    }

    // ------------------------------------------------------------------ imagenes de relleno

    /** Un PNG de 64x64 de un color que sale del nombre (hecho a mano: firma, IHDR, IDAT, IEND) */
    public static byte[] png_relleno(String e_NOMBRE) {
        int e_COLOR = e_NOMBRE.hashCode() | 0x404040;
        int e_LADO = 64;
        byte[] a_PIXELES = new byte[e_LADO * (1 + e_LADO * 3)];
        for (int y = 0; y < e_LADO; y++)
            for (int x = 0; x < e_LADO; x++) {
                int e_POS = y * (1 + e_LADO * 3) + 1 + x * 3;
                boolean e_BORDE = x < 4 || y < 4 || x >= e_LADO - 4 || y >= e_LADO - 4;
                a_PIXELES[e_POS] = (byte) (e_BORDE ? 0xFF : e_COLOR >> 16);
                a_PIXELES[e_POS + 1] = (byte) (e_BORDE ? 0xFF : e_COLOR >> 8);
                a_PIXELES[e_POS + 2] = (byte) (e_BORDE ? 0xFF : e_COLOR);
            }
        Deflater o_COMPRESOR = new Deflater();
        o_COMPRESOR.setInput(a_PIXELES);
        o_COMPRESOR.finish();
        byte[] a_BUFFER = new byte[a_PIXELES.length + 64];
        byte[] a_IDAT = Arrays.copyOf(a_BUFFER, o_COMPRESOR.deflate(a_BUFFER));
        ByteArrayOutputStream o_PNG = new ByteArrayOutputStream();
        o_PNG.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        bloque(o_PNG, "IHDR", ByteBuffer.allocate(13).putInt(e_LADO).putInt(e_LADO).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        bloque(o_PNG, "IDAT", a_IDAT);
        bloque(o_PNG, "IEND", new byte[0]);
        return o_PNG.toByteArray();
    }

    private static void bloque(ByteArrayOutputStream o_PNG, String e_TIPO, byte[] a_DATOS) {
        byte[] a_TIPO = e_TIPO.getBytes(StandardCharsets.US_ASCII);
        CRC32 o_CRC = new CRC32();
        o_CRC.update(a_TIPO);
        o_CRC.update(a_DATOS);
        o_PNG.write(ByteBuffer.allocate(4).putInt(a_DATOS.length).array(), 0, 4);
        o_PNG.write(a_TIPO, 0, 4);
        o_PNG.write(a_DATOS, 0, a_DATOS.length);
        o_PNG.write(ByteBuffer.allocate(4).putInt((int) o_CRC.getValue()).array(), 0, 4);
    }

    // ------------------------------------------------------------------ proceso propio

    /**
     * Como proceso aparte: java -cp <classpath de pruebas> servidor.Servidor [puerto]
     * con -Dservidor.p12=target/servidor.p12 -Dservidor.clave=welterix [-Dservidor.datos=stubs/datos.json].
     */
    public static void main(String[] a_ARGUMENTOS) throws Exception {
        int e_PUERTO = a_ARGUMENTOS.length > 0 ? Integer.parseInt(a_ARGUMENTOS[0]) : Integer.getInteger("servidor.puerto", 443);
        Servidor o_SERVIDOR = new Servidor(System.getProperty("servidor.datos", "stubs/datos.json"));
        o_SERVIDOR.iniciar(e_PUERTO, System.getProperty("servidor.p12", "target/servidor.p12"), System.getProperty("servidor.clave", "welterix"));
        System.out.println("[servidor] escuchando en 127.0.0.1:" + e_PUERTO);
        Thread.currentThread().join();
    }

}
