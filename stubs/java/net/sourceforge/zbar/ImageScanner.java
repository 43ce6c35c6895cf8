/*
 * Stand-in (stubs/) for zbar's ImageScanner, whose native code runs only on Android: it decodes the
 * frame's grey plane with com.google.zxing:core (QR and barcodes).
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
    private final SymbolSet a_RESULTADOS = new SymbolSet();

    public void setConfig(int e_SIMBOLO, int e_CONFIG, int e_VALOR) {
    }

    /** Devuelve cuantos codigos encontro en la imagen (0 o 1) */
    public int scanImage(Image o_IMAGEN) {
        a_RESULTADOS.clear();
        try {
            PlanarYUVLuminanceSource o_FUENTE = new PlanarYUVLuminanceSource(o_IMAGEN.a_DATOS, o_IMAGEN.e_ANCHO, o_IMAGEN.e_ALTO,
                    0, 0, o_IMAGEN.e_ANCHO, o_IMAGEN.e_ALTO, false);
            Map<DecodeHintType, Object> m_PISTAS = new EnumMap<>(DecodeHintType.class);
            m_PISTAS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Result o_RESULTADO = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(o_FUENTE)), m_PISTAS);
            a_RESULTADOS.add(new Symbol(o_RESULTADO.getText()));
        } catch (Exception o_EX) {
            /* Sin codigo en este cuadro */
        }
        return a_RESULTADOS.size();
    }

    public SymbolSet getResults() {
        return a_RESULTADOS;
    }
}
