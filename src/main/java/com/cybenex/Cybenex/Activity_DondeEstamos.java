/*
 * Shows a map centred on a fixed point with a marker, together with an address and opening hours
 * downloaded as JSON from a server. On first creation with a network connection, DescargarDatos
 * fills data on a background thread and Mostrar then runs filtrarDatos and mostrarDatos to parse
 * it and fill the text views. With the default serial AsyncTask executor, Mostrar's background
 * work runs after DescargarDatos's, so data is already set when it is read. The parsed address
 * lines, hours HTML and raw reply are kept in fields so they survive recreation through the Bundle
 * and can be shown again without downloading. The interactive map is set up only when the Google
 * Maps app is installed; otherwise a static drawable replaces the map fragment's view.
 */
package com.cybenex.Cybenex;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.Cybenex.utils.CheckNetworkConnection;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_DondeEstamos extends BaseActivity implements
		GoogleMap.OnMapClickListener {

	private CheckNetworkConnection conexion;
	/**
	 * data holds the raw server reply: an empty string, the marker "error", or the JSON text;
	 * direccionHorario and horarioHtml are derived from it by filtrarDatos.
	 */
	private String data, direccionHorario, horarioHtml;
	private SupportMapFragment mMapFragment;
	private GoogleMap mapa;
	private ImageButton ibnIrPunto;
	private RelativeLayout lytMap;
	/**
	 * Coordenadas de la UPV
	 */
	private final LatLng UPV = new LatLng(39.96422, -0.07912);

	private TextView txtDireccionNombre, txtDireccionPoligono,
			txtDireccionDireccion, txtDireccionPoblacion, txtDireccionProvincia,
			txtHorarioHtml;

	/**
	 * Filled by filtrarDatos from the second paragraph of the reply; mostrarDatos reads indexes 0
	 * to 4, so it must hold at least five entries once set.
	 */
	private String[] elementosDireccion; // Array con los diferentes

	// elementos de la dirección

	private LinearLayout lytPrincipalDondeEstamos;

	/**
	 * Overlay above the map that both routes touches between the map and the scroll view and,
	 * without the Maps app, displays the static map image.
	 */
	private ImageView transparentImageView;

	private ScrollView mainScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Inflamos el contenido dentro del contenedor del drawer layout
		getLayoutInflater().inflate(R.layout.activity_dondeestamos, frameLayout);
		// Marks this screen's entry in the inherited drawer list using the inherited position
		// index and shows the matching title.
		mDrawerList.setItemChecked(position, true);
		txtTitulo.setText(listArrayTitulos[position]);

		lytPrincipalDondeEstamos = (LinearLayout) findViewById(R.id.lytPrincipalDondeEstamos);
		lytMap = (RelativeLayout) findViewById(R.id.lytMap);
		ibnIrPunto = (ImageButton) findViewById(R.id.ibnIrPunto);
		txtDireccionNombre = (TextView) findViewById(R.id.txtDireccionNombre);
		txtDireccionPoligono = (TextView) findViewById(R.id.txtDireccionPoligono);
		txtDireccionDireccion = (TextView) findViewById(R.id.txtDireccionDireccion);
		txtDireccionPoblacion = (TextView) findViewById(R.id.txtDireccionPoblacion);
		txtDireccionProvincia = (TextView) findViewById(R.id.txtDireccionProvincia);
		txtHorarioHtml = (TextView) findViewById(R.id.txtHorarioHtml);
		mainScrollView = (ScrollView) findViewById(R.id.scrollViewDondeEstamos);
		transparentImageView = (ImageView) findViewById(R.id.transparent_image);
		mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));

		conexion = new CheckNetworkConnection();

		// A null state means the activity is created for the first time, so the data must be
		// downloaded; otherwise it comes from the saved Bundle.
		if (savedInstanceState == null) {
			// La primera vez que se crea la actividad se descargan la
			// dirección y el horario
			if (CheckNetworkConnection.isConnectionAvailable(this)) {

				// Hay conexión a internet. Se descargan los datos en segundo
				// plano
				new DescargarDatos().execute();

				// Parses and shows what DescargarDatos stored in data; without network neither
				// task runs and the fields stay null.
				new Mostrar().execute();

			} else {
				Toast.makeText(
						this,
						"No se ha podido cargar el mapa ni la dirección ni los horarios porque no hay conexión a Internet",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// After a recreation the saved values are restored first, then shown; mostrarDatos
			// returns early when nothing was ever downloaded.
			restaurarDatosBundle(savedInstanceState);
			mostrarDatos();
		}

		try {

			// The map is set up in both branches, even without network, because the static image
			// path needs no download.
			setUpMapIfNeeded();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Si el mapa aún no está configurado, comprueba si está instalada la
	 * aplicación de Google Maps: si lo está configura el mapa, y si no muestra
	 * una imagen estática del mapa
	 * 
	 * @throws PackageManager.NameNotFoundException
	 *             Excepción al obtener lo paquetes de la aplicación
	 */
	private void setUpMapIfNeeded() throws PackageManager.NameNotFoundException {

		// The null check keeps repeated calls from adding a second marker or re-registering
		// listeners.
		if (mapa == null) {

			// Se comprueba que la aplicación de mapas de google está instalada
			if (isGoogleMapsInstalled()) {

				// getMap can return null when the map is not yet available; in that case the map
				// is left unconfigured and the button gets no listener.
				mapa = mMapFragment.getMap();

				if (mapa != null) {

					// Zoom 17.0 is the same level moveCamera animates back to.
					mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(UPV,
							17.0f));
					mapa.setMyLocationEnabled(true);
					// Anchor 0.5, 0.5 centres the marker icon on the point instead of placing its
					// bottom edge there.
					mapa.addMarker(new MarkerOptions()
							.position(UPV)
							.title(getResources()
									.getString(R.string.direccionNombre))
							.snippet(
									getResources().getString(
											R.string.direccionWeb))
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

					mapa.setOnMapClickListener(this);
					// The button only gets a listener here, so moveCamera is only reachable when
					// mapa is non-null.
					ibnIrPunto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moveCamera(v);
						}
					});

					// Creates a throwaway MapView on a background thread and immediately runs its
					// create, pause and destroy callbacks; any exception from this is swallowed.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								MapView mv = new MapView(
										getApplicationContext());
								mv.onCreate(null);
								mv.onPause();
								mv.onDestroy();
							} catch (Exception ignored) {

							}
						}
					}).start();

					mapa.getUiSettings().setZoomGesturesEnabled(true);

					// Touches on the overlay decide whether the enclosing ScrollView or the map
					// receives drags.
					transparentImageView
							.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {

									int action = event.getAction();
									switch (action) {
									// On down and move the scroll view is told not to intercept,
									// and returning false lets the event reach the map below, so
									// dragging pans the map instead of scrolling the page.
									case MotionEvent.ACTION_DOWN:
										// Disallow ScrollView to intercept
										// touch events.
										mainScrollView
												.requestDisallowInterceptTouchEvent(true);
										// Disable touch on transparent view
										return false;

									// On release scrolling is allowed again and the event is
									// consumed by the overlay.
									case MotionEvent.ACTION_UP:
										// Allow ScrollView to intercept touch
										// events.
										mainScrollView
												.requestDisallowInterceptTouchEvent(false);
										return true;

									case MotionEvent.ACTION_MOVE:
										mainScrollView
												.requestDisallowInterceptTouchEvent(true);
										return false;

									default:
										return true;
									}
								}
							});

				}

			} else {

				// Muestra la imágen del mapa creado estáticamente
				View viewMap = mMapFragment.getView();
				// Removing the fragment's view leaves the overlay ImageView as the visible map.
				lytMap.removeView(viewMap);
				Bitmap imagenMapa = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.mapa2);

				// Keeping view bounds adjusted makes the ImageView size follow the bitmap's aspect
				// ratio.
				transparentImageView.setAdjustViewBounds(true);
				transparentImageView.setImageBitmap(imagenMapa);

			}
		}

	}

	/**
	 * Comprueba si la aplicación de Google Maps está instalada o no
	 * 
	 * @return true si está instalada, false si no
	 * @throws PackageManager.NameNotFoundException
	 *             Excepción al obtener lo paquetes de la aplicación
	 */
	public boolean isGoogleMapsInstalled() throws PackageManager.NameNotFoundException {
		// getApplicationInfo throws NameNotFoundException when the package is absent, and that is
		// caught here, so the declared exception never actually leaves this method.
		try {
			getPackageManager().getApplicationInfo(
					"com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * All three values are saved, including the raw reply, so a rotation during or after the
	 * download does not lose them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Guardar el estado de los diferentes elementos que sean susceptibles
		// de perderse por un cambio en la orientación del disposito
		outState.putAll(guardarDatosBundle());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate already restored these values; this second restore runs later, after onStart,
		// and sets the same fields from the same Bundle.
		restaurarDatosBundle(savedInstanceState);
	}

	/**
	 * Método que mueve la cámara cuando se pulsa en el ImageButton. Mueve la
	 * cámara a la zona donde se encuentran las Coordenadas de la UPV
	 * 
	 * @param v
	 *            Vista
	 */
	public void moveCamera(View v) {

		// Animates back to the marker at the initial zoom.
		mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(UPV, 17.0f));

	}

	/**
	 * Método que se activa al pulsar en el mapa
	 * 
	 * @param position
	 *            Posición en la que se ha pulsado
	 */
	@Override
	public void onMapClick(LatLng position) {
	}

	/**
	 * Método para conectarse al servidor y obtener los datos de dondeEstamos
	 * 
	 * @return String con los datos obtenidos
	 */
	private String consultarDatos() {
		// Result rules: the response body on success, "" when the stream is null or a
		// ClientProtocolException occurs, and "error" for any other IOException.
		String resultado = "";
		// Both values are milliseconds: 5 s to connect and 6 s of silence while reading.
		final int timeoutConnection = 5000; // Timeout para la conexión
		final int timeoutSocket = 6000; // Timeout para el socket

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				getResources().getString(R.string.direccionDondeEstamosPhp));

		try {

			// Set the timeout in milliseconds until a connection is
			// established.
			HttpParams httpParameters = httpclient.getParams();

			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Copies the client's parameters, now holding both timeouts, onto the request as well.
			httppost.setParams(httpParameters);

			// Runs synchronously, so this method must only be called from a background thread, as
			// DescargarDatos does.
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();

			resultado = convertStreamToString(instream);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultado = "error";
		}

		return resultado;

	}

	/**
	 * Método para convertir un objeto stream a un String. Los datos de la
	 * conexión se descargan como un Stream y es necesario pasarlos a un String
	 * 
	 * @param is
	 *            InputStream a convertir
	 * @return String resultante
	 * @throws IOException
	 *             Excepción de entrada/salida
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		// Stays "" when the stream is null, which is what the caller then returns.
		String line = "";

		if (is != null) {
			StringBuilder sb = new StringBuilder();

			try {
				// Creamos un nuevo reader en UTF-8
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));

				// Each line gets a trailing newline, so a body "a" then "b" becomes "a\nb\n"
				// regardless of the original line endings.
				while ((line = reader.readLine()) != null) {

					sb.append(line).append("\n");

				}
			} finally {
				// The stream is closed even when reading fails, and the IOException still
				// propagates to consultarDatos.
				is.close();
			}

			// Convertimos la variable sb en un String y la almacenamos
			line = sb.toString();
		}

		return line;
	}

	/**
	 * Método para filtrar los datos obtenidos de la petición
	 * 
	 * @return true si se han obtenido los datos, false si no hay datos o ha
	 *         habido un error
	 */
	private boolean filtrarDatos() {

		// An empty reply returns false with no message; "error" shows a toast and returns false.
		boolean datosCorrectos = false;

		if (!data.equalsIgnoreCase("")) {
			if (data.equals("error")) {
				// This runs on a background thread from Mostrar, so the toast is posted to the
				// view's thread.
				lytPrincipalDondeEstamos.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"Ha habido un problema al descargar la dirección y el horario",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				try {

					// Takes the "introtext" string of the first object in the "dondeEstamos"
					// array.
					direccionHorario = new JSONObject(data).optJSONArray(
							"dondeEstamos").getJSONObject(0)
							.optString("introtext");

					// Extraemos del html sólo el etiqueta p 1, que contiene la
					// dirección
					org.jsoup.nodes.Document html = org.jsoup.Jsoup
							.parse(direccionHorario);
					// Paragraph index 1 holds the address; for
					// "Name<br>Area<br>Street<br>Town<br>Province" the split yields five entries,
					// matching the indexes mostrarDatos reads.
					org.jsoup.nodes.Element pDireccion = html.select("p").get(
							1);
					// Sustituimos "<br>" por "#" para tener un punto de partida
					// para separar los datos de la dirección por líneas y
					// creamos un array con cada uno de los datos de línea
					elementosDireccion = pDireccion.html().replace("<br>", "#")
							.split("#");

					// Extraemos del html sólo la etiqueta p 2 y 3, que
					// contiene
					// el horario
					org.jsoup.nodes.Element pHorario = html.select("p").get(2);
					// Paragraphs 2 and 3 are both required; get throws if the HTML has fewer than
					// four paragraphs.
					org.jsoup.nodes.Element pHorarioTelf = html.select("p")
							.get(3);

					// The two hour paragraphs are joined with two line breaks so Html.fromHtml
					// shows a blank line between them.
					horarioHtml = pHorario.html() + "<br/><br/>"
							+ pHorarioTelf.html();
					// Only a reply that parses counts as correct.
					datosCorrectos = true;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return datosCorrectos;
	}

	/**
	 * Método para mostrar la dirección y el horario en la pantalla
	 */
	private void mostrarDatos() {
		// Called from Mostrar's background thread and after a restore, so view updates are posted
		// to the UI thread in both cases.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Sin datos descargados o restaurados no hay nada que mostrar
				if (elementosDireccion == null || horarioHtml == null) {
					return;
				}

				txtDireccionNombre.setText(elementosDireccion[0].trim());
				txtDireccionPoligono.setText(elementosDireccion[1].trim());
				txtDireccionDireccion.setText(elementosDireccion[2].trim());
				txtDireccionPoblacion.setText(elementosDireccion[3].trim());
				txtDireccionProvincia.setText(elementosDireccion[4].trim());
				txtHorarioHtml.setText(Html.fromHtml(horarioHtml));

			}
		});

	}

	/**
	 * Clase privada para descargar los datos
	 * 
	 */
	private class DescargarDatos extends AsyncTask<String, Void, Void> {

		/**
		 * Runs on the UI thread before the download; the sensor variants still allow flipping
		 * within the current orientation but block switching between portrait and landscape.
		 */
		@Override
		protected void onPreExecute() {
			// se evita que el dispositivo cambie de orientación cada vez
			// mientras se procesa la tarea, cambiando el tipo de cambio de
			// orientación en función de la orientación actual del dispositivo
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			data = consultarDatos();
			return null;
		}

		/**
		 * Runs on the UI thread after the download and releases the orientation lock.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Se restaura el cambio de orientación
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Clase privada que extiende AsyncTask para mostrar los datos de la
	 * dirección y el horario
	 * 
	 */
	class Mostrar extends AsyncTask<String, String, String> {

		/**
		 * Parsing runs off the UI thread; mostrarDatos then posts the view updates itself, so
		 * nothing is done in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {

			if (filtrarDatos()) {
				mostrarDatos();
			}

			return null;
		}

	}

	/**
	 * Almacena los diferentes elementos en un Bundle para poder ser
	 * posteriormente restaurados
	 * 
	 * @return Bundle con los diferentes elementos almacenados
	 */
	public Bundle guardarDatosBundle() {
		// Keys must match those read in restaurarDatosBundle; null fields are stored as null.
		Bundle bundle = new Bundle();

		bundle.putStringArray("elementosDireccion", elementosDireccion);
		bundle.putString("horarioHtml", horarioHtml);
		bundle.putString("data", data);

		return bundle;
	}

	/**
	 * Restaura los valores almacenados en un Bundle
	 * 
	 * @param bundle
	 *            Bundle creado
	 */
	public void restaurarDatosBundle(Bundle bundle) {

		// Missing keys give null, which mostrarDatos treats as nothing to show.
		elementosDireccion = bundle.getStringArray("elementosDireccion");
		horarioHtml = bundle.getString("horarioHtml");
		data = bundle.getString("data");

	}

}
