/*
 * Tests registration, login and device linking starting from the splash carousel, against the
 * in-process Servidor, and asserts both the toasts the app shows and the records the server keeps.
 * confirma_nip takes a new account for e_NUEVO through RegistroCelular, the data form, CreacionNip
 * and ConfirmaNip, while carrusel and iniciar_sesion reach the login screen. From there the tests
 * continue with verification by a typed code, by a simulated SMS, or by a direct onReceive call.
 * Failure paths stop the server or the network and check that the progress dialog does not stay
 * open.
 */
package welterix.com.stx.welterix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import servidor.Servidor;
import servidor.Usuario;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.Registro.ConfirmaNip;
import welterix.com.stx.welterix.Registro.CreacionNip;
import welterix.com.stx.welterix.Registro.RegistroCelular;
import welterix.com.stx.welterix.Registro.RegistroDatos;
import welterix.com.stx.welterix.utilities.Comunicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registro, inicio de sesion y vinculacion del telefono desde el carrusel, contra el servidor
 * sustituto: el codigo de vinculacion se lee del SMS que el servidor "envia" (tecleado o entregado
 * por SmsRetriever).
 */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    /**
     * Number with no account yet, used for the new registration.
     */
    private static final String e_NUEVO = "5598765432";
    private Servidor o_SERVIDOR;

    @Before
    public void preparar() {
        // No session is saved, so arrancar starts on the carousel.
        o_SERVIDOR = Anfitrion.preparar();
    }

    @Test
    public void registro_vincula_y_el_segundo_arranque_abre_la_principal() {
        Activity o_CONFIRMA = confirma_nip();
        // Una confirmacion distinta la rechaza la pantalla sin llamar al servidor
        Anfitrion.teclear_nip(o_CONFIRMA, "1111");
        assertEquals(o_CONFIRMA.getString(R.string.nip_error), ShadowToast.getTextOfLatestToast());
        Anfitrion.teclear_nip(o_CONFIRMA, "2468");

        // The matching confirmation creates the account and moves on to VerificaCuenta_.
        Activity o_VERIFICA = Anfitrion.siguiente(o_CONFIRMA, 15000);
        assertTrue(String.valueOf(o_VERIFICA), o_VERIFICA instanceof VerificaCuenta_);
        Usuario o_LUIS = o_SERVIDOR.usuario(e_NUEVO);
        assertEquals("Luis Pérez", o_LUIS.e_NOMBRE);
        assertEquals("2468", o_LUIS.e_NIP);
        // DatePickerDialog months are zero-based, so the month argument 2 set in confirma_nip is
        // stored as month 03.
        assertEquals("1990-03-05", Servidor.texto(o_LUIS.o_DATOS, "FECHA_NACIMIENTO"));
        // The stored sex code for the o_RBTN_MUJER choice made in confirma_nip.
        assertEquals("M", Servidor.texto(o_LUIS.o_DATOS, "SEXO"));
        aviso("Se te ha enviado un SMS con el código de verificación");
        // El usuario teclea el codigo del SMS
        teclear(o_VERIFICA, R.id.o_ET_CONFIRMACION, Servidor.texto(o_LUIS.o_DATOS, "SMS").substring(4, 10));
        o_VERIFICA.findViewById(R.id.o_BTN_CONTINUAR).performClick();
        Activity o_PRINCIPAL = Anfitrion.siguiente(o_VERIFICA, 15000);
        assertTrue(String.valueOf(o_PRINCIPAL), o_PRINCIPAL instanceof GestorFragmento);
        // Linking leaves a local flag set, and the second launch below relies on it to skip the
        // carousel.
        assertTrue(Comunicacion.existe_bandera(o_PRINCIPAL));
        // Exactly one device is linked to the new account.
        assertEquals(1, o_LUIS.o_DATOS.getAsJsonArray("VINCULADOS").size());

        // Segundo arranque: directo a la pantalla principal
        assertTrue(Anfitrion.arrancar() instanceof GestorFragmento);
    }

    @Test
    public void confirmar_nip_sin_servidor_o_sin_red_cierra_el_dialogo() throws Exception {
        Activity o_CONFIRMA = confirma_nip();
        // Servidor detenido: conexion rechazada, sin cuerpo
        Anfitrion.sin_servidor();
        // With the server stopped, the connection is refused and the failure handler must close
        // the progress dialog.
        Anfitrion.teclear_nip(o_CONFIRMA, "2468");
        Anfitrion.esperar_cierre(ShadowDialog.getLatestDialog());
        // Sin red no se envia nada y el dialogo tampoco se queda
        for (int i = 0; i < 4; i++)
            o_CONFIRMA.findViewById(R.id.btn_borrar_nip).performClick();
        // The four delete presses above clear the four typed digits, so the pad takes a full NIP
        // again, this time with the network off.
        Anfitrion.sin_red();
        Anfitrion.teclear_nip(o_CONFIRMA, "2468");
        // No dialog stays showing after the offline attempt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registro_rechaza_telefono_vacio_existente_o_invalido() {
        // The cast holds because the crear_cuenta button opens RegistroCelular.
        RegistroCelular o_CELULAR = (RegistroCelular) crear_cuenta();
        // The phone field is still empty here.
        o_CELULAR.findViewById(R.id.registro_celular_continuar).performClick();
        assertEquals("Debe ingresar su número de celular", ShadowToast.getTextOfLatestToast());
        // Number of the seeded account, so the server answers that it already exists.
        teclear(o_CELULAR, R.id.registro_celular, "5512345678");
        o_CELULAR.findViewById(R.id.registro_celular_continuar).performClick();
        aviso("El teléfono ya existe");
        // Codigo que la app no tiene en m_EXCEPCIONES: mensaje general
        teclear(o_CELULAR, R.id.registro_celular, "55-1234-56");
        o_CELULAR.findViewById(R.id.registro_celular_continuar).performClick();
        aviso(welterix.com.stx.welterix.applicacion.Application.e_EXCEPCION_MAESTRA);
        // Nothing is on top of RegistroCelular, so none of the rejected numbers moved the
        // registration forward.
        assertTrue(String.valueOf(Anfitrion.arriba(o_CELULAR)), Anfitrion.arriba(o_CELULAR) == null);
    }

    @Test
    public void inicio_de_sesion_con_datos_incorrectos_muestra_el_mensaje() {
        // Both fields are left empty.
        Activity o_LOGIN = iniciar_sesion("", "");
        assertEquals("Debe ingresar los campos requeridos", ShadowToast.getTextOfLatestToast());
        teclear(o_LOGIN, R.id.o_ET_CORREO, "5512345678");
        // Known phone with a wrong NIP.
        teclear(o_LOGIN, R.id.o_ET_CLAVE, "0000");
        o_LOGIN.findViewById(R.id.o_BTN_SESION).performClick();
        aviso("NIP incorrecto");
        // Unknown phone; the NIP field still holds 0000.
        teclear(o_LOGIN, R.id.o_ET_CORREO, "5500000000");
        o_LOGIN.findViewById(R.id.o_BTN_SESION).performClick();
        aviso("Celular y/o contraseña incorrecto.");
        // Failed logins leave the stored JWT empty.
        assertTrue("".equals(Comunicacion.obtener_jwt(o_LOGIN)));
    }

    @Test
    public void inicio_de_sesion_y_vinculacion_con_el_sms() {
        Activity o_LOGIN = iniciar_sesion("5512345678", "1357");
        Activity o_VERIFICA = Anfitrion.siguiente(o_LOGIN, 15000);
        assertTrue(String.valueOf(o_VERIFICA), o_VERIFICA instanceof VerificaCuenta_);
        aviso("Se te ha enviado un SMS con el código de verificación");
        // Five digits, one short of the six the screen requires.
        teclear(o_VERIFICA, R.id.o_ET_CONFIRMACION, "12345");
        o_VERIFICA.findViewById(R.id.o_BTN_CONTINUAR).performClick();
        assertEquals("El código de verificación debe ser de 6 dígitos", ShadowToast.getTextOfLatestToast());
        String e_CODIGO = Servidor.texto(o_SERVIDOR.usuario("5512345678").o_DATOS, "CODIGO_VINCULACION");
        // Picks a six-digit code sure to differ from the real one: "999999" if the real code is
        // "000000", otherwise "000000".
        teclear(o_VERIFICA, R.id.o_ET_CONFIRMACION, e_CODIGO.equals("000000") ? "999999" : "000000");
        o_VERIFICA.findViewById(R.id.o_BTN_CONTINUAR).performClick();
        aviso("El código ingresado no es correcto");
        // Llega el SMS: SmsRetriever -> ReceptorSms -> "SMSRECEIVED" -> VerificaCuenta lo vincula
        Anfitrion.sms("5512345678");
        // The SMS code is applied without pressing Continuar, and a successful link opens the main
        // screen.
        Activity o_PRINCIPAL = Anfitrion.siguiente(o_VERIFICA, 15000);
        assertTrue(String.valueOf(o_PRINCIPAL), o_PRINCIPAL instanceof GestorFragmento);
        assertTrue(Comunicacion.existe_bandera(o_PRINCIPAL));
        // Exactly one device is linked after the SMS path.
        assertEquals(1, o_SERVIDOR.usuario("5512345678").o_DATOS.getAsJsonArray("VINCULADOS").size());
    }

    @Test
    public void la_sesion_iniciada_con_la_pantalla_fuera_sigue_y_el_codigo_recibido_vincula() {
        Activity o_LOGIN = iniciar_sesion("5512345678", "1357");
        // El usuario sale un momento de la pantalla antes de que llegue la respuesta
        Dialog o_DIALOGO = ShadowDialog.getLatestDialog();
        // The dialog was captured before leaving; the response must still close it while the login
        // screen is in the background.
        Anfitrion.segundo_plano(o_LOGIN);
        Anfitrion.esperar_cierre(o_DIALOGO);
        // Once the dialog has closed, the verification screen is expected to be up already, so no
        // wait budget is given.
        Activity o_VERIFICA = Anfitrion.siguiente(0);
        assertTrue(String.valueOf(o_VERIFICA), o_VERIFICA instanceof VerificaCuenta_);
        aviso("Se te ha enviado un SMS con el código de verificación");
        // El codigo llega por onReceive(String), sin haberse tecleado nada
        ((VerificaCuenta) o_VERIFICA).onReceive(Servidor.texto(o_SERVIDOR.usuario("5512345678").o_DATOS, "CODIGO_VINCULACION"));
        Activity o_PRINCIPAL = Anfitrion.siguiente(o_VERIFICA, 15000);
        assertTrue(String.valueOf(o_PRINCIPAL), o_PRINCIPAL instanceof GestorFragmento);
        // Linking through onReceive records one device, just as the typed and SMS paths do.
        assertEquals(1, o_SERVIDOR.usuario("5512345678").o_DATOS.getAsJsonArray("VINCULADOS").size());
    }

    /** Registro de e_NUEVO hasta la confirmacion del NIP, con el NIP 2468 ya creado */
    private Activity confirma_nip() {
        // Declared final so the anonymous Callable below can read it.
        final RegistroCelular o_CELULAR = (RegistroCelular) crear_cuenta();
        teclear(o_CELULAR, R.id.registro_celular, e_NUEVO);
        o_CELULAR.findViewById(R.id.registro_celular_continuar).performClick();
        // Waits for the data form to be on top of RegistroCelular once the number is accepted.
        Anfitrion.esperar(new Callable<Boolean>() {
            public Boolean call() {
                return Anfitrion.arriba(o_CELULAR) instanceof RegistroDatos;
            }
        }, 15000);
        // The data form's fields are found through o_CELULAR's view hierarchy.
        teclear(o_CELULAR, R.id.o_ET_NOMBRE, "Luis Pérez");
        teclear(o_CELULAR, R.id.o_ET_CORREO, "luis.perez@correo.example");
        // Fecha con el DatePickerFragment del formulario
        o_CELULAR.findViewById(R.id.o_LL_FECHAS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog just opened by tapping the date row is the date picker.
        DatePickerDialog o_FECHA = (DatePickerDialog) ShadowDialog.getLatestDialog();
        o_FECHA.updateDate(1990, 2, 5);
        // Pressing the positive button, not just calling updateDate, is what hands the date to the
        // form.
        o_FECHA.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        o_CELULAR.findViewById(R.id.o_RBTN_MUJER).performClick();
        o_CELULAR.findViewById(R.id.o_CB_TERMINOS).performClick();
        // Sending the form opens CreacionNip; 2468 is typed there once, then ConfirmaNip waits for
        // the second entry.
        o_CELULAR.findViewById(R.id.o_BTN_ENVIAR).performClick();

        Activity o_NIP = Anfitrion.siguiente(o_CELULAR, 5000);
        assertTrue(String.valueOf(o_NIP), o_NIP instanceof CreacionNip);
        Anfitrion.teclear_nip(o_NIP, "2468");
        Activity o_CONFIRMA = Anfitrion.siguiente(o_NIP, 5000);
        assertTrue(String.valueOf(o_CONFIRMA), o_CONFIRMA instanceof ConfirmaNip);
        return o_CONFIRMA;
    }

    /** Dispositivo nuevo: splash, carrusel y de ahi la pantalla que abre el boton */
    private Activity carrusel(int e_BOTON) {
        // With no saved session, the launch ends on the AdminPager carousel.
        Activity o_CARRUSEL = Anfitrion.arrancar();
        assertTrue(String.valueOf(o_CARRUSEL), o_CARRUSEL instanceof AdminPager);
        o_CARRUSEL.findViewById(e_BOTON).performClick();
        // Returns whichever activity the pressed button opens.
        return Anfitrion.siguiente(o_CARRUSEL, 5000);
    }

    private Activity crear_cuenta() {
        return carrusel(R.id.crear_cuenta);
    }

    private Activity iniciar_sesion(String e_TELEFONO, String e_NIP) {
        Activity o_LOGIN = carrusel(R.id.iniciar_sesion);
        // Login_ is the screen the iniciar_sesion button opens.
        assertTrue(String.valueOf(o_LOGIN), o_LOGIN instanceof Login_);
        teclear(o_LOGIN, R.id.o_ET_CORREO, e_TELEFONO);
        teclear(o_LOGIN, R.id.o_ET_CLAVE, e_NIP);
        // Returns right after the press, so each caller decides whether to wait for a toast or for
        // the next screen.
        o_LOGIN.findViewById(R.id.o_BTN_SESION).performClick();
        return o_LOGIN;
    }

    private static void teclear(Activity o_ACTIVIDAD, int e_ID, String e_TEXTO) {
        ((EditText) o_ACTIVIDAD.findViewById(e_ID)).setText(e_TEXTO);
    }

    /** Espera el aviso (Toast) con ese texto */
    private static void aviso(String e_TEXTO) {
        // Waits for a toast with that text, then checks it is the most recent toast and not an
        // older one.
        Anfitrion.esperar_aviso(e_TEXTO);
        assertEquals(e_TEXTO, ShadowToast.getTextOfLatestToast());
    }

}
