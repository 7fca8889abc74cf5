/*
 * Shows the signed-in user's orders in a pull-to-refresh list, and opens an order's detail screen
 * when a row is tapped. On first creation it encrypts the session email and runs DescargarDatos,
 * which POSTs it to a server address read from resources. Mostrar then parses the JSON reply into
 * listaPedidos and builds the list rows on the UI thread. The two tasks share the raw reply
 * through the data field, so DescargarDatos must be executed before Mostrar. When the activity is
 * recreated, the orders are written flat into the saved Bundle and read back instead of being
 * downloaded again.
 */
package com.cybenex.Cybenex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.Cybenex.adapter.Lista_adaptador;
import com.cybenex.Cybenex.clases.Encriptar;
import com.cybenex.Cybenex.clases.Lista_entrada_pedidos;
import com.cybenex.Cybenex.clases.Pedidos;
import com.cybenex.Cybenex.clases.SessionManager;
import com.cybenex.Cybenex.utils.CheckNetworkConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

public class Activity_Pedidos extends BaseActivity {
    /**
     * Row entries built from listaPedidos, one per order, in the same order as numero_pedidos and
     * emails.
     */
    private ArrayList<Lista_entrada_pedidos> listaEntradasPedidos;
    /**
     * Raw server reply, written by DescargarDatos and read by filtrarDatos. It holds the response
     * body, an empty string when there is no body, or the sentinel "error" after an IOException.
     */
    private String data;
    /**
     * Scratch reference reused while parsing or restoring. Each order gets a new instance before
     * it is added to listaPedidos.
     */
    private Pedidos pedido;
    private List<Pedidos> listaPedidos;
    private SessionManager session;
    private String email;
    private String emailEncript;
    private String passEncript;
    /**
     * Indexed like the list rows, so a click position picks the matching order number and email
     * for the detail screen.
     */
    private String[] numero_pedidos;
    private String[] emails;
    private Encriptar encriptar;
    private Context context;
    private CheckNetworkConnection conexion;
    private DecimalFormatSymbols simbolos;
    private DecimalFormat df;
    /**
     * Orientation read once in onCreate. Rows fill the modification date only when it was
     * landscape.
     */
    private int orientacion;

    private RelativeLayout lytPrincipalPedidos;
    private ListView lstPedidos;

    /**
     * Delay before a swipe refresh starts its download: 2 * 1000 = 2000 ms.
     */
    private static int REFRESH_TIME_IN_SECONDS = 2;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_pedidos, frameLayout);

        // Key passed to encriptarString to encrypt the email that is sent as the username.
        passEncript = getResources().getString(R.string.passwordSeur);

        mDrawerList.setItemChecked(position, true);
        txtTitulo.setText(listArrayTitulos[position]);

        lytPrincipalPedidos = (RelativeLayout) findViewById(R.id.lytPrincipalPedidos);
        lstPedidos = (ListView) findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        session = new SessionManager(this);
        encriptar = new Encriptar();
        listaPedidos = new ArrayList<>();
        listaEntradasPedidos = new ArrayList<>();

        // Comma as decimal separator and dot as grouping separator, so a total of 1234.5 prints as
        // "1.234,50 €".
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator(',');
        simbolos.setGroupingSeparator('.');
        df = new DecimalFormat("#,##0.00 €", simbolos);

        context = this;
        conexion = new CheckNetworkConnection();
        orientacion = this.getResources().getConfiguration().orientation;

        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        email = user.get("email");

        // With no email in the session, or when encryption throws, emailEncript stays null and is
        // passed to DescargarDatos as is.
        if (email != null) {
            try {
                emailEncript = encriptar.encriptarString(email, passEncript);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // On a fresh start the download task is executed before Mostrar. With AsyncTask's default
        // serial executor, Mostrar's background work begins only after the reply has been stored
        // in data.
        if (savedInstanceState == null) {
            if (CheckNetworkConnection.isConnectionAvailable(this)) {
                new DescargarDatos().execute(emailEncript);
                new Mostrar().execute();
            } else {
                Toast.makeText(this, "No se ha podido cargar los pedidos porque no hay conexión a Internet", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (listaPedidos == null) {
                new Mostrar().execute();
            } else {
                // On recreation, such as after a rotation, the orders saved by onSaveInstanceState
                // are rebuilt and shown without a new request.
                restaurarDatosBundle(savedInstanceState);
                mostrarPedidos();
            }
        }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.azulCybenex, R.color.naranjaCybenex);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the main thread, so the delayed Runnable runs there,
                // where the tasks are started and the indicator is cleared. The indicator is
                // hidden as soon as the tasks are queued, not when the download ends.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Starts the download again and hides the refresh indicator.
                                new DescargarDatos().execute(emailEncript);
                                new Mostrar().execute();
                                stopSwipeRefresh();
                            }
                        }, REFRESH_TIME_IN_SECONDS * 1000);
            }
        });
    }

    private void stopSwipeRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Downloads the order list on a background thread into data. While it runs, the screen
     * orientation is locked to the current one so a rotation cannot recreate the activity
     * mid-request; onPostExecute releases the lock.
     */
    private class DescargarDatos extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            // params[0] is the encrypted email passed to execute. The result is left in the shared
            // field rather than returned, so Mostrar can read it.
            data = consultarListaPedidos(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Adds the flat per-order keys built by guardarDatosBundle next to the activity's own
        // saved state.
        outState.putAll(guardarDatosBundle());
    }

    /**
     * Sends pUsername as the form field "username" in a POST and returns the whole body as text.
     * Any IOException, including timeouts and encoding errors, becomes the string "error", which
     * filtrarDatos checks for.
     */
    private String consultarListaPedidos(String pUsername) {
        InputStream inputStream;
        String resultado;
        // Milliseconds: 4 s to connect and 6 s of silence on the socket before the request fails
        // with an IOException.
        final int timeoutConnection = 4000;
        final int timeoutSocket = 6000;

        String direccion = getResources().getString(R.string.direccionListaPedidosPhp);

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(direccion);

        try {
            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            httppost.setParams(httpParameters);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("username", pUsername));
            httppost.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity ent = response.getEntity();
            inputStream = ent.getContent();
            resultado = convertStreamToString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            resultado = "error";
        }

        return resultado;
    }

    /**
     * Reads the stream as UTF-8 line by line and adds "\n" after every line, so a one-line reply
     * "{}" comes back as "{}\n". A null stream yields "". The stream is closed even when reading
     * fails, and the read error is passed up to consultarListaPedidos.
     */
    private String convertStreamToString(InputStream is) throws IOException {

        String str = "";

        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String linea;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                while ((linea = reader.readLine()) != null) {
                    sb.append(linea).append("\n");
                }
            } finally {
                is.close();
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * Rebuilds listaPedidos from data and reports whether the list should be redrawn. Empty data
     * or "error" returns false. Any other text returns true, even when JSON parsing fails; in that
     * case only the orders read before the failure are kept.
     */
    private boolean filtrarDatos() {
        boolean exito = false;
        listaPedidos.clear();

        if (!data.equalsIgnoreCase("")) {

            if (data.equals("error")) {
                // Runs on Mostrar's background thread, so the toast is posted to the layout to
                // show it on the UI thread.
                lytPrincipalPedidos.post(new Runnable() {
                    public void run() {

                        Toast.makeText(getApplicationContext(), "Ha habido un problema al descargar los pedidos", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                try {
                    JSONObject jsonRootObject = new JSONObject(data);

                    // A customer with no orders may get a reply without the array: an empty list.
                    JSONArray jsonArray = jsonRootObject.optJSONArray("listaPedidos");

                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        pedido = new Pedidos();

                        JSONObject jsonArrayChild = jsonArray.getJSONObject(i);

                        // optString gives "" for a missing key and optDouble gives NaN for a
                        // missing or non-numeric total, so one incomplete order does not stop the
                        // loop.
                        pedido.setNumero_pedido(jsonArrayChild.optString("order_number"));
                        pedido.setFecha_creado(jsonArrayChild.optString("created_on"));
                        pedido.setFecha_modificado(jsonArrayChild.optString("modified_on"));
                        pedido.setEstado_pedido(jsonArrayChild.optString("order_status_name"));
                        pedido.setTotal_pedido(jsonArrayChild.optDouble("order_total"));
                        pedido.setEmail(jsonArrayChild.optString("email"));

                        listaPedidos.add(pedido);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                exito = true;
            }
        }

        return exito;
    }

    /**
     * Called from Mostrar's background thread, so all view work is posted with runOnUiThread. It
     * rebuilds both the rows and the click targets from listaPedidos.
     */
    private void mostrarPedidos() {
        runOnUiThread(new Runnable() {
            private Date fechaPedido;
            private String fechaPedidoFormat = "";
            private Date fechaModific;
            private String fechaModificFormat = "";

            // Server timestamps in yyyy-MM-dd hh:mm:ss form are shown as day/month/year, and the
            // time part is dropped.
            private SimpleDateFormat formatInput = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            private SimpleDateFormat formatOutput = new SimpleDateFormat("dd/MM/yyyy");

            public void run() {

                numero_pedidos = new String[listaPedidos.size()];
                emails = new String[listaPedidos.size()];
                listaEntradasPedidos.clear();

                for (int i = 0; i < listaPedidos.size(); i++) {
                    Pedidos pedido = listaPedidos.get(i);
                    // A date that does not parse is shown empty, not as the previous row's.
                    fechaPedidoFormat = fechaModificFormat = "";
                    try {
                        // The creation date is parsed first, so when only the modification date
                        // fails, the creation date is still shown.
                        fechaPedido = formatInput.parse(pedido.getFecha_creado());
                        fechaPedidoFormat = formatOutput.format(fechaPedido);
                        fechaModific = formatInput.parse(pedido.getFecha_modificado());
                        fechaModificFormat = formatOutput.format(fechaModific);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    listaEntradasPedidos.add(new Lista_entrada_pedidos(pedido.getNumero_pedido(), fechaPedidoFormat, fechaModificFormat, pedido.getEstado_pedido(), pedido.getTotal_pedido()));

                    numero_pedidos[i] = pedido.getNumero_pedido();
                    emails[i] = pedido.getEmail();
                }

                // Fills each row's text views from its Lista_entrada_pedidos entry, passing totals
                // through df.
                lstPedidos.setAdapter(new Lista_adaptador(context, R.layout.pedido, listaEntradasPedidos) {
                    @Override
                    public void onEntrada(Object entrada, View view) {
                        TextView txtPedido = (TextView) view.findViewById(R.id.txtPedido);
                        txtPedido.setText(((Lista_entrada_pedidos) entrada).getNumero_pedido());

                        TextView txtFecha = (TextView) view.findViewById(R.id.txtFecha);
                        txtFecha.setText(((Lista_entrada_pedidos) entrada).getFecha_creado());

                        // The modification view is looked up and filled only when the activity was
                        // created in landscape.
                        if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
                            TextView txtModificado = (TextView) view.findViewById(R.id.txtModificacion);
                            txtModificado.setText(((Lista_entrada_pedidos) entrada).getFecha_modificado());
                        }

                        TextView txtEstado = (TextView) view.findViewById(R.id.txtEstado);
                        txtEstado.setText(((Lista_entrada_pedidos) entrada).getEstado_pedido());

                        TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
                        Double total = ((Lista_entrada_pedidos) entrada).getTotal_pedido();
                        txtTotal.setText(df.format(total));
                    }
                });

                // Opens Activity_DetallesPedidos only when a connection is available. It passes
                // the order number and the plain email from the reply at the clicked position, not
                // the encrypted one.
                lstPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
                            Intent in = new Intent(getBaseContext(), Activity_DetallesPedidos.class);
                            in.putExtra("numeroPedido", numero_pedidos[position]);
                            in.putExtra("email", emails[position]);
                            startActivity(in);
                        } else {
                            Toast.makeText(getApplicationContext(), "No se puede mostrar los detalles del pedido porque no hay conexión a Internet", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the orders as flat keys with the index appended, plus "cantPedidos" with the count;
     * for example, the second order's number goes under "numeroPedido1". Dates are kept in the
     * server format so mostrarPedidos can parse them again after a restore.
     */
    public Bundle guardarDatosBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cantPedidos", listaPedidos.size());
        bundle.putString("email", email);

        for (int i = 0; i < listaPedidos.size(); i++) {
            bundle.putString("numeroPedido" + i, listaPedidos.get(i).getNumero_pedido());
            bundle.putString("fechaPedido" + i, listaPedidos.get(i).getFecha_creado());
            bundle.putString("fechaModif" + i, listaPedidos.get(i).getFecha_modificado());
            bundle.putString("estadoPedido" + i, listaPedidos.get(i).getEstado_pedido());
            bundle.putDouble("totalPedido" + i, listaPedidos.get(i).getTotal_pedido());
            bundle.putString("emailPedido" + i, listaPedidos.get(i).getEmail());
        }

        return bundle;
    }

    /**
     * Inverse of guardarDatosBundle: reads "cantPedidos" entries back into listaPedidos. A Bundle
     * without "cantPedidos" gives 0 and so an empty list.
     */
    public void restaurarDatosBundle(Bundle bundle) {
        int cantPedidos;
        listaPedidos.clear();
        cantPedidos = bundle.getInt("cantPedidos");
        email = bundle.getString("email");
        emails = new String[cantPedidos];

        for (int i = 0; i < cantPedidos; i++) {
            pedido = new Pedidos();
            pedido.setNumero_pedido(bundle.getString("numeroPedido" + i));
            pedido.setFecha_creado(bundle.getString("fechaPedido" + i));
            pedido.setFecha_modificado(bundle.getString("fechaModif" + i));
            pedido.setEstado_pedido(bundle.getString("estadoPedido" + i));
            pedido.setTotal_pedido(bundle.getDouble("totalPedido" + i));
            pedido.setEmail(bundle.getString("emailPedido" + i));

            listaPedidos.add(pedido);
        }
    }

    /**
     * Turns the reply left in data into list rows, so it must run after DescargarDatos has stored
     * data. When filtrarDatos returns false the adapter is not replaced, so rows already on screen
     * stay.
     */
    class Mostrar extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {

            if (filtrarDatos()) {
                mostrarPedidos();
            }

            return null;
        }
    }
}
