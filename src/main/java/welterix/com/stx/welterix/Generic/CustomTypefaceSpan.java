package welterix.com.stx.welterix.Generic;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span que aplica una fuente cargada de assets (TypefaceSpan sólo acepta familias del sistema).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface o_FUENTE;

    public CustomTypefaceSpan(String e_FAMILIA, Typeface o_FUENTE) {
        super(e_FAMILIA);
        this.o_FUENTE = o_FUENTE;
    }

    @Override
    public void updateDrawState(TextPaint o_PINTURA) {
        o_PINTURA.setTypeface(o_FUENTE);
    }

    @Override
    public void updateMeasureState(TextPaint o_PINTURA) {
        o_PINTURA.setTypeface(o_FUENTE);
    }
}
