/*
 * First PIN screen of registration: the user types a four-digit PIN on the same layout and keypad
 * that ConfirmaNip uses. onCreate styles and wires the keypad, then reads the registration fields
 * from the extras. onClick adds digits and lights indicators. At four digits it starts
 * ConfirmaNip, passing the PIN, the fields and the Facebook ID, then clears its own entry so that
 * a later return shows an empty keypad.
 */
package welterix.com.stx.welterix.Registro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

public class CreacionNip extends AppCompatActivity implements View.OnClickListener {
    /**
     * IB_FACEBOOK is forwarded under the same key, and "" when it is absent, which ConfirmaNip
     * treats as plain registration. If no extras arrive, all of these fields stay null.
     */
    String o_cadena = "", e_CELULAR, e_NOMBRE, e_FECHA, e_SEXO, e_CORREO, IB_FACEBOOK;
    Button[] m_BUTTONS = new Button[10], m_FOCOS_NIP = new Button[4];
    TextView o_TV_CANCELAR, o_TV_BORRAR;

    @Override
    protected void onCreate(Bundle m_SAVE_STATE) {
        super.onCreate(m_SAVE_STATE);
        setContentView(R.layout.actividad_nip);
        definir_elementos();
        TextView o_TV = (TextView) findViewById(R.id.titulo_nip);
        // The shared layout's title is replaced here. ConfirmaNip sets it from a string resource
        // instead.
        o_TV.setText("1.Crea tu NIP");
        Typeface o_AVENIR = Utilidad.recuperarAvenir(this);
        o_TV.setTypeface(o_AVENIR);
        o_TV_CANCELAR.setTypeface(o_AVENIR);
        o_TV_BORRAR.setTypeface(o_AVENIR);
        for (Button m_BUTTON : m_BUTTONS) {
            m_BUTTON.setOnClickListener(this);
            m_BUTTON.setTypeface(o_AVENIR);
        }
        o_TV_BORRAR.setOnClickListener(this);
        o_TV_CANCELAR.setOnClickListener(this);
        Bundle o_BUNDLE = getIntent().getExtras();
        // Each field defaults to "" when its key is missing. With no extras at all, a message is
        // shown but the keypad still works and forwards null fields.
        if (o_BUNDLE != null) {
            e_CELULAR = o_BUNDLE.getString("TELEFONO", "");
            e_NOMBRE = o_BUNDLE.getString("NOMBRE", "");
            e_FECHA = o_BUNDLE.getString("FECHA_NACIMIENTO", "");
            e_SEXO = o_BUNDLE.getString("SEXO", "");
            e_CORREO = o_BUNDLE.getString("CORREO", "");
            IB_FACEBOOK = o_BUNDLE.getString("IB_FACEBOOK", "");
        } else {
            Utilidad.mostrar_mensaje(this, "No se recibió la información");
        }
    }

    private void definir_elementos() {
        m_BUTTONS[1] = (Button) findViewById(R.id.nip_1);
        m_BUTTONS[2] = (Button) findViewById(R.id.nip_2);
        m_BUTTONS[3] = (Button) findViewById(R.id.nip_3);
        m_BUTTONS[4] = (Button) findViewById(R.id.nip_4);
        m_BUTTONS[5] = (Button) findViewById(R.id.nip_5);
        m_BUTTONS[6] = (Button) findViewById(R.id.nip_6);
        m_BUTTONS[7] = (Button) findViewById(R.id.nip_7);
        m_BUTTONS[8] = (Button) findViewById(R.id.nip_8);
        m_BUTTONS[9] = (Button) findViewById(R.id.nip_9);
        m_BUTTONS[0] = (Button) findViewById(R.id.nip_0);
        m_FOCOS_NIP[0] = (Button) findViewById(R.id.nip_foco_1);
        m_FOCOS_NIP[1] = (Button) findViewById(R.id.nip_foco_2);
        m_FOCOS_NIP[2] = (Button) findViewById(R.id.nip_foco_3);
        m_FOCOS_NIP[3] = (Button) findViewById(R.id.nip_foco_4);
        o_TV_BORRAR = (TextView) findViewById(R.id.btn_borrar_nip);
        o_TV_CANCELAR = (TextView) findViewById(R.id.btn_cancelar_nip);
    }

    /**
     * Returns true only when all ten keys, all four indicators and the delete label were found.
     */
    private boolean existan_elementos() {
        for (int e_INDEX = 0; e_INDEX < 10; e_INDEX++) {
            if (m_BUTTONS[e_INDEX] == null) {
                return false;
            }
        }
        for (int e_INDEX = 0; e_INDEX < 4; e_INDEX++) {
            if (m_FOCOS_NIP[e_INDEX] == null) {
                return false;
            }
        }
        if (o_TV_BORRAR == null)
            return false;
        else return true;
    }

    @Override
    public void onClick(View o_VIEW) {
        switch (o_VIEW.getId()) {
            case R.id.nip_1:
            case R.id.nip_2:
            case R.id.nip_3:
            case R.id.nip_4:
            case R.id.nip_5:
            case R.id.nip_6:
            case R.id.nip_7:
            case R.id.nip_8:
            case R.id.nip_9:
            case R.id.nip_0:
                // Same guard as ConfirmaNip: a fifth digit is ignored. For example, "481" plus 5
                // becomes "4815" and lights m_FOCOS_NIP[3].
                if (o_cadena.length() <= 3) {
                    Button o_BUTTON = (Button) o_VIEW;
                    o_cadena += o_BUTTON.getText().toString().trim();
                    m_FOCOS_NIP[o_cadena.length() - 1].setBackgroundResource(R.drawable.focos_nip_blancos);
                    // Once four digits are entered, the PIN and every field go to ConfirmaNip,
                    // which does the comparison and registration.
                    if (o_cadena.length() == 4) {
                        Intent o_INTENT = new Intent(this, ConfirmaNip.class);
                        o_INTENT.putExtra("NOMBRE", e_NOMBRE);
                        o_INTENT.putExtra("TELEFONO", e_CELULAR);
                        o_INTENT.putExtra("NIP", o_cadena);
                        o_INTENT.putExtra("SEXO", e_SEXO);
                        o_INTENT.putExtra("CORREO", e_CORREO);
                        o_INTENT.putExtra("FECHA_NACIMIENTO", e_FECHA);
                        o_INTENT.putExtra("IB_FACEBOOK", IB_FACEBOOK);
                        startActivity(o_INTENT);
                        // The entry is cleared right after ConfirmaNip starts, so cancelling there
                        // brings the user back to a blank keypad.
                        reset_elementos();
                    }
                }
                break;
            case R.id.btn_cancelar_nip:
                finish();
                break;
            case R.id.btn_borrar_nip:
                // Deleting removes the last digit and dims the indicator at the new length, which
                // is the one just vacated. Nothing happens when the entry is empty.
                if (o_cadena.length() > 0) {
                    o_cadena = o_cadena.substring(0, o_cadena.length() - 1);
                    m_FOCOS_NIP[o_cadena.length()].setBackgroundResource(R.drawable.focos_nip_transparentes);
                }
                break;
        }
    }

    /**
     * Clears the entry and dims every indicator, so the next digit lights the first one again.
     */
    private void reset_elementos() {
        o_cadena = "";
        for (Button o_FOCO : m_FOCOS_NIP) {
            o_FOCO.setBackgroundResource(R.drawable.focos_nip_transparentes);
        }
    }
}
