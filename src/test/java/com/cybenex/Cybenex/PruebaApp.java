package com.cybenex.Cybenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import servidor.ServidorTienda;

/**
 * Base de las pruebas: arranca el servidor de ejemplo en el puerto de strings.xml y abre las
 * pantallas como las abre la app, esperando a sus tareas en segundo plano.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    /** Los datos de ejemplo del servidor. */
    public static final String DATOS = "stubs/servidor/tienda.txt";

    protected ServidorTienda servidor;
    private HttpServer otro;

    @Before
    public void arrancarServidor() throws Exception {
        BaseActivity.isLaunch = true;
        servidor = new ServidorTienda(new File(DATOS));
        servidor.iniciar(8787);
    }

    @After
    public void pararServidor() {
        if (otro != null) {
            otro.stop(0);
        } else {
            servidor.parar();
        }
    }

    /** Cambia el servidor de la tienda por uno que responde a todo con el texto dado, tras la espera dada. */
    protected void responder(final String texto, final long milisegundos) throws IOException {
        servidor.parar();
        otro = HttpServer.create(new InetSocketAddress("localhost", 8787), 0);
        otro.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            try {
                Thread.sleep(milisegundos);
            } catch (InterruptedException e) {
                return;
            }
            byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, cuerpo.length == 0 ? -1 : cuerpo.length);
            ex.getResponseBody().write(cuerpo);
            ex.close();
        });
        otro.start();
    }

    /** Espera a que acaben las tareas en segundo plano ya lanzadas, que van una tras otra, y a lo que dejan al hilo principal. */
    public static void esperarTareas() throws Exception {
        final CountDownLatch hecho = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
        esperar(() -> hecho.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deja correr el hilo principal y las tareas en segundo plano hasta que se cumpla la condición. */
    public static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            assertTrue("tiempo agotado", System.currentTimeMillis() < fin);
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** La siguiente pantalla que abre la actividad. */
    public static Intent siguiente(final Activity activity) throws Exception {
        final Intent[] intent = new Intent[1];
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                intent[0] = shadowOf(activity).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /** Abre la siguiente pantalla que abre la actividad. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrirSiguiente(Activity activity) throws Exception {
        Intent intent = siguiente(activity);
        return abrir((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Arranca la app como el lanzador del teléfono y devuelve la pantalla de promociones. */
    public static Activity_Promociones arrancar() throws Exception {
        Activity splash = abrir(Activity_SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return abrirSiguiente(abrirSiguiente(splash));
    }

    /**
     * Inicia sesión en la pantalla de login que ha abierto la pantalla dada y abre la pantalla que la
     * pidió, ya con el usuario.
     */
    public static <T extends Activity> T entrar(Activity pantalla, String email, String password) throws Exception {
        final Activity_Login login = abrirSiguiente(pantalla);
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return abrirSiguiente(login);
    }

    /** Abre una pantalla del menú lateral, como si se pulsara su fila. */
    @SuppressWarnings("unchecked")
    public static <T extends BaseActivity> T menu(int posicion) throws Exception {
        BaseActivity.isLaunch = false;
        BaseActivity.position = posicion;
        Class<?>[] pantallas = {null, Activity_Promociones.class, Activity_Pedidos.class, Activity_Cuenta.class, Activity_DondeEstamos.class};
        return abrir((Class<T>) pantallas[posicion], new Intent());
    }

    /** Desliza hacia abajo para refrescar y deja pasar la espera de la pantalla. */
    public static void deslizar(View swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Instala en el teléfono una app con una actividad que acepta la acción y el tipo o esquema dados. */
    public static void instalar(String paquete, String accion, String tipo, String esquema) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName actividad = new ComponentName(paquete, paquete + ".Principal");
        shadowOf(pm).addActivityIfNotPresent(actividad);
        IntentFilter filtro = new IntentFilter(accion);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addCategory(Intent.CATEGORY_BROWSABLE);
        if (tipo != null) {
            filtro.addDataType(tipo);
        }
        if (esquema != null) {
            filtro.addDataScheme(esquema);
        }
        shadowOf(pm).addIntentFilterForActivity(actividad, filtro);
    }

    /** Deja el teléfono sin conexión a Internet. */
    public static void sinConexion() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Los textos de la fila de una lista. */
    public static String fila(ListView lista, int posicion) {
        ListAdapter adapter = lista.getAdapter();
        return textos(adapter.getView(posicion, null, lista));
    }

    /** El texto de un TextView de la pantalla. */
    public static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    public static String textos(View vista) {
        if (vista instanceof TextView) {
            return ((TextView) vista).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (vista instanceof android.view.ViewGroup) {
            android.view.ViewGroup grupo = (android.view.ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                String t = textos(grupo.getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return sb.toString();
    }
}
