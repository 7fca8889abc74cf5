/*
 * Builds a shared screen frame with a navigation drawer, a custom action bar title, social network
 * links and a barcode lookup, and sends drawer choices to other activities, finishing itself each
 * time. A product check flows from the ZXing scanner or the manual entry screen through
 * onActivityResult to comprobarEANBaseDatos. DescargarDatos then runs consultarEANProductos off
 * the UI thread, and abrirProductoEAN decides from the reply whether to open the product screen.
 * The static position and isLaunch fields are shared by every instance, so the drawer title and
 * the first-launch redirect carry over between activities within the process. The encrypted email
 * is computed once in onCreate and sent with each lookup.
 */
package com.cybenex.Cybenex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.Cybenex.adapter.NavigationAdapter;
import com.cybenex.Cybenex.clases.Encriptar;
import com.cybenex.Cybenex.clases.Lista_entrada_drawer_item;
import com.cybenex.Cybenex.clases.SessionManager;
import com.cybenex.Cybenex.gcm.GcmBroadcastReceiver;
import com.cybenex.Cybenex.utils.CheckNetworkConnection;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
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

/**
 * Implements OnClickListener itself only for the scanner button in the toolbar; the social icons
 * and dialog buttons use their own anonymous listeners.
 */
public class BaseActivity extends ActionBarActivity implements OnClickListener {

    private DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationAdapter adapter;

    protected TextView txtTitulo;
    private ImageButton imbEscaner;

    private Lista_entrada_drawer_item item;
    private ArrayList<Lista_entrada_drawer_item> listaEntradasDrawer;

    /**
     * Static, so every instance and the drawer close callback see the last row opened. It is a
     * list position where 0 is the header row, so real entries run from 1 to 5.
     */
    protected static int position;

    Context context;
    private Dialog customDialog;
    private SessionManager session;
    /**
     * emailEncript stays null when the session has no email or the cipher algorithm is
     * unavailable, and it is sent unchanged as the username field.
     */
    private String email, emailEncript, passEncript;
    private Encriptar encriptar;
    protected FrameLayout frameLayout;
    private CheckNetworkConnection conexion;
    /**
     * Holds the promotions JSON taken from this activity's launch intent and passed on to
     * Activity_Promociones when row 1 is opened.
     */
    private String jsonPromociones;

    /**
     * listArray and listaArrayIcono are parallel: entry i gives the text and icon of drawer row i
     * + 1, because the header takes row 0. Both arrays must keep the same length.
     */
    protected String[] listArray = {"Promociones", "Pedidos", "Su cuenta", "Donde estamos", "Salir"};
    /**
     * Indexed by list position rather than by entry, hence the leading empty string for the header
     * row; for example, position 2 gives "Pedidos", matching listArray[1].
     */
    protected String[] listArrayTitulos = {"", "Promociones", "Pedidos", "Su cuenta", "Donde estamos", "Salir"};
    protected int[] listaArrayIcono = {R.drawable.promociones, R.drawable.pedidos, R.drawable.cuenta, R.drawable.donde_estamos, R.drawable.salir};
    private Toolbar toolbar;
    private ImageView imvFacebook, imvTwitter, imvYoutube, imvGooglePlus;

    /**
     * Static flag that makes the first onCreate in the process redirect to the promotions screen;
     * Salir and the back button set it true again, so the next start redirects once more.
     */
    protected static boolean isLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer_base_layout);

        context = this;

        // The password resource must be loaded before the email is encrypted below.
        passEncript = getResources().getString(R.string.passwordSeur);

        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        session = new SessionManager(getApplicationContext());
        encriptar = new Encriptar();

        // The session is read only here, so a login after this instance is created does not change
        // emailEncript until a new instance runs onCreate.
        email = session.getUserDetails().get("email");
        if (email != null) {
            try {
                emailEncript = encriptar.encriptarString(email, passEncript);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        conexion = new CheckNetworkConnection();

        View drawer_list_header = getLayoutInflater().inflate(R.layout.drawer_list_head, null);
        View drawer_list_social = getLayoutInflater().inflate(R.layout.drawer_list_social, null);
        View mCustomView = getLayoutInflater().inflate(R.layout.toolbar, null);

        txtTitulo = (TextView) mCustomView.findViewById(R.id.txtTituloPromocion);
        imbEscaner = (ImageButton) mCustomView.findViewById(R.id.imbEscaner);
        imvFacebook = (ImageView) drawer_list_social.findViewById(R.id.imvFacebook);
        imvTwitter = (ImageView) drawer_list_social.findViewById(R.id.imvTwitter);
        imvYoutube = (ImageView) drawer_list_social.findViewById(R.id.imvYoutube);
        imvGooglePlus = (ImageView) drawer_list_social.findViewById(R.id.imvGooglePlus);

        // Header and footer are added before setAdapter, which older ListView versions require.
        // They are marked not selectable, so taps on them do not reach the item click listener,
        // and positions of real entries start at 1.
        mDrawerList.addHeaderView(drawer_list_header, null, false);
        mDrawerList.addFooterView(drawer_list_social, null, false);

        listaEntradasDrawer = new ArrayList<>();
        // Builds one drawer entry per listArray item, pairing each title with the icon at the same
        // index.
        for (int i = 0; i < listArray.length; i++) {
            item = new Lista_entrada_drawer_item(listArray[i], listaArrayIcono[i]);
            listaEntradasDrawer.add(item);
        }

        adapter = new NavigationAdapter(this, listaEntradasDrawer);
        mDrawerList.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.azulCybenex));
        getSupportActionBar().setCustomView(mCustomView);

        // The toggle links the toolbar home icon to the drawer. Closing the drawer restores the
        // title of the current position and opening it shows the app name, and both rebuild the
        // options menu.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                txtTitulo.setText(listArrayTitulos[position]);
                invalidateOptionsMenu();
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                txtTitulo.setText(getString(R.string.app_name));
                invalidateOptionsMenu();
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };

        // Registering the toggle as the listener lets it animate the indicator and run the open
        // and close callbacks above.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // This position counts the header, so the first entry arrives as 1, which is the
                // value openActivity uses for the promotions screen.
                openActivity(position);
            }
        });

        // Aligns the indicator with the drawer's state after the listener is set, so the icon
        // matches whether the drawer starts open or closed.
        actionBarDrawerToggle.syncState();

        // The flag is cleared before openActivity(1) so the redirect happens once. openActivity
        // finishes this instance at once, but the rest of onCreate still runs on it.
        if (isLaunch) {
            isLaunch = false;
            openActivity(1);
        }

        // Only the Facebook icon catches a failure to open its app link and retries with the web
        // address; the other three icons have no such catch.
        imvFacebook.setOnClickListener(new OnClickListener() {
            Intent intent;

            public void onClick(View v) {
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getResources().getString(R.string.redSocialFacebook)));
                    startActivity(intent);
                } catch (Exception e) {
                    // Si no se puede abrir la app, se abre la web
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setType("text/plain");
                    intent.setData(Uri.parse(getResources().getString(R.string.redSocialFacebookUrl)));
                    startActivity(intent);
                }
            }
        });
        imvTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(getResources().getString(R.string.redSocialTwitter)));
                startActivity(intent);
            }
        });
        imvYoutube.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(getResources().getString(R.string.redSocialYoutube)));
                startActivity(intent);
            }
        });
        imvGooglePlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(getResources().getString(R.string.redSocialGooglePlus)));
                startActivity(intent);
            }
        });

        imbEscaner.setOnClickListener(this);
    }

    /**
     * Closes the drawer, records the position, then starts the matching screen with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this one, so drawer screens do not pile up. A position
     * outside 1 to 5 only closes the drawer and updates position.
     */
    protected void openActivity(int position) {
        mDrawerLayout.closeDrawer(mDrawerList);

        this.position = position;

        // Built once here but passed to startService only by cases 2 and 3.
        Intent intentService = new Intent(getApplicationContext(), GcmBroadcastReceiver.class);

        switch (position) {
            // Lanzar Activity_Promociones
            case 1:
                // If the launch intent has extras but no jsonPromociones key, getString returns
                // null and that null is forwarded; with no extras at all, an empty string is sent
                // instead.
                final Bundle extras = getIntent().getExtras();

                if (extras != null) {
                    jsonPromociones = extras.getString("jsonPromociones");
                } else {
                    this.jsonPromociones = "";
                }

                startActivity(new Intent(this, Activity_Promociones.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                        putExtra("jsonPromociones", jsonPromociones));

                finish();
                break;

            // Lanzar Activity_Pedidos
            case 2:
                startActivity(new Intent(this, Activity_Pedidos.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                startService(intentService);
                finish();
                break;

            // Lanzar Activity_Cuenta
            case 3:
                startActivity(new Intent(this, Activity_Cuenta.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                startService(intentService);
                finish();
                break;

            // Lanzar Activity_DondeEstamos
            case 4:
                startActivity(new Intent(this, Activity_DondeEstamos.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            // Salir aplicación
            case 5:
                isLaunch = true;
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns only the toggle's answer, so any other menu item is reported as unhandled unless
        // a subclass overrides this method.
        return actionBarDrawerToggle.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity simply finishes, and the next launch
        // redirects to promotions again.
        isLaunch = true;
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must be told of configuration changes so its indicator matches the new
        // layout.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {

        // Only the scanner button is handled here. The dialog offers the camera scanner or manual
        // entry, and both answers come back through onActivityResult.
        if (v.getId() == R.id.imbEscaner) {

            // A new dialog is created on each tap and stored in customDialog, which
            // onActivityResult cancels only when manual entry returns without RESULT_OK.
            customDialog = new Dialog(this);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.dialog_barcode);
            customDialog.show();

            Button btnEscaner = (Button) customDialog.findViewById(R.id.btnEscaner);
            Button btnInput = (Button) customDialog.findViewById(R.id.btnInput);
            btnEscaner.setText(Html.fromHtml("Lector código de barras<br><small><small>Puede no funcionar si " +
                    "tu camara no tiene enfoque automático</small></small>"));

            btnEscaner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Lanzar camara
                    IntentIntegrator scanIntegrator = new IntentIntegrator(BaseActivity.this);
                    // initiateScan starts the ZXing scanner activity, whose result comes back with
                    // IntentIntegrator.REQUEST_CODE.
                    scanIntegrator.initiateScan();
                }
            });
            btnInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Lanzar pantalla para insertar EAN manualmente
                    Intent iLayoutInput = new Intent(BaseActivity.this, Activity_Input.class);
                    // Request code 1 identifies the manual entry screen in onActivityResult.
                    startActivityForResult(iLayoutInput, 1);
                }
            });
        }
    }

    /**
     * Dispatches on the request code: the ZXing code is checked first, then code 1 from
     * Activity_Input, and any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //onActivityResult para escaner
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanningResult != null) {
                String scanContent = scanningResult.getContents();
                String scanFormat = scanningResult.getFormatName();

                //Comprobar que el scaneo es un EAN-13 o UPC valido
                if (scanFormat != null) {
                    // Only EAN-13 and UPC formats are looked up; a null format gives neither a
                    // lookup nor a message.
                    if (scanFormat.equals("EAN_13") || scanFormat.equals("UPC_A") || scanFormat.equals("UPC_E") ||
                            scanFormat.equals("UPC_EAN_EXTENSION"))

                        comprobarEANBaseDatos(scanContent);
                    else
                        Toast.makeText(getApplicationContext(), "No es un codigo de barras EAN-13 o UPC", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No se ha recibido datos del scaneo", Toast.LENGTH_SHORT).show();
            }

        }
        //Activity_Input
        else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK, Activity_Input returns the code in its TEXTO_CAPTURADO extra.
                String ean = intent.getStringExtra(Activity_Input.TEXTO_CAPTURADO);
                comprobarEANBaseDatos(ean);
            } else {
                if (customDialog != null)
                    customDialog.cancel();
            }
        }
    }

    /**
     * Runs one EAN lookup off the UI thread. The code passed to execute is kept in a field so that
     * onPostExecute, which runs on the UI thread, can pair it with the server reply.
     */
    private class DescargarDatos extends AsyncTask<String, Void, String> {
        private String ean;

        protected void onPreExecute() {
            // Locks the current orientation while still allowing its reverse through the sensor,
            // so a rotation does not recreate the activity while the request runs; onPostExecute
            // releases the lock.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        protected String doInBackground(String... params) {
            ean = params[0];
            // Only params[0] is used; any further arguments are ignored.
            return consultarEANProductos(ean);
        }

        protected void onPostExecute(String param) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            abrirProductoEAN(ean, param);
        }
    }

    /**
     * Looks the EAN up in the background; DescargarDatos hands the result to abrirProductoEAN, so
     * the UI thread does not wait for the server. Without network the result is empty.
     */
    private void comprobarEANBaseDatos(String pEan) {
        if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext()))
            new DescargarDatos().execute(pEan);
        else {
            Toast.makeText(getApplicationContext(), "No se puede consultar el producto porque no hay conexión a Internet", Toast.LENGTH_SHORT).show();
            abrirProductoEAN(pEan, "");
        }
    }

    /**
     * Only the exact reply "sin producto" followed by the newline added by convertStreamToString
     * counts as not found. An empty result, as with no network, a timeout or an IO error, still
     * opens the product screen.
     */
    private void abrirProductoEAN(String pEan, String consulta) {
        // Any other reply, including extra lines or unrelated text from the server, also opens the
        // product screen.
        if (!consulta.equals("sin producto\n")) {
            Intent i = new Intent(getApplicationContext(), Activity_Producto.class);
            i.putExtra("EAN", pEan);
            startActivity(i);
        }
        else{
            Toast.makeText(getApplicationContext(),"No tenemos ese producto en la tienda", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the EAN and the encrypted email as a form to the lookup address and returns the
     * response body as text, or an empty string on failure. It runs on the DescargarDatos
     * background thread.
     */
    private String consultarEANProductos(String pEAN) {
        String resultado = "";
        HttpPost httppost = new HttpPost(getString(R.string.direccionbuscarProductoEANPhp));
        HttpParams httpParameters = new BasicHttpParams();
        // Values are in milliseconds: up to 4 seconds to connect and 6 seconds of waiting for
        // incoming data.
        int timeoutConnection = 4000;
        int timeoutSocket = 6000;

        try {
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("EAN", pEAN));
            params.add(new BasicNameValuePair("username", emailEncript));

            httppost.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity ent = response.getEntity();

            InputStream instream = ent.getContent();
            resultado = convertStreamToString(instream);

        } catch (ConnectTimeoutException e) {
            // Tiempo de conexión agotado: se devuelve el resultado vacío
        } catch (IOException e) {
            // Reached for every IOException except a connection timeout, which is a subclass and
            // is caught first without a toast. A read timeout after 6 seconds throws
            // SocketTimeoutException and ends up here, so it does show the toast.
            e.printStackTrace();
            // El aviso se muestra en el hilo de la interfaz: aquí estamos en segundo plano
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Ha habido un problema al descargar los datos del producto", Toast.LENGTH_SHORT).show();
                }
            });
            resultado = "";
        }
        return resultado;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends a newline after each line, so "a\r\nb"
     * becomes "a\nb\n"; a null stream gives "". The stream is closed in finally, and read errors
     * propagate to consultarEANProductos.
     */
    private String convertStreamToString(InputStream is) throws IOException {
        String s;
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            s = sb.toString();
        } else {
            s = "";
        }
        return s;
    }
}
