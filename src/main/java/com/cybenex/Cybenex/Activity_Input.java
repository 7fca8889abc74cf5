/*
 * Lets the user type a code and returns it to the calling activity as the result extra
 * TEXTO_CAPTURADO. The keyboard's done action and the accept button apply the same rule: empty
 * text shows a toast and keeps the screen open, and any other text is returned with RESULT_OK
 * before finishing. Cancel returns RESULT_CANCELED with no extra, and the Up button sets the
 * shared drawer position before closing.
 */
package com.cybenex.Cybenex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Activity_Input extends ActionBarActivity {

	// Campo de texto y botones de la pantalla
	private Button btnAceptarInput, btnCancelarInput;
	private EditText edtEan;
	private String ean;

	/**
	 * Key under which the typed text travels in the result Intent; the caller must read the same
	 * key.
	 */
	public static final String TEXTO_CAPTURADO = "EanInput";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_barcode);

		getSupportActionBar()
		.setBackgroundDrawable(
				getResources().getDrawable(R.color.azulCybenex));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Obtenemos los id's que tendrá el campo de texto y los botones
		edtEan = (EditText) findViewById(R.id.edtEan);
		btnAceptarInput = (Button) findViewById(R.id.btnAceptarInput);
		btnCancelarInput = (Button) findViewById(R.id.btnCancelarInput);

		// Detectar cuando el usuario ha pulsado "done" en el dispositivo para
		// volver a la actividad anterior con los datos capturados
		edtEan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any done action is reported as handled, even when the text was empty and the
				// screen stays open.
				boolean done = false;
				// Si el valor de entrada es de tipo "done", entonces se envía
				// el campo de texto introducido como valor de retorno
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ean = edtEan.getText().toString();

					// Only a completely empty field is rejected; text made only of spaces is
					// returned as it is.
					if (ean.equals("")) {
						Toast.makeText(Activity_Input.this,
								"Debes introducir algo en el cuadro de texto",
								Toast.LENGTH_SHORT).show();
					} else {
						// Intent para devolver los datos recogidos
						Intent intentRetornoDatos = new Intent();
						intentRetornoDatos.putExtra(TEXTO_CAPTURADO, ean);
						setResult(
								RESULT_OK, intentRetornoDatos);
						finish();
					}
					done = true;
				}

				return done;
			}
		});

		// Si se ha pulsado el botón aceptar se recoge la información introducida en el campo
		// de texto y se vuelve a la actividad anterior con la información solicitada
		btnAceptarInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ean = edtEan.getText().toString();

				if (ean.equals("")) {
					Toast.makeText(Activity_Input.this,
							"Debes introducir algo en el cuadro de texto",
							Toast.LENGTH_SHORT).show();
				} else {
					// Intent para devolver los datos recogidos
					Intent intentRetornoDatos = new Intent();
					intentRetornoDatos.putExtra(TEXTO_CAPTURADO, ean);
					setResult(
							RESULT_OK, intentRetornoDatos);
					finish();
				}

			}
		});

		// Al pulsar cancelar se vuelve a la actividad anterior
		btnCancelarInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result Intent carries no extra, so a caller must check RESULT_CANCELED
				// before reading TEXTO_CAPTURADO.
				Intent intentRetornoDatos = new Intent();
				setResult(
						RESULT_CANCELED, intentRetornoDatos);
				finish();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Sets the shared static drawer position to 1 before closing; the case then falls
			// through to default and on to the superclass handler.
			BaseActivity.position = 1;
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
