/*
 * Pantalla de inicio de sesión. Registra el dispositivo en GCM, guarda el regId en "UserDetails"
 * y comprueba el email y la contraseña en el servidor; si son correctos guarda la sesión y vuelve
 * a abrir la pantalla que pidió el login (extra "intentOrigen" de SessionManager.checkLogin).
 */
package com.cybenex.Cybenex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybenex.Cybenex.clases.Encriptar;
import com.cybenex.Cybenex.clases.SessionManager;
import com.cybenex.Cybenex.utils.CheckNetworkConnection;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Activity_Login extends ActionBarActivity implements ApplicationConstants {

	// Campos de texto y botón de la pantalla
	private EditText edtEmail, edtPassword;
	private Button btnLogin;
	private String email, password;
	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		getSupportActionBar()
		.setBackgroundDrawable(
				getResources().getDrawable(R.color.azulCybenex));

		session = new SessionManager(getApplicationContext());

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = edtEmail.getText().toString();
				password = edtPassword.getText().toString();

				if (email.equals("") || password.equals("")) {
					Toast.makeText(Activity_Login.this,
							"Debes introducir el email y la contraseña",
							Toast.LENGTH_SHORT).show();
				} else if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
					new Login().execute(email, password);
				} else {
					Toast.makeText(getApplicationContext(), "No se puede iniciar sesión porque no hay conexión a Internet", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Registra el dispositivo en GCM y comprueba el usuario en el servidor
	 *
	 * @return la respuesta del servidor ("1" si el login es correcto), o "error" si falla la conexión
	 */
	private String comprobarLogin(String pEmail, String pPassword) {
		String resultado;
		int timeoutConnection = 4000;
		int timeoutSocket = 6000;

		try {
			String regId = GoogleCloudMessaging.getInstance(getApplicationContext()).register(GOOGLE_PROJ_ID);
			getSharedPreferences("UserDetails", MODE_PRIVATE).edit().putString("regId", regId).commit();

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(getResources().getString(R.string.direccionLoginPhp));
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httppost.setParams(httpParameters);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username",
					new Encriptar().encriptarString(pEmail, getResources().getString(R.string.passwordSeur))));
			params.add(new BasicNameValuePair("password", pPassword));
			params.add(new BasicNameValuePair("regId", regId));
			params.add(new BasicNameValuePair("tag", "login"));
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse resp = httpclient.execute(httppost);
			resultado = EntityUtils.toString(resp.getEntity());
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			resultado = "error";
		}
		return resultado;
	}

	/**
	 * Inicia sesión en segundo plano y, si el servidor dice que sí, vuelve a la pantalla de origen
	 */
	class Login extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return comprobarLogin(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String resultado) {
			if (resultado.equals("1")) {
				session.createLoginSession(email);
				Intent origen = getIntent().getParcelableExtra("intentOrigen");
				if (origen != null) {
					startActivity(origen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				finish();
			} else if (resultado.equals("error")) {
				Toast.makeText(getApplicationContext(), "Ha habido un problema al iniciar sesión", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Email o contraseña incorrectos", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
