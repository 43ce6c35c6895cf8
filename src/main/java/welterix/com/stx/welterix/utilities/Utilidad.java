package welterix.com.stx.welterix.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.applicacion.Application;

/**
 * Utilerías comunes a las pantallas: mensajes, alertas, fuentes y validaciones.
 */
public class Utilidad {

    /** Fuentes en caché, se crean una sola vez desde assets */
    private static Typeface o_AVENIR;
    private static Typeface o_AVENIR_BLACK;

    /** Formato de correo: usuario@dominio.ext */
    private static final Pattern o_PATRON_CORREO = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** Muestra un mensaje largo en pantalla */
    public static void mostrar_mensaje(Context o_CONTEXTO, String e_MENSAJE) {
        Toast.makeText(o_CONTEXTO, e_MENSAJE, Toast.LENGTH_LONG).show();
    }

    /** Muestra un mensaje largo tomado de los recursos */
    public static void mostrar_mensaje(Context o_CONTEXTO, int e_ID_MENSAJE) {
        Toast.makeText(o_CONTEXTO, e_ID_MENSAJE, Toast.LENGTH_LONG).show();
    }

    /** Mensaje de m_EXCEPCIONES para el ERROR_CODE (el general si no lo hay); "LOGIN" cierra la sesion y vuelve al carrusel */
    public static void mostrar_error(Context o_CONTEXTO, String e_ERROR_CODE) {
        String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);
        if (e_CODIGO == null) {
            mostrar_mensaje(o_CONTEXTO, Application.e_EXCEPCION_MAESTRA);
        } else if (e_CODIGO.equals("LOGIN")) {
            Application.cierre_sesion(o_CONTEXTO);
            o_CONTEXTO.startActivity(new Intent(o_CONTEXTO, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            mostrar_mensaje(o_CONTEXTO, e_CODIGO);
        }
    }

    /** FINGERPRINT aparte y PAYLOAD con el JWT y los datos dados, cifrado con la llave publica */
    public static RequestParams parametros(Context o_CONTEXTO, Map<String, String> m_DATOS) {
        m_DATOS.put("JWT", Comunicacion.obtener_jwt(o_CONTEXTO));
        RequestParams o_PARAMETROS = new RequestParams();
        o_PARAMETROS.put("FINGERPRINT", Comunicacion.obtener_fingerprint(o_CONTEXTO));
        o_PARAMETROS.put("PAYLOAD", Comunicacion.encriptar_llave_publica(new JSONObject(m_DATOS), o_CONTEXTO));
        return o_PARAMETROS;
    }

    /** Fuente Avenir regular */
    public static Typeface recuperarAvenir(Context o_CONTEXTO) {
        if (o_AVENIR == null) {
            o_AVENIR = Typeface.createFromAsset(o_CONTEXTO.getAssets(), "fonts/avenir.ttf");
        }
        return o_AVENIR;
    }

    /** Fuente Avenir black */
    public static Typeface recuperarAvenirBlack(Context o_CONTEXTO) {
        if (o_AVENIR_BLACK == null) {
            o_AVENIR_BLACK = Typeface.createFromAsset(o_CONTEXTO.getAssets(), "fonts/avenir_black.ttf");
        }
        return o_AVENIR_BLACK;
    }

    /** Alerta con un botón Aceptar que sólo la cierra */
    public static void showAlert(Context o_CONTEXTO, String e_MENSAJE) {
        showAlertWEvent(o_CONTEXTO, e_MENSAJE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface o_DIALOGO, int e_BOTON) {
                o_DIALOGO.dismiss();
            }
        });
    }

    /** Alerta no cancelable; el botón Aceptar ejecuta o_EVENTO */
    public static void showAlertWEvent(Context o_CONTEXTO, String e_MENSAJE, DialogInterface.OnClickListener o_EVENTO) {
        new AlertDialog.Builder(o_CONTEXTO)
                .setMessage(e_MENSAJE)
                .setCancelable(false)
                .setPositiveButton("Aceptar", o_EVENTO)
                .show();
    }

    /** Convierte texto a número; vacío o inválido da 0. Ignora separadores de miles */
    public static double parseDouble(String e_TEXTO) {
        if (e_TEXTO == null) {
            return 0;
        }
        try {
            return Double.parseDouble(e_TEXTO.replace(",", "").trim());
        } catch (NumberFormatException o_EX) {
            return 0;
        }
    }

    /** Valida el formato de un correo electrónico */
    public static boolean validate_email(String e_CORREO) {
        return e_CORREO != null && o_PATRON_CORREO.matcher(e_CORREO.trim()).matches();
    }
}
