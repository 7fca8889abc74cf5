package com.cybenex.Cybenex;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.Cybenex.adapter.Lista_adaptador;
import com.cybenex.Cybenex.clases.Lista_entrada_promociones;
import com.cybenex.Cybenex.clases.Promociones;
import com.cybenex.Cybenex.utils.CheckNetworkConnection;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the promotion list. Data comes from the "jsonPromociones" extra, from the saved Bundle
 * after recreation, or from a fresh download, and each list row maps by index to listaPromociones
 * and enlaces.
 */
public class Activity_Promociones extends BaseActivity {

	private List<Promociones> listaPromociones = null;
	private ListView lista = null;
	private CheckNetworkConnection conexion;
	private Promociones promocion;
	private String data;
	private String[] enlaces;
	private String url;
	private Bitmap bmpEstado;
	private String jsonPromociones;
	private ArrayList<Lista_entrada_promociones> listaEntrada;
	private DisplayImageOptions defaultOptions;
	private ImageLoaderConfiguration config;
	private SwipeRefreshLayout mSwipeRefreshPromociones;
	private static int REFRESH_TIME_IN_SECONDS = 2; // Seconds

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_promociones, frameLayout);
		mDrawerList.setItemChecked(position, true);
		// Establecer el título actual
		txtTitulo.setText(listArrayTitulos[position]);

		conexion = new CheckNetworkConnection();

		listaPromociones = new ArrayList<Promociones>();
		listaEntrada = new ArrayList<Lista_entrada_promociones>();
		lista = (ListView) findViewById(R.id.listView);

		mSwipeRefreshPromociones = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_promociones);

		// getExtras() must be non-null and the extra must be present, otherwise this line or the
		// equals("") check below throws; the splash screen always puts the extra, possibly as "".
		jsonPromociones = getIntent().getExtras().getString("jsonPromociones");

		// Configuración de las opciones generales que va a tener el
		// ImageLoader, como la memoria caché.
		defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).memoryCache(
						new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024)
				.build();
		// The ImageLoader singleton must be initialised before DescargarImagen calls
		// loadImageSync, so this step has to run before mostrarPromocion.
		ImageLoader.getInstance().init(config);

		/*
		 * El jsonPromociones exite porque se ha pasado desde la actividad
		 * anterior después de hacer el splash. Si no ha pasado desde la
		 * actividada anterior pone jsonPromociones = "".
		 */
		if (!jsonPromociones.equals("")) {
			try {
				if (filtrarDatos(jsonPromociones))
					mostrarPromocion();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// A saved Bundle is only read when no JSON came in the extra; a non-empty extra is
			// parsed again even after recreation.
			if (savedInstanceState == null) {
				// Si no hay problemas de conexión a Internet
				if (conexion.isConnectionAvailable(this)) {
					// DescargarDatos shows the promotions when the download finishes, so the UI
					// thread does not wait for it.
					new DescargarDatos().execute();

				} else {

					Toast.makeText(
							this,
							"No se puede descargar las promociones porque no hay conexión a Internet",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				restaurarDatosBundle(savedInstanceState);
				mostrarPromocion();
			}
		}

		// Asigno los colores que se verán en la animación del ripple
		mSwipeRefreshPromociones.setColorSchemeResources(R.color.azulCybenex,
				R.color.naranjaCybenex);
		mSwipeRefreshPromociones
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The refresh work is delayed by REFRESH_TIME_IN_SECONDS, 2 * 1000 = 2000
						// ms, so the refresh animation stays visible.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Si hay conexión a Internet las descargamos y
								// mostramos, si no, mostramos un mensaje de tipo
								// Toast.
								if (conexion.isConnectionAvailable(getApplicationContext())) {
									// An empty string makes filtrarDatos query the server again.
									new Mostrar().execute("");
									stopSwipeRefresh();
								} else {
									stopSwipeRefresh();
									Toast.makeText(
											getApplicationContext(),
											"No se puede descargar las promociones porque no hay conexión a Internet",
											Toast.LENGTH_SHORT).show();
								}
							}
						}, (REFRESH_TIME_IN_SECONDS * 1000));
					}
				});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Guardamos en el bundle la información de la promoción
		// Merges the flattened promotion keys into the state, so restaurarDatosBundle can rebuild
		// the list without the network.
		outState.putAll(guardarDatosBundle());
	}

	/**
	 * Se encarga de parar la animación indicando que ya se han actualizado los
	 * datos.
	 */
	private void stopSwipeRefresh() {
		mSwipeRefreshPromociones.setRefreshing(false);
	}

	/**
	 * Consulta las promociones desde la BBDD
	 * 
	 * @throws IOException
	 */
	private String consultarPromociones() throws IOException {
		int timeoutConnection = 4000;
		int timeoutSocket = 6000;
		String resultado;

		HttpPost httppost = new HttpPost(getResources().getString(
				R.string.direccionPromocionesPhp));

		try {
			HttpClient httpclient = new DefaultHttpClient();

			// Configuramos el timeout de la conexión
			HttpParams httpParameters = httpclient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// The client's params carrying both timeouts are also set on the request.
			httppost.setParams(httpParameters);

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			resultado = convertStreamToString(instream);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resultado = "error";
		}

		return resultado;
	}

	/**
	 * Convierte la respuesta en un String para ser manipulado.
	 */
	private String convertStreamToString(InputStream is) throws IOException {

		if (is != null) {
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Filtra los datos del JSON y los mete en un listado de objetos
	 * 'Promocoines'.
	 */
	private boolean filtrarDatos(String pJson) throws IOException {
		boolean resultado = false;

		// Limpiamos la lista
		listaPromociones.clear();

		if (pJson.equals("")) {
			data = consultarPromociones();
		} else {
			data = pJson;
		}
		// Si se ha podido obtener los datos los filtramos y guardamos en la
		// lista
		if (!data.equalsIgnoreCase("")) {
			if (!data.equals("error")) {
				try {
					JSONObject jObj = new JSONObject(data);

					// optJSONArray gives null when the key is missing, which is an empty list.
					JSONArray json = jObj.optJSONArray("promociones");

					for (int i = 0; json != null && i < json.length(); i++) {
						promocion = new Promociones();
						// Missing fields become "" through optString, so the getters later
						// compared with equals() never return null for parsed data.
						JSONObject objectChild = json.getJSONObject(i);

						promocion.setCodigo_promocion(objectChild
								.optString("codigo_promocion"));
						promocion.setImagen(objectChild.optString("imagen"));
						promocion.setNombre(objectChild.optString("nombre"));
						promocion.setDescripcion(objectChild
								.optString("descripcion"));
						promocion.setDesde(objectChild.optString("desde"));
						promocion.setHasta(objectChild.optString("hasta"));
						promocion.setHastaTexto(objectChild
								.optString("hasta_texto"));
						promocion.setEstado(objectChild.optString("estado"));
						promocion.setVisible(objectChild.optString("visible"));
						promocion.setEnlace(objectChild.optString("enlace"));
						listaPromociones.add(promocion);
					}
					resultado = true;

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else
				// filtrarDatos también se ejecuta en segundo plano (Mostrar): el aviso se
				// muestra en el hilo de la interfaz
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Ha habido un problema al cargar las promociones",
								Toast.LENGTH_SHORT).show();
					}
				});
		}

		return resultado;
	}

	/**
	 * Descarga la imagen de la promoción en un hilo aparte.
	 */
	private class DescargarImagen extends AsyncTask<String, Bitmap, Bitmap> {
		private Lista_entrada_promociones entrada;

		DescargarImagen(Lista_entrada_promociones entrada) {
			this.entrada = entrada;
		}

		protected Bitmap doInBackground(String... strings) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.resetViewBeforeLoading(true).showImageForEmptyUri(
							R.drawable.ic_launcher).showImageOnFail(
							R.drawable.ic_launcher).showImageOnLoading(
							R.drawable.ic_launcher).build();
			return imageLoader.loadImageSync(strings[0], options);
		}

		/**
		 * Pone la imagen descargada en la fila de su promoción.
		 */
		protected void onPostExecute(Bitmap imagen) {
			entrada.setImagen(imagen);
			((Lista_adaptador) lista.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Descarga los datos en un hilo aparte y además congela la orientación de
	 * la pantalla mientras se esté descargando.
	 */
	private class DescargarDatos extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Congelamos la orientación de la pantalla con el estado del
			// dispositivo
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		@Override
		protected String doInBackground(String... params) {
			String resultado = "";

			try {
				resultado = consultarPromociones();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return resultado;
		}

		@Override
		protected void onPostExecute(String param) {
			// Descongelamos la orientación de la pantalla
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// jsonPromociones is "" here when the download failed, so filtrarDatos will
			// try consultarPromociones again on a background thread.
			jsonPromociones = param;
			new Mostrar().execute(jsonPromociones);
		}
	}

	/**
	 * Mostrar la promoción en un ListView actualmente obtenida desde la BBDD.
	 */
	private void mostrarPromocion() {
		Activity_Promociones.this.runOnUiThread(new Runnable() {
			public void run() {

				String desdeFechaFormat = "";
				String hastaFechaFormat = "";

				// Se vacían las entradas anteriores para no duplicarlas
				listaEntrada.clear();
				// enlaces is indexed like listaPromociones and list positions; click and share
				// handlers rely on that order.
				enlaces = new String[listaPromociones.size()];
				for (int i = 0; i < listaPromociones.size(); i++) {
					Promociones promocion = listaPromociones.get(i);
					// A date that does not parse is shown empty, not as the previous row's
					desdeFechaFormat = hastaFechaFormat = "";

					SimpleDateFormat formatInput = new SimpleDateFormat(
							"yyyy-MM-dd");
					SimpleDateFormat formatOutput = new SimpleDateFormat(
							"dd/MM/yyyy");

					try {
						Date desdeFecha = formatInput.parse(promocion
								.getDesde());
						desdeFechaFormat = "Desde: "
								+ formatOutput.format(desdeFecha);

						// "0000-00-00" marks an open end date; hasta_texto is shown instead of a
						// date. Example: "2015-03-09" becomes "Hasta: 09/03/2015".
						if (!promocion.getHasta().equals("0000-00-00")) {
							Date hastaFecha = formatInput.parse(promocion
									.getHasta());
							hastaFechaFormat = "Hasta: "
									+ formatOutput.format(hastaFecha);
						} else
							hastaFechaFormat = "Hasta: "
									+ promocion.getHastaTexto();

					} catch (ParseException e) {
						e.printStackTrace();
					}

					url = urlImagen(promocion);

					// Any estado other than "1" or "0" keeps the previous row's bitmap, and stays
					// null if it is the first row.
					if (promocion.getEstado().equals("1")) {
						bmpEstado = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.estado1);
					} else if (promocion.getEstado().equals("0")) {
						bmpEstado = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.estado0);
					}

					listaEntrada.add(new Lista_entrada_promociones(null,
							bmpEstado, promocion.getNombre(), promocion
									.getDescripcion(), desdeFechaFormat,
							hastaFechaFormat));
					// Descargamos la imagen para el ImageView correspondiente
					// en segundo plano; se pone en la fila al acabar
					new DescargarImagen(listaEntrada.get(i)).execute(url);

					// Dirección completa de la promoción
					enlaces[i] = "http://www.tienda.example/"
							+ promocion.getEnlace();

				}
				
				lista.setAdapter(new Lista_adaptador(getApplicationContext(),
						R.layout.item_promocion, listaEntrada) {
					@Override
					public void onEntrada(Object entrada, View view) {

						ImageView imagen_entrada = (ImageView) view
								.findViewById(R.id.imgImagen);
						imagen_entrada
								.setImageBitmap(((Lista_entrada_promociones) entrada)
										.getImagen());

						ImageView imgEstado = (ImageView) view
								.findViewById(R.id.imgEstado);
						imgEstado
								.setImageBitmap(((Lista_entrada_promociones) entrada)
										.getImgEstado());

						ImageButton imbCompartir = (ImageButton) view
								.findViewById(R.id.imbCompartirPromocion);
						// Without this the focusable button in the row would block the row's item
						// clicks.
						imbCompartir.setFocusable(false);
						imbCompartir
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										onShareClick(v);
									}
								});

						TextView txtTitulo = (TextView) view
								.findViewById(R.id.txtTituloPromocion);
						txtTitulo
								.setText(((Lista_entrada_promociones) entrada)
										.getTxtTitulo());

						TextView txtDescripcion = (TextView) view
								.findViewById(R.id.txtDescripcion);
						txtDescripcion
								.setText(((Lista_entrada_promociones) entrada)
										.getTxtDescripcion());

						TextView txtDesde = (TextView) view
								.findViewById(R.id.txtDesde);
						txtDesde.setText(((Lista_entrada_promociones) entrada)
								.getTxtDesde());

						TextView txtHasta = (TextView) view
								.findViewById(R.id.txtHasta);
						txtHasta.setText(((Lista_entrada_promociones) entrada)
								.getTxtHasta());
					}
				});

				lista.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Promociones promocion = listaPromociones.get(position);

						// Only promotions with estado "1" open their link; rows with other states
						// ignore the tap.
						if (promocion.getEstado().equals("1")) {
							// Abrimos la dirección de la promoción
							Intent in = new Intent(Intent.ACTION_VIEW, Uri
									.parse(enlaces[position]));
							startActivity(in);
						}

					}
				});
			}
		});
	}

	/**
	 * Mostrar la promoción en un ListView actualmente obtenida desde la BBDD
	 * en una nueva tarea asíncrona
	 */
	class Mostrar extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {

			// Runs on a worker thread so filtrarDatos can download; mostrarPromocion then moves
			// its own work to the UI thread.
			try {
				if (filtrarDatos(strings[0]))
					mostrarPromocion();
			} catch (IOException e) {
				e.printStackTrace();
				// Posted through the view because a toast cannot be shown from the background
				// thread.
				lista.post(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Ha habido un problema al descargar las promociones",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Dirección de la imagen de la promoción: la base de las imágenes + imagen + ".jpg". La usan la
	 * fila de la lista y el texto para Twitter.
	 */
	private String urlImagen(Promociones promocion) {
		return getResources().getString(R.string.direccionImagenPromociones)
				+ promocion.getImagen() + ".jpg";
	}

	/**
	 * Intent para abrir el menú de compartir.
	 */
	public void onShareClick(View v) {
		// Obtenemos la fila que ha originado el evento y la promoción
		// correspondiente
		int position = lista.getPositionForView(v);
		Promociones promocion = listaPromociones.get(position);

		final Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		// Dirección completa de la promoción
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				"http://www.tienda.example/" + promocion.getEnlace());
		emailIntent
				.putExtra(Intent.EXTRA_SUBJECT, "PROMOCIÓN TIENDA: " + promocion.getNombre());
		emailIntent.setType("message/rfc822");

		final PackageManager pm = getPackageManager();
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent openInChooser = Intent.createChooser(emailIntent,
				"Compartir");

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extraemos la información del resolver intent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// Package names are matched by substring, so one app name can meet several checks; the
			// order of the branches decides which text it gets.
			if (packageName.contains("android.email"))
				emailIntent.setPackage(packageName);
			/*
			 * Además del email se ofrecen twitter, mensajes de texto,
			 * facebook, whatsapp, dropbox, etc.
			 */
			else if (packageName.contains("twitter")
					|| packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm")
					|| packageName.contains("whatsapp")
					|| packageName.contains("talk")
					|| packageName.contains("apps.plus")
					|| packageName.contains("dropbox")
					|| packageName.contains("skype")) {

				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (packageName.contains("twitter")) {
					intent
							.putExtra(
									Intent.EXTRA_TEXT,
									"PROMOCIÓN @TiendaEjemplo: http://www.tienda.example/"
											+ promocion.getEnlace() + " "
											+ promocion.getNombre() + " "
											+ urlImagen(promocion));
				} else if (packageName.contains("facebook")
						|| packageName.contains("apps.plus")) {
					intent.putExtra(Intent.EXTRA_TEXT,
							"http://www.tienda.example/" + promocion.getEnlace());
				} else if (packageName.contains("mms")) {
					intent
							.putExtra(Intent.EXTRA_TEXT,
									"PROMOCIÓN TIENDA: "
											+ promocion.getNombre()
											+ " http://www.tienda.example/"
											+ promocion.getEnlace());
				} else if (packageName.contains("whatsapp")
						|| packageName.contains("talk")
						|| packageName.contains("dropbox")) {
					intent
							.putExtra(
									Intent.EXTRA_TEXT,
									"PROMOCIÓN TIENDA: "
											+ promocion.getNombre()
											+ "\nhttp://www.tienda.example/"
											+ promocion.getEnlace());
				} else if (packageName.contains("android.gm")) {
					intent.putExtra(Intent.EXTRA_TEXT,
							"http://www.tienda.example/" + promocion.getEnlace());
					intent.putExtra(Intent.EXTRA_SUBJECT,
							"PROMOCIÓN TIENDA: " + promocion.getNombre());
					intent.setType("message/rfc822");
				}
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
			}
		}

		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);
		// EXTRA_INITIAL_INTENTS adds these app targets next to the chooser's own email matches.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Guarda en un Bundle los datos de las promociones.
	 * 
	 * @return Bundle con los datos de las promociones guardados.
	 */
	public Bundle guardarDatosBundle() {
		Bundle b = new Bundle();
		b.putInt("cantPromociones", listaPromociones.size());
		for (int i = 0; i < listaPromociones.size(); i++) {
			b.putString("codigoPromocion" + i, listaPromociones.get(i)
					.getCodigo_promocion());
			b.putString("imagen" + i, listaPromociones.get(i).getImagen());
			b.putString("nombre" + i, listaPromociones.get(i).getNombre());
			b.putString("descripcion" + i, listaPromociones.get(i)
					.getDescripcion());
			b.putString("desde" + i, listaPromociones.get(i).getDesde());
			b.putString("hasta" + i, listaPromociones.get(i).getHasta());
			b.putString("hastaTexto" + i, listaPromociones.get(i)
					.getHastaTexto());
			b.putString("estado" + i, listaPromociones.get(i).getEstado());
			b.putString("visible" + i, listaPromociones.get(i).getVisible());
			b.putString("enlace" + i, listaPromociones.get(i).getEnlace());
		}
		return b;
	}

	/**
	 * Restaura los datos de las promociones tomados del Bundle y los mete en un
	 * objeto 'Promocion'.
	 * 
	 * @param b
	 *            , variable de tipo Bundle desde donde se toman esos datos
	 */
	public void restaurarDatosBundle(Bundle b) {
		listaPromociones.clear();
		// A missing count reads as 0 and leaves the list empty.
		int cantPromociones = b.getInt("cantPromociones");
		for (int i = 0; i < cantPromociones; i++) {
			promocion = new Promociones();
			promocion.setCodigo_promocion(b.getString("codigoPromocion" + i));
			promocion.setImagen(b.getString("imagen" + i));
			promocion.setNombre(b.getString("nombre" + i));
			promocion.setDescripcion(b.getString("descripcion" + i));
			promocion.setDesde(b.getString("desde" + i));
			promocion.setHasta(b.getString("hasta" + i));
			promocion.setHastaTexto(b.getString("hastaTexto" + i));
			promocion.setEstado(b.getString("estado" + i));
			promocion.setVisible(b.getString("visible" + i));
			promocion.setEnlace(b.getString("enlace" + i));
			listaPromociones.add(promocion);
		}

	}

}
