package welterix.com.stx.welterix.Generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView cuyo alto sigue al ancho en proporción 3:2, para que las celdas de la
 * cuadrícula de servicios queden iguales sin importar el tamaño del logo.
 */
public class ImageViewRectangular extends ImageView {

    public ImageViewRectangular(Context o_CONTEXTO) {
        super(o_CONTEXTO);
    }

    public ImageViewRectangular(Context o_CONTEXTO, AttributeSet o_ATRIBUTOS) {
        super(o_CONTEXTO, o_ATRIBUTOS);
    }

    public ImageViewRectangular(Context o_CONTEXTO, AttributeSet o_ATRIBUTOS, int e_ESTILO) {
        super(o_CONTEXTO, o_ATRIBUTOS, e_ESTILO);
    }

    @Override
    protected void onMeasure(int e_ANCHO_MEDIDA, int e_ALTO_MEDIDA) {
        super.onMeasure(e_ANCHO_MEDIDA, e_ALTO_MEDIDA);
        int e_ANCHO = getMeasuredWidth();
        setMeasuredDimension(e_ANCHO, e_ANCHO * 2 / 3);
    }
}
