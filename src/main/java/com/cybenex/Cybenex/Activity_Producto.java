package com.cybenex.Cybenex;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.Cybenex.clases.Encriptar;
import com.cybenex.Cybenex.clases.Product;
import com.cybenex.Cybenex.clases.SessionManager;
import com.cybenex.Cybenex.utils.CheckNetworkConnection;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fr.rolandl.smartshareactionprovider.SmartShareActionProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Activity_Producto extends ActionBarActivity {

	protected Product producto;

	private String data, ean, url,emailEncript,passEncript,email,urlProducto;

	private String[] imageUrls;

	private DecimalFormatSymbols simbolos;

	private DecimalFormat df;

	private TextView txtTituloProducto,txtModeloProducto,txtFabricanteProducto,txtPrecioProducto,txtDisponibilidad,
					txtPiePrecio,txtEANProducto,txtPrecioEnvio;

	private CheckNetworkConnection conexion;

	private ImageView imvFotoProducto;

	private WebView wbvDescripcionProducto;

	private Button btnComprarProducto;

	private LinearLayout lytPrincipalProducto;

	private Double precioSinIva,precioConIva;

	private WebSettings webSettings;

	private ImageLoaderConfiguration config;

	private DisplayImageOptions defaultOptions;

	private Dialog loading;

	private Boolean continuar;

	private SessionManager session;

	//UI component Obj
	private SmartShareActionProvider mShareActionProvider;

	private Encriptar encriptar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_producto);


		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.azulCybenex));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Encontrar elementos en la vista
		txtTituloProducto = (TextView) findViewById(R.id.txtTituloProducto);

		txtFabricanteProducto = (TextView) findViewById(R.id.txtFabricanteProducto);

		txtModeloProducto = (TextView) findViewById(R.id.txtModeloProducto);

		txtEANProducto = (TextView) findViewById(R.id.txtEANProducto);

		txtPrecioProducto = (TextView) findViewById(R.id.txtPrecioProducto);

		txtPiePrecio = (TextView) findViewById(R.id.txtPiePrecio);

		txtPrecioEnvio = (TextView) findViewById(R.id.txtPrecioEnvio);

		txtDisponibilidad = (TextView) findViewById(R.id.txtDisponibilidad);

		wbvDescripcionProducto = (WebView) findViewById(R.id.wbvDescripcionProducto);

		imvFotoProducto = (ImageView) findViewById(R.id.imvFotoProducto);

		btnComprarProducto = (Button) findViewById(R.id.btnComprarProducto);

		lytPrincipalProducto = (LinearLayout) findViewById(R.id.lytPrincipalProducto);

		// Zero alpha makes the WebView background transparent, so the layout colour shows behind
		// the description.
		wbvDescripcionProducto.setBackgroundColor(Color.TRANSPARENT); //Poner el fondo transparente en el webview
		webSettings = wbvDescripcionProducto.getSettings();

		conexion =new CheckNetworkConnection(); //Instancia a la clase de comprobar la conexion a Internet

		ean = getIntent().getExtras().getString("EAN"); //Obtenemos de la activity anterior un String con el EAN del producto
		simbolos = new DecimalFormatSymbols();  //Crear simbolos para formatear numeros
		simbolos.setDecimalSeparator(',');      //Poner coma como separador decimal
		simbolos.setGroupingSeparator('.');     //Poner punto como separador de miles
		// The format uses a comma for decimals and a dot for thousands, with exactly two decimals.
		// For example, 1234.5 is shown as "1.234,50 €".
		df = new DecimalFormat("#,##0.00 \u20ac",simbolos); // Los numeros mostraran separador de miles y siempre 2 digitos decimales

		session = new SessionManager(getApplicationContext());

		//Inicializar el cifrador para codificar el email
		passEncript = getResources().getString(R.string.passwordSeur);		// La clave usada para cifrar el email
		encriptar = new Encriptar();
		email = session.getUserDetails().get("email");//Obtenemos el email de la session
		if (email!=null){
			try {
				// If encryption fails, or there is no email in the session, emailEncript stays
				// null and is sent as the "username" value in that state.
				emailEncript = encriptar.encriptarString(email,passEncript);		//String con el email del usuario cifrado
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		//Configuracion de la libreria de carga de imagenes
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.discCacheSize(100 * 1024 * 1024).build();

		// The image loader is a process-wide singleton, configured here with a 100 MB disk cache
		// and a weak memory cache.
		ImageLoader.getInstance().init(config);

		//Al pulsar la imagen se abren las fotos del producto
		imvFotoProducto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Activity_Fotos.class);
				// Product is passed as an extra, so it has to be Parcelable. It is also stored in
				// the state Bundle the same way.
				i.putExtra("producto", producto); //Volvemos a pasar a la otra activity el objeto para recibirlo en ella
				startActivity(i);
			}
		});

		//si no hay ninguna informacion del producto guardada, esta funcion se encargara de consultarla en la base de datos
		if (savedInstanceState == null){

			if(conexion.isConnectionAvailable(this)){ //Comprobar si hay conexion a Internet
				// Mostrar parses the data field that DescargarDatos writes, so it has to run after
				// it. Both are started with execute(), which queues tasks one after another on
				// AsyncTask's default serial executor.
				new DescargarDatos().execute(ean);
				new Mostrar().execute();
			}else{
				Toast.makeText(this, "No se puede descargar los datos del producto porque " +
								"no hay conexi\u00f3n a Internet",
						Toast.LENGTH_SHORT).show();
			}
		}else{ //Cogemos los datos guardados en el bundle para volver a mostrar el estado anterior de la activity;
			producto = restaurarDatosBundle(savedInstanceState);
			// A null result means only the raw JSON was saved, so it is parsed again. Otherwise
			// the saved object is shown directly and only the first image is fetched.
			if (producto==null){
				new Mostrar().execute();
			}else{
				mostrarProducto();
				comprobarImagenes(); //Si hay imagenes del producto descargar la primera
			}
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.compartir, menu);

		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, "Cybenex");

			MenuItem shareItem = menu.findItem(R.id.action_share);
			mShareActionProvider = new SmartShareActionProvider(this, SmartShareActionProvider.ShareIcon.White);
			mShareActionProvider.setShareHistoryFileName("compartir.xml");
			mShareActionProvider.setShareIntent(intent);

			MenuItemCompat.setActionProvider(shareItem, mShareActionProvider);
			MenuItemCompat.setShowAsAction(shareItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

			mShareActionProvider.setOnShareTargetSelectedListener(new SmartShareActionProvider.OnShareTargetSelectedListener(){

				@Override
				public boolean onShareTargetSelected(SmartShareActionProvider source, Intent intent) {
					// The share intent is first built with a generic text. The text is then
					// changed here for each target app, using its package name. Without a product
					// the generic text is shared.
					if (producto == null) {
						return false;
					}
					String appName = intent.getComponent().getPackageName();
					if ("com.google.android.gm".equals(appName) || "com.android.email".equals(appName)||"com.outlook.Z7".equals(appName)) {
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_SUBJECT,producto.getNombreProducto().toUpperCase());
						intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.direccionWeb)+producto.getSlug()+"-precio");

					} else if ("com.android.mms".equals(appName)||( "com.google.android.talk".equals(appName))||("com.skype.raider".equals(appName))) {
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT,producto.getNombreProducto().toUpperCase()+" Cybenex - "+getResources().getString(R.string.direccionWeb)+producto.getSlug()+"-precio");

					} else if ("com.twitter.android".equals(appName)) {
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.direccionWeb)+producto.getSlug()+"-precio @COOLMODcom - "+producto.getNombreProducto().toUpperCase());

					} else if ("com.dropbox.android".equals(appName)) {
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT,producto.getNombreProducto().toUpperCase()+" Cybenex" +
								"\n"+getResources().getString(R.string.direccionWeb)+producto.getSlug()+"-precio");

					}
					else {
						intent.putExtra(Intent.EXTRA_SUBJECT, producto.getNombreProducto().toUpperCase()+" Cybenex");
						intent.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.direccionWeb)+producto.getSlug()+"-precio");
					}
					// Returning false lets the provider start the adjusted intent itself.
					return false;
				}
			});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(guardarDatosBundle()); //Guardar los datos del producto (imagenes,demas info) en un Bundle
	}

	/**
	 * Método para consultar los datos del producto a través de PHP y un webService
	 * @param pEAN
	 *            --> el EAN del producto
	 * @return String con todos los datos del producto en formato JSON
	 */
	private String consultarEANProductos(String pEAN){

		HttpPost httppost = new HttpPost(getString(R.string.direccionbuscarProductoEANPhp)); // Url del Servidor
		String resultado = "";
		HttpParams httpParameters = new BasicHttpParams();
		// The connection must open within 4 s and each read must wait no more than 6 s. When the
		// connect timeout is hit, no toast is shown and the empty result is returned.
		int timeoutConnection = 4000;
		int timeoutSocket = 6000;
		try {
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
			//Creacion del cliente
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("EAN", pEAN));
			params.add(new BasicNameValuePair("username", emailEncript)); //Enviar email cifrado en el HttpPost
			//Codifica POST Data
			httppost.setEntity(new UrlEncodedFormEntity(params));
			//Ejecuta HTTP Post Request para mandar la peticion con todos los parámetros
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity ent = response.getEntity();

			InputStream instream = ent.getContent();
			// The method returns "" on any caught failure, which filtrarDatos treats as no
			// product.
			resultado = convertStreamToString(instream);

		} catch (ConnectTimeoutException e) {

		} catch (IOException e) {
			e.printStackTrace();
			// En caso de no salir todo bien se salta un mensaje
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Ha habido un problema al descargar los datos del producto",
							Toast.LENGTH_SHORT).show();
				}
			});

		}
		return resultado;
	}

	/**
	 * Metodo que convierte un InputStream a un String
	 * @param is: InputStream del server
	 * @return String con todos los datos del producto
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		String line;
		String result;
		// A null stream gives an empty string, which callers treat the same as a failed download.
		if (is != null) {
			StringBuilder sb = new StringBuilder();

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					// A newline is appended after every line, including the last, so the result
					// ends with "\n" whenever the body is not empty.
					sb.append(line).append("\n");
				}
			} finally {
				// The stream is closed even when reading throws. The IOException still reaches the
				// caller.
				is.close();
			}
			result = sb.toString();
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Método que filtra los datos recibidos de la consulta al servidor para almacenarlos en el objeto producto
	 */
	private boolean filtrarDatos(){
		boolean descargaCorrecta;
		// An empty string comes back when the request timed out or failed, and null when a screen
		// opened without network is restored. "sin producto" is the server's answer for an unknown
		// EAN, with the newline convertStreamToString adds. In these cases producto is not built
		// and the view is not filled.
		if (data == null || data.equalsIgnoreCase("") || data.equals("sin producto\n")){
			descargaCorrecta = false;
		}else{
			descargaCorrecta = true;
			JSONArray jsonArray;
			try {
				jsonArray = new JSONObject(data).optJSONArray("detallesProducto");

				int cont=0;
				// The last two entries of "detallesProducto" are the minimum shipping price and
				// the availability, so only length-2 entries are product rows with image data.
				// With 5 entries, rows 0..2 give three image URLs and entries 3 and 4 are read
				// after the loop.
				imageUrls = new String[jsonArray.length()-2];

				producto = new Product();

					// Only row 0 carries the name, description, maker, model, slug and price.
					// Every row, including row 0, adds one image slot, so imageUrls[i] lines up
					// with row i.
					for (int i = 0; i < (jsonArray.length()-2); i++) { //-2 Porque siempre se leeran 2 datos menos que la longitud, ya que se leen dos
						// objetos anadidos
						JSONObject jsonArrayChild = jsonArray.getJSONObject(i);

						if (i == 0){
							producto.setNombreProducto(jsonArrayChild.optString("product_name"));
							producto.setDescripcionProducto(jsonArrayChild.optString("product_desc"));
							producto.setFabricanteProducto(jsonArrayChild.optString("mf_name"));
							producto.setModeloProducto(jsonArrayChild.optString("product_sku"));
							producto.setSlug(jsonArrayChild.optString("slug"));

							producto.setPrecioProducto(jsonArrayChild.optDouble("product_price"));
							// The displayed price is the server price with 21% added. For example,
							// 100.0 becomes 121.0. The raw value is kept separately for the "sin
							// IVA" footer.
							producto.setPrecioProductoIva(jsonArrayChild.optDouble("product_price")*1.21);
						}
						if (!jsonArrayChild.optString("file_url").equals("null")){
							imageUrls[i] =getResources().getString(R.string.direccionImagenesProductos)+jsonArrayChild.optString("file_url");
						}else{
							imageUrls[i] = null;
						}
						// cont ends equal to length-2, which is the index of the shipping price.
						// It stays 0 when there are no product rows.
						cont = i+1;
					}

				// parseDouble throws NumberFormatException, not JSONException, when this entry is
				// missing or not numeric. That exception is not handled by the catch below.
				producto.setPrecioGastosEnvioMin(Double.parseDouble(jsonArray.optString(cont)));
				producto.setDisponibilidad(jsonArray.optString(cont+1));
				producto.setImagenUrl(imageUrls);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return descargaCorrecta;
	}

	/***
	 * Metodo para cargar los datos del producto en la vista
	 */
	private void mostrarProducto(){
		runOnUiThread(new Runnable() {
			public void run() {
				String precioGastosEnvioMin,precioProductoIva,modeloProducto,fabricanteProducto,tituloProducto,disponibilidad,slug,
						precioProducto;
				// Image tags are removed from the HTML description before it is loaded into the
				// WebView, so only the text and markup are shown.
				Document documento = Jsoup.parse(producto.getDescripcionProducto());
				documento.select("img").remove();
				String descripcionProducto = documento.html();

				// Fuente del webview
				webSettings.setDefaultFontSize(13);

					tituloProducto=producto.getNombreProducto();
					precioProductoIva=df.format(producto.getPrecioProductoIva());
					modeloProducto=producto.getModeloProducto();
					fabricanteProducto=producto.getFabricanteProducto();
					precioProducto=df.format(producto.getPrecioProducto());
					precioGastosEnvioMin=df.format(producto.getPrecioGastosEnvioMin());
					disponibilidad=producto.getDisponibilidad();
					slug=producto.getSlug();

				if (tituloProducto==null){
					tituloProducto = "Sin Titulo";
				}
				//Si no existe el modelo
				if (modeloProducto==null){
					modeloProducto = "Sin Modelo";
				}
				//Si no existe el nombre del fabricante
				if (fabricanteProducto==null){
					fabricanteProducto = "Sin Fabricante";
				}

				txtTituloProducto.setText(tituloProducto);
				// A null base URL means relative links in the description are not resolved against
				// the shop site.
				wbvDescripcionProducto.loadDataWithBaseURL(null, descripcionProducto, "text/html",
						"utf-8", null);
				txtPrecioProducto.setText(precioProductoIva);
				txtModeloProducto.setText(modeloProducto);	//---> Modelo del producto
				txtEANProducto.setText(ean);//---> EAN del producto
				txtFabricanteProducto.setText(fabricanteProducto);	//---> Fabricante del producto
				txtPiePrecio.setText("("+precioProducto+" sin IVA)");
				txtPrecioEnvio.setText("Envio desde "+precioGastosEnvioMin);
				//Cambiar color y desactivar el boton si no hay stock disponible
				txtDisponibilidad.setText(disponibilidad.toUpperCase());	//---> El stock disponible del producto
				// The availability is compared with the exact server strings. Only "Agotado" and
				// "Sin Stock" disable the buy button. Any other value leaves the button enabled
				// with its default look.
				if (disponibilidad.equals("Agotado")||disponibilidad.equals("Sin Stock")){
					txtDisponibilidad.setBackgroundColor(getResources().getColor(R.color.fondoSinStock));

					btnComprarProducto.setEnabled(false);

					btnComprarProducto.setTextColor(
							getResources().getColor(R.color.azulCybenexDesactPres));

					btnComprarProducto.setCompoundDrawablesWithIntrinsicBounds(
							R.mipmap.carrito_desact,0,0,0);

					btnComprarProducto.setBackgroundResource(R.drawable.boton_desactivado);

				}else if (disponibilidad.equals("Disponible")||disponibilidad.equals("En Stock")){
					txtDisponibilidad.setBackgroundColor(getResources().getColor(R.color.fondoDispStock));
				}

				//Asociar URL al boton de comprar
				urlProducto=getResources().getString(R.string.direccionWeb)+slug+"-precio";
				btnComprarProducto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(urlProducto));
						startActivity(i);
					}
				});
			}
		});
	}

	/**
	 * Método que comprueba si hay imagenes disponibles del producto y en caso de haber imagenes
	 * descarga la primera imagen que encontrara.
	 */
	private void comprobarImagenes(){
		String[] imagenes = producto.getImagenUrl();
		boolean isImageNull = false;
		//Comprobar si alguna de las imagenes es nula
		for (int i = 0; i < imagenes.length; i++){
			if(imagenes[i] == null){
				isImageNull = true;
			}
		}
		if (isImageNull==false){
			url=producto.getImagenUrl()[0];

			//Si hay imagenes descargar la primera imagen
			new DescargarImagen().execute();

		}else{
			//Si no hay imagenes mostrar imagen por defecto NO DISPONIBLE
			imvFotoProducto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
			imvFotoProducto.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * Método para almacenar los datos recuperados del servidor en formato JSON(data) y el objeto producto
	 * en el bundle para poder manejar los cambios de orientacion de la activity
	 * @return bundle con los datos
	 */
	public Bundle guardarDatosBundle(){
		Bundle b = new Bundle();
		// Only one of the two keys is ever stored. "json" holds the raw response when parsing has
		// not produced producto yet. "producto" is stored once it exists, so a restore never has
		// to parse again.
		if (producto==null){ //Si el producto esta vacio es por que no ha acabado de extraer la informacion del producto
			b.putString("json", data); 							//del String en formato JSON y por ello le pasamos este String
		}else{													//con el json hasta que se llame a la funcion filtrarDatos()
			b.putParcelable("producto", producto); 				//y convierta el String a un Objeto del Product
		}
		return b;
	}

	/**
	 * Cargar los datos del producto del bundle para evitar descargarlo de nuevo cuando se cambia de orientacion.
	 * @param bundle : Bundle del que se obtienen los datos
	 * @return Object Producto con todos los datos de este (imagenes,descripcion, etc).
	 */
	public Product restaurarDatosBundle(Bundle bundle){
		// When "json" is present, producto stays as it is, which is null in a freshly created
		// activity. onCreate then runs Mostrar to parse data without downloading it again.
		data = bundle.getString("json");
		if (data==null){
			producto = bundle.getParcelable("producto");
		}
		return producto;
	}

	/**
	 * Clase interna necesaria para consultar la BBDD de cybenex con los datos
	 * del artículo a través del EAN
	 *
	 */
	private class DescargarDatos extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The current orientation is locked while downloading, so a rotation does not recreate
			// the activity in the middle of the request. onPostExecute releases the lock.
			if(getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			data = consultarEANProductos(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {

			// SCREEN_ORIENTATION_UNSPECIFIED hands control of rotation back to the system.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}


	/**
	 * Clase AsyncTask necesaria para consultar la URL donde se encuentra la imagen y devolver un bitmap
	 */
	private class DescargarImagen extends AsyncTask<String, Bitmap, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... urls) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading(true)
					.showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image)
					.showImageOnLoading(R.drawable.loading)
					.build();
			// Para cargar en un bitmap la imagen
			return imageLoader.loadImageSync(url, options); //Cargar una imagen en un objeto bitmap
		}
		/**
		 * The bitmap returned by loadImageSync is displayed on the UI thread. When the load fails,
		 * that value is what gets set.
		 */
		protected void onPostExecute(Bitmap pImagen) {
			//Cuando acabe de descargar la imagen del servidor mostrarla
			imvFotoProducto.setImageBitmap(pImagen);

		}
	}

	/**
	 * A class that extends AsyncTask is used to do work on the background, and post a result on the
	 * UI thread..
	 */
	class Mostrar extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// A full-screen dialog covers the screen while parsing runs. onPostExecute dismisses
			// it before checking for images.
			loading = new Dialog(Activity_Producto.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			loading.show();
		}
		protected String doInBackground(String... args) {
			// filtrarDatos runs off the UI thread. mostrarProducto is safe to call from here only
			// because it posts all view work through runOnUiThread.
			if (filtrarDatos()){ //Extraer cada uno de los datos del JSON devuelto por el servidor
				mostrarProducto(); //Cargar los datos del producto en la vista
			}
			return null;
		}
		protected void onPostExecute(String resultado) {
			//Cerrar el Dialog en el cual estaba cargando
			if(loading.isShowing()) {
				loading.dismiss();
			}
			if (producto != null) { //Sin producto descargado no hay imagenes que comprobar
				comprobarImagenes(); //Si hay imagenes del producto descargar la primera
			}
		}
	}
}
