package welterix.com.stx.welterix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servidor.Servidor;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;

import static org.robolectric.Shadows.shadowOf;

/**
 * El anfitrion de las pruebas: lo que Robolectric no hace y un telefono si. Levanta el servidor
 * sustituto (stubs/backend) una vez por JVM, da los permisos que la app revisa, corre los
 * arranques de BackendService, mueve el looper principal hasta que llegan las respuestas de loopj
 * y limpia el estado estatico de la app entre pruebas.
 */
public final class Anfitrion {

    private static Servidor o_SERVIDOR;
    private static final List<ServiceController<BackendService>> a_SERVICIOS = new ArrayList<ServiceController<BackendService>>();

    private Anfitrion() {
    }

    /**
     * El servidor sustituto (puerto -Dservidor.puerto, 443 por omision): uno por JVM. Cada sandbox de
     * Robolectric tiene sus propias clases; si el que escucha es de otro sandbox, se detiene y se
     * levanta uno de este.
     */
    public static synchronized Servidor servidor() {
        Object o_ACTUAL = System.getProperties().get("servidor.instancia");
        if (o_SERVIDOR == null || o_ACTUAL != o_SERVIDOR) {
            try {
                if (o_ACTUAL != null)
                    o_ACTUAL.getClass().getMethod("detener").invoke(o_ACTUAL);
                Servidor o_NUEVO = new Servidor(System.getProperty("servidor.datos", "stubs/datos.json"));
                o_NUEVO.iniciar(Integer.getInteger("servidor.puerto", 443), System.getProperty("servidor.p12"), System.getProperty("servidor.clave"));
                o_SERVIDOR = o_NUEVO;
                System.getProperties().put("servidor.instancia", o_NUEVO);
            } catch (Exception o_EX) {
                throw new IllegalStateException("No se pudo levantar el servidor sustituto", o_EX);
            }
        }
        return o_SERVIDOR;
    }

    /** Al inicio de cada prueba: servidor con el estado de datos.json, permisos, sonido y estado estatico limpio */
    public static Servidor preparar() {
        Servidor o_ACTIVO = servidor();
        try {
            o_ACTIVO.recargar();
            Field o_DEFAULT = EventBus.class.getDeclaredField("defaultInstance");
            o_DEFAULT.setAccessible(true);
            o_DEFAULT.set(null, null);
        } catch (Exception o_EX) {
            throw new IllegalStateException(o_EX);
        }
        a_SERVICIOS.clear();
        Application.a_PILA_NOMBRES.clear();
        Application.a_ETIQUETA_TITULO.clear();
        GestorFragmento.e_CONSULTA_IMAGEN = false;
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.toasty),
                new ShadowMediaPlayer.MediaInfo());
        return o_ACTIVO;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Dispositivo nuevo: borra los archivos de la app (llave, JWT, bandera, imagen) */
    public static void dispositivo_nuevo() {
        File[] a_ARCHIVOS = app().getFilesDir().listFiles();
        if (a_ARCHIVOS != null)
            for (File o_ARCHIVO : a_ARCHIVOS)
                o_ARCHIVO.delete();
    }

    /** Un telefono con sesion ya iniciada y verificada: public.der, jwt.txt y codigo.txt como los escribe la app */
    public static void sesion_guardada(String e_TELEFONO) {
        Context o_CONTEXTO = app();
        Comunicacion.guardar_llave_publica(servidor().llave_publica(), o_CONTEXTO);
        Comunicacion.guardar_jwt(servidor().emitir_jwt(servidor().usuario(e_TELEFONO)), o_CONTEXTO);
        Comunicacion.guardar_bandera(o_CONTEXTO);
    }

    /** Sin red: ninguna red conectada */
    public static void sin_red() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
    }

    /** Corre los arranques pendientes de BackendService y cierra los que ya terminaron */
    public static void servicios() {
        Intent o_INTENT;
        while ((o_INTENT = shadowOf(app()).getNextStartedService()) != null) {
            if (BackendService.class.getName().equals(o_INTENT.getComponent().getClassName()))
                a_SERVICIOS.add(Robolectric.buildService(BackendService.class, o_INTENT).create().startCommand(0, 1));
        }
        for (Iterator<ServiceController<BackendService>> o_IT = a_SERVICIOS.iterator(); o_IT.hasNext(); ) {
            ServiceController<BackendService> o_SERVICIO = o_IT.next();
            if (shadowOf(o_SERVICIO.get()).isStoppedBySelf()) {
                shadowOf(Looper.getMainLooper()).idle();
                o_SERVICIO.destroy();
                o_IT.remove();
            }
        }
    }

    /** Mueve el looper principal y los servicios hasta que la condicion se cumpla o pasen e_MS de tiempo real */
    public static boolean esperar(Callable<Boolean> o_CONDICION, long e_MS) {
        long e_LIMITE = System.currentTimeMillis() + e_MS;
        try {
            while (true) {
                servicios();
                shadowOf(Looper.getMainLooper()).idle();
                if (o_CONDICION.call())
                    return true;
                if (System.currentTimeMillis() > e_LIMITE)
                    return false;
                Thread.sleep(20);
            }
        } catch (Exception o_EX) {
            throw new IllegalStateException(o_EX);
        }
    }

    /** Espera (15 s) a que el ultimo aviso (Toast) sea e_TEXTO */
    public static boolean esperar_aviso(final String e_TEXTO) {
        return esperar(new Callable<Boolean>() {
            public Boolean call() {
                return e_TEXTO.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000);
    }

    /** Espera a que se abra otra actividad y la arranca (create, start, resume); null si no se abrio */
    public static Activity siguiente(long e_MS) {
        if (!esperar(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        }, e_MS))
            return null;
        Intent o_INTENT = shadowOf(app()).getNextStartedActivity();
        try {
            Class<? extends Activity> o_CLASE = Class.forName(o_INTENT.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(o_CLASE, o_INTENT).setup().get();
        } catch (ClassNotFoundException o_EX) {
            throw new IllegalStateException(o_EX);
        }
    }

    /**
     * Como en un telefono: cuando la pantalla actual abre otra, la actual pasa a segundo plano
     * (onPause, onStop; onDestroy si ya termino) y la siguiente se arranca; null si no se abrio.
     */
    public static Activity siguiente(Activity o_ACTUAL, long e_MS) {
        if (!esperar(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        }, e_MS))
            return null;
        segundo_plano(o_ACTUAL);
        return siguiente(0);
    }

    /** La actividad pasa a segundo plano como en un telefono: onPause, onStop y onDestroy si ya termino */
    public static void segundo_plano(Activity o_ACTUAL) {
        android.app.Instrumentation o_INSTRUMENTACION = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        o_INSTRUMENTACION.callActivityOnPause(o_ACTUAL);
        o_INSTRUMENTACION.callActivityOnStop(o_ACTUAL);
        if (o_ACTUAL.isFinishing())
            o_INSTRUMENTACION.callActivityOnDestroy(o_ACTUAL);
    }

    /** La actividad vuelve de segundo plano como en un telefono: onRestart, onStart y onResume */
    public static void primer_plano(Activity o_ACTIVIDAD) {
        android.app.Instrumentation o_INSTRUMENTACION = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        o_INSTRUMENTACION.callActivityOnRestart(o_ACTIVIDAD);
        o_INSTRUMENTACION.callActivityOnStart(o_ACTIVIDAD);
        o_INSTRUMENTACION.callActivityOnResume(o_ACTIVIDAD);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** El servidor sustituto deja de escuchar: conexion rechazada; preparar() levanta otro */
    public static void sin_servidor() {
        try {
            servidor().detener();
        } catch (java.io.IOException o_EX) {
            throw new IllegalStateException(o_EX);
        }
        System.getProperties().remove("servidor.instancia");
    }

    /** El dialogo de espera esta abierto y se cierra (15 s) */
    public static void esperar_cierre(final android.app.Dialog o_DIALOGO) {
        org.junit.Assert.assertTrue(o_DIALOGO != null && o_DIALOGO.isShowing());
        org.junit.Assert.assertTrue(esperar(new Callable<Boolean>() {
            public Boolean call() {
                return !o_DIALOGO.isShowing();
            }
        }, 15000));
    }

    /** Lanza el splash, espera sus 3 s y arranca la pantalla que abre; el splash termina y se destruye */
    public static Activity arrancar() {
        Activity o_SPLASH = Robolectric.buildActivity(SplashScreen_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return siguiente(o_SPLASH, 15000);
    }

    /** Con la sesion de ese telefono guardada, el arranque abre la pantalla principal */
    public static GestorFragmento principal(String e_TELEFONO) {
        sesion_guardada(e_TELEFONO);
        return (GestorFragmento) arrancar();
    }

    /** Toca ese elemento del menu lateral */
    public static void menu(Activity o_GESTOR, int e_ID) {
        ((NavigationView) o_GESTOR.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(e_ID, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** El fragmento de arriba en contenido_frame */
    public static Fragment arriba(Activity o_ACTIVIDAD) {
        return ((AppCompatActivity) o_ACTIVIDAD).getSupportFragmentManager().findFragmentById(R.id.contenido_frame);
    }

    /** Teclea el NIP en el teclado de NIP (nip_0 ... nip_9) */
    public static void teclear_nip(Activity o_NIP, String e_NIP) {
        int[] a_TECLAS = {R.id.nip_0, R.id.nip_1, R.id.nip_2, R.id.nip_3, R.id.nip_4, R.id.nip_5, R.id.nip_6, R.id.nip_7, R.id.nip_8, R.id.nip_9};
        for (char e_DIGITO : e_NIP.toCharArray())
            o_NIP.findViewById(a_TECLAS[e_DIGITO - '0']).performClick();
    }

    /** Entrega, como lo haria Play services (SmsRetriever), el ultimo SMS que el servidor "envio" a ese telefono */
    public static void sms(String e_TELEFONO) {
        app().sendBroadcast(new Intent(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS,
                        new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.SUCCESS))
                .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE,
                        Servidor.texto(servidor().usuario(e_TELEFONO).o_DATOS, "SMS")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * La camara de un lector (LeerCodigo, LeerCupones, ...) ve un QR con e_TEXTO: se crea la superficie
     * de su CameraPreview (primer hijo de o_MARCO) y ShadowCamera entrega un cuadro Y800 (gris) del
     * tamano de la vista previa con el QR en negro sobre blanco.
     */
    public static void escanear(ViewGroup o_MARCO, String e_TEXTO) {
        welterix.com.stx.welterix.Pago.CameraPreview o_PREVIA = (welterix.com.stx.welterix.Pago.CameraPreview) o_MARCO.getChildAt(0);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder o_SUPERFICIE = shadowOf(o_PREVIA).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback o_CALLBACK : new ArrayList<android.view.SurfaceHolder.Callback>(o_SUPERFICIE.getCallbacks()))
            o_CALLBACK.surfaceCreated(o_SUPERFICIE);
        android.hardware.Camera o_CAMARA = org.robolectric.util.ReflectionHelpers.getField(o_PREVIA, "o_CAMARA");
        android.hardware.Camera.Size o_TAMANO = o_CAMARA.getParameters().getPreviewSize();
        int e_LADO = Math.min(o_TAMANO.width, o_TAMANO.height);
        com.google.zxing.common.BitMatrix o_QR;
        try {
            o_QR = new com.google.zxing.qrcode.QRCodeWriter().encode(e_TEXTO, com.google.zxing.BarcodeFormat.QR_CODE, e_LADO, e_LADO);
        } catch (com.google.zxing.WriterException o_EX) {
            throw new IllegalStateException(o_EX);
        }
        byte[] a_CUADRO = new byte[o_TAMANO.width * o_TAMANO.height];
        java.util.Arrays.fill(a_CUADRO, (byte) 255);
        for (int y = 0; y < e_LADO; y++)
            for (int x = 0; x < e_LADO; x++)
                if (o_QR.get(x, y))
                    a_CUADRO[y * o_TAMANO.width + x] = 0;
        shadowOf(o_CAMARA).invokePreviewCallback(a_CUADRO);
    }

    /** Los textos visibles (TextView, Button, EditText) de una vista, en orden */
    public static List<String> textos(View o_VISTA) {
        List<String> a_TEXTOS = new ArrayList<String>();
        if (!o_VISTA.isShown())
            return a_TEXTOS;
        if (o_VISTA instanceof TextView && ((TextView) o_VISTA).getText().length() > 0)
            a_TEXTOS.add(((TextView) o_VISTA).getText().toString());
        if (o_VISTA instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) o_VISTA).getChildCount(); i++)
                a_TEXTOS.addAll(textos(((ViewGroup) o_VISTA).getChildAt(i)));
        return a_TEXTOS;
    }

}
