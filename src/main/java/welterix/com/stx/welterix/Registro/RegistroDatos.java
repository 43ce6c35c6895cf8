/*
 * Collects the user's name, email, birth date and sex, plus acceptance of the terms, then starts
 * CreacionNip with these and the phone number from the fragment arguments. View binding and click
 * wiring come from annotations and are carried out by RegistroDatos_, which is why newInstance
 * returns that subclass. The birth date comes from the nested DatePickerFragment, which writes
 * day, month and year into the static text views. clicEnviar joins them as year-month-day.
 */
package welterix.com.stx.welterix.Registro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.utilities.Utilidad;

@EFragment( R.layout.fragment_registro_datos )
public class RegistroDatos extends Fragment{

    @ViewById
    TextView o_TV_NOMBRE;
    @ViewById
    TextView o_TV_CORREO;
    @ViewById
    TextView o_TV_FECHA;
    @ViewById
    TextView o_TV_SEXO;
    @ViewById
    TextView o_TV_TERMINOS;

    /**
     * These three are static so the static DatePickerFragment can set them without a reference to
     * this fragment.
     */
    @ViewById
    static
    TextView o_ET_DIA;
    @ViewById
    static
    TextView o_ET_MES;
    @ViewById
    static
    TextView o_ET_ANIO;

    @ViewById
    EditText o_ET_NOMBRE;
    @ViewById
    EditText o_ET_CORREO;

    @ViewById
    RadioButton o_RBTN_HOMBRE;
    @ViewById
    RadioButton o_RBTN_MUJER;
    @ViewById
    RadioButton o_RBTN_INDISTINTO;

    @ViewById
    CheckBox o_CB_TERMINOS;

    @ViewById
    Button o_BTN_ENVIAR;


    /**
     * Done on the name field moves focus to the email field; returning true consumes the action.
     */
    @EditorAction(R.id.o_ET_NOMBRE)
    public boolean editorAction(){
        o_ET_CORREO.requestFocus();
        return true;
    }

    public RegistroDatos() {
        // Required empty public constructor
    }

    /**
     * Returns the subclass because only it binds the annotated views and listeners; a plain
     * RegistroDatos would keep every field null.
     */
    public static RegistroDatos newInstance() {
        return new RegistroDatos_();
    }

    @Click(R.id.o_LL_FECHAS)
    public void clickFechas(){
        DatePickerFragment o_FRAGMENTO = new DatePickerFragment();
        // Shown with an empty tag through the activity's fragment manager, so it is not tied to
        // this fragment's lifecycle.
        o_FRAGMENTO.show(getActivity().getSupportFragmentManager(), "");

    }

    @Click(R.id.o_BTN_ENVIAR)
    public void clicEnviar(){
        String e_NOMBRE = o_ET_NOMBRE.getText().toString();
        String e_CORREO = o_ET_CORREO.getText().toString();

        // Checks run in this order: empty name, empty email, unchecked terms, invalid email
        // format; only the first failure is shown. The text is not trimmed, so a name of only
        // spaces passes the empty check.
        if("".equals(e_NOMBRE)){
            Utilidad.mostrar_mensaje( getActivity(), "Ingrese el nombre de usuario" );
        }else if ("".equals(e_CORREO)){
            Utilidad.mostrar_mensaje( getActivity(), "Se debe ingresar un correo" );
        }else if(!o_CB_TERMINOS.isChecked()){
            Utilidad.mostrar_mensaje( getActivity(), "Es necesario aceptar los términos y condiciones" );
        }else if(!Utilidad.validate_email( e_CORREO ) ){
            Utilidad.mostrar_mensaje( getActivity(), "El correo es incorrecto" );
        }else{
            Bundle o_PAQUETE = getArguments();
            // Without arguments the send silently does nothing, because the phone number would be
            // missing.
            if(o_PAQUETE != null){
                String e_TELEFONO = o_PAQUETE.getString("TELEFONO","");
                // Stays empty when no radio button is checked.
                String e_SEXO = "";

                if(o_RBTN_HOMBRE.isChecked()){
                    e_SEXO = "H"; //Hombre
                }else if (o_RBTN_MUJER.isChecked()){
                    e_SEXO = "M"; //Mujer
                }else if (o_RBTN_INDISTINTO.isChecked()){
                    e_SEXO = "LGBT"; //Indistinto
                }

                // Example: picking day 5 of the third month of 1990 gives "1990-03-05". If no date
                // was picked, the views' current layout text is used as is.
                String e_FECHA = o_ET_ANIO.getText() + "-" + o_ET_MES.getText() + "-" + o_ET_DIA.getText();


                Intent o_INTENT = new Intent(getActivity() ,CreacionNip.class);
                o_INTENT.putExtra("TELEFONO",e_TELEFONO);
                o_INTENT.putExtra("NOMBRE",e_NOMBRE);
                o_INTENT.putExtra("FECHA_NACIMIENTO",e_FECHA);
                o_INTENT.putExtra("SEXO",e_SEXO);
                o_INTENT.putExtra("CORREO",e_CORREO);

                startActivity(o_INTENT);
            }
        }


}

    @Click(R.id.o_TV_TERMINOS)
    public void clicTerminos(){

        // Opens the terms page in whatever app handles an ACTION_VIEW web link.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://registro.example/terminosycondiciones.php")));
    }

    /**
     * Called at the end of view binding, so every field used here is already set; it applies the
     * font and underlines the full terms label.
     */
    @AfterViews
    public void main(){

        Typeface o_FUENTE = Utilidad.recuperarAvenir(getActivity());
        o_TV_NOMBRE.setTypeface(o_FUENTE);
        o_TV_CORREO.setTypeface(o_FUENTE);
        o_TV_FECHA.setTypeface(o_FUENTE);
        o_ET_DIA.setTypeface(o_FUENTE);
        o_ET_MES.setTypeface(o_FUENTE);
        o_ET_ANIO.setTypeface(o_FUENTE);
        o_TV_SEXO.setTypeface(o_FUENTE);
        o_TV_TERMINOS.setTypeface(o_FUENTE);
        o_ET_NOMBRE.setTypeface(o_FUENTE);
        o_ET_CORREO.setTypeface(o_FUENTE);
        o_RBTN_HOMBRE.setTypeface(o_FUENTE);
        o_RBTN_MUJER.setTypeface(o_FUENTE);
        o_RBTN_INDISTINTO.setTypeface(o_FUENTE);
        o_BTN_ENVIAR.setTypeface(o_FUENTE);

        SpannableString e_EDITAR = new SpannableString(getResources().getString(R.string.terminos_salto));
        e_EDITAR.setSpan(new UnderlineSpan(), 0, e_EDITAR.length(), 0);
        o_TV_TERMINOS.setText(e_EDITAR);
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            Calendar o_CALENDARIO = Calendar.getInstance();
            int anio = o_CALENDARIO.get(Calendar.YEAR);
            int mes = o_CALENDARIO.get(Calendar.MONTH);
            int dia = o_CALENDARIO.get(Calendar.DAY_OF_MONTH);

            // The dialog opens on today's date, with this fragment as its date listener.
            DatePickerDialog o_DIALOGO =  new DatePickerDialog(getActivity(), this, anio, mes, dia);

            // Latest selectable date is 18 years ago
            o_CALENDARIO.add(Calendar.YEAR,-18);
            // The calendar is shifted only after the dialog was built with today's fields, so the
            // opening date is today while the maximum is 18 years back.
            o_DIALOGO.getDatePicker().setMaxDate(o_CALENDARIO.getTimeInMillis());
            return o_DIALOGO;
        }

        @Override
        public void onDateSet(DatePicker vista, int anio, int mes, int dia) {

            String e_DIA , e_MES , e_ANIO;

            // DatePicker months are zero-based, so one is added. Day and month are zero-padded to
            // two digits; example: mes 0, dia 7 gives "01" and "07".
            e_DIA = dia < 10 ? "0"+dia : ""+dia;
            e_MES = (mes+1) < 10 ? "0"+(mes+1) : ""+(mes+1);
            e_ANIO = ""+anio;

            o_ET_DIA.setText(e_DIA);
            o_ET_MES.setText(e_MES);
            o_ET_ANIO.setText(e_ANIO);

        }
    }
}
