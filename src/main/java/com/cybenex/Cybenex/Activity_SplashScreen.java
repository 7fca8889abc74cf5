package com.cybenex.Cybenex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.cybenex.Cybenex.utils.CheckNetworkConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Pantalla de bienvenida que se mostrará al iniciar la aplicación. Además en esta actividad
 * se realizará la descarga de las promociones para cargarlas antes de mostrar 
 * la interfaz de usuario.
 */
public class Activity_SplashScreen extends Activity  {
	
	// Variable que indica el tiempo que se va a mostrar el Splash de bienvenida
	private final static long SPLASH_SCREEN_DELAY = 3000;
	private CheckNetworkConnection conexion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conexion = new CheckNetworkConnection();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		
		/* Descargo las promociones de forma asíncrona y la mantengo en una
		 * variable que será pasada a la acitividad principal BaseActivity
		 */
		new PrecargaPromociones().execute();
		
	}
	
	
	/*
    * Descarga las promociones y las devuelve como texto
    */
	private String descargarPromociones() {
	    String resultado = "";
	    
	    // Si está disponible la conexión a Internet consulto las promociones,
	    // si no esperamos a que se cargue la interfaz para mostrar un mensaje
	    if(conexion.isConnectionAvailable(this)) {
		    HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(getResources().getString(R.string.direccionPromocionesPhp));
	        
	        try
	        {
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            InputStream instream = entity.getContent();
	            resultado = convertStreamToString(instream);
	            // Una página de error del servidor no son promociones
	            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	                resultado = "";
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	            // Any IO failure yields "", which the next screen treats as "not preloaded".
	            resultado = "";
	        }
	        httpclient.getConnectionManager().shutdown();
	    }else{
	    	try {
				Thread.sleep(SPLASH_SCREEN_DELAY);
				resultado = "";
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
	    }

	    return resultado;
	}
	
	/**
	 * Este método lo que hace es convertir la respuesta en un String para
	 * manipularlo como se quiera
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
	 * Consulta las promociones para precargarlas en el fondo desde el
	 * SplashScreen.
	 */
	private class PrecargaPromociones extends AsyncTask<Void, Void, String> {
	    @Override
	    protected String doInBackground(Void... params) {
	    	String datos = null;
	    	
	    	try {
	    		datos = descargarPromociones();
	    
	    		// Paso a la actividad principal y paso el json de las promociones
	    		Intent i = new Intent(Activity_SplashScreen.this, BaseActivity.class);
	    		// Always put, even as "", because Activity_Promociones reads the extras without a
	    		// null check.
	    		i.putExtra("jsonPromociones", datos);
	    		startActivity(i);
	    		
	    		// Paro el tiempo de visualización del splash de bienvenida si fuera cargado con el AsyncTask muy rápido
	    		Thread.sleep(SPLASH_SCREEN_DELAY); 
	    		
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
	    	
	        return datos;
	    }

	}
	
}
