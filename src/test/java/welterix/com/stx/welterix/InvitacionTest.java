package welterix.com.stx.welterix;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;
import welterix.com.stx.welterix.GanaInvitando.GanaInvitando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gana dinero invitando (menu lateral): la invitacion a un telefono nuevo se registra y se manda por
 * SMS con el codigo del usuario; a un telefono con cuenta muestra su mensaje y no se registra.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitacionTest {

    private GestorFragmento o_GESTOR;

    @Test
    public void invitacion_a_telefono_nuevo_se_registra_y_a_una_cuenta_existente_no() {
        Servidor o_SERVIDOR = Anfitrion.preparar();
        o_GESTOR = Anfitrion.principal("5512345678");
        Anfitrion.menu(o_GESTOR, R.id.nav_ganar_invitando);
        assertTrue(Anfitrion.arriba(o_GESTOR) instanceof GanaInvitando);

        invitar("5598765432", "Invitación enviada");
        assertEquals("Tu código de invitación: ANA100", ((TextView) o_GESTOR.findViewById(R.id.tvCodigo)).getText().toString());
        assertEquals(1, o_SERVIDOR.seccion("invitaciones").size());
        JsonObject o_INVITACION = o_SERVIDOR.seccion("invitaciones").get(0).getAsJsonObject();
        assertEquals("5512345678", o_INVITACION.get("INVITA").getAsString());
        assertEquals("5598765432", o_INVITACION.get("TELEFONO").getAsString());
        Intent o_SMS = shadowOf(o_GESTOR).getNextStartedActivity();
        assertEquals("smsto:5598765432", o_SMS.getDataString());
        assertTrue(o_SMS.getStringExtra("sms_body"), o_SMS.getStringExtra("sms_body").contains("ANA100"));

        // Luis ya tiene cuenta
        invitar("5533221100", "El usuario no puede ser invitado");
        assertEquals(1, o_SERVIDOR.seccion("invitaciones").size());
    }

    /** Teclea el telefono, pulsa Invitar y espera el mensaje */
    private void invitar(String e_TELEFONO, String e_MENSAJE) {
        ShadowToast.reset();
        ((EditText) o_GESTOR.findViewById(R.id.etTelefono)).setText(e_TELEFONO);
        o_GESTOR.findViewById(R.id.btnInvitar).performClick();
        assertTrue(e_MENSAJE + " / " + ShadowToast.getTextOfLatestToast(), Anfitrion.esperar_aviso(e_MENSAJE));
    }

}
