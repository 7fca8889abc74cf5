/*
 * Shows one shop order to the logged-in user: header data, billing and shipping addresses, charges
 * and product lines. On a fresh start, onCreate checks that the order's email from the Intent
 * matches the session user or the administrator. DescargarDatos then posts the order number and
 * the encrypted user email to a PHP endpoint and stores the raw reply in data. Mostrar parses that
 * reply with filtrarDatos into DetallesPedido, DatosFacturacion, DatosEnvio and ProductosPedido
 * objects, and mostrarDatosPedido writes them to the views on the UI thread. guardarDatosBundle
 * flattens those model fields into the saved-state Bundle and restaurarDatosBundle rebuilds them,
 * so a recreated screen redraws without a new request. Three collapsible sections toggle from
 * their button or their title bar, and a tracking button opens a browser on a link built from the
 * encrypted courier tracking number.
 */
package com.cybenex.Cybenex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.Cybenex.adapter.Lista_adaptador;
import com.cybenex.Cybenex.clases.DatosEnvio;
import com.cybenex.Cybenex.clases.DatosFacturacion;
import com.cybenex.Cybenex.clases.DetallesPedido;
import com.cybenex.Cybenex.clases.Encriptar;
import com.cybenex.Cybenex.clases.Lista_entrada_productos;
import com.cybenex.Cybenex.clases.ProductosPedido;
import com.cybenex.Cybenex.clases.SessionManager;
import com.cybenex.Cybenex.utils.CheckNetworkConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view work happens in this Activity. The two AsyncTask inner classes run the network call and
 * the JSON parsing off the main thread and write straight into its fields.
 */
public class Activity_DetallesPedidos extends ActionBarActivity {

	/**
	 * lytFact, lytEnvio and lytDetalles are the bodies that the toggles show or hide. lytPrincipal
	 * is used only as a handle to post work onto the main thread from filtrarDatos.
	 */
	private RelativeLayout lytFact, lytEnvio, lytDetalles, lytPrincipal;
	/**
	 * Title bars of the three sections. Tapping one toggles its section exactly as its ImageButton
	 * does.
	 */
	private RelativeLayout lytTituloFacturacion, lytTituloEnvio, lytTituloDetalles;
	/**
	 * Receives one inflated row per product line. Rows are only ever added to it here, never
	 * removed.
	 */
	private LinearLayout lytLineasPedido;
	private Context context;
	/**
	 * Parsed product lines, filled by filtrarDatos or restaurarDatosBundle. It is the source both
	 * for the rows drawn and for the keys saved in the Bundle.
	 */
	private List<ProductosPedido> listaProductosPedido;
	/**
	 * Reused as the current item while filtrarDatos walks the products array.
	 */
	private ProductosPedido productosPedido;
	/**
	 * Model of the order header, with billing and shipping below. All three stay null until
	 * filtrarDatos or restaurarDatosBundle runs, and guardarDatosBundle treats a null datosEnvio
	 * as nothing loaded.
	 */
	private DetallesPedido detallesPedido;
	private DatosFacturacion datosFacturacion;
	private DatosEnvio datosEnvio;
	private TextView txtNumeroPedido, txtFechaPedido, txtEstadoPedido, txtModificPedido;
	private TextView txtMetodoEnvio, txtMetodoPago, txtComentario, txtEmail;
	private	TextView txtDni, txtNombreFact, txtApellidoFact, txtDireccion, txtCiudadFact,
	 		 txtProvinciaFact, txtCodigoPostalFact, txtPaisFact, txtTelefono, txtNombreEnvio,
	 		 txtApellidoEnvio, txtCodigoPostalEnvio, txtCiudadEnvio, txtPaisEnvio, txtProvinciaEnvio, txtTotalTop;
	private TextView txtCargoEnvio, txtCargoPago, txtContestacionSeur;
	private TextView txtDescripProduct;
	/**
	 * Adapter entries built from listaProductosPedido in mostrarDatosPedido. It is created empty
	 * in onCreate and only appended to afterwards.
	 */
	private ArrayList<Lista_entrada_productos> listaEntradasProductos;
	private Lista_adaptador lista_adaptador;
	/**
	 * email is the logged-in user's address, emailPedido is the order owner passed in the Intent,
	 * and numeroPedido is the order to load.
	 */
	private String email, numeroPedido, emailPedido;
	private SessionManager session;
	private CheckNetworkConnection conexion;
	/**
	 * Raw reply text of the details request. DescargarDatos writes it on a worker thread,
	 * filtrarDatos reads it, and it is carried through the saved Bundle.
	 */
	private String data;
	private Button btnSeguimiento;
	private DecimalFormatSymbols simbolos;
	/**
	 * Money formatter with comma decimals, dot thousands, two decimals and a euro suffix, so
	 * 1234.5 prints as 1.234,50 €.
	 */
	private DecimalFormat df;
	/**
	 * Password resource that keys both the username encryption in the request and the tracking
	 * code behind the tracking button.
	 */
	private String passEncript;
	private Encriptar encriptar;
	private ImageButton btnFact, btnEnvio, btnDetalles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detalles_pedido);

		// Read once here because consultarDetallesPedido and the tracking button both need it.
		passEncript = getResources().getString(R.string.passwordSeur);
        
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.azulCybenex));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;

		encriptar = new Encriptar();

		conexion = new CheckNetworkConnection();

		simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator(',');
        simbolos.setGroupingSeparator('.');
        df = new DecimalFormat("#,##0.00 €", simbolos);

        //Recogemos el email del usuario logueado
		session = new SessionManager(getApplicationContext());
		// Taken before checkLogin. It is compared with the order owner below and encrypted into
		// the request.
		email = session.getUserDetails().get("email");
		//Comprobamos si estamos logueados
		session.checkLogin();

		// The launching Intent must carry the numeroPedido and email extras; both are read
		// unconditionally.
		Bundle b = this.getIntent().getExtras();
		numeroPedido = b.getString("numeroPedido");
		emailPedido = b.getString("email");

		// A new empty list on every creation, so rows drawn after a recreation come only from the
		// restored listaProductosPedido.
		listaEntradasProductos = new ArrayList<Lista_entrada_productos>();
		listaProductosPedido = new ArrayList<ProductosPedido>();

		txtNumeroPedido = (TextView) findViewById(R.id.txtNumeroPedido);
		txtFechaPedido = (TextView) findViewById(R.id.txtFechaPedido);
		txtEstadoPedido = (TextView) findViewById(R.id.txtEstadoPedido);
		txtModificPedido = (TextView) findViewById(R.id.txtFechaModificacion);
		txtMetodoEnvio = (TextView) findViewById(R.id.txtMetodoEnvio);
		txtMetodoPago = (TextView) findViewById(R.id.txtMetodoPago);
		txtComentario = (TextView) findViewById(R.id.txtComentario);
    	txtEmail = (TextView) findViewById(R.id.txtEmail2);
    	txtTotalTop = (TextView) findViewById(R.id.txtTotalTop);
   

    	txtDni = (TextView) findViewById(R.id.txtDni);
    	txtNombreFact = (TextView) findViewById(R.id.txtNombreFact);
    	txtApellidoFact = (TextView) findViewById(R.id.txtApellidoFact);
    	txtDireccion = (TextView) findViewById(R.id.txtDireccion);
    	txtCiudadFact = (TextView) findViewById(R.id.txtCiudadFact);
    	txtProvinciaFact = (TextView) findViewById(R.id.txtProvinciaFact);
    	txtCodigoPostalFact = (TextView) findViewById(R.id.txtCodigoPostalFact);
    	txtPaisFact = (TextView) findViewById(R.id.txtPaisFact);
    	txtTelefono = (TextView) findViewById(R.id.txtTelefono);

		txtNombreEnvio =  (TextView) findViewById(R.id.txtNombreEnvio);
    	txtApellidoEnvio = (TextView) findViewById(R.id.txtApellidoEnvio);
    	txtCodigoPostalEnvio = (TextView) findViewById(R.id.txtCodigoPostalEnvio);
    	txtCiudadEnvio = (TextView) findViewById(R.id.txtCiudadEnvio);
    	txtPaisEnvio = (TextView) findViewById(R.id.txtPaisEnvio);
    	txtProvinciaEnvio = (TextView) findViewById(R.id.txtProvinciaEnvio);

    	txtContestacionSeur = (TextView) findViewById(R.id.txtContestacionSeur);

    	txtCargoEnvio = (TextView) findViewById(R.id.txtCargoEnvio);
    	txtCargoPago = (TextView) findViewById(R.id.txtCargoPago);

    	lytLineasPedido = (LinearLayout) findViewById(R.id.lytLineasPedido);

		lytPrincipal = (RelativeLayout) findViewById(R.id.rlyPrincipal);

    	//layout de facturación de envío y detalles
    	lytFact = (RelativeLayout) findViewById(R.id.lytFacturacion);
    	lytEnvio = (RelativeLayout) findViewById(R.id.lytEnvio);
    	lytDetalles = (RelativeLayout) findViewById(R.id.lytDetalles);
    	lytTituloFacturacion = (RelativeLayout) findViewById(R.id.lytTituloFacturacion);
    	lytTituloEnvio = (RelativeLayout) findViewById(R.id.lytTituloEnvio);
    	lytTituloDetalles = (RelativeLayout) findViewById(R.id.lytTituloDetalles);

		btnFact = (ImageButton) findViewById(R.id.btnFact);
		btnEnvio = (ImageButton) findViewById(R.id.btnEnvio);
		btnDetalles = (ImageButton) findViewById(R.id.btnDetalles);

    	btnSeguimiento = (Button) findViewById(R.id.btnSeguimiento);

    	//Efectos de mostrar y ocultar los diferentes layout
    	btnFact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each toggle sets GONE to VISIBLE and any other state to GONE, and swaps the icon
				// to match. A section left INVISIBLE is therefore hidden by the first tap.
				if(lytFact.getVisibility() == View.GONE){
					lytFact.setVisibility(View.VISIBLE);
					btnFact.setImageResource(R.mipmap.boton_plegar);
				}else{
					lytFact.setVisibility(View.GONE);
					btnFact.setImageResource(R.mipmap.boton_desplegar);
				}
			}
		});

    	// Same toggle as btnFact, so the whole title bar acts as the button.
    	lytTituloFacturacion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lytFact.getVisibility() == View.GONE){
					lytFact.setVisibility(View.VISIBLE);
					btnFact.setImageResource(R.mipmap.boton_plegar);
				}else{
					lytFact.setVisibility(View.GONE);
					btnFact.setImageResource(R.mipmap.boton_desplegar);
				}
			}
		});

    	// Shipping section toggle, same logic as billing.
    	btnEnvio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lytEnvio.getVisibility() == View.GONE){
					lytEnvio.setVisibility(View.VISIBLE);
					btnEnvio.setImageResource(R.mipmap.boton_plegar);
				}else{
					lytEnvio.setVisibility(View.GONE);
					btnEnvio.setImageResource(R.mipmap.boton_desplegar);
				}
			}
		});

    	// Title bar counterpart of btnEnvio.
    	lytTituloEnvio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lytEnvio.getVisibility() == View.GONE){
					lytEnvio.setVisibility(View.VISIBLE);
					btnEnvio.setImageResource(R.mipmap.boton_plegar);
				}else{
					lytEnvio.setVisibility(View.GONE);
					btnEnvio.setImageResource(R.mipmap.boton_desplegar);
				}
			}
		});

    	// Details section toggle, same logic as billing.
    	btnDetalles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lytDetalles.getVisibility() == View.GONE){
					lytDetalles.setVisibility(View.VISIBLE);
					btnDetalles.setImageResource(R.mipmap.boton_plegar);
				}else{
					lytDetalles.setVisibility(View.GONE);
					btnDetalles.setImageResource(R.mipmap.boton_desplegar);
				}
			}
		});

    	// Title bar counterpart of btnDetalles.
    	lytTituloDetalles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lytDetalles.getVisibility() == View.GONE){
					lytDetalles.setVisibility(View.VISIBLE);
					btnDetalles.setImageResource(R.mipmap.boton_plegar);
				}else{
					lytDetalles.setVisibility(View.GONE);
					btnDetalles.setImageResource(R.mipmap.boton_desplegar);
				}
			}
		});

    	btnSeguimiento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// optString stores "" for a missing or JSON-null tracking field. In that case a
				// message is shown instead of opening a link.
				String codigo = detallesPedido.getNumeroSeur();

				if( !codigo.equals("") ){

					try {
						// The link is the tracking base-address resource followed by the value
						// encriptarSeur derives from the number and passEncript. If the digest
						// algorithm is unavailable, only a stack trace is printed and nothing
						// opens.
						String codigoCalculado = encriptar.encriptarSeur(codigo, passEncript);

						String url1 = getResources().getString(R.string.direccionSeguimientoSeur);
						String url = url1 + codigoCalculado;

						// ACTION_VIEW hands the URL to whichever installed app handles it,
						// normally a browser.
						Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(in);

					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

				}else{
					txtContestacionSeur.setText("No disponemos de información sobre el seguimiento de este pedido");
				}
			}
		});
		//Compruebo si existe algún dato mediante bundle y si es así, lo muestro en pantalla
		if(savedInstanceState == null || !savedInstanceState.containsKey("numeroPedido")){
			//Si el correo del pedido es distinto al del usuario
			if( !emailPedido.equals(email) && !email.equals("admin@tienda.example") ){
				// Reached when the order's email differs from the session user and the session
				// user is not the one administrator address in the condition. finish() closes the
				// screen before any request is made.
				Toast.makeText(this, "Este pedido no corresponde con el correo que te has logueado.",Toast.LENGTH_SHORT).show();
				finish();
			}else{
				//Comprobamos la conexión a Internet
				if( conexion.isConnectionAvailable(this) ){
					//Ejecuto Asynctask de descarga de datos
					new DescargarDatos().execute(numeroPedido);
					// Both tasks go through AsyncTask.execute, which on API 11 and later uses one
					// shared serial executor. Mostrar's doInBackground therefore starts only after
					// DescargarDatos has stored data.
					new Mostrar().execute();
				}else{
					// Without connectivity nothing is requested, and the screen keeps its layout
					// defaults.
					Toast.makeText(this,"No se ha podido cargar los detalles del pedido porque no hay conexión a Internet",Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			//Restauramos los datos del Bundle
			restaurarDatosBundle(savedInstanceState);
			//mostramos los datos
			mostrarDatosPedido();
		}
    }

	//Para settear  los datos antes de salir de la Activity
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// Merges the order keys into the state super has already written. An empty bundle from
		// guardarDatosBundle adds nothing, so the next onCreate finds no numeroPedido and
		// downloads again.
		outState.putAll(guardarDatosBundle());
	}

	//Para restaurar los datos cuando vuelva a resumir la Activity
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );

		// onCreate has already restored from this same Bundle, so this rebuilds the model objects
		// a second time from identical keys. The key check skips the empty-bundle case.
		if(savedInstanceState.containsKey("numeroPedido"))
			restaurarDatosBundle(savedInstanceState);
	}

	/**
	 * Runs on the DescargarDatos worker thread and returns the reply body as text. A reply body is
	 * returned on success, "" after an encoding, digest or protocol failure, and "error" after an
	 * IOException such as a timeout. In that last case it also calls finish().
	 */
	private String consultarDetallesPedido( String pNumeroPedido ){
		InputStream is;
		String resultado="";

		String url = getResources().getString(R.string.direccionDetallesPedidoPhp);

		// Apache HttpClient timeouts in milliseconds: 4000 to open the connection and 6000 of
		// silence allowed while reading.
		int timeoutConnection = 4000;//4 Seg.
		int timeoutSocket = 6000; //6 Seg.

		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httppost.setParams(httpParameters);
			//datos que pasamos al php
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Form fields posted to the PHP script: the order number, then the logged-in email
			// encrypted with passEncript.
			params.add(new BasicNameValuePair("numero_pedido", pNumeroPedido));
			//El servidor solo devuelve el pedido si es del cliente con este email cifrado
			params.add(new BasicNameValuePair("username", encriptar.encriptarString(email, passEncript)));
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse resp = httpclient.execute(httppost);// Aqui tenemos el JSON resultado del request
			HttpEntity ent = resp.getEntity();

			// The body stream is read fully and closed by convertStreamToString.
			is=ent.getContent();

			resultado = convertStreamToString(is);

		} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// filtrarDatos compares against this exact text to show the load-failure toast.
			resultado = "error";
			finish();
		}
		return resultado;
	}

	/**
	 * Decodes the stream as UTF-8 and appends a newline after every line, including the last, so a
	 * body of abc comes back as "abc\n". A null stream gives "". The stream is closed even when
	 * reading throws.
	 */
	private String convertStreamToString(InputStream stream) throws IOException {
		String texto = "";
		if (stream != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			BufferedReader reader = null;
			try{
				reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));

				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			}finally{
            	stream.close();
            }
			texto = sb.toString();
		}

		return texto;
	}

	/**
	 * Runs on Mostrar's worker thread and turns data into the model fields. It returns true only
	 * when every section parsed without a JSONException. The expected shape is an array whose
	 * element 0 holds a detallesPedido array, element 1 a detallesCliente array (billing first,
	 * optional shipping second) and element 2 a productosPedido array.
	 */
	private boolean filtrarDatos(){
		boolean correcto = false;

    	// Cleared first so a repeated parse does not duplicate lines.
    	listaProductosPedido.clear();
    	
    	//Se comprueba que no esté vacio
		if( !data.equalsIgnoreCase("") ){

			//si nos pasa un error el PHP
			if( data.equals("error") ){
				// This method runs off the main thread, so the toast and finish() are posted to a
				// view to run on the main thread.
				lytPrincipal.post(new Runnable() {
		    	    public void run() {
					Toast.makeText(getApplicationContext(),"Ha habido un problema al cargar los datos del pedido",Toast.LENGTH_SHORT).show();
					finish();
				}});

			}else{

				//Convertimos el String data en jsonArray
				try {
					JSONArray jsonArrayPrinc = new JSONArray(data);
					// Only the first row of detallesPedido is read; any further rows are ignored.
					JSONArray jsonArray = jsonArrayPrinc.getJSONObject(0).optJSONArray("detallesPedido");
					JSONObject jsonArrayChild;

					detallesPedido = new DetallesPedido();
					//Tomamos el primer elemento
					jsonArrayChild = jsonArray.getJSONObject(0);

					// Every field goes through optString, so a missing or JSON-null value becomes
					// "" and numbers arrive as text, e.g. 12.5 becomes "12.5".
					detallesPedido.setFechaCreado(optString(jsonArrayChild, "created_on"));
					detallesPedido.setFechaModificado(optString(jsonArrayChild,"modified_on"));
					detallesPedido.setMetodoEnvio(optString(jsonArrayChild,"shipment_name"));
					detallesPedido.setCargoEnvio(optString(jsonArrayChild,"order_shipment"));
					detallesPedido.setMetodoPago(optString(jsonArrayChild,"payment_name"));
					detallesPedido.setCargoPago(optString(jsonArrayChild,"order_payment"));
					detallesPedido.setEstadoPedido(optString(jsonArrayChild,"order_status_name"));
					detallesPedido.setTotalPedido(optString(jsonArrayChild,"order_total"));
					detallesPedido.setComentario(optString(jsonArrayChild,"customer_note"));
					detallesPedido.setNumeroSeur(optString(jsonArrayChild,"seur"));
					detallesPedido.setEmail(optString(jsonArrayChild,"email"));

					// Client rows: index 0 is billing and index 1 is shipping when the order has a
					// separate delivery address.
					jsonArray = jsonArrayPrinc.getJSONObject(1).optJSONArray("detallesCliente");

					datosFacturacion = new DatosFacturacion();
					//Tomamos el primer elemento
					jsonArrayChild = jsonArray.optJSONObject(0);
					// The DNI is taken from the middle_name column of the reply.
					datosFacturacion.setDni(optString(jsonArrayChild,"middle_name"));
					datosFacturacion.setNombre(optString(jsonArrayChild,"first_name"));
					datosFacturacion.setApellido(optString(jsonArrayChild,"last_name"));
					datosFacturacion.setDireccion(optString(jsonArrayChild,"address_1"));
					datosFacturacion.setCiudad(optString(jsonArrayChild,"city"));
					datosFacturacion.setProvincia(optString(jsonArrayChild,"state_name"));
					datosFacturacion.setCodigoPostal(optString(jsonArrayChild,"zip"));
					datosFacturacion.setPais(optString(jsonArrayChild,"country_name"));
					datosFacturacion.setTelefono(optString(jsonArrayChild,"phone_1"));

					//Envío
					jsonArrayChild = jsonArray.optJSONObject(1);
					// Shipping always gets an object. When no second client row exists, its six
					// fields are copied from billing, so the shipping section mirrors the billing
					// address.
					datosEnvio = new DatosEnvio();
					//El campo no es null
					if (jsonArrayChild != null){
						datosEnvio.setNombre(optString(jsonArrayChild,"first_name"));
						datosEnvio.setApellido(optString(jsonArrayChild,"last_name"));
						datosEnvio.setCodigoPostal(optString(jsonArrayChild,"zip"));
						datosEnvio.setCiudad(optString(jsonArrayChild,"city"));
						datosEnvio.setProvincia(optString(jsonArrayChild,"state_name"));
						datosEnvio.setPais(optString(jsonArrayChild,"country_name"));
					} else {
						//Sino nos hemos llevado a la consulta el dato del envío, si no tenemos todos los datos le asignamos el cliente
						datosEnvio.setNombre(datosFacturacion.getNombre());
						datosEnvio.setApellido(datosFacturacion.getApellido());
						datosEnvio.setCodigoPostal(datosFacturacion.getCodigoPostal());
						datosEnvio.setCiudad(datosFacturacion.getCiudad());
						datosEnvio.setProvincia(datosFacturacion.getProvincia());
						datosEnvio.setPais(datosFacturacion.getPais());
					}
					//fin cargar datos de envío

					jsonArray = jsonArrayPrinc.getJSONObject(2).optJSONArray("productosPedido");

					//Recorremos jsonArray
					for (int i = 0; i < jsonArray.length(); i++) {
						// A fresh object per element, because the list stores each one by
						// reference.
						productosPedido =  new ProductosPedido();
						jsonArrayChild = jsonArray.getJSONObject(i);

						productosPedido.setProducto(optString(jsonArrayChild,"order_item_name"));
						productosPedido.setCantidad(optString(jsonArrayChild,"product_quantity"));
						productosPedido.setTotal(optString(jsonArrayChild,"product_final_price"));
						// The slug later becomes the product page link in the row built by
						// mostrarDatosPedido.
						productosPedido.setEnlace(optString(jsonArrayChild,"slug"));
						//Añadimos el producto a la lista
						listaProductosPedido.add(productosPedido);
					}
					// Set only after all three sections parsed. Any JSONException above leaves it
					// false, and Mostrar then draws nothing.
					correcto = true;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return correcto;
    }

	//Devuelve cadena vacía si el campo es null
	public static String optString(JSONObject json, String key) {
	    // JSONObject.isNull is true both for an absent key and for JSON null, and either case
	    // gives "". Otherwise optString renders the value as text, so {"n":5} read with key n
	    // gives "5".
	    return json.isNull(key) ? "" : json.optString(key, "");
	 }

    /**
     * Fills every view from the model fields and builds the product rows. It is called from
     * Mostrar's worker thread and from onCreate on the main thread. runOnUiThread queues the work
     * in the first case and runs it at once in the second.
     */
    private void mostrarDatosPedido(){

    	// Nos aseguramos la tarea se realiza en el hilo de UI
		runOnUiThread(new Runnable() {

    		//Variables del hilo
    		String fechaPedidoFormat = "";
    		String fechaModificFormat = "";
    		Double total, cargoPago, cargoEnvio;
    		// Parses stored timestamps shaped year-month-day hour:minute:second and reformats them
    		// as day/month/year.
    		SimpleDateFormat formatInput = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    		SimpleDateFormat formatOutput = new SimpleDateFormat("dd/MM/yyyy");

    		@Override
			public void run() {

    			String strNumeroPedido = numeroPedido;
    			String strDetallesPedido = detallesPedido.getEstadoPedido();
    			String strMetodoEnvio = detallesPedido.getMetodoEnvio();
    			String strMetodoPago = detallesPedido.getMetodoPago();
    			String strComentario = detallesPedido.getComentario();
    			String strEmail = detallesPedido.getEmail();
    			String strTotal = detallesPedido.getTotalPedido();
    			String strCargoPago = detallesPedido.getCargoPago();
    			String strCargoEnvio = detallesPedido.getCargoEnvio();

    			String strDni = datosFacturacion.getDni();
    			String strNombreFact = datosFacturacion.getNombre();
    			String strApellidoFact = datosFacturacion.getApellido();
    			String strDireccionFact = datosFacturacion.getDireccion();
    			String strCiudadFact = datosFacturacion.getCiudad();
    			String strProvinciaFact = datosFacturacion.getProvincia();
    			String strCodigoPostalFact = datosFacturacion.getCodigoPostal();
    			String strPaisFact = datosFacturacion.getPais();
    			String strTelefono = datosFacturacion.getTelefono();

    			String strNombreEnvio = datosEnvio.getNombre();
    			String strApellidoEnvio = datosEnvio.getApellido();
    			String strCodigoPostalEnvio = datosEnvio.getCodigoPostal();
    			String strCiudadEnvio = datosEnvio.getCiudad();
    			String strPaisEnvio = datosEnvio.getPais();
    			String strProvinciaEnvio = datosEnvio.getProvincia();

    			if(strNumeroPedido == "null")strNumeroPedido = "";
    			if(strDetallesPedido == "null")strDetallesPedido = "";
    			if(strMetodoEnvio == "null")strMetodoEnvio = "";
    			if(strMetodoPago == "null")strMetodoPago = "";
    			if(strComentario == "null")strComentario = "";
    			if(strEmail == "null")strEmail = "";
    			if(strTotal == "null")strTotal = "";
    			if(strCargoPago == "null")strCargoPago = "";
    			if(strCargoEnvio == "null")strCargoEnvio = "";

    			if(strDni == "null")strDni = "";
    			if(strNombreFact == "null")strNombreFact = "";
    			if(strApellidoFact == "null")strApellidoFact = "";
    			if(strDireccionFact == "null")strDireccionFact = "";
    			if(strCiudadFact == "null")strCiudadFact = "";
    			if(strProvinciaFact == "null")strProvinciaFact= "";
    			if(strCodigoPostalFact == "null")strCodigoPostalFact = "";
    			if(strPaisFact == "null")strPaisFact = "";
    			if(strTelefono == "null")strTelefono = "";

    			if(strNombreEnvio == "null")strNombreEnvio = "";
    			if(strApellidoEnvio == "null")strApellidoEnvio = "";
    			if(strCodigoPostalEnvio == "null")strCodigoPostalEnvio = "";
    			if(strCiudadEnvio == "null")strCiudadEnvio = "";
    			if(strPaisEnvio == "null")strPaisEnvio = "";
    			if(strProvinciaEnvio == "null")strProvinciaEnvio = "";

    			try {
					// Both dates share one try block. If the creation date fails to parse, the
					// modification date is not attempted and both labels stay "".
					Date fechaPedido = formatInput.parse(detallesPedido.getFechaCreado());
					fechaPedidoFormat = formatOutput.format(fechaPedido);

					Date fechaModific = formatInput.parse(detallesPedido.getFechaModificado());
					fechaModificFormat = formatOutput.format(fechaModific);

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Header labels are filled here; the date labels receive "" when parsing failed.
				txtNumeroPedido.setText(strNumeroPedido);
				txtFechaPedido.setText(fechaPedidoFormat);
				txtEstadoPedido.setText(strDetallesPedido);
				txtModificPedido.setText(fechaModificFormat);
				txtMetodoEnvio.setText(strMetodoEnvio);
				txtMetodoPago.setText(strMetodoPago);
				txtComentario.setText(strComentario);
				txtEmail.setText(strEmail);

				// An empty amount shows as 0,00 €. Otherwise the dot-decimal server text is parsed
				// and reformatted, so "15.9" shows as 15,90 €.
				total = strTotal.isEmpty() ? 0 : Double.parseDouble(strTotal);
				txtTotalTop.setText(df.format(total));

				cargoPago = strCargoPago.isEmpty() ? 0 : Double.parseDouble(strCargoPago);
				txtCargoPago.setText(df.format(cargoPago));

				cargoEnvio= strCargoEnvio.isEmpty() ? 0 : Double.parseDouble(strCargoEnvio);
				txtCargoEnvio.setText(df.format(cargoEnvio));

				//Sino tenemos seur, no mostramos
				if(detallesPedido.getMetodoEnvio().indexOf("SEUR") != -1){
					btnSeguimiento.setVisibility(View.VISIBLE);
					txtContestacionSeur.setVisibility(View.VISIBLE);
				}

    			txtDni.setText(strDni);
    			txtNombreFact.setText(strNombreFact);
    			txtApellidoFact.setText(strApellidoFact);
    			txtDireccion.setText(strDireccionFact);
    			txtCiudadFact.setText(strCiudadFact);
    			txtProvinciaFact.setText(strProvinciaFact);
    			txtCodigoPostalFact.setText(strCodigoPostalFact);
    			txtPaisFact.setText(strPaisFact);
    			txtTelefono.setText(strTelefono);
				//Envío
				txtNombreEnvio.setText(strNombreEnvio);
				txtApellidoEnvio.setText(strApellidoEnvio);
				txtCodigoPostalEnvio.setText(strCodigoPostalEnvio);
				txtCiudadEnvio.setText(strCiudadEnvio);
				txtPaisEnvio.setText(strPaisEnvio);
				txtProvinciaEnvio.setText(strProvinciaEnvio);

				ProductosPedido productosPedido;

				for (int i = 0; i < listaProductosPedido.size(); i++) {
					//obtenemos el producto
					productosPedido = listaProductosPedido.get(i);
					// Each product line becomes an adapter entry carrying its name, quantity,
					// total and slug.
					listaEntradasProductos.add(new Lista_entrada_productos(productosPedido.getProducto(), productosPedido.getCantidad(), productosPedido.getTotal(), productosPedido.getEnlace()));
				}

				//Al final de añadir todos los productos
				lista_adaptador = new Lista_adaptador( context,R.layout.producto_pedido,listaEntradasProductos ) {

					// Fills one row view from its entry: a linked product name, the quantity and
					// the formatted line total.
					@Override
					public void onEntrada(Object entrada, View view) {
						String strEnlace = "", strProducto = "", strCantidad = "", strTotalProducto ="";
						Double totalProducto;

						strEnlace = ((Lista_entrada_productos) entrada).getEnlace();
						strProducto = ((Lista_entrada_productos) entrada).getProducto();
						strCantidad = ((Lista_entrada_productos) entrada).getCantidad();
						strTotalProducto = ((Lista_entrada_productos) entrada).getTotal();

						//Enlace a la ficha del producto en la web
						String value = "<a href=\"" +  getResources().getString(R.string.direccionWeb) + strEnlace + "-precio\">" + strProducto + "</a>";

						// The product name is rendered as an HTML link made of the web address
						// resource, the slug and "-precio". LinkMovementMethod makes that link
						// clickable inside the TextView.
						txtDescripProduct = (TextView) view.findViewById(R.id.txtDescripProduct);
						txtDescripProduct.setText( Html.fromHtml(value) );
						txtDescripProduct.setMovementMethod(LinkMovementMethod.getInstance());

						//Cantidad
						TextView txtCantidad = (TextView) view.findViewById(R.id.txtCantidad);
						txtCantidad.setText(strCantidad);
						//Total
						totalProducto= Double.parseDouble(strTotalProducto);
						// The line total, parsed above from its stored text, is shown through df,
						// so "9.5" displays as 9,50 €.
						TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
						txtTotal.setText(df.format(totalProducto));
					}
				};

				//añadimos los datos al linear layout principal
				View vi;
				// Rows are inflated one by one from the adapter and added straight into the
				// LinearLayout rather than shown by a list view. getView receives no recycled view
				// and no parent.
				int adapterCount = lista_adaptador.getCount();

				for (int i = 0; i < adapterCount; i++) {
					vi = lista_adaptador.getView(i, null, null);
					lytLineasPedido.addView(vi);
				}
			}
    	});
    }
	//Para definir nuestro asynctask
	private class DescargarDatos extends AsyncTask<String, Void, Void> {

		/**
		 * Pins the current orientation while downloading, so a rotation cannot recreate the
		 * Activity while the worker writes into this instance's fields.
		 */
		@Override
		protected void onPreExecute() {
		//Si la orientación está en horizontal, la bloqueo cuando cargo lo datos
			if (getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE ) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			//Consultamos los detalles del pedido.
			//Para que no toque la UI o finalice la Activity durante un giro
			//Tenemos una variable global data
			data = consultarDetallesPedido(params[0]);
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground returns, successful or not, and hands
		 * orientation back to the sensor.
		 */
		@Override
		protected void onPostExecute(Void param) {
			//Cuando acabamos ponemos la orientación automática para la siguiente Activity.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

   	/**
   	 * Parses and displays on a worker thread. mostrarDatosPedido moves the view updates to the
   	 * main thread, and the task takes no input and returns null.
   	 */
   	class Mostrar extends AsyncTask<String, String, String> {

    	@Override
    	protected String doInBackground(String... params) {
    		//Solo si hay datos
			 if( filtrarDatos() ){
				// Skipped when filtrarDatos returns false (empty data, "error" or malformed JSON),
				// leaving the screen on its layout defaults.
				mostrarDatosPedido();
			 }
		     return null;
        }
    }
    
    /************************************************************************
     * Para los datos de los paramatros
    ************************************************************************/
    
    public Bundle guardarDatosBundle(){
    	// Flattens the model fields into string keys that restaurarDatosBundle reads back by the
    	// same names, so a key renamed in one method must be renamed in the other.
    	Bundle bundle = new Bundle();
		//Sin detalles descargados (datosEnvio es el último que se rellena) no hay nada que
		//guardar: al volver se descargan de nuevo
		if(datosEnvio == null)
			return bundle;

    	// This key is what onCreate and onRestoreInstanceState test to decide that a saved order
    	// exists.
    	bundle.putString("numeroPedido", numeroPedido);

		bundle.putString("fechaPedido", detallesPedido.getFechaCreado());
	 	bundle.putString("estadoPedido", detallesPedido.getEstadoPedido());
	 	bundle.putString("fechaModific", detallesPedido.getFechaModificado());
	 	bundle.putString("envio", detallesPedido.getMetodoEnvio());
		bundle.putString("cargoEnvio", detallesPedido.getCargoEnvio());
		bundle.putString("pago", detallesPedido.getMetodoPago());
	 	bundle.putString("cargoPago", detallesPedido.getCargoPago());
	 	bundle.putString("comentario", detallesPedido.getComentario());
		bundle.putString("email", detallesPedido.getEmail());
	 	bundle.putString("total", detallesPedido.getTotalPedido());
	 	bundle.putString("codigoSeur", detallesPedido.getNumeroSeur());

		bundle.putString("dni", datosFacturacion.getDni());
		bundle.putString("nombreFact", datosFacturacion.getNombre());
		bundle.putString("apellidoFact", datosFacturacion.getApellido());
		bundle.putString("direccionFact", datosFacturacion.getDireccion());
		bundle.putString("ciudadFact", datosFacturacion.getCiudad());
		bundle.putString("provinciaFact", datosFacturacion.getProvincia());
		bundle.putString("codigoPostalFact", datosFacturacion.getCodigoPostal());
		bundle.putString("paisFact", datosFacturacion.getPais());
		bundle.putString("telefono", datosFacturacion.getTelefono());

		bundle.putString("nombreEnvio", datosEnvio.getNombre());
		bundle.putString("apellidoEnvio", datosEnvio.getApellido());
		bundle.putString("codigoPostalEnvio", datosEnvio.getCodigoPostal());
		bundle.putString("ciudadEnvio", datosEnvio.getCiudad());
		bundle.putString("paisEnvio", datosEnvio.getPais());
		bundle.putString("provinciaEnvio", datosEnvio.getProvincia());

		//Guardamos qué layouts están visibles
		if(lytFact.getVisibility() == View.VISIBLE){
			// Only VISIBLE and GONE are recorded. A section in any other state writes no key and
			// is restored as GONE, since getBoolean defaults to false.
			bundle.putBoolean("lytFact", true);
		} else 	if(lytFact.getVisibility() == View.GONE) {
			bundle.putBoolean("lytFact", false);
		}

		if(lytEnvio.getVisibility() == View.VISIBLE){
			bundle.putBoolean("lytEnvio", true);
		} else 	if(lytEnvio.getVisibility() == View.GONE) {
			bundle.putBoolean("lytEnvio", false);
		}

		if(lytDetalles.getVisibility() == View.VISIBLE){
			bundle.putBoolean("lytDetalles", true);
		} else 	if(lytDetalles.getVisibility() == View.GONE) {
			bundle.putBoolean("lytDetalles", false);
		}

		//Guardamos la visibilidad del botón de seguimiento Seur
		if(btnSeguimiento.getVisibility() == View.VISIBLE){
			// On restore, this flag also drives txtContestacionSeur.
			bundle.putBoolean("btnSeguimiento", true);
		} else 	if(btnSeguimiento.getVisibility() == View.GONE){
			bundle.putBoolean("btnSeguimiento", false);
		}
		//Recorremos el listado de productos
		int lineasProductos = listaProductosPedido.size();
		// Products are stored as a count plus indexed keys. Two lines, for example, give
		// producto0, enlace0, cantidad0 and precio0, then the same four names with suffix 1.
		bundle.putInt("lineasProductos", lineasProductos);

		for(int i=0;i < lineasProductos  ;i++){
			bundle.putString("producto"+i, listaProductosPedido.get(i).getProducto());
			bundle.putString("enlace"+i, listaProductosPedido.get(i).getEnlace());
			bundle.putString("cantidad"+i, listaProductosPedido.get(i).getCantidad());
			bundle.putString("precio"+i, listaProductosPedido.get(i).getTotal());
		}

		// The raw reply and the order owner are saved too, so the restored instance can write the
		// same state on its next save.
		bundle.putString("data", data);
		bundle.putString("emailPedido", emailPedido);

		return bundle;
    }

    public void restaurarDatosBundle(Bundle bundle){

    	// Always builds new model objects and a new product list, replacing what the instance
    	// held. A key absent from the bundle leaves its field null.
    	detallesPedido = new DetallesPedido();
    	datosFacturacion = new DatosFacturacion();
    	datosEnvio = new DatosEnvio();
    	listaProductosPedido = new ArrayList<ProductosPedido>();

    	numeroPedido = bundle.getString("numeroPedido");
    	detallesPedido.setFechaCreado(bundle.getString("fechaPedido"));
    	detallesPedido.setEstadoPedido(bundle.getString("estadoPedido"));
    	detallesPedido.setFechaModificado(bundle.getString("fechaModific"));
    	detallesPedido.setMetodoEnvio(bundle.getString("envio"));
		detallesPedido.setCargoEnvio(bundle.getString("cargoEnvio"));
		detallesPedido.setMetodoPago(bundle.getString("pago"));
    	detallesPedido.setCargoPago(bundle.getString("cargoPago"));
    	detallesPedido.setComentario(bundle.getString("comentario"));
		detallesPedido.setNumeroSeur(bundle.getString("codigoSeur"));
		detallesPedido.setEmail(bundle.getString("email"));
    	detallesPedido.setTotalPedido(bundle.getString("total"));

    	datosFacturacion.setDni(bundle.getString("dni"));
    	datosFacturacion.setNombre(bundle.getString("nombreFact"));
    	datosFacturacion.setApellido(bundle.getString("apellidoFact"));
    	datosFacturacion.setDireccion(bundle.getString("direccionFact"));
    	datosFacturacion.setCiudad(bundle.getString("ciudadFact"));
    	datosFacturacion.setProvincia(bundle.getString("provinciaFact"));
    	datosFacturacion.setCodigoPostal(bundle.getString("codigoPostalFact"));
    	datosFacturacion.setPais(bundle.getString("paisFact"));
    	datosFacturacion.setTelefono(bundle.getString("telefono"));

		datosEnvio.setNombre(bundle.getString("nombreEnvio"));
		datosEnvio.setApellido(bundle.getString("apellidoEnvio"));
		datosEnvio.setCodigoPostal(bundle.getString("codigoPostalEnvio"));
		datosEnvio.setCiudad(bundle.getString("ciudadEnvio"));
		datosEnvio.setPais(bundle.getString("paisEnvio"));
		datosEnvio.setProvincia(bundle.getString("provinciaEnvio"));

		if(bundle.getBoolean("lytFact") ){
	    	lytFact.setVisibility(View.VISIBLE);
		} else {
			lytFact.setVisibility(View.GONE);
		}

		if(bundle.getBoolean("lytEnvio") ){
	    	lytEnvio.setVisibility(View.VISIBLE);
		} else {
			lytEnvio.setVisibility(View.GONE);
		}

		if(bundle.getBoolean("lytDetalles") ){
	    	lytDetalles.setVisibility(View.VISIBLE);
		} else {
			lytDetalles.setVisibility(View.GONE);
		}

		// The tracking reply text is shown or hidden together with the button.
		if(bundle.getBoolean("btnSeguimiento") ){
	    	btnSeguimiento.setVisibility(View.VISIBLE);
			txtContestacionSeur.setVisibility(View.VISIBLE);
		} else {
	    	btnSeguimiento.setVisibility(View.GONE);
			txtContestacionSeur.setVisibility(View.GONE);
		}

		ProductosPedido producto;
		// getInt returns 0 when the count is absent, so no product lines are rebuilt.
		int lineasProductos = bundle.getInt("lineasProductos");
		
		for(int i=0;i < lineasProductos  ;i++){
			// Lines are rebuilt in their saved index order, matching the order drawn before.
			producto = new ProductosPedido();

			producto.setProducto(bundle.getString("producto" + i));
			producto.setEnlace(bundle.getString("enlace"+i));
			producto.setCantidad(bundle.getString("cantidad" + i));
			producto.setTotal(bundle.getString("precio" + i));

			listaProductosPedido.add(producto);
		}

		// Restored so that a later guardarDatosBundle call writes it back unchanged.
		data = bundle.getString("data");
		emailPedido = bundle.getString("emailPedido");
	}
}
