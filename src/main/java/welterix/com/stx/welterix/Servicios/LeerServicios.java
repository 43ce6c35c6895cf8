/*
 * Reads a receipt barcode with the camera for PagoUnServicio. Once the view exists, it either asks
 * for camera permission or opens the camera. Preview frames go to ZBar in onPreviewFrame. The
 * first decoded symbol is stored in the static e_RESULTADO, the phone vibrates, and the fragment
 * pops itself off the back stack. Autofocus re-arms itself every second while the camera is held.
 * The camera is released on leaving and again in onDestroy, and onDestroyView restores the drawer
 * and menu icon on the activity toolbar.
 */
package welterix.com.stx.welterix.Servicios;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import welterix.com.stx.welterix.MenuPagoPrincipal;
import welterix.com.stx.welterix.Pago.CameraPreview;
import welterix.com.stx.welterix.Pago.LeerCodigo;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Lee con la camara el codigo de barras de un recibo, como LeerCodigo. Deja la referencia en
 * e_RESULTADO y regresa a PagoUnServicio; al salir devuelve a la barra el boton del menu lateral.
 */
public class LeerServicios extends Fragment implements View.OnClickListener, Camera.PreviewCallback, Camera.AutoFocusCallback {

    // Referencia leida; PagoUnServicio la toma en onResume y la limpia en onDestroy
    public static String e_RESULTADO = "";

    /**
     * Null before the camera opens and after releaseCamera; the autofocus runnable and
     * releaseCamera both test for null.
     */
    private Camera o_CAMARA;
    /**
     * Created only once the camera opens, so onPreviewFrame can only run after iniciar_controles.
     */
    private ImageScanner e_ESCANER;
    /**
     * Kept so the permission callback and autofocus can reach the layout after onCreateView
     * returns.
     */
    View o_VIEW;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATER, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {
        View o_VISTA = o_INFLATER.inflate(R.layout.fragmento_scanner, o_PADRE, false);
        if (o_VISTA != null) {
            o_VIEW = o_VISTA;
            // Request code 1; the answer arrives in onRequestPermissionsResult, which then starts
            // the camera or shows the unavailable image.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                iniciar_controles();
            }
        }
        return o_VISTA;
    }

    @Override
    public void onPreviewFrame(byte[] e_BYTES, Camera o_CAMARA) {
        Camera.Size o_TAMANO = o_CAMARA.getParameters().getPreviewSize();
        // Y800: solo el plano de luminancia del cuadro
        Image o_CODIGO_BARRAS = new Image(o_TAMANO.width, o_TAMANO.height, "Y800");
        o_CODIGO_BARRAS.setData(e_BYTES);
        // scanImage returns the number of symbols found, so any nonzero value means at least one
        // barcode was decoded.
        if (e_ESCANER.scanImage(o_CODIGO_BARRAS) != 0) {
            Iterator<Symbol> o_ITERADOR = e_ESCANER.getResults().iterator();
            if (o_ITERADOR.hasNext()) {
                // Only the first symbol is used, with surrounding spaces trimmed; for example, "
                // 123 " becomes "123".
                e_RESULTADO = o_ITERADOR.next().getData().trim();
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                // regresar releases the camera first, so no more frames arrive after a result.
                regresar();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int e_CODIGO_PREGUNTA, @NonNull String[] a_PERMISOS, @NonNull int[] a_RESULTADOS) {
        super.onRequestPermissionsResult(e_CODIGO_PREGUNTA, a_PERMISOS, a_RESULTADOS);
        // An empty results array is what an interrupted request gives; it is treated like a
        // denial, and the camera is never opened.
        if (a_RESULTADOS.length == 0 || a_RESULTADOS[0] != PackageManager.PERMISSION_GRANTED) {
            o_VIEW.findViewById(R.id.btn_flashlight).setVisibility(View.GONE);
            o_VIEW.findViewById(R.id.iv_no_disponible).setVisibility(View.VISIBLE);
        } else {
            iniciar_controles();
        }
    }

    @Override
    public void onAutoFocus(boolean e_ESTADO, Camera o_CAMARA) {
        // Vuelve a enfocar cada segundo mientras la camara siga abierta
        o_VIEW.postDelayed(new Runnable() {
            public void run() {
                if (LeerServicios.this.o_CAMARA != null)
                    LeerServicios.this.o_CAMARA.autoFocus(LeerServicios.this);
            }
        }, 1000);
    }

    @Override
    public void onClick(View o_VISTA) {
        switch (o_VISTA.getId()) {
            // Tapping the "Teclear referencia" legend goes back without a result, so the reference
            // can be typed by hand.
            case R.id.mensaje_scanner:
                regresar();
                break;
            case R.id.btn_flashlight:
                Camera.Parameters o_PARAMETROS = o_CAMARA.getParameters();
                // Toggles on the current mode: in TORCH it switches to OFF and shows flash_off; in
                // any other mode it switches to TORCH and shows flash_on.
                boolean e_ENCENDIDA = Camera.Parameters.FLASH_MODE_TORCH.equals(o_PARAMETROS.getFlashMode());
                o_PARAMETROS.setFlashMode(e_ENCENDIDA ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                o_CAMARA.setParameters(o_PARAMETROS);
                ((ImageView) o_VISTA).setImageDrawable(ContextCompat.getDrawable(getActivity(), e_ENCENDIDA ? R.drawable.flash_off : R.drawable.flash_on));
                break;
        }
    }

    private void iniciar_controles() {
        // Locks portrait while the scanner is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        o_CAMARA = LeerCodigo.getCameraInstance();
        // A null camera only shows a toast; the scanner, preview and listeners are then never set
        // up.
        if (o_CAMARA == null) {
            Utilidad.mostrar_mensaje(getActivity(), "Camara no disponible");
        } else {
            e_ESCANER = new ImageScanner();
            // Symbol type 0 applies the setting to all symbologies. A density of 3 scans every
            // third column and row of each frame.
            e_ESCANER.setConfig(0, Config.X_DENSITY, 3);
            e_ESCANER.setConfig(0, Config.Y_DENSITY, 3);
            ((FrameLayout) o_VIEW.findViewById(R.id.cameraPreview)).addView(new CameraPreview(getActivity(), o_CAMARA, this, this));
            TextView o_LEYENDA = (TextView) o_VIEW.findViewById(R.id.mensaje_scanner);
            o_LEYENDA.setTypeface(Utilidad.recuperarAvenirBlack(getActivity()));
            o_LEYENDA.setText("Teclear referencia");
            o_LEYENDA.setOnClickListener(this);
            o_VIEW.findViewById(R.id.btn_flashlight).setOnClickListener(this);
        }
    }

    /** Regresa al formulario del pago; su titulo es el anterior de la pila */
    private void regresar() {
        // The camera is released before popping, so the preview callback cannot fire on a fragment
        // that is leaving.
        releaseCamera();
        getActivity().getSupportFragmentManager().popBackStack();
        // This pops the scanner's own title; the stack must still hold the form's title, or
        // lastElement throws NoSuchElementException.
        Application.a_PILA_NOMBRES.pop();
        Application.a_ETIQUETA_TITULO.get(0).setText(Application.a_PILA_NOMBRES.lastElement());
    }

    private void releaseCamera() {
        if (o_CAMARA != null) {
            // The callback is cleared before release, so no queued frame reaches onPreviewFrame
            // after the camera is gone.
            o_CAMARA.setPreviewCallback(null);
            o_CAMARA.release();
            o_CAMARA = null;
        }
    }

    @Override
    public void onDestroyView() {
        // PagoUnServicio quito el boton del menu lateral y cerro el menu al abrir el lector
        Toolbar o_TOOLBAR = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Puts back the static drawer icon and unlocks the drawer, undoing what was done when the
        // reader opened.
        o_TOOLBAR.setNavigationIcon(MenuPagoPrincipal.o_ICONO_HAMBURGUESA);
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This covers exits that skip regresar, such as the back key; releaseCamera does nothing
        // if the camera is already null.
        releaseCamera();
        super.onDestroy();
    }
}
