package welterix.com.stx.welterix.canjearcupones;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONObject;

import welterix.com.stx.welterix.MoveSplash.AdminPager;
import welterix.com.stx.welterix.Pago.CameraPreview;
import welterix.com.stx.welterix.R;
import welterix.com.stx.welterix.applicacion.Application;
import welterix.com.stx.welterix.utilities.Comunicacion;
import welterix.com.stx.welterix.utilities.ManejadorRespuestaJson;
import welterix.com.stx.welterix.utilities.Utilidad;

public class LeerCupones extends Fragment implements View.OnClickListener, Camera.PreviewCallback, Camera.AutoFocusCallback
{
	//Variables globales
	View view;
	private ImageScanner escaner;
	private Camera camara;
	private Handler manejador;
	private boolean visualizar = true;
	ImageView ivLuz;
	private boolean onOff = false;
	// La camara la libero onPause y onResume la abre de nuevo
	private boolean pausada = false;
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The autofocus loop runs in two steps: onAutoFocus posts this runnable after 1000 ms,
			// and the runnable starts the next focus. The loop stops once visualizar is false.
			if(visualizar)
				camara.autoFocus(autoFocus);
		}
	};
	/**
	 * These fields refer to this fragment itself, so the anonymous handlers can reattach it as
	 * callback.
	 */
	Camera.PreviewCallback vistaPrevia = this;
	Camera.AutoFocusCallback autoFocus = this;
	
	
	// Crea una nueva instancia del fragmento
	public static LeerCupones newInstance()
	{
		return new LeerCupones();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View vista = inflater.inflate(R.layout.fragmento_scanner, container, false);
		
		if(vista != null)
		{
			view = vista;
			
			// revisar que se tenga el permiso de cámara
			if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
			else
				iniciar_controles();
		}
		
		return vista;
	} // fin de onCreateView
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// De vuelta del segundo plano: camara y vista previa nuevas, leyendo y enfocando de nuevo,
		// con la linterna como estaba
		if(pausada)
		{
			pausada = false;
			visualizar = true;
			((FrameLayout) view.findViewById(R.id.cameraPreview)).removeAllViews();
			iniciar_controles();
			if(onOff && (camara != null))
			{
				Camera.Parameters parametro = camara.getParameters();
				parametro.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camara.setParameters(parametro);
			}
		}
		
		//DARLE UNA ESCUCHA AL BOTON BACK
		if(getView() != null)
		{
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener( new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Returning false lets the back key keep its normal handling after the camera
					// is freed.
					if(keyCode == KeyEvent.KEYCODE_BACK)
						releaseCamera();

					return false;
				}
			});
			
		} // fin de if
		
	} // fin de onResume
	
	/**
	 * Inicializacion de los controles y variables globales de la aplicacion
	 */
	private void iniciar_controles()
	{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		manejador = new Handler();
		
		camara = getCameraInstance(); // OTENER LA INSTANCIA DE CAPTURA DE IMAGENES
		
		// getCameraInstance returns null when Camera.open throws, for example when another app
		// holds the camera.
		if(camara == null)
			Utilidad.mostrar_mensaje(getActivity(), R.string.error_camera_no_available);
		else
		{
			escaner = new ImageScanner();
			// A density of 3 makes zbar scan only every third column and row. On a 640x480 preview
			// that is about 213 columns and 160 rows per frame, which is faster but can miss very
			// thin codes.
			escaner.setConfig(0, Config.X_DENSITY, 3);
			escaner.setConfig(0, Config.Y_DENSITY, 3);
			
			CameraPreview preview = new CameraPreview(getActivity(), camara, vistaPrevia, autoFocus);
			FrameLayout frameLayout = view.findViewById(R.id.cameraPreview);
			ivLuz = view.findViewById(R.id.btn_flashlight);
			TextView tvEscribir = view.findViewById(R.id.mensaje_scanner);
			
			// Listeners are attached only when all three views exist in the layout.
			if((frameLayout != null) && (ivLuz != null) && (tvEscribir != null))
			{
				Typeface fuenteUtilizar = Utilidad.recuperarAvenirBlack(getActivity());
				frameLayout.addView(preview);
				tvEscribir.setTypeface(fuenteUtilizar);
				tvEscribir.setText(R.string.reader_type_coupon);
				
				tvEscribir.setOnClickListener(LeerCupones.this);
				ivLuz.setOnClickListener(LeerCupones.this);
			}
		}
		
	} // fin de iniciar_controles
	
	/**
	 * Metodo que libera la camara del dispositivo
	 */
	private void releaseCamera()
	{
		if(camara != null)
		{
			// visualizar is cleared before camara is nulled, so a pending autofocus runnable never
			// dereferences a released camera.
			visualizar = false;
			// The preview callback is removed before release so no frame is delivered to a
			// released camera.
			camara.setPreviewCallback(null);
			camara.release();
			camara = null;
		}

	} // fin de releaseCamera

	/**
	 * Metodo que devuelve la interfaz utilizada para interactuar con el hardware de la camara
	 */
	private static Camera getCameraInstance()
	{
		Camera o_CAMARA = null;
		
		try
		{
			o_CAMARA = Camera.open();
		} catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		
		return o_CAMARA;
	}

	// Implemto onClik
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		switch(id)
		{
			// Evento click de prender o apagar el flash de la camara
			case R.id.btn_flashlight:
				Camera.Parameters parametro = this.camara.getParameters();
				
				if(onOff)
				{
					parametro.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camara.setParameters(parametro);
					onOff = false;
					ivLuz.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.flash_off));
				}
				else
				{
					// TORCH keeps the light on continuously instead of flashing per shot.
					parametro.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camara.setParameters(parametro);
					onOff = true;
					ivLuz.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.flash_on));
				}
				break;
				
			case R.id.mensaje_scanner:
				openPrincipalCanjearMenu(null);
				break;
				
			default:
				break;
		}

	} // fin de onClick

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size parameters = camera.getParameters().getPreviewSize();
		// The scanner reads the frame as Y800 (8-bit grayscale). The default NV21 preview buffer
		// starts with a full-size luminance plane, so the first width*height bytes are already
		// grayscale.
		Image barcode = new Image(parameters.width, parameters.height, "Y800");
		barcode.setData(data);
		int result = escaner.scanImage(barcode);
		
		// scanImage returns the number of symbols found, and 0 means nothing was decoded in this
		// frame.
		if(result != 0)
		{
			// Scanning stops on the first hit so the same coupon is not sent again while the
			// request is pending. Clearing visualizar also ends the autofocus loop.
			visualizar = false;
			camara.setPreviewCallback(null);
			camara.stopPreview();
			SymbolSet syms = escaner.getResults();
			
			// solo se procesa el primer codigo leido
			for(Symbol sym : syms)
			{
				String codigoBarras = sym.getData().trim();
				Vibrator o_VIBRADOR = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				o_VIBRADOR.vibrate(500);
				pagar_consultar_token(codigoBarras);
				break;
			} // fin de for

		} // fin de if

	} // fin de onPreviewFrame

	/**
	 * Metodo que realiza el canje del cupon leido
	 */
	private void pagar_consultar_token(String cupon)
	{
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Consultando cupón...");
		RequestParams request = new RequestParams();
		String fingerprint = Comunicacion.obtener_fingerprint(getActivity());
		Map<String, String> arrayJson = new HashMap<>();
		arrayJson.put("JWT", Comunicacion.obtener_jwt(getActivity()));
		arrayJson.put("CUPON", cupon);
		JSONObject json = new JSONObject(arrayJson);
		// The JWT and the coupon are encrypted together into PAYLOAD. Only the fingerprint is sent
		// as a plain parameter.
		String jsonParse = Comunicacion.encriptar_llave_publica(json, getActivity());
		request.put("FINGERPRINT", fingerprint);
		request.put("PAYLOAD", jsonParse);
		AsyncHttpClient cliente = new AsyncHttpClient();
		String ruta = Application.e_ruta_server + "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON";
		final String finalCupon = cupon;
		
		cliente.post(ruta, request, new ManejadorRespuestaJson()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				pd.dismiss();
				
				try
				{
					if(response.getBoolean("success"))
					{
						// The camera is released before starting ConfirmaCanjeCupon, because
						// CLEAR_TASK ends this activity.
						releaseCamera();
						String mensaje = response.getString("RETURN");
						JSONObject retorno = Comunicacion.desencriptar_llave_publica(mensaje, getActivity());
						
						if(retorno != null)
						{
							Intent intent = new Intent(getActivity(), ConfirmaCanjeCupon.class);
							
							// Without TRANSACCION the confirmation screen still opens, but with no
							// transaction extras.
							if(retorno.has("TRANSACCION"))
							{
								intent.putExtra("TRANSACCIONID", retorno.getString("TRANSACCION"));
								intent.putExtra("NODO_USUARIO_ID", retorno.getLong("NODO_USUARIO_ID"));
							} // fin de if

							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}

					} // fin de if
					else
					{
						JSONObject jsonError = response.getJSONObject("RETURN");
						final String error = jsonError.getString("ERROR_CODE");
						// The error code is looked up in the message table. An unknown code falls
						// back to the generic exception text.
						String msg = Application.m_EXCEPCIONES.get(error);
						
						if ( msg == null )
						{
							Utilidad.showAlertWEvent(getActivity(), Application.e_EXCEPCION_MAESTRA,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											// Scanning resumes only after the user dismisses the
											// alert. The preview callback is attached again
											// because onPreviewFrame removed it.
											reanudar_lectura();
										}
									}
							);
						} // fin de if
						else if ( msg.equals( "LOGIN" ) )
						{
							releaseCamera();
							Application.cierre_sesion(getActivity());
							startActivity(new Intent(getActivity(), AdminPager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
							
						} // fin de else if
						else if( error.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CUPON_SENCILLO_CANJEADO") ||
								 error.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CUPON_INEXISTENTE")       ||
								 error.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CANJE_EXISTENTE")         ||
								 error.equals("PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CANJE_CUPON.CANJE_CUPON_DE_INVITACION_EXISTENTE") )
						{
							// The messages for these four codes are used as format strings filled
							// with the scanned coupon.
							Utilidad.showAlertWEvent(getActivity(), String.format(msg, finalCupon),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											reanudar_lectura();
										}
									}
							);
						} // fin de else if
						else
						{
							Utilidad.showAlertWEvent(getActivity(), msg,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											reanudar_lectura();
										}
									}
							);
						} // fin de else
						
					} // fin de else

				} // fin de try
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			} // fin de onSuccess

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				pd.dismiss();
				// On a network failure scanning resumes at once, without an alert. While paused
				// the camera is released, and onResume starts scanning again.
				if(camara != null)
				{
					reanudar_lectura();
				}
				System.out.println(responseString);
			}
		});

	} // fin de pagar_consultar_token

	// METODO PARA IR HACIA FRAGMENTO CANJEAR CUPON
	private void openPrincipalCanjearMenu(String data)
	{
		FragmentManager adminFragmento = getActivity().getSupportFragmentManager();
		adminFragmento.beginTransaction().replace(R.id.contenido_frame, new CanjearCupon()).addToBackStack(null).commit();
		Application.a_PILA_NOMBRES.add("Canjear código");
		TextView titulo_toolbar = getActivity().findViewById(R.id.titulo_toolbar);
		titulo_toolbar.setText("Canjear cupón");
		// The camera is freed when switching to manual coupon entry.
		releaseCamera();
	} // fin de openPrincipalCanjearMenu

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		manejador.postDelayed(runnable, 1000);
	}
	
	// Metodo para gestionar los permisons del dispositivo
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch(requestCode)
		{
			case 1:
				// The arrays are empty when the permission request is interrupted, and then
				// nothing is done.
				if(permissions.length > 0)
				{
					if(grantResults[0] != PackageManager.PERMISSION_GRANTED)
					{
						view.findViewById(R.id.btn_flashlight).setVisibility(View.GONE);
						view.findViewById(R.id.iv_no_disponible).setVisibility(View.VISIBLE);
						Utilidad.mostrar_mensaje(getActivity(), R.string.error_camera_no_available);
					}
					else
						iniciar_controles();

				} // fin de if

				break;

				default:
					break;

		} // fin de switch

	} // fin de onRequestPermissionsResult

	// La lectura sigue con la misma camara: cuadros de la vista previa y el ciclo de enfoque
	private void reanudar_lectura()
	{
		camara.setPreviewCallback(vistaPrevia);
		camara.startPreview();
		visualizar = true;
		camara.autoFocus(autoFocus);
	}
	
	// Otras apps pueden usar la camara mientras esta pantalla esta en segundo plano
	@Override
	public void onPause()
	{
		pausada = camara != null;
		releaseCamera();
		super.onPause();
	}
	
	// Implemto el metodo onDestroy
	@Override
	public void onDestroy()
	{
		releaseCamera();
		super.onDestroy();
	}
	
} // FIN DE LA CLASE LeerCupones
