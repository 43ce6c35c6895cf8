package welterix.com.stx.welterix.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;

import org.json.JSONObject;

import welterix.com.stx.welterix.R;

public class Comunicacion {

    /** Metodo para guardar una llave publica en el device */
    public static boolean guardar_llave_publica (String e_PUBLIC_KEY, Context o_CONTEXTO) {

        boolean b_RETORNO = false;

        try {

            /** Redirecciona donde se almacenara el archivo */
            FileOutputStream r_ARCHIVO = o_CONTEXTO.openFileOutput("public.der", Context.MODE_PRIVATE);

            /** Transforma el contenido en un arreglo de bits */
            byte[] b_LLAVE_PUBLICA = e_PUBLIC_KEY.getBytes();

            /** Almacena el contenido */
            r_ARCHIVO.write (b_LLAVE_PUBLICA);

            /** Cierra el archivo */
            r_ARCHIVO.close();

            /** Retorno afirmativo */
            b_RETORNO = true;

        } catch (Exception o_EX) {

            /** Imprime error */
            o_EX.printStackTrace();

        }

        /** Retorno del metodo */
        return b_RETORNO;

    }

    /** Metodo usado para obtener la llave publica guardada previamente */
    private static RSAPublicKey obtener_llave_publica (Context o_CONTEXTO) {

        /** Creamos variable para guardar retorno */
        RSAPublicKey o_RETORNO = null;

        try {

            /** Inicializa el LECTOR */
            FileInputStream r_FILE = o_CONTEXTO.getApplicationContext().openFileInput("public.der");
            DataInputStream o_READER = new DataInputStream(r_FILE);
            BufferedReader o_BUFFER = new BufferedReader(new InputStreamReader(o_READER));

            /** Lee la primera linea del archivo */
            String e_CONTENIDO = o_BUFFER.readLine();

            /** Cierra el LECTOR */
            o_BUFFER.close();

            /** Si no se obtuvo contenido */
            if (e_CONTENIDO == null) {

                /** Retorno nulo */
                o_RETORNO = null;

            } else {

                byte[] b_LLAVE_PUBLICA = Base64.decode(e_CONTENIDO, Base64.DEFAULT);

                /** Retorno la llave decodificada en el formato correcto */
                X509EncodedKeySpec o_PUBLIC_KEYSPEC = new X509EncodedKeySpec(b_LLAVE_PUBLICA);
                KeyFactory o_KEY_FACTORY = KeyFactory.getInstance("RSA");
                o_RETORNO = (RSAPublicKey) o_KEY_FACTORY.generatePublic(o_PUBLIC_KEYSPEC);

            }

        } catch (Exception o_EX) {

            /** Imprime errores */
            o_EX.printStackTrace();

        }

        /** Retorno de la llave obtenida */
        return o_RETORNO;

    }

    /** Metodo que retorna si existe o no la llave publica localizada en el device */
    public static boolean existe_llave_publica (Context o_CONTEXT) {

        /** Obtiene ubicacion de la llave en memoria */
        File o_FILE = new File(o_CONTEXT.getApplicationContext().getFilesDir() + "/public.der");

        /** Si existe y NO es directorio */
        return o_FILE.exists() &&
               !o_FILE.isDirectory();

    }

    /** Metodo para guardar un fingerprint an el device */
    public static boolean guardar_fingerprint (String o_FINGERPRINT, Context o_CONTEXTO) {

        /** Creamos variable para retorno */
        boolean b_RETORNO = false;

        try {

            /** Decodificamos fingerprint */
            byte[] b_FINGERPRINT = Base64.decode(o_FINGERPRINT, Base64.DEFAULT);

            /** Apuntamos destino del archivo */
            FileOutputStream r_FILE = o_CONTEXTO.openFileOutput("fingerprint.txt", Context.MODE_PRIVATE);

            /** Seteamos lo que va adentro */
            r_FILE.write(b_FINGERPRINT);

            /** Cerramos recurso */
            r_FILE.close();

            /** Retorno afirmativo */
            b_RETORNO = true;

        } catch (Exception o_EX) {
        }

        /** Retorno del metodo */
        return b_RETORNO;

    }

    /** Metodo usado para obtener IMEI */
    @SuppressLint("HardwareIds")
    private static String getImei (final Context o_CONTEXTO) {

        /** Obtiene instancia telephony */
        TelephonyManager o_TM = (TelephonyManager) o_CONTEXTO.getSystemService(Context.TELEPHONY_SERVICE);

        /** Retorno de metodo */
        return o_TM.getDeviceId();

    }

    /** Metodo usado para obtener MAC ADDRESS */
    @SuppressLint("HardwareIds")
    private static String getMacAddress (Context o_CONTEXTO) {

        /** Obtiene administrador de wifi */
        WifiManager o_WIFI_MANAGER = (WifiManager) o_CONTEXTO.getSystemService(Context.WIFI_SERVICE);

        /** Obtiene info de conexion */
        WifiInfo o_WIFI_INFO = o_WIFI_MANAGER.getConnectionInfo();

        return o_WIFI_INFO.getMacAddress();

    }

    /** Metodo usado para obtener el ID del dispositivo */
    @SuppressLint("HardwareIds")
    private static String getDeviceId (Context o_CONTEXTO) {

        /** Obtiene admirnistrador telefono */
        TelephonyManager o_TM_MANAGER = (TelephonyManager) o_CONTEXTO.getSystemService(Context.TELEPHONY_SERVICE);

        String e_DEVICE_ID = o_TM_MANAGER.getDeviceId();

        /** Si no hay ID */
        if (e_DEVICE_ID == null) {

            /** Obtiene serial */
            e_DEVICE_ID = Build.SERIAL;

        }

        /** Retorno de metodo */
        return e_DEVICE_ID;

    }

    /** Metodo usado para obtener la FINGERPRINT */
    public static String obtener_fingerprint (Context o_CONTEXTO) {

        /** Arma fingerprint para parea */
        String e_FINGERPRINT = "";

        try {

            /** Obtiene IMEI */
            String e_IMEI = getImei(o_CONTEXTO);

            /** Obtiene MAC ADDRESS */
            String e_MACADDRESS = getMacAddress(o_CONTEXTO);

            /** Construye FINGERPRINT y codifica en BASE64 */
            e_FINGERPRINT = Base64.encodeToString((e_IMEI + e_MACADDRESS + getDeviceId(o_CONTEXTO) + "U").getBytes(), Base64.DEFAULT);

        } catch (Exception o_EX) {

            /** Captura error */
            o_EX.printStackTrace();

        }

        /** Retorno FINNGERPRINT */
        return e_FINGERPRINT;

    }

    /** Metodo para guardar bandera de verificada */
    public static boolean guardar_bandera (Context o_CONTEXTO) {

        boolean b_RETORNO = false;

        try {

            /** Ubicacion de donde debe estar el FILE */
            FileOutputStream f_FILE = o_CONTEXTO.openFileOutput("codigo.txt", Context.MODE_PRIVATE);

            /** Escribe 1 como bandera de verificado */
            f_FILE.write("1".getBytes());

            /** Cierra el archivo */
            f_FILE.close();

            /** Devuelve TRUE porque todo se guardo de forma correcta */
            b_RETORNO = true;

        } catch (Exception o_EX) {
        }

        /** Retorno si todo ok */
        return b_RETORNO;

    }

    /** Metodo para evaluar si existe o no la bandera */
    public static boolean existe_bandera (Context o_CONTEXT) {

        /** Obtiene ubicacion del FILE */
        File f_FILE = new File(o_CONTEXT.getFilesDir() + "/codigo.txt");

        /** Retorna si existe */
        return  f_FILE.exists() &&
               !f_FILE.isDirectory();

    }

    /** Metodo portador del jwt */
    public static String obtener_jwt (Context o_CONTEXTO) {

        /** Crea variable para retorno */
        String e_JWT = "";

        try {

            /** Inicializa el LECTOR */
            FileInputStream r_FILE = o_CONTEXTO.openFileInput("jwt.txt");
            DataInputStream o_READER = new DataInputStream(r_FILE);
            BufferedReader o_BUFFER = new BufferedReader(new InputStreamReader(o_READER));

            /** Asignamos el JWT */
            e_JWT = o_BUFFER.readLine();

            /** Cierra el LECTOR */
            o_BUFFER.close();

        } catch (Exception o_EX) {
        }

        /** Retorno del JWT */
        return e_JWT;
    }

    /** Metodo para almacenar JWT de token en el storage del device */
    public static boolean guardar_jwt (String e_JWT, Context o_CONTEXTO) {

        /** Creamos variable de retorno */
        boolean b_RETORNO = false;

        try {

            /** Destino del archivo en cuestion */
            FileOutputStream f_FILE = o_CONTEXTO.openFileOutput("jwt.txt", Context.MODE_PRIVATE);

            /** Escribe el JWT */
            f_FILE.write(e_JWT.getBytes());

            /** Cerramos acceso al archivo */
            f_FILE.close();

            /** Retorno afirmativo */
            b_RETORNO = true;

        } catch (Exception o_EX) {
        }

        /** Retorno final */
        return b_RETORNO;

    }

    /** Metoso para encriptar un JSON usando la llave publica */
    public static String encriptar_llave_publica (JSONObject e_JSON_PAYLOAD, Context e_CONTEXT) {

        /** Obtiene string del JSONO */
        String e_DATOS = e_JSON_PAYLOAD.toString();

        /** Creamos variable para PAYLOAD */
        String e_PAYLOAD = "";

        /** Obtiene la llave publica */
        RSAPublicKey o_RSA_LLAVE_PUBLICA = obtener_llave_publica(e_CONTEXT);

        /** String de bytes */
        byte[] e_BYTES = e_DATOS.getBytes();

        /** Cuantos bits tienes el string */
        int e_LENGTH = e_BYTES.length;

        /** Incializamos contador de bytes por fragmento */
        int e_CONTADOR = 0;

        /** Declara un arraylist donde se puedan guardar las fragmetos del payload */
        ArrayList<byte[]> m_PAYLOAD = new ArrayList<> ();

        /** Inicializa el buffer de bytes */
        ByteArrayOutputStream o_OUTPUT_STREAM = new ByteArrayOutputStream();

        /** Recorremos lo bits */
        for (int i = 0; i <= e_LENGTH - 1; i++) {

            /** Obtenemos caracter */
            byte e_BYTE = e_BYTES[i];

            /** Agregamos al stream */
            o_OUTPUT_STREAM.write(e_BYTE);

            /** Si hemso capturado el caracater 100 */
            if (e_CONTADOR == 99) {

                /** Crea un array temo de bytes */
                byte[] m_BYTES = o_OUTPUT_STREAM.toByteArray();

                /** Resetea el buffer */
                o_OUTPUT_STREAM.reset();

                /** Agrega al array de PAYLOAD */
                m_PAYLOAD.add(m_BYTES);

                /** Resetea contador */
                e_CONTADOR = 0;

            } else {

                /** Aumenta contador */
                e_CONTADOR++;

            }

        }

        /** Carga el ultimo payload al array */
        byte[] m_BYTES = o_OUTPUT_STREAM.toByteArray();

        /** Agrega el array al payload */
        m_PAYLOAD.add(m_BYTES);

        /** Si existen payloads */
        if (m_PAYLOAD.size() != 0) {

            /** Encripta cada fragmento del payload */
            for (byte[] e_UN_PAYLOAD : m_PAYLOAD) {

                try {

                    /** Su instancia de cipher */
                    Cipher o_CIPHER = Cipher.getInstance(e_CONTEXT.getResources().getString(R.string.instancia_cipher));

                    /** Lo inicializa con el modo de encriptar y la llavePublca */
                    o_CIPHER.init(Cipher.ENCRYPT_MODE, o_RSA_LLAVE_PUBLICA);

                    /** Lo encripta */
                    byte[] m_ENCRYPTED = o_CIPHER.doFinal(e_UN_PAYLOAD);

                    /** Lo codifica en base64 */
                    byte[] m_BASE64_PAYLOAD = Base64.encode(m_ENCRYPTED, Base64.DEFAULT);

                    /** Pasamos a string el array de bytes */
                    String e_CHUNK_PAYLOAD = new String(m_BASE64_PAYLOAD, "UTF-8");

                    /** Agregamos al payload completo del post */
                    e_PAYLOAD = e_PAYLOAD + e_CHUNK_PAYLOAD + ".";

                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                    return "";
                }

            }

            /** Retorna con Exito */
            return e_PAYLOAD.substring(0, e_PAYLOAD.length() - 1);

        } else {

            /** Retorno vacio */
            return "";

        }

    }

    /** Metodo usado para desencriar el payload con la llave publica */
    public static JSONObject desencriptar_llave_publica (String e_RESPONSE_PAYLOAD, Context e_CONTEXTO) {

        /** Crea variable para retorno */
        JSONObject o_OBJETO_DESENCRIPTADO = null;

        RSAPublicKey o_LLAVE_PUBLICA = obtener_llave_publica(e_CONTEXTO);

        /** Obtiene cada fragmento del payload */
        String[] m_PAYLOAD_RESPONSE = e_RESPONSE_PAYLOAD.split("\\.");

        /** Creamos variable para PAYLOAD */
        String e_PAYLOAD = "";


        try {

            /** Por cada chunkc */
            for (String e_CHUNK_RESPONSE : m_PAYLOAD_RESPONSE) {

                /** Decodificaos base64 */
                byte[] m_CHUNK_PAYLOAD = Base64.decode(e_CHUNK_RESPONSE, Base64.DEFAULT);

                /** Creamos un chiper */
                Cipher o_CIPHER = Cipher.getInstance(e_CONTEXTO.getResources().getString(R.string.instancia_cipher));

                /** Inicializamos el modo de decrypt */
                o_CIPHER.init(Cipher.DECRYPT_MODE, o_LLAVE_PUBLICA);

                /** Desencriptamos el payload con el chiper */
                byte[] m_DESENCRIPTADO = o_CIPHER.doFinal(m_CHUNK_PAYLOAD);

                /** Convertimos el array de bytes en strin */
                String e_DESENCRIPTADO = new String(m_DESENCRIPTADO, "UTF-8");

                /** Lo agregamos al objeto de retorno */
                e_PAYLOAD  = e_PAYLOAD + e_DESENCRIPTADO;

            }

            try {

                /** Pasamos a JSON */
                o_OBJETO_DESENCRIPTADO = new JSONObject(e_PAYLOAD);

            } catch (Exception o_EX) {
            }

        } catch (Exception o_EX) {

            /** Imprime mensaje */
            o_EX.printStackTrace();

        }

        /** Retorno del payload desencriptado */
        return o_OBJETO_DESENCRIPTADO;

    }

}
