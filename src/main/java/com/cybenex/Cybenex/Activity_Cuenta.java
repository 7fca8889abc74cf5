/*
 * Account screen for the logged-in user: it shows the session email, a push-notification checkbox,
 * a newsletter checkbox and a logout button. onCreate calls session.checkLogin() first, reads
 * three preference files, encrypts the email with a key from resources, and, if the login flag is
 * set and the network is up, asks the server for the newsletter status. Logging out or turning
 * notifications off runs Borrar, which unregisters from GCM, clears "UserDetails" and posts a
 * delete to the login script. Each background task locks the current screen orientation in
 * onPreExecute and releases it in onPostExecute. Email, pass and both checkbox states go into the
 * saved Bundle and are put back on recreation.
 */
package com.cybenex.Cybenex;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.Cybenex.clases.Encriptar;
import com.cybenex.Cybenex.clases.SessionManager;
import com.cybenex.Cybenex.utils.CheckNetworkConnection;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.http.util.EntityUtils;

public class Activity_Cuenta extends BaseActivity {

	private SessionManager session;

	private Button btnCerrarSesion;
	private TextView txtEmailCuenta,txtEmailCuentaT;
	private CheckBox chbNotificaciones;
	private CheckBox chbBoletin;
	/**
	 * Three separate files: "UserDetails" holds regId, "datosCuenta" holds one notification flag
	 * per email, and "AndroidLogin" holds the IsLoggedIn flag.
	 */
	private SharedPreferences prefs, cuenta, login;
	private SharedPreferences.Editor editor, editorCuenta;
	private CheckNetworkConnection conexion;
	/**
	 * resultado is shared by both HTTP helpers and written on AsyncTask background threads.
	 */
	private String regId, resultado;
	/**
	 * emailEncript stays null when email is null or encryption throws, and that null is what the
	 * tasks then send as the username.
	 */
	private String email, emailEncript;
	private String pass;
	private String passEncript;
	private Encriptar encriptar;
	/**
	 * These keys name the Bundle entries, and NOTIFICACION + "_" + email also forms the per-user
	 * flag key in "datosCuenta".
	 */
	public static final String EMAIL = "email", NOTIFICACION = "notificacion", BOLETIN = "boletin";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new SessionManager(this);
		encriptar = new Encriptar();

		session.checkLogin();

		// frameLayout, mDrawerList, position, txtTitulo and listArrayTitulos are fields inherited
		// from BaseActivity.
		getLayoutInflater().inflate(R.layout.activity_cuenta, frameLayout);

		mDrawerList.setItemChecked(position, true);
		txtTitulo.setText(listArrayTitulos[position]);

		txtEmailCuentaT = (TextView) findViewById(R.id.txtEmailCuentaT);
		txtEmailCuenta = (TextView) findViewById(R.id.txtEmailCuenta);
		btnCerrarSesion = (Button) findViewById(R.id.btnCerrarSesion);
		chbNotificaciones = (CheckBox) findViewById(R.id.chbNotificaciones);
		chbBoletin = (CheckBox) findViewById(R.id.chbBoletin);
		prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
		cuenta = getSharedPreferences("datosCuenta", MODE_PRIVATE);
		login = getSharedPreferences("AndroidLogin", MODE_PRIVATE);
		conexion = new CheckNetworkConnection();
		passEncript = getResources().getString(R.string.passwordSeur);

		HashMap<String, String> user = session.getUserDetails();

		email = user.get(EMAIL);
		// An empty string is used when no regId has been stored, and it is sent to the server as
		// is.
		regId = prefs.getString("regId", "");

		txtEmailCuenta.setText(email);
		if (email != null) {
			try {
				emailEncript = encriptar.encriptarString(email, passEncript);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		// The status check needs both the login flag and a connection; otherwise chbBoletin keeps
		// its layout default or its restored value.
		if (login.getBoolean("IsLoggedIn", false)) {
			if (CheckNetworkConnection.isConnectionAvailable(this)) {
				new ComprobarSuscripcionLogin().execute(emailEncript, "Login");
			}
		}

		if (cuenta.getBoolean("notificacion_" + email, true)) {
			chbNotificaciones.setChecked(true);
		} else {
			chbNotificaciones.setChecked(false);
		}

		btnCerrarSesion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Logout is refused offline, so the local session only ends when the server delete
				// can be attempted. logoutUser() runs before Borrar is started.
				if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
					session.logoutUser();
					new Borrar().execute();
				} else {
					Toast.makeText(getApplicationContext(), "No se puede cerrar sesión porque no hay conexión a Internet", Toast.LENGTH_SHORT).show();
				}
			}

		});

		chbNotificaciones.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (chbNotificaciones.isChecked()) {
					editorCuenta = cuenta.edit();
					editorCuenta.putBoolean(NOTIFICACION + "_" + email, true);
					editorCuenta.commit();
					Toast.makeText(getApplicationContext(), "Activadas las notificaciones", Toast.LENGTH_SHORT).show();
				} else {
					editorCuenta = cuenta.edit();
					editorCuenta.putBoolean(NOTIFICACION + "_" + email, false);
					// Turning notifications off also unregisters from GCM and deletes the device
					// row on the server, both in Borrar. Turning them back on only stores the flag.
					new Borrar().execute();
					// The flag is committed after Borrar starts. Borrar never reads "datosCuenta",
					// so this order does not affect the task.
					editorCuenta.commit();
					Toast.makeText(getApplicationContext(), "Desactivadas las notificaciones", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		chbBoletin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so its new state picks the
				// action sent. A failed or unexpected reply only shows a toast and leaves the box
				// as toggled.
				if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
					if (chbBoletin.isChecked()) {
						new ComprobarSuscripcion().execute(emailEncript, "suscribir");
					} else {
						new ComprobarSuscripcion().execute(emailEncript, "desuscribir");
					}
				} else {
					Toast.makeText(getApplicationContext(), "No puedes cambiar el estado de la suscripción porque no hay conexión a Internet", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The restore runs after the preference-based setChecked, so the saved checkbox states
		// win. A ComprobarSuscripcionLogin started above can still overwrite chbBoletin when it
		// finishes.
		if (savedInstanceState != null) {
			restaurarDatosBundle(savedInstanceState);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys from guardarDatosBundle are merged into the system Bundle alongside the view
		// state saved by super.
		outState.putAll(guardarDatosBundle());
	}

	/**
	 * It runs on Borrar's background thread because unregister() does network I/O. The whole
	 * "UserDetails" file, regId included, is cleared only after unregister returns; an IOException
	 * leaves it untouched.
	 */
	private void unregisteredGcm() {
		GoogleCloudMessaging gcmObj;
		try {
			gcmObj = GoogleCloudMessaging.getInstance(getApplicationContext());
			gcmObj.unregister();

			editor = prefs.edit();
			editor.clear();
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método que borra al usuario de la base de datos
	 * 
	 * @param pUsername
	 *            el username del usuario
	 * @param pRegId
	 *            el regId del dispositivo
	 */
	private void borrarUsuarioTablaAndroid(String pUsername, String pRegId) {
		// The connect timeout is 4 s and the read timeout 6 s; comprobarEstadoBoletin uses the
		// same values.
		int timeoutConnection = 4000;
		int timeoutSocket = 6000;
		String url = getResources().getString(R.string.direccionLoginPhp);
		HttpClient httpclient;
		HttpPost httppost;

		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(url);
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httppost.setParams(httpParameters);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The username sent is the encrypted email from Borrar, not the plain address.
			params.add(new BasicNameValuePair("username", pUsername));
			params.add(new BasicNameValuePair("tag", "borrarUsuario"));
			params.add(new BasicNameValuePair("regId", pRegId));
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse resp = httpclient.execute(httppost);

			// The response body is not read, so the server's answer to the delete is ignored; it
			// is consumed and the client shut down to release the connection.
			resp.getEntity().consumeContent();
			httpclient.getConnectionManager().shutdown();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultado = "error";
		}

	}

	/**
	 * Método que consulta o cambia la suscripción del usuario al boletín
	 * 
	 * @param pUsername
	 *            el username del usuario
	 * @param pAccion
	 *            la acción a realizar sobre la suscripción
	 * @return la respuesta del servidor, o "error" si falla la conexión
	 */
	private String comprobarEstadoBoletin(String pUsername, String pAccion) {
		// The shared field is reset first so an earlier "error" cannot leak into this call. If an
		// UnsupportedEncodingException or ClientProtocolException is thrown, the method returns
		// "".
		resultado = "";
		int timeoutConnection = 4000;
		int timeoutSocket = 6000;
		String url = getResources().getString(R.string.direccionSuscripcionBoletinPhp);
		HttpClient httpclient;
		HttpPost httppost;
		
		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(url);
			
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httppost.setParams(httpParameters);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", pUsername));
			params.add(new BasicNameValuePair("accion", pAccion));
			httppost.setEntity(new UrlEncodedFormEntity(params));

			HttpResponse resp = httpclient.execute(httppost);
			HttpEntity ent = resp.getEntity();
			// The whole response body becomes the result, and the callers split it on ':'.
			resultado = EntityUtils.toString(ent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultado = "error";
		}

		return resultado;
	}

	/**
	 * Clase que borra al usuario de nuestra base de datos en segundo plano.
	 */
	class Borrar extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The sensor variants keep the current orientation, allowing only a 180° flip, so a
			// rotation cannot recreate the Activity while the task runs. Each onPostExecute sets
			// it back to unspecified.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// unregister() is a network call too, so it runs here and not on the UI thread. This
			// sends the regId read in onCreate, so clearing "UserDetails" in unregisteredGcm()
			// beforehand does not change the value sent to the server.
			unregisteredGcm();
			borrarUsuarioTablaAndroid(emailEncript, regId);
			return null;
		}

		@Override
		protected void onPostExecute(Void resultado) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * It loads the newsletter state when the screen opens by sending the action "Login", and sets
	 * chbBoletin from the reply without a toast unless the request fails.
	 */
	class ComprobarSuscripcionLogin extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return comprobarEstadoBoletin(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String resultado) {
			if (resultado == "error") {
				Toast.makeText(getApplicationContext(), "Ha habido un problema al comprobar el estado del boletín", Toast.LENGTH_SHORT).show();
			} else {
				// The server reply is read as "state:flag". Only a second field of exactly "1"
				// ticks the checkbox, so "suscrito:1" checks it and "suscrito:0", or a reply with
				// no flag, clears it.
				String[] resultados = resultado.split(":");
				if (resultados.length > 1 && resultados[1].equals("1")) {
					chbBoletin.setChecked(true);
				} else {
					chbBoletin.setChecked(false);
				}
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	/**
	 * It applies the user's subscribe or unsubscribe choice and reports only the first ':' field
	 * of the reply. For example, "ya suscrito:1" shows the "Ya estabas suscrito" toast, while an
	 * empty reply splits to [""] and shows "Error!".
	 */
	class ComprobarSuscripcion extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return comprobarEstadoBoletin(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String resultado) {
			if (resultado == "error") {
				Toast.makeText(getApplicationContext(), "Ha habido un problema al comprobar el estado del boletín", Toast.LENGTH_SHORT).show();
			} else {
				String[] resultados = resultado.split(":");
				if (resultados[0].equals("suscrito")) {
					Toast.makeText(getApplicationContext(), "Suscrito al boletín", Toast.LENGTH_SHORT).show();
				} else if (resultados[0].equals("ya suscrito")) {
					Toast.makeText(getApplicationContext(), "Ya estabas suscrito al boletín", Toast.LENGTH_SHORT).show();
				} else if (resultados[0].equals("desuscrito")) {
					Toast.makeText(getApplicationContext(), "Desuscrito del boletín", Toast.LENGTH_SHORT).show();
				} else if (resultados[0].equals("ya desuscrito")) {
					Toast.makeText(getApplicationContext(), "Ya estabas desuscrito del boletín", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_SHORT).show();
				}
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Método para guardar en un Bundle los datos de autenticación del usuario
	 */
	public Bundle guardarDatosBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(EMAIL, email);
		bundle.putString("pass", pass);

		if (chbNotificaciones.isChecked()) {
			bundle.putBoolean(NOTIFICACION, true);
		} else {
			bundle.putBoolean(NOTIFICACION, false);
		}

		if (chbBoletin.isChecked()) {
			bundle.putBoolean(BOLETIN, true);
		} else {
			bundle.putBoolean(BOLETIN, false);
		}

		return bundle;
	}

	/**
	 * Método para restaurar el estado de la Activity
	 */
	public void restaurarDatosBundle(Bundle savedState) {

		email = savedState.getString(EMAIL);
		pass = savedState.getString("pass");
		chbNotificaciones.setChecked(savedState.getBoolean(NOTIFICACION));
		chbBoletin.setChecked(savedState.getBoolean(BOLETIN));
	}

}
