/*
 * Tests the product lookup started from the barcode dialog on the main screen. A scanned or
 * hand-typed code comes back to Activity_Promociones, which checks its format, looks it up on the
 * test server and opens Activity_Producto. That screen shows texts, stock colours, a description,
 * a photo and a buy link. Other tests cover the share submenu, saved-state recovery, missing
 * server or connection, and the photo slider with its auto-advance and page indicator. Each test
 * starts from a fresh main screen with a scanner app registered.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybenex.Cybenex.utils.CirclePageIndicator;

import fr.rolandl.smartshareactionprovider.SmartShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ProductoTest extends PruebaApp {

    private Activity_Promociones principal;

    @Before
    public void abrirPrincipal() throws Exception {
        // Registering a package for the zxing SCAN action lets the dialog's scan button find a
        // scanner to launch.
        instalar("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN", null, null);
        principal = arrancar();
    }

    /** Pulsa el botón del código de barras y devuelve su diálogo. */
    private Dialog dialogo() {
        // The scan button sits in the action bar's custom view; the dialog it opens is then the
        // latest one Robolectric recorded.
        principal.getSupportActionBar().getCustomView().findViewById(R.id.imbEscaner).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Escanea un código con la app del lector, que devuelve su resultado a la pantalla principal. */
    private void escanear(String codigo, String formato) {
        dialogo().findViewById(R.id.btnEscaner).performClick();
        Intent lector = shadowOf(principal).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", lector.getAction());
        // Sending RESULT_OK with SCAN_RESULT and SCAN_RESULT_FORMAT against the scanner's own
        // intent is how the scanned code reaches the main screen.
        shadowOf(principal).receiveResult(lector, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", formato));
    }

    private Activity_Producto producto(String ean) throws Exception {
        escanear(ean, "EAN_13");
        final Activity_Producto producto = abrirSiguiente(principal);
        // The test waits for both the shipping price text and the photo before reading the screen.
        esperar(() -> texto(producto, R.id.txtPrecioEnvio).length() > 0
                && ((ImageView) producto.findViewById(R.id.imvFotoProducto)).getDrawable() != null);
        return producto;
    }

    /** El color del centro de la imagen, sin los bits bajos que cambia el JPEG. */
    private static int color(ImageView imagen) {
        Bitmap bitmap = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
        // Masking with 0xFFF0F0F0 keeps alpha and clears the low four bits of each colour channel,
        // so 0xFF1365C7 and 0xFF1060C0 both give 0xFF1060C0; the pixel is read at the middle of
        // the bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFF0F0F0;
    }

    @Test
    public void escanearUnEanMuestraSuProducto() throws Exception {
        Activity_Producto p = producto("8412345678905");

        assertEquals("Teclado mecánico K70 | K70-ES | Teclados SA | 8412345678905 | 99,99 € | (82,64 € sin IVA) | Envio desde 4,95 € | DISPONIBLE | Comprar",
                texto(p, R.id.txtTituloProducto) + " | " + texto(p, R.id.txtModeloProducto) + " | " + texto(p, R.id.txtFabricanteProducto)
                        + " | " + texto(p, R.id.txtEANProducto) + " | " + texto(p, R.id.txtPrecioProducto) + " | " + texto(p, R.id.txtPiePrecio)
                        + " | " + texto(p, R.id.txtPrecioEnvio) + " | " + texto(p, R.id.txtDisponibilidad) + " | " + texto(p, R.id.btnComprarProducto));
        // When in stock, txtDisponibilidad has the fondoDispStock colour as a plain ColorDrawable
        // background.
        assertEquals(p.getResources().getColor(R.color.fondoDispStock),
                ((ColorDrawable) p.findViewById(R.id.txtDisponibilidad).getBackground()).getColor());
        String descripcion = shadowOf((WebView) p.findViewById(R.id.wbvDescripcionProducto)).getLastLoadDataWithBaseURL().data;
        // The description is loaded into the WebView with a base URL; it must keep its text but
        // contain no img tag.
        assertTrue(descripcion.contains("Disposición española.") && !descripcion.contains("<img"));
        assertEquals(0xFF1060C0, color((ImageView) p.findViewById(R.id.imvFotoProducto)));

        p.findViewById(R.id.btnComprarProducto).performClick();
        // Comprar starts an activity on the product page URL.
        assertEquals("http://www.tienda.example/teclado-mecanico-k70-precio", shadowOf(p).getNextStartedActivity().getDataString());
    }

    @Test
    public void unCodigoQueNoEsEanOUpcNoSeBusca() throws Exception {
        // A QR_CODE result is refused by its format, so no product screen is started.
        escanear("http://otra.example", "QR_CODE");
        assertEquals("No es un codigo de barras EAN-13 o UPC", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void elCodigoEscritoAMano() throws Exception {
        Dialog dialogo = dialogo();
        dialogo.findViewById(R.id.btnInput).performClick();
        // btnInput starts Activity_Input; the test builds that screen from the captured intent and
        // later feeds its result back by hand.
        Intent entrada = shadowOf(principal).getNextStartedActivity();
        Activity_Input input = abrir(Activity_Input.class, entrada);

        // Vacío: avisa y se queda
        input.findViewById(R.id.btnAceptarInput).performClick();
        assertEquals("Debes introducir algo en el cuadro de texto", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        // Escrito: vuelve con él y se busca; sin imágenes se muestra no_image
        ((EditText) input.findViewById(R.id.edtEan)).setText("012345678905");
        input.findViewById(R.id.btnAceptarInput).performClick();
        assertTrue(input.isFinishing());
        // The result code and intent set by Activity_Input are delivered to the main screen
        // against the original request intent.
        shadowOf(principal).receiveResult(entrada, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        final Activity_Producto p = abrirSiguiente(principal);
        esperar(() -> ((ImageView) p.findViewById(R.id.imvFotoProducto)).getDrawable() != null);
        assertEquals("Alfombrilla XL", texto(p, R.id.txtTituloProducto));
        // This product has no images, so the photo is no_image, whose centre reads 0xFF707070
        // after the mask.
        assertEquals(0xFF707070, color((ImageView) p.findViewById(R.id.imvFotoProducto)));

        // Cancelar cierra el diálogo
        shadowOf(principal).receiveResult(entrada, Activity.RESULT_CANCELED, new Intent());
        // A RESULT_CANCELED reply closes the barcode dialog.
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void unEanQueNoTieneLaTiendaLoDiceSinDetenerLaPantalla() throws Exception {
        // responder gets 5000, and the scan call must return in under 4000 ms, so the lookup
        // cannot hold the main thread; the not-found toast is waited for afterwards.
        responder("sin producto", 5000);
        long inicio = System.currentTimeMillis();
        escanear("8400000000000", "EAN_13");
        assertTrue(System.currentTimeMillis() - inicio < 4000);
        esperar(() -> "No tenemos ese producto en la tienda".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    /** Las apps con las que compartir el producto. */
    private static SubMenu apps(Activity_Producto p) {
        // onCreateOptionsMenu runs on a fresh MenuBuilder to get the share item's
        // SmartShareActionProvider, which then fills a separate submenu that the tests count and
        // click.
        MenuBuilder menu = new MenuBuilder(p);
        p.onCreateOptionsMenu(menu);
        SmartShareActionProvider compartir = (SmartShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
        SubMenu apps = menu.addSubMenu("apps");
        compartir.onPrepareSubMenu(apps);
        return apps;
    }

    @Test
    public void sinServidorLaBusquedaAvisaYElProductoSeAbreSinDatos() throws Exception {
        // com.android.mms is registered for text/plain ACTION_SEND so the share submenu has an
        // entry to click.
        instalar("com.android.mms", Intent.ACTION_SEND, "text/plain", null);
        servidor.parar();
        escanear("8412345678905", "EAN_13");
        esperar(() -> "Ha habido un problema al descargar los datos del producto".equals(ShadowToast.getTextOfLatestToast()));

        // Sin datos se cierra la espera y se comparte el texto general
        Activity_Producto p = abrirSiguiente(principal);
        // The product screen still opens after the failed search, and the test waits until its
        // latest dialog is no longer showing.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        SubMenu apps = apps(p);
        ((MenuBuilder) apps).performItemAction(apps.getItem(0), 0);
        // Without product data, the shared text is just Cybenex.
        assertEquals("Cybenex", shadowOf(p).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        servidor.iniciar(8787);
    }

    @Test
    public void abiertoSinConexionYGiradoQuedaSinDatos() throws Exception {
        sinConexion();
        Intent intent = new Intent().putExtra("EAN", "8412345678905");
        Bundle estado = new Bundle();
        // The screen is opened offline, saved at once, then recreated from that state; after
        // esperarTareas no dialog may be left showing.
        abrir(Activity_Producto.class, intent).onSaveInstanceState(estado);

        Robolectric.buildActivity(Activity_Producto.class, intent).setup(estado);
        esperarTareas();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unProductoAgotadoNoSePuedeComprar() throws Exception {
        Activity_Producto p = producto("8412345678912");
        View comprar = p.findViewById(R.id.btnComprarProducto);

        assertEquals("AGOTADO", texto(p, R.id.txtDisponibilidad));
        assertEquals(p.getResources().getColor(R.color.fondoSinStock),
                ((ColorDrawable) p.findViewById(R.id.txtDisponibilidad).getBackground()).getColor());
        // Sold out: Comprar is disabled and loses its ColorDrawable background, while the label
        // uses fondoSinStock.
        assertFalse(comprar.isEnabled());
        assertFalse(comprar.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void compartirDaACadaAppSuTexto() throws Exception {
        instalar("com.twitter.android", Intent.ACTION_SEND, "text/plain", null);
        instalar("com.android.mms", Intent.ACTION_SEND, "text/plain", null);
        Activity_Producto p = producto("8412345678905");
        SubMenu apps = apps(p);

        // Two apps are registered, so the submenu has two entries, and each click starts a SEND
        // intent for one package.
        assertEquals(2, apps.size());
        for (int i = 0; i < apps.size(); i++) {
            ((MenuBuilder) apps).performItemAction(apps.getItem(i), 0);
            Intent intent = shadowOf(p).getNextStartedActivity();
            String texto = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (intent.getComponent().getPackageName().equals("com.twitter.android")) {
                // Twitter gets the URL first, then the handle and the upper-case title; the other
                // app gets the title, the store name and the URL.
                assertEquals("http://www.tienda.example/teclado-mecanico-k70-precio @COOLMODcom - TECLADO MECÁNICO K70", texto);
            } else {
                assertEquals("TECLADO MECÁNICO K70 Cybenex - http://www.tienda.example/teclado-mecanico-k70-precio", texto);
            }
        }
    }

    @Test
    public void alGirarElProductoVuelveSinDescarga() throws Exception {
        Activity_Producto p = producto("8412345678905");
        Bundle estado = new Bundle();
        p.onSaveInstanceState(estado);
        // The server is stopped after saving state, so the recreated title and price must come
        // from the Bundle.
        servidor.parar();

        Activity_Producto girada = Robolectric.buildActivity(Activity_Producto.class, p.getIntent()).setup(estado).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Teclado mecánico K70", texto(girada, R.id.txtTituloProducto));
        assertEquals("99,99 €", texto(girada, R.id.txtPrecioProducto));
        servidor.iniciar(8787);
    }

    /** Los círculos que dibuja el indicador: "o" el de la página actual, "." los demás. */
    private static String circulos(CirclePageIndicator indicador) {
        // Drawing on a 200x40 bitmap lets Robolectric's shadow Canvas record each circle; the
        // paint style then tells the current page (FILL, "o") from the others.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        indicador.layout(0, 0, 200, 40);
        indicador.draw(canvas);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            sb.append(shadowOf(canvas).getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL ? "o" : ".");
        }
        return sb.toString();
    }

    private static void tocar(View vista, int accion) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and the point is (10, 10); the tests vary only the
        // action.
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, 10, 10, 0));
    }

    @Test
    public void lasFotosPasanSolasConSuIndicador() throws Exception {
        Activity_Producto p = producto("8412345678905");
        p.findViewById(R.id.imvFotoProducto).performClick();
        Activity_Fotos fotos = abrirSiguiente(p);
        ViewPager pager = (ViewPager) fotos.findViewById(R.id.view_pager);
        CirclePageIndicator indicador = (CirclePageIndicator) fotos.findViewById(R.id.indicator);

        assertEquals("Teclado mecánico K70", texto(fotos, R.id.txt_image_slider));
        assertEquals(3, pager.getAdapter().getCount());
        // Three photos give three circles, with the first page current.
        assertEquals("o..", circulos(indicador));

        // Cada 50 s pasa a la siguiente y tras la última vuelve a la primera
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // After 50 s of idle time the pager is on page 1; another 100 s passes page 2 and wraps
        // back to 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(".o.", circulos(indicador));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertEquals(0, pager.getCurrentItem());

        // Arrastrar lo para y soltar lo vuelve a poner en marcha
        tocar(pager, MotionEvent.ACTION_MOVE);
        // While a drag is under way, 60 s pass with the pager still on 0, longer than one 50 s
        // step; releasing restarts the timer, and 50 s later it is on 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, pager.getCurrentItem());
        tocar(pager, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(1, pager.getCurrentItem());

        // Un toque sin arrastrar deja un solo ciclo en marcha
        tocar(pager, MotionEvent.ACTION_UP);
        // A second ACTION_UP without a drag must not add another timer: 50 s later the pager is on
        // 2, where two running timers would have moved it twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(2, pager.getCurrentItem());
    }
}
