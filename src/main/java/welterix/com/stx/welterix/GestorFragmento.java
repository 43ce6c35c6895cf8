/*
 * Hosts the main screen: a toolbar, a side navigation drawer and one content frame whose fragment
 * is swapped as the user picks drawer items. Each section is opened by popping the fragment back
 * stack down to the home entry and pushing one new entry, while the shared name stack in
 * Application is trimmed to its first element and given the section's title, so back navigation
 * returns home in one step. Opening the drawer fetches the balance, name and profile image from
 * the server with encrypted payloads. Location updates are registered once fine location is
 * granted and removed in onStop.
 */
package welterix.com.stx.welterix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import welterix.com.stx.welterix.AbonoTarjeta.AbonarSaldoTarjeta;
import welterix.com.stx.welterix.Cupones.Cupones;
import welterix.com.stx.welterix.EdoCuenta.EstadoCuenta;
import welterix.com.stx.welterix.GanaInvitando.GanaInvitando;
import welterix.com.stx.welterix.Generic.CustomTypefaceSpan;
import welterix.com.stx.welterix.Generic.Localizacion;
import welterix.com.stx.welterix.Giftcard.CatalogoGiftcard;
import welterix.com.stx.welterix.Lovemark.DirectorioLovemark;
import welterix.com.stx.welterix.Lovemark.Paginador;
import welterix.com.stx.welterix.Mapas.Mapas;
import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.Pago.MenuPagoPrincipalSideMenu_;
import welterix.com.stx.welterix.Perfil.AdmonPerfil;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

/**
 * Main activity that keeps its fragment back stack and Application.a_PILA_NOMBRES in step, one
 * title name per back-stack entry; onBackPressed relies on that pairing to restore the toolbar.
 */
public class GestorFragmento extends AppCompatActivity
{
    /**
     * Static, so it outlives the instance; it is reassigned to this activity's support fragment
     * manager on each onCreate.
     */
    public static FragmentManager o_ADMIN_FRAGMENTOS;
    DrawerLayout o_DRAWER_LAYOUT;
    ActionBarDrawerToggle o_DRAWER_TOOGLE;
    Toolbar o_TOOLBAR;
    NavigationView o_VISTA_NAVEGACION;

    TextView o_TV_SALDO;
    TextView o_TV_NOMBRE;

    /**
     * Static flag shared by every instance: true once the profile image has been shown or
     * downloaded, so later drawer openings skip the request. onCreate resets it, so a new activity
     * instance fetches again.
     */
    public static boolean e_CONSULTA_IMAGEN = false;
    ImageView o_IMAGEN_USUARIO;
    LocationManager o_ADMIN_LOCALIZACION;
    LocationListener locationListener;
    /**
     * Chosen location provider; empty means neither the network nor the GPS provider was enabled,
     * and configurarProveedorGPS then registers nothing.
     */
    String e_PROVEEDOR="";
    /** Once location is refused, onResume does not ask again. */
    boolean e_LOCALIZACION_NEGADA = false;

    /**
     * Builds the UI, opens the home fragment with its title name, binds the drawer header views
     * and either starts location setup or asks for permissions.
     */
    @Override
    protected void onCreate(Bundle o_BUNDLE)
    {
        super.onCreate(o_BUNDLE);

        setContentView(R.layout.actividad_principal);

        o_ADMIN_FRAGMENTOS = getSupportFragmentManager();
        o_TOOLBAR = (Toolbar) findViewById(R.id.toolbar);
        // The same colour that onBackPressed restores once the name stack is back to one element;
        // section items replace it with naranja_token.
        o_TOOLBAR.setBackgroundColor(Color.parseColor("#88000000"));
        // a_ETIQUETA_TITULO holds the toolbar title label at index 0; clearing first keeps it to
        // that single view across recreations, and every get(0) in this class depends on it. The
        // label is hidden on home and shown on sections.
        Application.a_ETIQUETA_TITULO.clear();
        Application.a_ETIQUETA_TITULO.add((TextView) o_TOOLBAR.findViewById(R.id.titulo_toolbar));
        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.GONE);
        setSupportActionBar(o_TOOLBAR);

        o_DRAWER_LAYOUT = (DrawerLayout) findViewById(R.id.drawer_layout);
        o_DRAWER_TOOGLE = instalar_drawer_toggle();
        o_DRAWER_LAYOUT.addDrawerListener(o_DRAWER_TOOGLE);
        o_VISTA_NAVEGACION = (NavigationView) findViewById(R.id.navigation_view);

        Typeface o_FUENTE = Utilidad.recuperarAvenir(this);

        Menu o_MENU_NAVEGACION = o_VISTA_NAVEGACION.getMenu();

        // Applies the font from Utilidad.recuperarAvenir to each menu title through a span
        // covering the whole text; Menu.size counts only top-level items, so items inside submenus
        // are not visited.
        for (int e_INDICE = 0; e_INDICE < o_MENU_NAVEGACION.size(); e_INDICE++)
        {
            MenuItem o_MENU_ITEM = o_MENU_NAVEGACION.getItem(e_INDICE);
            SpannableString e_NUEVO_TITULO = new SpannableString(o_MENU_ITEM.getTitle());
            e_NUEVO_TITULO.setSpan(new CustomTypefaceSpan("", o_FUENTE), 0, e_NUEVO_TITULO.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            o_MENU_ITEM.setTitle(e_NUEVO_TITULO);
        }

        instalar_contenido_navegador(o_VISTA_NAVEGACION);

        // This is the first transaction, so reset_fragmentos pops nothing and home becomes
        // back-stack entry 1. It pairs with the single name pushed below, and
        // onBackPressed depends on that pairing.
        abrirTransicionFragmento(PantallaPrincipal.newInstance());

        definir_titulo("Pantalla principal");

        // The name stack lives in Application, so clearing drops names left by an earlier instance
        // before home's name is pushed.
        Application.a_PILA_NOMBRES.clear();
        Application.a_PILA_NOMBRES.add("Pantalla principal");

        // Empties the default action-bar title so only the custom toolbar label shows text.
        setTitle("");

        View o_CABECERA = o_VISTA_NAVEGACION.getHeaderView(0);

        // Header views are bound only when the navigation view has a header; obtener_saldo and the
        // profile-image code write into these fields.
        if (o_CABECERA != null)
        {
            o_TV_SALDO = (TextView) o_CABECERA.findViewById(R.id.cantidad_saldo);
            o_TV_SALDO.setTypeface(o_FUENTE);

            o_TV_NOMBRE = (TextView) o_CABECERA.findViewById(R.id.nombre_contacto);
            o_TV_NOMBRE.setTypeface(o_FUENTE);

            o_IMAGEN_USUARIO = (ImageView) o_CABECERA.findViewById(R.id.imagen_contacto);
            e_CONSULTA_IMAGEN = false;
        }

        // The listener is created before any permission check, so configurarProveedorGPS can
        // register it later from onRequestPermissionsResult or onResume.
        o_ADMIN_LOCALIZACION = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new Localizacion();

        // Only fine location is checked; when granted the provider is picked at once, otherwise
        // request code 1 asks for the whole group, camera included, and the answer arrives in
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            configurarLocalizacion();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA},1);
        }
    }

    /**
     * Prefers the network provider and falls back to GPS; with neither enabled it leaves
     * e_PROVEEDOR empty and returns without registering. For example, with network off and GPS on,
     * updates come from GPS.
     */
    private void configurarLocalizacion()
    {
        boolean e_ES_RED_HABILITADA = o_ADMIN_LOCALIZACION.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        e_PROVEEDOR = "";

        if(e_ES_RED_HABILITADA)
        {
            e_PROVEEDOR = LocationManager.NETWORK_PROVIDER;
        }
        else
        {
            boolean e_ES_GPS_HABILITADA = o_ADMIN_LOCALIZACION.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if(e_ES_GPS_HABILITADA)
                e_PROVEEDOR = LocationManager.GPS_PROVIDER;
            else
                return;
        }

        configurarProveedorGPS();
    }

    /**
     * Registers the Localizacion listener for updates at least 1000 ms apart with no minimum
     * distance; the permission is checked again because requestLocationUpdates requires it at the
     * call.
     */
    private void configurarProveedorGPS()
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && !"".equals(e_PROVEEDOR))
            o_ADMIN_LOCALIZACION.requestLocationUpdates(e_PROVEEDOR, 1000, (float) 0, locationListener);
    }

    /**
     * Request code 1 is the permission group asked for by onCreate and onResume; any other code is
     * handed on to the fragment at index 1 of the manager's getFragments list.
     */
    @Override
    public void onRequestPermissionsResult(int e_CODIGO_PREGUNTA, @NonNull String[] a_PERMISOS, @NonNull int[] a_RESULTADOS)
    {
        switch (e_CODIGO_PREGUNTA)
        {
            case 1:
                // An empty permissions array is delivered when the request is interrupted, and
                // nothing is done then. A refusal shows the location-denied message and skips the
                // location setup only while location itself is refused; a refused camera does not.
                if (a_PERMISOS.length > 0)
                {
                    for (int e_PERMISO : a_RESULTADOS)
                    {
                        if (e_PERMISO != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        {
                            e_LOCALIZACION_NEGADA = true;
                            Utilidad.mostrar_mensaje(GestorFragmento.this, "El permiso de localización fue negado");
                            return;
                        }
                    }

                    // Reached when every result was granted, or when fine location is granted even
                    // though another entry was refused, so the provider is chosen now.
                    configurarLocalizacion();
                }
                break;

            default:
                Fragment o_FRAGMENTO = getSupportFragmentManager().getFragments().get(1);
                o_FRAGMENTO.onRequestPermissionsResult(e_CODIGO_PREGUNTA, a_PERMISOS, a_RESULTADOS);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume registers the updates again because onStop removes them, choosing the provider
        // afresh in case one was enabled meanwhile. Without permission, and unless it was already
        // refused, the same request code 1 is used, so the result reaches the location branch.
        if(o_ADMIN_LOCALIZACION != null)
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                configurarLocalizacion();
            }
            else if(!e_LOCALIZACION_NEGADA)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA}, 1);
            }
        }
    }

    /**
     * Removing updates stops the listener while the activity is not visible; it runs before
     * super.onStop and is matched by the registration in onResume.
     */
    @Override
    protected void onStop()
    {
        if(o_ADMIN_LOCALIZACION != null)
        {
            o_ADMIN_LOCALIZACION.removeUpdates(locationListener);
        }

        super.onStop();
    }

    //**********************************************************************************************
    // Metodo para recuperar el saldo actual del usuario.
    //**********************************************************************************************
    private void obtener_saldo()
    {
        // The session JWT is wrapped in a JSON object, encrypted by
        // Comunicacion.encriptar_llave_publica and sent as PAYLOAD, with the device fingerprint
        // sent beside it unencrypted.
        RequestParams o_PARAMETROS = new RequestParams();
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(GestorFragmento.this);
        Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();

        o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(GestorFragmento.this));

        JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
        String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, GestorFragmento.this);

        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_JSON_PARSE);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();

        // The request is asynchronous, so both handlers run later; a failure only prints the body
        // and leaves the header text as it was.
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_SALDO", o_PARAMETROS, new ManejadorRespuestaJson()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                System.out.println(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA)
            {
                try
                {
                    // A successful reply carries RETURN as an encrypted string, a failed one as an
                    // object holding ERROR_CODE, so each branch reads it in its own shape.
                    if (o_RESPUESTA.getBoolean("success"))
                    {
                        String e_RETURN = o_RESPUESTA.getString("RETURN");

                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, GestorFragmento.this);

                        // When decryption yields null the balance and name labels are left
                        // unchanged.
                        if(o_DESCRY != null)
                        {
                            Double e_SALDO = o_DESCRY.getDouble("SALDO");

                            // Locale.US fixes comma grouping and a dot decimal whatever the device
                            // locale: a SALDO of 1234.5 becomes "Saldo:$1,234.50".
                            Formatter o_FORMATO = new Formatter(Locale.US);
                            GestorFragmento.this.o_TV_SALDO.setText(o_FORMATO.format("Saldo:$%,.2f", e_SALDO).toString());

                            String e_NOMBRE = o_DESCRY.getString("NOMBRE");
                            GestorFragmento.this.o_TV_NOMBRE.setText(e_NOMBRE);
                        }
                    } else
                    {
                        String e_ERROR_CODE = o_RESPUESTA.getJSONObject("RETURN").getString("ERROR_CODE");
                        // ERROR_CODE is mapped through Application.m_EXCEPCIONES: no entry shows
                        // the generic e_EXCEPCION_MAESTRA text, the value LOGIN ends the session
                        // and restarts at AdminPager in a new task with the old one cleared, and
                        // any other value is shown as the message.
                        String e_CODIGO = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                        if (e_CODIGO == null)
                        {
                            Utilidad.mostrar_mensaje(GestorFragmento.this, Application.e_EXCEPCION_MAESTRA);
                        } else if (e_CODIGO.equals("LOGIN"))
                        {
                            Application.cierre_sesion(GestorFragmento.this);

                            startActivity(new Intent(GestorFragmento.this, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else
                        {
                            Utilidad.mostrar_mensaje(GestorFragmento.this, e_CODIGO);
                        }
                    }

                } catch (Exception o_EX)
                {
                    // Missing keys or wrong types in the reply raise a JSONException, caught here
                    // along with anything else and only printed.
                    o_EX.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the profile image once per activity lifetime: a stored file is used directly,
     * otherwise the server is asked for the image and the reply is cached in internal storage.
     */
    private void obtenerImagenPerfil()
    {
        if(!e_CONSULTA_IMAGEN)
        {
            if(mostrarImagenRedonda())
            {
                e_CONSULTA_IMAGEN = true;
            }
            else
            {
                // This branch runs only after mostrarImagenRedonda found no file, so the date
                // below normally falls back to Date(0).
                Date o_FECHA;
                String e_FECHA;

                try
                {
                    File o_FILE = new File(getFilesDir() + "/imagen_perfil.png");

                    if (!o_FILE.exists() || o_FILE.isDirectory())
                    {
                        o_FECHA = null;
                    } else
                    {
                        long e_MILISEGUNDOS = o_FILE.lastModified();

                        o_FECHA = new Date(e_MILISEGUNDOS);
                    }

                    if (o_FECHA == null)
                    {
                        o_FECHA = new Date(0);
                    }

                    // DateFormat.format uses the device's default time zone, so the text sent as
                    // FECHA_IMAGEN depends on it, even for Date(0).
                    e_FECHA = DateFormat.format("yyyy-MM-dd HH:mm:ss", o_FECHA).toString();
                }catch (Exception o_EX)
                {
                    // A failure while reading the file or formatting returns before any request,
                    // leaving e_CONSULTA_IMAGEN false so the next drawer opening tries again.
                    o_EX.printStackTrace();
                    return;
                }

                RequestParams o_PARAMETRO = new RequestParams();

                String e_FINGERPRINT = Comunicacion.obtener_fingerprint(this);
                Map<String, String> o_ARRAY_JSON = new HashMap<String, String>();

                o_ARRAY_JSON.put("JWT", Comunicacion.obtener_jwt(this));
                o_ARRAY_JSON.put("FECHA_IMAGEN", e_FECHA);

                JSONObject o_JSON_OBJECT = new JSONObject(o_ARRAY_JSON);
                String o_JSON_PARSE = Comunicacion.encriptar_llave_publica(o_JSON_OBJECT, this);

                o_PARAMETRO.put("FINGERPRINT", e_FINGERPRINT);
                o_PARAMETRO.put("PAYLOAD", o_JSON_PARSE);

                AsyncHttpClient o_CLIENTE = new AsyncHttpClient();

                // FileAsyncHttpResponseHandler saves the reply body to a temporary file, which
                // onSuccess then decodes.
                o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_IMAGEN_PERFIL", o_PARAMETRO, new FileAsyncHttpResponseHandler(this)
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File f_FILE)
                    {
                        // e_CONSULTA_IMAGEN stays false here, so every later drawer opening
                        // retries the download.
                        System.out.println("Error imagen de perfil");
                        Utilidad.mostrar_mensaje(GestorFragmento.this, "Error imagen de perfil");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, File f_FILE)
                    {
                        Bitmap b_FOTO = BitmapFactory.decodeFile(f_FILE.getAbsolutePath());

                        // Set before the decode result is checked, so even an undecodable reply
                        // stops further requests until a new onCreate resets the flag.
                        e_CONSULTA_IMAGEN = true;

                        if (b_FOTO == null)
                        {
                            mostrarImagenRedonda();
                        } else
                        {
                            o_IMAGEN_USUARIO.setImageBitmap(b_FOTO);

                            try
                            {
                                // Writes to the same internal path that mostrarImagenRedonda
                                // reads, so later openings use this copy; the bitmap is stored
                                // with JPEG compression at quality 100.
                                FileOutputStream fileOutputStream = getApplicationContext().openFileOutput("imagen_perfil.png", Context.MODE_PRIVATE);
                                b_FOTO.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();

                                // Reloads the view from the written file; if writing throws, the
                                // downloaded bitmap set above stays on screen.
                                mostrarImagenRedonda();
                            } catch (Exception o_EX)
                            {
                                o_EX.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Decodes the file at getFilesDir()/imagen_perfil.png into the header image view and reports
     * whether that path exists; a path that exists but cannot be decoded still returns true after
     * a null bitmap is set.
     */
    private boolean mostrarImagenRedonda()
    {
        boolean e_EXISTE_IMAGEN;
        File o_FILE = new File(getFilesDir() + "/imagen_perfil.png");

        if (o_FILE.exists())
        {
            Bitmap b_IMAGEN = BitmapFactory.decodeFile(getFilesDir() + "/imagen_perfil.png");

            o_IMAGEN_USUARIO.setImageBitmap(b_IMAGEN);

            e_EXISTE_IMAGEN = true;
        }
        else
        {
            e_EXISTE_IMAGEN = false;
        }

        return e_EXISTE_IMAGEN;
    }

    /**
     * Pops entries until e_NUMERO_MINIMO remain, counting down from the size read once at the
     * start, since popBackStack is asynchronous: with 3 entries and a minimum of 1 it queues 2
     * pops, keeping the home entry. It also clears DirectorioLovemark.e_ESTA_ANIMADO.
     */
    private void reset_fragmentos(int e_NUMERO_MINIMO)
    {
        for(int e_INDEX = o_ADMIN_FRAGMENTOS.getBackStackEntryCount(); e_INDEX > e_NUMERO_MINIMO; e_INDEX--)
            o_ADMIN_FRAGMENTOS.popBackStack();

        if(DirectorioLovemark.e_ESTA_ANIMADO)
            DirectorioLovemark.e_ESTA_ANIMADO = false;
    }

    /**
     * Pops Application.a_PILA_NOMBRES down to its first element, the home name; an empty or
     * one-element stack is left as is. It does not touch the displayed title, so callers set that
     * separately, before or after.
     */
    private void reset_titulos()
    {
        for(int e_INDEX = Application.a_PILA_NOMBRES.size(); e_INDEX > 1; e_INDEX--)
            Application.a_PILA_NOMBRES.pop();
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with no focused view
     * nothing happens.
     */
    private void quitar_teclado()
    {
        View o_VISTA = getCurrentFocus();

        if (o_VISTA != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(o_VISTA.getWindowToken(), 0);
        }
    }

    /**
     * Looks the label up by id on each call; it is the same toolbar view stored at index 0 of
     * a_ETIQUETA_TITULO.
     */
    private void definir_titulo(String e_TITULO)
    {
        ((TextView) o_TOOLBAR.findViewById(R.id.titulo_toolbar)).setText(e_TITULO);
    }

    /**
     * Links the toolbar and the drawer; each opening also hides the keyboard and refreshes the
     * balance, name and profile image.
     */
    private ActionBarDrawerToggle instalar_drawer_toggle()
    {
        return new ActionBarDrawerToggle(this, o_DRAWER_LAYOUT, o_TOOLBAR, R.string.abrir_toggle, R.string.cerrar_toggle)
        {
            @Override
            public void onDrawerOpened(View o_DRAWER)
            {
                super.onDrawerOpened(o_DRAWER);

                quitar_teclado();

                obtener_saldo();

                obtenerImagenPerfil();
            }
        };
    }

    /**
     * Routes drawer selections two ways: items that set o_CLASE get their fragment built by
     * reflection after the switch, while items with a newInstance factory open it inside the case
     * and return at once. Both reset the name stack to home and push one name, recolour the
     * toolbar with naranja_token, show the title label and hide the view that onBackPressed shows
     * again at home.
     */
    private void instalar_contenido_navegador(NavigationView o_NAVEGADOR)
    {
        o_NAVEGADOR.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem o_ELEMENTO)
            {
                Class o_CLASE = null;

                switch (o_ELEMENTO.getItemId())
                {
                    case R.id.nav_pagar_token:

                        o_CLASE = MenuPagoPrincipalSideMenu_.class;

                        definir_titulo("Pagar en establecimiento");
                        reset_titulos();
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Pagar en establecimiento");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        break;

                    case R.id.nav_mapa:
                        o_CLASE = Mapas.class;

                        reset_titulos();
                        definir_titulo("Mapa");
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Mapa");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        break;

                    case R.id.nav_abonar_saldo:

                        reset_titulos();
                        definir_titulo("Depositar saldo");
                        // abrirTransicionFragmento trims the back stack to home itself before
                        // pushing, so returning from this case skips the o_CLASE block without a
                        // second reset.
                        abrirTransicionFragmento(AbonarSaldoTarjeta.newInstance());
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Comparte saldo");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        return true;

                    case R.id.nav_ganar_invitando:

                        definir_titulo("Gana dinero invitando");

                        abrirTransicionFragmento(GanaInvitando.newInstance());

                        reset_titulos();
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Gana dinero invitando");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        return true;

                    case R.id.nav_lovemark:
                        o_CLASE = Paginador.class;

                        reset_titulos();
                        definir_titulo("Lovemark");
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Lovemark");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        break;

                    case R.id.nav_giftcard:
                        reset_titulos();
                        definir_titulo("Mis Monederos");
                        o_CLASE = CatalogoGiftcard.class;

                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Mis Monederos");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        break;

                    case R.id.nav_cupones:
                        o_CLASE = Cupones.class;

                        definir_titulo("Canjear cupón");
                        reset_titulos();
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Canjear cupón");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        break;

                    case R.id.nav_estado_cuenta:
                        reset_titulos();
                        definir_titulo("Estado de cuenta");
                        abrirTransicionFragmento(EstadoCuenta.newInstance());
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Estado de cuenta");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        return true;

                    case R.id.nav_admon_perfil:
                        o_CLASE = AdmonPerfil.class;

                        definir_titulo("Configuraciones");
                        reset_titulos();
                        o_TOOLBAR.setBackgroundColor(ContextCompat.getColor(getBaseContext(),R.color.naranja_token));
                        Application.a_PILA_NOMBRES.add("Configuraciones");
                        Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.VISIBLE);

                        GestorFragmento.this.findViewById(R.id.o_IV_WELTERIX).setVisibility(View.GONE);

                        break;

                    // Links and mail return at once without touching the fragment stack, name
                    // stack or toolbar.
                    case R.id.nav_preguntas:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pagos-app.example/faqs.php")));
                        return true;

                    case R.id.nav_codiciones:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pagos-app.example/terminosycondiciones.php")));
                        return true;

                    case R.id.nav_privacidad:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pagos-app.example/avisoprivacidad.php")));
                        return true;

                    // The mail intent is wrapped in a chooser; if starting it throws, a message is
                    // shown instead and the selection still counts as handled.
                    case R.id.nav_correo:
                        Intent o_INTENT = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "consultas@pagos-app.example", null));
                        o_INTENT.putExtra(Intent.EXTRA_SUBJECT, "Comentarios a PagosApp");
                        o_INTENT.putExtra(Intent.EXTRA_TEXT, "Agregue su comentario aquí");
                        
                        try 
                        {
                            startActivity(Intent.createChooser(o_INTENT, "Enviar correo..."));
                            return true;
                        } catch (Exception o_EX) 
                        {
                            o_EX.printStackTrace();
                            Utilidad.mostrar_mensaje(GestorFragmento.this, "No existe un cliente de correos");
                            return true;
                        }
                }

                // Only reflection-built sections reach this point with a class; returning true
                // marks the item as selected in the navigation view.
                if (o_CLASE != null)
                {
                    reset_fragmentos(1);
                    seleccionar_elemento_drawer(o_CLASE);
                    quitar_teclado();
                }

                return true;
            }
        });
    }

    /**
     * Instantiates the class through its no-argument constructor and pushes it as a new back-stack
     * entry replacing contenido_frame; callers first pop to home with reset_fragmentos(1), so the
     * stack ends at two entries.
     */
    private void seleccionar_elemento_drawer(Class o_CLASE)
    {
        Fragment o_FRAGMENTO = null;

        try
        {
            o_FRAGMENTO = (Fragment) o_CLASE.newInstance();
        } catch (Exception o_EX)
        {
            o_EX.printStackTrace();
        }

        o_ADMIN_FRAGMENTOS.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();

        o_DRAWER_LAYOUT.closeDrawers();
    }

    /**
     * Same replace-and-push as seleccionar_elemento_drawer, for a fragment already built, with its
     * own reset to the home entry first; in onCreate there is nothing to pop yet.
     */
    private void abrirTransicionFragmento(Fragment o_FRAGMENTO)
    {
        reset_fragmentos(1);
        o_ADMIN_FRAGMENTOS.beginTransaction().replace(R.id.contenido_frame, o_FRAGMENTO).addToBackStack(null).commit();
        o_DRAWER_LAYOUT.closeDrawers();
    }

    /**
     * A press first closes an open drawer. Otherwise, above the home entry it pops one fragment
     * and one name and shows the name now on top; once only home's name remains, the toolbar
     * colour, the hidden label and the home-only view are restored. At home, or with an empty
     * stack, finishAffinity closes this activity and those below it with the same affinity.
     */
    @Override
    public void onBackPressed()
    {
        if(o_DRAWER_LAYOUT.isDrawerOpen(Gravity.START))
        {
            o_DRAWER_LAYOUT.closeDrawers();
        }
        else
        {
            if (o_ADMIN_FRAGMENTOS.getBackStackEntryCount() > 1)
            {
                o_ADMIN_FRAGMENTOS.popBackStack();
                Application.a_PILA_NOMBRES.pop();

                // lastElement reads the name belonging to the entry now on top; for a section
                // opened from the drawer that is the home title.
                definir_titulo(Application.a_PILA_NOMBRES.lastElement());

                if(Application.a_PILA_NOMBRES.size() == 1)
                {
                    o_TOOLBAR.setBackgroundColor(Color.parseColor("#88000000"));
                    Application.a_ETIQUETA_TITULO.get(0).setVisibility(View.GONE);

                    findViewById(R.id.o_IV_WELTERIX).setVisibility(View.VISIBLE);
                }

                // Cleared on every pop, just as reset_fragmentos does.
                if(DirectorioLovemark.e_ESTA_ANIMADO)
                {
                    DirectorioLovemark.e_ESTA_ANIMADO = false;
                }
            }
            else
            {
                finishAffinity();
            }
        }
    }

    /**
     * syncState after restoration aligns the toggle's indicator with the drawer's open or closed
     * state.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle o_BUNDLE)
    {
        super.onPostCreate(o_BUNDLE);
        o_DRAWER_TOOGLE.syncState();
    }

    /**
     * Forwarded so the toggle updates its indicator for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration o_NUEVA_CONFIG)
    {
        super.onConfigurationChanged(o_NUEVA_CONFIG);
        o_DRAWER_TOOGLE.onConfigurationChanged(o_NUEVA_CONFIG);
    }
}
