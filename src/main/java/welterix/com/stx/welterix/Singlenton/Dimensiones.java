/*
 * Returns the screen's density factor, so 16 dp times 2.0 gives 32 px.
 */
package welterix.com.stx.welterix.Singlenton;

import android.content.Context;

public class Dimensiones {

    public static float obtenerDp(Context o_CONTEXTO)
    {
        return o_CONTEXTO.getResources().getDisplayMetrics().density;
    }
}
