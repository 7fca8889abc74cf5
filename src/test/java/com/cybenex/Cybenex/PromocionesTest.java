/*
 * Robolectric tests of the promotions screen against the sample store server that PruebaApp starts
 * on port 8787 before each test. Most tests reach the screen through arrancar(), which opens the
 * splash and then the next two activities it starts, and then wait for the list's adapter because
 * the rows come from a background download. They check row texts as joined by fila, pixel colours
 * of row images, the intents started on tap and on share, refresh by swipe, rows kept across
 * recreate, and the slow-server and no-network cases. Tests that stop or replace the server
 * restart it or leave the new one for the @After in PruebaApp to stop.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import servidor.ServidorTienda;

public class PromocionesTest extends PruebaApp {

    /**
     * Returns the list only once esperar, which keeps running the main looper, sees an adapter
     * set, so callers can read rows without racing the download.
     */
    private static ListView lista(Activity_Promociones promociones) throws Exception {
        final ListView lista = (ListView) promociones.findViewById(R.id.listView);
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /**
     * Reads one pixel of the bitmap in the ImageView with that id inside a row; a drawable that is
     * not a BitmapDrawable throws ClassCastException.
     */
    private static int color(View fila, int id, int x, int y) {
        return ((BitmapDrawable) ((ImageView) fila.findViewById(id)).getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void cadaFilaMuestraSuPromocionDelServidor() throws Exception {
        ListView lista = lista(arrancar());
        // Las imágenes llegan a sus filas al descargarse
        esperar(() -> ((BitmapDrawable) ((ImageView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.imgImagen))
                .getDrawable()).getBitmap() != null);

        // The sample data gives three rows; fila joins a row's non-empty TextViews with " | " in
        // layout order, so reordering the row layout changes these strings.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Rebajas de invierno | Hasta un 30% en portátiles | Desde: 07/01/2026 | Hasta: 28/02/2026", fila(lista, 0));
        View activa = lista.getAdapter().getView(0, null, lista);
        // One pixel inside the promotion image and one in the state icon; row 2 is inactive and
        // its icon shows a different colour than row 0's.
        assertEquals(0xFFC62827, color(activa, R.id.imgImagen, 120, 60));
        assertEquals(0xFF2E7D32, color(activa, R.id.imgEstado, 16, 16));
        // Sin fecha de fin se muestra su texto
        assertEquals("Envío gratis | En pedidos de más de 50 € | Desde: 01/03/2026 | Hasta: fin de existencias", fila(lista, 1));
        assertEquals(0xFF9E9E9E, color(lista.getAdapter().getView(2, null, lista), R.id.imgEstado, 16, 16));
    }

    @Test
    public void tocarUnaPromocionActivaAbreSuEnlaceYUnaInactivaNada() throws Exception {
        Activity_Promociones promociones = arrancar();
        ListView lista = lista(promociones);

        // A null view still reaches the list's item click listener with position 0; this active
        // promotion starts an ACTION_VIEW intent for its link.
        lista.performItemClick(null, 0, 0);
        Intent enlace = shadowOf(promociones).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals("http://www.tienda.example/rebajas-invierno", enlace.getDataString());

        // Row 2 is inactive, so nothing is started and the next started activity is null.
        lista.performItemClick(null, 2, 2);
        assertNull(shadowOf(promociones).getNextStartedActivity());
    }

    @Test
    public void compartirAbreElSelectorConElTextoDeCadaApp() throws Exception {
        // Two text/plain share targets are registered before the screen opens, so the chooser
        // lists both as initial intents.
        instalar("com.twitter.android", Intent.ACTION_SEND, "text/plain", null);
        instalar("com.whatsapp", Intent.ACTION_SEND, "text/plain", null);
        Activity_Promociones promociones = arrancar();
        ListView lista = lista(promociones);

        // getChildAt only returns rows that are laid out; this row's share button starts a chooser
        // whose base intent carries the subject.
        lista.getChildAt(0).findViewById(R.id.imbCompartirPromocion).performClick();
        Intent selector = shadowOf(promociones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("PROMOCIÓN TIENDA: Rebajas de invierno", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        Parcelable[] apps = selector.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, apps.length);
        // Each labelled intent carries a text shaped for its target package: one puts subject and
        // link on two lines, the other puts a prefix, link, title and image address on one line.
        for (Parcelable app : apps) {
            Intent intent = (LabeledIntent) app;
            String texto = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (intent.getComponent().getPackageName().equals("com.whatsapp")) {
                assertEquals("PROMOCIÓN TIENDA: Rebajas de invierno\nhttp://www.tienda.example/rebajas-invierno", texto);
            } else {
                assertEquals("PROMOCIÓN @TiendaEjemplo: http://www.tienda.example/rebajas-invierno Rebajas de invierno "
                        + "http://localhost:8787/imagenes/promociones/rebajas.jpg", texto);
            }
        }
    }

    @Test
    public void deslizarRecargaLoQueTieneElServidor() throws Exception {
        Activity_Promociones promociones = arrancar();
        ListView lista = lista(promociones);
        // El servidor pasa a tener un fichero de datos propio con una sola promoción
        File datos = File.createTempFile("tienda", ".txt");
        // The sample file is copied with its three promotion lines, ids 1 to 3 and tab-separated,
        // replaced by one line with id 7, so the new server returns a single promotion.
        String muestra = new String(Files.readAllBytes(new File(DATOS).toPath()), "UTF-8");
        Files.write(datos.toPath(), muestra.replaceAll("\n1\trebajas[^\n]*\n2\t[^\n]*\n3\t[^\n]*\n",
                "\n7\tpropia\tPromoción propia\tSolo hoy\t2026-12-18\t2026-12-19\t\t1\t1\tpropia\n").getBytes("UTF-8"));
        // Both servers use the same port, so the old one must stop first; replacing the field
        // makes the @After stop the new one.
        servidor.parar();
        servidor = new ServidorTienda(datos);
        servidor.iniciar(8787);

        // deslizar calls the refresh listener directly and advances the main looper two seconds,
        // after which the count drops to 1.
        deslizar(promociones.findViewById(R.id.swipe_refresh_promociones));
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("Promoción propia | Solo hoy | Desde: 18/12/2026 | Hasta: 19/12/2026", fila(lista, 0));
    }

    @Test
    public void alGirarLaListaVuelveDelEstadoGuardadoSinDescarga() throws Exception {
        // Sin promociones precargadas las descarga la propia pantalla
        ActivityController<Activity_Promociones> pantalla = Robolectric.buildActivity(Activity_Promociones.class,
                new Intent().putExtra("jsonPromociones", "")).setup();
        // An empty "jsonPromociones" extra makes the screen download the list itself; the test
        // waits for all three rows.
        esperar(() -> lista(pantalla.get()).getAdapter().getCount() == 3);
        // With the server stopped, the rows after recreate must come from the saved state; it is
        // started again so the @After can stop it.
        servidor.parar();

        pantalla.recreate();
        assertEquals(3, lista(pantalla.get()).getAdapter().getCount());
        assertEquals("Ofertas de verano | Monitores y teclados | Desde: 01/07/2025 | Hasta: 31/08/2025", fila(lista(pantalla.get()), 2));
        servidor.iniciar(8787);
    }

    @Test
    public void laPantallaNoEsperaAlServidorYSinListaQuedaVacia() throws Exception {
        // Every request now gets "{}" only after four seconds.
        responder("{}", 4000);
        long inicio = System.currentTimeMillis();
        // Ni la descarga de la lista ni la de las imágenes detienen la pantalla
        Activity_Promociones sinLista = abrir(Activity_Promociones.class, new Intent().putExtra("jsonPromociones", ""));
        Activity_Promociones conLista = abrir(Activity_Promociones.class,
                new Intent().putExtra("jsonPromociones", "{\"promociones\":[{\"imagen\":\"propia\",\"estado\":\"1\"}]}"));
        // Both screens finished setup in under four seconds, so neither blocked on the delayed
        // reply; the preloaded JSON gives one row, while the screen without one has no rows yet.
        assertTrue(System.currentTimeMillis() - inicio < 4000);
        assertEquals(1, lista(conLista).getAdapter().getCount());
        assertEquals(0, lista(sinLista).getAdapter().getCount());
    }

    @Test
    public void sinConexionMuestraSuAviso() throws Exception {
        // A null active network makes the screen show its no-connection toast instead of
        // downloading.
        sinConexion();
        abrir(Activity_Promociones.class, new Intent().putExtra("jsonPromociones", ""));
        assertEquals("No se puede descargar las promociones porque no hay conexión a Internet", ShadowToast.getTextOfLatestToast());
    }
}
