package welterix.com.stx.welterix.Pago;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Vista previa de la camara para los lectores de codigos (LeerCodigo, LeerCodigoSideMenu,
 * LeerCupones). Al crearse la superficie arranca la vista previa, que entrega cada cuadro al
 * callback de vista previa, y pide el enfoque con el callback de enfoque; al destruirse la detiene.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera o_CAMARA;
    private Camera.PreviewCallback o_VISTA_PREVIA;
    private Camera.AutoFocusCallback o_AUTOFOCUS;

    public CameraPreview(Context o_CONTEXTO, Camera o_CAMARA, Camera.PreviewCallback o_VISTA_PREVIA, Camera.AutoFocusCallback o_AUTOFOCUS) {
        super(o_CONTEXTO);
        this.o_CAMARA = o_CAMARA;
        this.o_VISTA_PREVIA = o_VISTA_PREVIA;
        this.o_AUTOFOCUS = o_AUTOFOCUS;

        SurfaceHolder o_HOLDER = getHolder();
        o_HOLDER.addCallback(this);
        // Requerido antes de API 11 para que la camara dibuje en la superficie
        o_HOLDER.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder o_HOLDER) {
        try {
            // Los lectores fijan la pantalla en vertical
            o_CAMARA.setDisplayOrientation(90);
            o_CAMARA.setPreviewDisplay(o_HOLDER);
            o_CAMARA.setPreviewCallback(o_VISTA_PREVIA);
            o_CAMARA.startPreview();
            o_CAMARA.autoFocus(o_AUTOFOCUS);
        } catch (Exception o_EX) {
            // La camara ya liberada, sin superficie o sin enfoque automatico: no hay vista previa
            o_EX.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder o_HOLDER, int e_FORMATO, int e_ANCHO, int e_ALTO) {
        // La vista previa sigue con el mismo tamano; no se reinicia para no volver a leer
        // despues de que el lector la detuvo
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder o_HOLDER) {
        try {
            o_CAMARA.setPreviewCallback(null);
            o_CAMARA.stopPreview();
        } catch (Exception o_EX) {
            // El fragmento pudo liberar la camara antes (releaseCamera)
        }
    }
}
