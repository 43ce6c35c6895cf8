package welterix.com.stx.welterix.utilities;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Limita un campo numérico a e_ENTEROS dígitos antes del punto y e_DECIMALES después.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern o_PATRON;

    public DecimalDigitsInputFilter(int e_ENTEROS, int e_DECIMALES) {
        o_PATRON = Pattern.compile("^[0-9]{0," + e_ENTEROS + "}(\\.[0-9]{0," + e_DECIMALES + "})?$");
    }

    @Override
    public CharSequence filter(CharSequence o_FUENTE, int e_INICIO, int e_FIN, Spanned o_DESTINO, int e_DINICIO, int e_DFIN) {
        // Texto que resultaría del cambio; si no cumple el formato se rechaza el cambio
        String e_RESULTADO = o_DESTINO.subSequence(0, e_DINICIO).toString()
                + o_FUENTE.subSequence(e_INICIO, e_FIN)
                + o_DESTINO.subSequence(e_DFIN, o_DESTINO.length());
        return o_PATRON.matcher(e_RESULTADO).matches() ? null : "";
    }
}
