/*
 * Runs the invite screen as a chain of two backend actions. A tap checks the phone length and
 * sends the check action. A successful reply shows the returned code and sends the registration
 * action for the same phone, and success on that one opens the SMS app. Both requests go through
 * enviar, and onEvent picks its branch from the action name that enviar stored. Replies arrive as
 * EventBus events, so the fragment reacts only while it is registered, between onResume and
 * onPause.
 */
package welterix.com.stx.welterix.GanaInvitando;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.rest.models.Responses;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Constact;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Pantalla para ganar dinero invitando amigos: ENVIO_DE_INVITACION revisa que el telefono se pueda
 * invitar y da el codigo del usuario; REGISTRO_DE_INVITACION la guarda y se abre el SMS con el codigo.
 */
public class GanaInvitando extends Fragment implements View.OnClickListener {

    TextView o_TV_CODIGO;
    EditText o_ET_TELEFONO;
    Button o_BTN_INVITAR;

    /**
     * e_TELEFONO is read once per tap and reused by both requests and by the SMS address; e_CODIGO
     * is filled by the first reply and read when the second one succeeds.
     */
    private String e_TELEFONO, e_CODIGO;
    /**
     * Kept in a field so onEvent can close the dialog opened by whichever enviar call is pending.
     */
    private ProgressDialog o_PROGRESO;

    public static GanaInvitando newInstance() {
        return new GanaInvitando();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_gana_invitando, o_PADRE, false);

        o_TV_CODIGO = (TextView) o_VISTA.findViewById(R.id.tvCodigo);
        o_ET_TELEFONO = (EditText) o_VISTA.findViewById(R.id.etTelefono);
        o_BTN_INVITAR = (Button) o_VISTA.findViewById(R.id.btnInvitar);

        ((TextView) o_VISTA.findViewById(R.id.tvInvita)).setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_TV_CODIGO.setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_ET_TELEFONO.setTypeface(Utilidad.recuperarAvenir(getActivity()));
        o_BTN_INVITAR.setTypeface(Utilidad.recuperarAvenir(getActivity()));

        o_BTN_INVITAR.setOnClickListener(this);
        return o_VISTA;
    }

    @Override
    public void onClick(View o_VISTA) {
        e_TELEFONO = o_ET_TELEFONO.getText().toString();
        // Only the length is checked, so any 10 characters pass, e.g. "5512345678"; 9 or 11
        // characters stop here before any dialog or request.
        if (e_TELEFONO.length() != 10) {
            Utilidad.mostrar_mensaje(getActivity(), "Ingresa un teléfono de 10 dígitos");
            return;
        }
        enviar("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ENVIO_DE_INVITACION");
    }

    /**
     * Manda JWT y TELEFONO a la accion; onEvent sabe cual contesta por Constact.e_WS_LLAMADO.
     */
    private void enviar(String e_ACCION) {
        // The last argument false makes the dialog not cancelable, so the user waits until onEvent
        // dismisses it.
        o_PROGRESO = ProgressDialog.show(getActivity(), "", "Enviando invitación", false);
        Map<String, String> o_ARRAY_JSON = new HashMap<>();
        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(getActivity()));
        o_ARRAY_JSON.put("TELEFONO", e_TELEFONO);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(new JSONObject(o_ARRAY_JSON), getActivity());
        Request o_PETICION = new Request(Comunicacion.obtener_fingerprint(getActivity()), o_JSON_PARSE);
        // Set before keyService so the name is already in place when the reply event is handled.
        Constact.e_WS_LLAMADO = e_ACCION;
        BackendService.keyService(getActivity(), o_PETICION, e_ACCION);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey o_EVENT_KEY) {
        if (o_PROGRESO != null)
            o_PROGRESO.dismiss();
        Responses restEventItem = o_EVENT_KEY.getItem();
        if (restEventItem == null) {
            Utilidad.mostrar_mensaje(getActivity(), R.string.error_generico);
            return;
        }
        try {
            if (restEventItem.isStatus()) {
                JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(restEventItem.getRespuesta(), getActivity());
                // Any RESPUESTA other than "OK", or a reply that cannot be decrypted, ends here
                // with only the dialog closed.
                if (o_DESCRY != null && "OK".equals(o_DESCRY.getString("RESPUESTA"))) {
                    if (Constact.e_WS_LLAMADO.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ENVIO_DE_INVITACION")) {
                        // Se puede invitar: mostrar el codigo y registrar la invitacion
                        e_CODIGO = o_DESCRY.getString("CODIGO");
                        o_TV_CODIGO.setText("Tu código de invitación: " + e_CODIGO);
                        o_TV_CODIGO.setVisibility(View.VISIBLE);
                        // This chained call opens a new dialog and overwrites e_WS_LLAMADO, so the
                        // next reply takes the else branch.
                        enviar("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.REGISTRO_DE_INVITACION");
                    } else {
                        // Clearing the field does not touch e_TELEFONO, which still holds the
                        // number used for the SMS address below.
                        o_ET_TELEFONO.setText("");
                        Utilidad.mostrar_mensaje(getActivity(), "Invitación enviada");
                        // El amigo recibe el codigo por SMS
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + e_TELEFONO))
                                .putExtra("sms_body", "Te invito a WelteRix, regístrate con mi código " + e_CODIGO));
                    }
                }
            } else {
                // On failure the reply text is a key into the exception table. No entry shows the
                // generic message, "LOGIN" ends the session, and anything else is shown as it is.
                String e_MENSAJE = Application.m_EXCEPCIONES.get(restEventItem.getRespuesta());
                if (e_MENSAJE == null) {
                    Utilidad.mostrar_mensaje(getActivity(), Application.e_EXCEPCION_MAESTRA);
                } else if (e_MENSAJE.equals("LOGIN")) {
                    Application.cierre_sesion(getActivity());
                    // NEW_TASK with CLEAR_TASK drops every activity of the task, so Back cannot
                    // return to this screen after the session is closed.
                    startActivity(new Intent(getActivity(), AdminPager.class).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    Utilidad.mostrar_mensaje(getActivity(), e_MENSAJE);
                }
            }
        } catch (Exception o_EX) {
            // A JSON error from a missing RESPUESTA or CODIGO lands here and is only logged; the
            // dialog is already closed by then.
            o_EX.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
