/*
 * Shows a map whose visible area drives a server search for establishments, keeping one marker per
 * returned position. onMapReady stores the map and calls configurarLocalizacion, which either
 * requests location permission or registers location updates and a camera listener that calls
 * obtenerEstablecimientos once the camera has been still for a second; the search field and button
 * call it directly. Each reply is diffed against a_MARCADORES_REMOVER: matching positions stay,
 * new ones appear when their icon loads, and missing ones are removed. MiLocalizacion's last fix
 * starts the navigation opened from an info window, and the my-location button triggers a
 * location-settings check.
 */
package welterix.com.stx.welterix.Mapas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.Utilidad;

public class Mapas extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, GoogleMap.OnInfoWindowClickListener {

    /**
     * Set to the hosting activity in onCreateView; onResult casts it to Activity to start the
     * settings dialog.
     */
    Context context;
    /**
     * Request code passed to startResolutionForResult when the location settings need a change.
     */
    int e_CONFIGURACION = 100;
    /**
     * Both created in configurarLocalizacion once permission is held and null until then, which is
     * why onDestroyView checks before removing updates.
     */
    LocationManager o_ADMIN_LOCALIZACION;
    LocationListener o_LISTENER_LOCALIZACION;

    private GoogleApiClient  o_CLIENTE_GOOGLE;
    private LocationRequest o_LOCATION_REQUEST;
    private GoogleMap o_MAPA;
    private EditText o_ET;
    /**
     * Last fix delivered by MiLocalizacion, null until the first update; onInfoWindowClick uses it
     * as the start point.
     */
    private Double e_LATITUD, e_LONGITUD;
    /**
     * Markers currently on the map from search results; every search diffs against it, and markers
     * join it only from the Picasso callbacks.
     */
    private ArrayList<Marker> a_MARCADORES_REMOVER;
    /**
     * Strong references to the Picasso targets started by searches.
     */
    private final ArrayList<Target> a_DESCARGAS = new ArrayList<>();
    /**
     * Screen density factor read in onCreateView and used to size marker icons.
     */
    float e_DENSIDAD;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater o_INFLATE, @Nullable ViewGroup o_PADRE, @Nullable Bundle o_BUNDLE) {

        View o_VISTA = o_INFLATE.inflate(R.layout.activity_maps, o_PADRE, false);

        if (o_VISTA != null) {
            e_DENSIDAD = getActivity().getResources().getDisplayMetrics().density;

            // A fresh list for each new view, so markers from an earlier view are not carried
            // over.
            a_MARCADORES_REMOVER = new ArrayList<>();
            context = getActivity();

            o_ET = (EditText) o_VISTA.findViewById(R.id.buscar_puntos);
            ImageView o_BTN_BUSCAR = (ImageView) o_VISTA.findViewById(R.id.btn_buscar_puntos);
            o_ET.setTypeface(Utilidad.recuperarAvenir(getActivity()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                o_ET.setElevation(8);
            }

            // Runs a search on any editor action, whatever actionId is; returning false lets the
            // field's default handling continue.
            o_ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView o_TV, int actionId, KeyEvent event) {
                    obtenerEstablecimientos("BUSQUEDA");
                    return false;
                }
            });

            o_BTN_BUSCAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View o_VISTA) {
                    obtenerEstablecimientos("BUSQUEDA");
                }
            });

            // The map is a child fragment inside activity_maps, so it is looked up through the
            // child fragment manager.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

            if (mapFragment == null) {
                Utilidad.mostrar_mensaje(context, "Error al cargar el mapa");
            }
            else {
                // obtenerEstablecimientos reads o_MAPA, so a search before onMapReady has run is
                // ignored.
                mapFragment.getMapAsync(this);

                View o_VISTA_MAPA = mapFragment.getView();

                if (o_VISTA_MAPA != null) {
                    // One dp in pixels. The (int) cast applies before multiplying, so at density
                    // 1.5 the button is 1 × 50 = 50 px square with margins 10 and 70 px, and at
                    // 3.0 it is 150 px with margins 30 and 210 px.
                    float e_NUM_PIXEL = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 , context.getResources().getDisplayMetrics());;
                    View o_PADRE_MAPA = o_VISTA_MAPA.findViewById(Integer.parseInt("1"));

                    // Reubica el botón de "mi ubicación" en la esquina inferior derecha del mapa
                    if (o_PADRE_MAPA != null) {
                        View o_LOCACION = ((View) o_PADRE_MAPA.getParent()).findViewById(Integer.parseInt("2"));
                        RelativeLayout.LayoutParams o_PARAMETROS = new RelativeLayout.LayoutParams((int) e_NUM_PIXEL * 50, (int) e_NUM_PIXEL * 50);

                        o_PARAMETROS.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        o_PARAMETROS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        o_PARAMETROS.setMargins(0, 0, (int)e_NUM_PIXEL * 10, (int)e_NUM_PIXEL * 70);

                        o_LOCACION.setLayoutParams(o_PARAMETROS);
                    }
                }
            }
        }

        return o_VISTA;
    }

    @Override
    public void onDestroyView() {
        // Each new view requests its own updates in configurarLocalizacion, so this view's are
        // removed with it.
        if (o_ADMIN_LOCALIZACION != null) {
            o_ADMIN_LOCALIZACION.removeUpdates(o_LISTENER_LOCALIZACION);
        }
        super.onDestroyView();
    }

    /**
     * Hides the soft keyboard from whichever view has focus; any exception is only printed, so the
     * search that called it still goes ahead.
     */
    private void quitar_teclado() {

        try {
            View o_VISTA = getActivity().getCurrentFocus();

            if (o_VISTA != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(o_VISTA.getWindowToken(), 0);
            }
        } catch (Exception o_EX) {
            o_EX.printStackTrace();
        }
    }

    private void obtenerEstablecimientos(final String e_TIPO) {
        // Before onMapReady there is no camera or region to search around.
        if (o_MAPA == null)
            return;
        // The search centers on the camera target and uses the larger visible span as RADIO,
        // truncated to whole meters, so 5400.8 becomes 5400.
        String e_FINGERPRINT = Comunicacion.obtener_fingerprint(context);
        LatLng o_LATLONG = o_MAPA.getCameraPosition().target;
        int e_METROS = (int)obtenerDistancias();

        Map<String, String> o_DATOS_PAYLOAD = new HashMap<>();

        o_DATOS_PAYLOAD.put("JWT", Comunicacion.obtener_jwt(context));
        // The field's current text is sent with both kinds of request, even when empty; TIPO tells
        // the server whether the call came from the search controls (BUSQUEDA) or a settled camera
        // move (MOVIMIENTO).
        o_DATOS_PAYLOAD.put("BUSQUEDA", o_ET.getText().toString());
        o_DATOS_PAYLOAD.put("LATITUD", o_LATLONG.latitude + "");
        o_DATOS_PAYLOAD.put("LONGITUD", o_LATLONG.longitude + "");
        o_DATOS_PAYLOAD.put("RADIO", e_METROS + "");
        o_DATOS_PAYLOAD.put("TIPO", e_TIPO);

        // The string map becomes one JSON object, which Comunicacion.encriptar_llave_publica turns
        // into the PAYLOAD string; only FINGERPRINT is sent beside it as a separate parameter.
        JSONObject o_PAYLOAD = new JSONObject(o_DATOS_PAYLOAD);
        String o_payload = Comunicacion.encriptar_llave_publica(o_PAYLOAD, context);

        RequestParams o_PARAMETROS = new RequestParams();

        o_PARAMETROS.put("FINGERPRINT", e_FINGERPRINT);
        o_PARAMETROS.put("PAYLOAD", o_payload);

        AsyncHttpClient o_CLIENTE = new AsyncHttpClient();

        // The keyboard is hidden before every request, whether from a search or a camera move.
        quitar_teclado();

        // The post is asynchronous: obtenerEstablecimientos returns at once and one of the
        // handlers below runs later.
        o_CLIENTE.post(Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.MAPA.OBTENER_ESTABLECIMIENTOS", o_PARAMETROS, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utilidad.mostrar_mensaje(getActivity(), "Error con la respuesta del servidor");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Utilidad.mostrar_mensaje(getActivity(), "Error en la comunicación con el servidor");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject o_RESPUESTA) {

                try {
                    // A success reply carries RETURN as a string to decode, a failure reply
                    // carries RETURN as an object with ERROR_CODE. Any missing key or parse error
                    // lands in the catch at the end, which only prints it.
                    if (o_RESPUESTA.getBoolean("success")) {
                        String e_RETURN = o_RESPUESTA.getString("RETURN");
                        JSONObject o_DESCRY = Comunicacion.desencriptar_llave_publica(e_RETURN, context);

                        // If decoding yields null, the markers stay as they are and no message is
                        // shown.
                        if (o_DESCRY != null) {
                            // RESPUESTA is itself a JSON string, and ESTABLECIMIENTOS inside it is
                            // an array held as a string, so each is parsed a second time.
                            JSONObject o_DATOS_RESPUESTA = new JSONObject(o_DESCRY.getString("RESPUESTA"));
                            String e_RUTA = o_DATOS_RESPUESTA.getString("PATH");
                            JSONArray a_JSON_PUNTOS = new JSONArray(o_DATOS_RESPUESTA.getString("ESTABLECIMIENTOS"));

                            // A text search with no hits only shows a message and keeps the
                            // current markers; with an empty field, zero results fall through to
                            // the diff, which removes every marker.
                            if (o_ET.getText().toString().length() != 0 && a_JSON_PUNTOS.length() == 0) {
                                Utilidad.mostrar_mensaje(getActivity(), "No se encontraron coincidencias");
                            }
                            else {
                                int e_INDEX;
                                ArrayList<Marker> a_MARCADORES_TMP = new ArrayList<>();

                                // Working copy of the markers on the map; whatever is still in it
                                // after the loop is a position missing from this reply.
                                a_MARCADORES_TMP.addAll(a_MARCADORES_REMOVER);

                                for (e_INDEX = 0; e_INDEX < a_JSON_PUNTOS.length(); e_INDEX++) {
                                    boolean e_ES_ELIMINO = false;
                                    final JSONObject o_JSON = a_JSON_PUNTOS.getJSONObject(e_INDEX);
                                    final LatLng o_LATLONG;
                                    // Coordinates arrive as strings; one that does not parse
                                    // throws and ends the whole pass before stale markers are
                                    // removed.
                                    double e_D_LATITUD = Double.parseDouble(o_JSON.getString("LATITUD")), e_D_LONGITUD = Double.parseDouble(o_JSON.getString("LONGITUD"));

                                    o_LATLONG = new LatLng(e_D_LATITUD, e_D_LONGITUD);

                                    // Positions are compared with LatLng.equals, exact on both
                                    // coordinates. With markers at A and B and a reply of A and C,
                                    // A is taken off the copy and kept, C is loaded, and B stays
                                    // in the copy to be removed below.
                                    for (int e_INDEX_MARCADOR = 0; e_INDEX_MARCADOR < a_MARCADORES_TMP.size(); e_INDEX_MARCADOR++) {
                                        Marker o_MARCADOR = a_MARCADORES_TMP.get(e_INDEX_MARCADOR);

                                        if (o_MARCADOR != null && o_MARCADOR.getPosition().equals(o_LATLONG)) {
                                            a_MARCADORES_TMP.remove(o_MARCADOR);
                                            e_ES_ELIMINO = true;
                                            break;
                                        }
                                    }

                                    if (!e_ES_ELIMINO) {
                                        final String e_ID_GIRO = o_JSON.getString("GIRO");
                                        final String e_TITULO = o_JSON.getString("NOMBRE");
                                        // The icon address drops the first character of PATH and
                                        // appends GIRO and .dat, so PATH /giros/ with GIRO 12 ends
                                        // in giros/12.dat.
                                        String e_URL = "https://media.example/" + e_RUTA.substring(1, e_RUTA.length()) + e_ID_GIRO + ".dat";

                                        // Markers are added asynchronously, when the image loads
                                        // or fails. They join a_MARCADORES_REMOVER after this
                                        // pass, so the stale-marker loop below never touches them.
                                        // Picasso guarda el Target con referencia debil: se retiene aqui para que su marcador llegue
                                        Target o_DESTINO = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                // Icon size uses the integer part of the density: at
                                                // 2.75 it is 2 × 25 by 2 × 30, that is 50 × 60 px,
                                                // scaled without filtering.
                                                Bitmap o_BITMAP_MINIATURA = Bitmap.createScaledBitmap(bitmap, (int) e_DENSIDAD * 25, (int) e_DENSIDAD * 30, false);
                                                final Marker o_MARCADOR = o_MAPA.addMarker(new MarkerOptions().position(o_LATLONG).icon(BitmapDescriptorFactory.fromBitmap(o_BITMAP_MINIATURA)).title(e_TITULO));

                                                o_MARCADOR.showInfoWindow();
                                                a_MARCADORES_REMOVER.add(o_MARCADOR);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                                // With no icon the marker uses the map's default
                                                // pin, but keeps the same title and joins the same
                                                // list.
                                                final Marker o_MARCADOR = o_MAPA.addMarker(new MarkerOptions().position(o_LATLONG).title(e_TITULO));

                                                o_MARCADOR.showInfoWindow();
                                                a_MARCADORES_REMOVER.add(o_MARCADOR);
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        };
                                        a_DESCARGAS.add(o_DESTINO);
                                        Picasso.with(getActivity()).load(e_URL).error(R.drawable.giftcard_default).placeholder(R.drawable.giftcard_default).into(o_DESTINO);
                                    }
                                }

                                // For each stale position, only the first marker in
                                // a_MARCADORES_REMOVER at that position is removed from the map
                                // and the list; the inner loop breaks right away because the list
                                // was just changed.
                                for (int i_INDEX = 0; i_INDEX < a_MARCADORES_TMP.size(); i_INDEX++) {
                                    Marker o_MARCADOR_VIEJO = a_MARCADORES_TMP.get(i_INDEX);

                                    for (int i = 0; i < a_MARCADORES_REMOVER.size(); i++) {
                                        Marker marker = a_MARCADORES_REMOVER.get(i);
                                        LatLng latLng = marker.getPosition();

                                        if (o_MARCADOR_VIEJO.getPosition().equals(latLng)) {
                                            marker.remove();
                                            a_MARCADORES_REMOVER.remove(marker);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // ERROR_CODE is mapped through Application.m_EXCEPCIONES: an unknown code
                        // shows the general message, the value LOGIN ends the session and restarts
                        // at AdminPager in a new, cleared task, and any other value is shown as
                        // the message.
                        JSONObject e_RET;
                        String e_MENSAJE, e_ERROR_CODE;

                        e_RET = o_RESPUESTA.getJSONObject("RETURN");
                        e_ERROR_CODE = e_RET.getString("ERROR_CODE");

                        e_MENSAJE = Application.m_EXCEPCIONES.get(e_ERROR_CODE);

                        if (e_MENSAJE == null) {
                            Utilidad.mostrar_mensaje(context, Application.e_EXCEPCION_MAESTRA);
                        }
                        else if (e_MENSAJE.equals("LOGIN")) {
                            Application.cierre_sesion(context);
                            startActivity(new Intent(context, AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                        else {
                            Utilidad.mostrar_mensaje(context, e_MENSAJE);
                        }
                    }
                } catch (Exception o_EX) {
                    o_EX.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because obtenerEstablecimientos and configurarLocalizacion both read
        // o_MAPA.
        o_MAPA = googleMap;

        // Hides the toolbar the map shows on marker taps; navigation starts from the info-window
        // handler set below.
        o_MAPA.getUiSettings().setMapToolbarEnabled(false);
        // Fixed starting view at zoom 11, before any search or location fix.
        o_MAPA.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.677042, -103.347020), 11));
        configurarLocalizacion();
        o_MAPA.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int e_CODIGO_PREGUNTA, @NonNull String[] a_PERMISOS, @NonNull int[] a_RESULTADOS) {

        // Only request code 1, sent by configurarLocalizacion, is handled. Every requested
        // permission, including the network ones, must be granted before configurarLocalizacion
        // runs again; empty arrays, as from a cancelled request, do nothing.
        switch (e_CODIGO_PREGUNTA) {
            case 1:
                if (a_PERMISOS.length > 0) {
                    for (int e_PERMISO : a_RESULTADOS) {

                        if (e_PERMISO != PackageManager.PERMISSION_GRANTED) {
                            Utilidad.mostrar_mensaje(context, "Sin permisos suficientes en mapa");
                            return;
                        }
                    }

                    configurarLocalizacion();
                }
        }
    }

    /**
     * Measures the visible region: width between the midpoints of the right and left edges, height
     * between the midpoints of the far and near edges, each from Location.distanceBetween, which
     * writes meters to index 0. The larger is returned, so 3200 m wide by 5400 m tall gives 5400.
     */
    private double obtenerDistancias() {

        final VisibleRegion visibleRegion = o_MAPA.getProjection().getVisibleRegion();

        final LatLng farRight = visibleRegion.farRight;
        final LatLng farLeft = visibleRegion.farLeft;
        final LatLng nearRight = visibleRegion.nearRight;
        final LatLng nearLeft = visibleRegion.nearLeft;
        final float[] distanceWidth = new float[2];
        float distance;

        Location.distanceBetween(
                (farRight.latitude + nearRight.latitude) / 2,
                (farRight.longitude + nearRight.longitude) / 2,
                (farLeft.latitude + nearLeft.latitude) / 2,
                (farLeft.longitude + nearLeft.longitude) / 2,
                distanceWidth
        );

        final float[] distanceHeight = new float[2];

        Location.distanceBetween(
                (farRight.latitude + farLeft.latitude) / 2,
                (farRight.longitude + farLeft.longitude) / 2,
                (nearRight.latitude + nearLeft.latitude) / 2,
                (nearRight.longitude + nearLeft.longitude) / 2,
                distanceHeight
        );

        if (distanceWidth[0] > distanceHeight[0]) {
            distance = distanceWidth[0];
        }
        else {
            distance = distanceHeight[0];
        }

        return distance;
    }

    /**
     * Fine or coarse location is enough. If neither is held, all five permissions are requested
     * with code 1 and this method runs again from onRequestPermissionsResult. Both callers run
     * after onMapReady, so o_MAPA is set here.
     */
    private void configurarLocalizacion() {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE}, 1);
        }
        else {
            o_ADMIN_LOCALIZACION = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            o_LISTENER_LOCALIZACION = new MiLocalizacion();

            // The network provider is preferred and GPS is used only when it is off; with neither
            // on, the empty provider skips registering updates, but the location layer and
            // listeners below are still set.
            boolean esRedHabilitado = o_ADMIN_LOCALIZACION.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            String e_PROVEEDOR = "";

            if (esRedHabilitado) {
                e_PROVEEDOR = LocationManager.NETWORK_PROVIDER;
            }
            else {
                boolean esGpsHabilitado = o_ADMIN_LOCALIZACION.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (esGpsHabilitado) {
                    e_PROVEEDOR = LocationManager.GPS_PROVIDER;
                }
            }

            if (!"".equals(e_PROVEEDOR)) {
                // Updates at most every 2000 ms with no minimum distance; each fix only refreshes
                // e_LATITUD and e_LONGITUD.
                o_ADMIN_LOCALIZACION.requestLocationUpdates(e_PROVEEDOR, 2000, 0, o_LISTENER_LOCALIZACION);
            }

            o_MAPA.setMyLocationEnabled(true);

            // Each camera change cancels the pending search and reschedules it 1000 ms later, so a
            // drag sends a single MOVIMIENTO request once the camera has stayed still for a
            // second.
            final Handler o_MANEJADOR = new Handler();
            final Runnable o_RUNNABLE = new Runnable() {
                @Override
                public void run() {
                    obtenerEstablecimientos("MOVIMIENTO");
                }
            };

            o_MAPA.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    o_MANEJADOR.removeCallbacks(o_RUNNABLE);
                    o_MANEJADOR.postDelayed(o_RUNNABLE, 1000);
                }
            });

            // Builds a new client on every press to check the location settings; returning false
            // keeps the map's own centering on the device.
            o_MAPA.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    configurar_cliente_google();
                    return false;
                }
            });
        }
    }

    private void configurar_cliente_google() {

        // connect() returns at once and onConnected runs later, so the request set up just below
        // is in place when onConnected reads it.
        o_CLIENTE_GOOGLE = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        o_CLIENTE_GOOGLE.connect();

        o_LOCATION_REQUEST = LocationRequest.create();
        o_LOCATION_REQUEST.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        o_LOCATION_REQUEST.setInterval(3000);
        o_LOCATION_REQUEST.setFastestInterval(5000);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks whether the current device settings satisfy o_LOCATION_REQUEST; the answer arrives
        // in onResult.
        LocationSettingsRequest.Builder o_BUILDER = new LocationSettingsRequest.Builder().addLocationRequest(o_LOCATION_REQUEST);
        o_BUILDER.setAlwaysShow(true);

        final PendingResult<LocationSettingsResult> o_RESULTADO = LocationServices.SettingsApi.checkLocationSettings(o_CLIENTE_GOOGLE, o_BUILDER.build());

        o_RESULTADO.setResultCallback(this);

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

        final Status o_ESTATUS = locationSettingsResult.getStatus();

        // Only RESOLUTION_REQUIRED is acted on, by opening the system dialog to change the
        // settings under request code e_CONFIGURACION; every other status leaves things as they
        // are.
        switch (o_ESTATUS.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    o_ESTATUS.startResolutionForResult((Activity) context, e_CONFIGURACION);
                } catch (IntentSender.SendIntentException o_EX) {
                    o_EX.printStackTrace();
                }

                break;
        }
    }

    /**
     * Keeps only the latest coordinates in the fragment's fields; status and provider events are
     * ignored.
     */
    private class MiLocalizacion implements LocationListener {

        @Override
        public void onLocationChanged(Location o_LOCALIZACION) {
            e_LATITUD = o_LOCALIZACION.getLatitude();
            e_LONGITUD = o_LOCALIZACION.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    @Override
    public void onInfoWindowClick(Marker o_MARCADOR) {
        LatLng latLng = o_MARCADOR.getPosition();

        //los parametros son: latitud actual, longitud actual, zoom Nivel de zoom, latitud de la ubicacion elegida, longitud del ubicacion elegida, nombre del destino

        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)", e_LATITUD, e_LONGITUD, 14, latLng.latitude, latLng.longitude, o_MARCADOR.getTitle());
        // Locale.ENGLISH keeps a dot as the decimal separator: from 20.5, -103.4 to a marker at
        // 20.6, -103.3 titled Tienda, the uri is
        // geo:20.500000,-103.400000?z=14&q=20.600000,-103.300000 (Tienda).
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

        // The intent is limited to that one package, so startActivity throws
        // ActivityNotFoundException when it is not installed.
        intent.setPackage("com.google.android.apps.maps");
        context.startActivity(intent);
    }
}
