/*
 * Runs the introduction screen. A ViewPager shows five image pages, and a row of five indicator
 * buttons marks the current page. Two buttons lead to account creation (RegistroCelular) or login
 * (Login_). When no public key is stored yet, onCreate asks BackendService.keyService for one and
 * shows a progress dialog. The reply comes back over EventBus as a RestEventKey to onEvent, which
 * either retries the request or saves the key and closes the dialog. The activity is subscribed to
 * EventBus only between onResume and onPause.
 */
package welterix.com.stx.welterix.MoveSplash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welterix.com.stx.welterix.Login_;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.Registro.RegistroCelular;
import welterix.com.stx.welterix.rest.models.Request;
import welterix.com.stx.welterix.services.BackendService;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

public class AdminPager extends AppCompatActivity implements View.OnClickListener{

    /**
     * Indicator buttons, indexed by page position, so index i belongs to page i. The length 5 must
     * match AdaptadorPantallaSlide.getCount().
     */
    Button[] o_SECCIONES;
    Button o_BTN_CREAR, o_BTN_LOGIN;
    ViewPager o_PAGINADOR;
    /**
     * Created only when the key has to be fetched, and closed by onEvent once the key is saved.
     */
    private ProgressDialog o_PROGRESO;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_admin_pager);

        // Inicialización de variables.
        o_SECCIONES = new Button[5];
        o_PAGINADOR = (ViewPager) findViewById(R.id.paginador);
        PagerAdapter o_ADAPTADOR_PAGINA;
        o_ADAPTADOR_PAGINA = new AdaptadorPantallaSlide(getSupportFragmentManager());
        o_PAGINADOR.setAdapter(o_ADAPTADOR_PAGINA);


        // Los botones de las secciones pequeñas.
        o_SECCIONES[0] = (Button) findViewById(R.id.seccion0);
        o_SECCIONES[1] = (Button) findViewById(R.id.seccion1);
        o_SECCIONES[2] = (Button) findViewById(R.id.seccion2);
        o_SECCIONES[3] = (Button) findViewById(R.id.seccion3);
        o_SECCIONES[4] = (Button) findViewById(R.id.seccion4);

        o_BTN_CREAR = (Button) findViewById(R.id.crear_cuenta);
        o_BTN_LOGIN = (Button) findViewById(R.id.iniciar_sesion);

        // The page-change listener below only reacts to later selections, so the first page's
        // indicator is lit here by hand.
        seleccionFoco(0); // Seleccionamos primera sección

        o_BTN_CREAR.setOnClickListener(this);
        o_BTN_LOGIN.setOnClickListener(this);

        o_PAGINADOR.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int e_POSICION)
            {
                seleccionFoco(e_POSICION);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // The key request only goes out when no key is stored. With a stored key there is no
        // dialog and no request.
        if(!Comunicacion.existe_llave_publica(this))
        {
            // Si aún no se tiene la public key guardada se debe obtener del servidor.
            Request request = new Request(Comunicacion.obtener_fingerprint(this), "");
            BackendService.keyService(AdminPager.this, request, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_LLAVE");
            // Shown after the request is sent, and kept open until onEvent has saved the key.
            o_PROGRESO = ProgressDialog.show(this, "", "Obteniendo información...");
        }
    }
     // Este metodo se ejecuta luego de comunicarse con el ws para obtener la llave pública
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackendService.RestEventKey eventkey)
    {
        // A missing item or a false status sends the same request again, with no retry limit. The
        // progress dialog stays open through each retry.
        if(eventkey.getItem() == null || !eventkey.getItem().isStatus())
        {
            Request request = new Request(Comunicacion.obtener_fingerprint(this), "");
            BackendService.keyService(this, request, "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_LLAVE");
        }

        else
        {
            String e_LLAVE_PUBLICA = eventkey.getItem().getRespuesta();
            // When the key cannot be stored, a write-permission message is shown and the progress
            // dialog is left open.
            if(!Comunicacion.guardar_llave_publica(e_LLAVE_PUBLICA,this))
            {
                Utilidad.mostrar_mensaje(this, R.string.no_permisos_escritura);
            }
            else
            {
                o_PROGRESO.dismiss();
            }
        }
    }

    /**
     * Paints all five indicators grey and then the chosen one white. For example, position 2 gives
     * grey, grey, white, grey, grey. The position must lie in 0–4 or the array access throws.
     */
    private void seleccionFoco(int e_POSICION)
    {
        for(Button o_BOTON : o_SECCIONES)
            o_BOTON.setBackgroundResource(R.drawable.foco_gris);

        o_SECCIONES[e_POSICION].setBackgroundResource(R.drawable.foco_blanco);
    }

    @Override
    public void onClick(View o_VIEW)
    {
        Intent o_INTENTO;
        // Only the two buttons registered in onCreate send clicks here, and any other id falls
        // through and does nothing.
        switch (o_VIEW.getId())
        {
            case R.id.crear_cuenta:
                o_INTENTO = new Intent(this, RegistroCelular.class);
                startActivity(o_INTENTO);
                break;

            case R.id.iniciar_sesion:
                o_INTENTO = new Intent(this, Login_.class);
                startActivity(o_INTENTO);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check skips a second registration, which EventBus would reject when onResume runs
        // again without an unregister in between.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Balances the registration in onResume, so key replies are delivered only while the
        // activity is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
    /**
     * Esta clase ayuda a generar las pantallas con las imagenes de presentación.
     */
    private class AdaptadorPantallaSlide extends FragmentStatePagerAdapter
    {
        AdaptadorPantallaSlide(FragmentManager o_ADMIN)
        {
            super(o_ADMIN);
        }

        /**
         * Called by the adapter whenever a page needs a fragment. FragmentStatePagerAdapter drops
         * off-screen fragments, so a page that is revisited gets a fresh instance.
         */
        @Override
        public Fragment getItem(int e_POSICION)
        {
            Fragment o_FRAGMENTO;

            switch (e_POSICION)
            {
                case 0:
                    o_FRAGMENTO = new Pagina1();
                    break;
                case 1:
                    o_FRAGMENTO = new Pagina2();
                    break;
                case 2:
                    o_FRAGMENTO = new Pagina3();
                    break;
                case 3:
                    o_FRAGMENTO = new Pagina4();
                    break;
                case 4:
                    o_FRAGMENTO = new Pagina5();
                    break;
                // Never reached, because getCount limits positions to 0–4.
                default:
                    o_FRAGMENTO = null;
            }

            return o_FRAGMENTO;
        }

        @Override
        public int getCount()
        {
            // Must equal the number of cases above and the size of o_SECCIONES. A larger value
            // would make getItem return null and seleccionFoco index out of range.
            return 5;
        }
    }
}
