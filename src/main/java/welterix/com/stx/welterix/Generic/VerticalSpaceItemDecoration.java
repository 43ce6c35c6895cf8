package welterix.com.stx.welterix.Generic;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Deja e_ALTO pixeles de espacio bajo cada elemento de la lista.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int e_ALTO;

    public VerticalSpaceItemDecoration(int e_ALTO) {
        this.e_ALTO = e_ALTO;
    }

    @Override
    public void getItemOffsets(Rect o_MARGENES, View o_VISTA, RecyclerView o_PADRE, RecyclerView.State o_ESTADO) {
        o_MARGENES.bottom = e_ALTO;
    }
}
