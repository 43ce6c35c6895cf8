package welterix.com.stx.welterix;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

@EActivity(R.layout.splash_screen)
public class SplashScreen extends AppCompatActivity {

    @AfterViews
    public void main(){
        /* Manejo de eventos */
        EventBus.getDefault().register(this);
        start_splash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inicia la revisión tras mostrar el splash durante 3 segundos
     */
    @UiThread(delay = 3000)
    public void start_splash(){
        proceso_revision();
    }

    /**
     * El proceso de revisión del splash screen consiste en validar la conexión, los permisos
     * y si es necesaria la descarga de la llave pública
     * En caso de estar todo listo se abre la siguiente pantalla
     */
    public void proceso_revision(){
        if(Application.verifica_conexion(this)){
            /* Si existe conexión a internet procede revisar los permisos */
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
            else{
                /* Si estan los permisos revisa si existe la llave publica */
                if(!Comunicacion.existe_llave_publica(this)){
                    /* Como primer paso obtiene el Fingerprint */
                    String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
                    /* Llamada al webService */
                    Request o_REQUEST = new Request(e_FINGERPRINT,"");
                    BackendService.keyService(this,o_REQUEST,"PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_LLAVE");
                }else{
                    llamar_splash();
                }
            }
        }else{
            new AlertDialog.Builder(this)
                    .setTitle("Error de comunicación")
                    .setMessage(R.string.sin_internet)
                    .setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            proceso_revision();
                        }
                    })
                    .setNegativeButton("CERRAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAffinity();
                        }
                    })
            .show();
        }
    }

    /**
     * Manejo de eventos después del llamado al wS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey eventKey ){
        if(eventKey.getItem()!= null && eventKey.getItem().isStatus()){
            /* Se realiza persistencia de la llave publica comunicada */
            String e_LLAVE_PUBLICA = eventKey.getItem().getRespuesta();
            if(!Comunicacion.guardar_llave_publica(e_LLAVE_PUBLICA,this)){
                Utilidad.mostrar_mensaje(this,R.string.no_permisos_escritura);
            }else{
                llamar_splash();
            }
        }else{
            if(eventKey.getItem() != null && eventKey.getItem().getRespuesta() != null){
                Utilidad.mostrar_mensaje(this,eventKey.getItem().getRespuesta());
            }else{
                Utilidad.mostrar_mensaje(this,R.string.error_generico);
            }
        }
    }

    /**
     * Método que decide qué pantalla abrir después del splash
     * */
    private void llamar_splash(){
        /* Se revisa si posee usuario enrolado o necesita cuenta activa */
        Class o_CLASE;
        if(Comunicacion.existe_bandera(this)){
            o_CLASE = GestorFragmento.class;
        }else if(!"".equals(Comunicacion.obtener_jwt(getApplicationContext()))) {
            o_CLASE = VerificaCuenta_.class;
        }else{
            o_CLASE = AdminPager.class;
        }

        startActivity( new Intent().setClass(this,o_CLASE ) );
        finish();
    }

    /**
     * Manejo del resultado de la solicitud de permisos
     */
    @Override
    public void onRequestPermissionsResult(int e_CODIGO_PREGUNTA,
                                           @NonNull String[] a_PERMISOS, @NonNull int[] a_RESULTADOS) {
        switch(e_CODIGO_PREGUNTA){
            case 1:
                if(a_PERMISOS.length>0){/* CUANDO HAY RESULTADOS: si falta alguno se avisa y se cierra */
                    for(int e_PERMISO:a_RESULTADOS){
                        if(e_PERMISO != PackageManager.PERMISSION_GRANTED){
                            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                                llamada_cierre_session();
                            }
                            return;
                        }
                    }
                    proceso_revision();
                }else{ /* CUANDO LA SOLICITUD SE CANCELA */
                    llamada_cierre_session();
                }
                break;
            default:
                llamada_cierre_session();
                break;
        }
    }

    /**
     * Cierre de la aplicación
     */
    private void llamada_cierre_session(){
        new AlertDialog.Builder(this)
                .setTitle("Permisos denegados")
                .setMessage("No se cuenta con los permisos necesarios")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                }).show();
    }
}
