/*
 * Covers the orders screens against the test server. The checks are the list of a logged-in
 * customer and its landscape row, and the details of one order with its billing, shipping and
 * product sections. They also cover the tracking button, access to another customer's order,
 * recovery from saved state, and GCM push messages. Most tests log in through entrar(menu(2), …)
 * and then use lista or detalles, which wait for the adapter or the total to be filled before
 * returning. Tests that stop the server restart it on port 8787 at their end.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybenex.Cybenex.clases.Encriptar;
import com.cybenex.Cybenex.gcm.GCMNotificationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class PedidosTest extends PruebaApp {

    /**
     * The adapter is only set once the download finishes, so waiting for it to be non-null tells
     * callers the rows are ready.
     */
    private static ListView lista(Activity_Pedidos pedidos) throws Exception {
        final ListView lista = (ListView) pedidos.findViewById(R.id.listView);
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /** Los detalles del pedido de la fila dada, abiertos desde la lista del cliente. */
    private static Activity_DetallesPedidos detalles(String email, String password, int fila) throws Exception {
        Activity_Pedidos pedidos = entrar(menu(2), email, password);
        // A null view is enough here because the click is identified by position; it opens
        // Activity_DetallesPedidos for that row.
        lista(pedidos).performItemClick(null, fila, fila);
        final Activity_DetallesPedidos detalles = abrirSiguiente(pedidos);
        // txtTotalTop is filled together with the other details, so a non-empty total marks the
        // screen as loaded.
        esperar(() -> texto(detalles, R.id.txtTotalTop).length() > 0);
        return detalles;
    }

    @Test
    public void laListaMuestraLosPedidosDelCliente() throws Exception {
        ListView lista = lista(entrar(menu(2), "ana@correo.example", "ana123"));

        assertEquals(2, lista.getAdapter().getCount());
        // Each portrait row joins number, date, status and total; the landscape test below also
        // expects the modification date.
        assertEquals("1001 | 09/03/2026 | Enviado | 1.234,50 €", fila(lista, 0));
        assertEquals("1002 | 02/04/2026 | Pendiente | 25,00 €", fila(lista, 1));
    }

    @Test
    public void unaRespuestaSinListaDePedidosEsUnaListaVacia() throws Exception {
        lista(entrar(menu(2), "luis@correo.example", "luis123"));
        // The list is loaded once first; after responder("{}", 0) the reopened list must show zero
        // rows rather than fail.
        responder("{}", 0);
        assertEquals(0, lista(menu(2)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void enHorizontalLaFilaMuestraTambienLaModificacion() throws Exception {
        ListView lista = lista(entrar(menu(2), "luis@correo.example", "luis123"));
        // The land qualifier selects the landscape row, which puts the modification date
        // 21/05/2026 after the order date.
        assertEquals("1003 | 20/05/2026 | 21/05/2026 | Confirmado | 19,85 €", fila(lista, 0));
    }

    @Test
    public void alGirarLaListaVuelveSinDescargaYAlRefrescarSinServidorAvisa() throws Exception {
        Activity_Pedidos pedidos = entrar(menu(2), "ana@correo.example", "ana123");
        lista(pedidos);
        Bundle estado = new Bundle();
        // State is saved before the server is stopped, so the recreated list can only come from
        // the Bundle.
        pedidos.onSaveInstanceState(estado);
        servidor.parar();

        Activity_Pedidos girada = Robolectric.buildActivity(Activity_Pedidos.class, pedidos.getIntent()).setup(estado).get();
        assertEquals("1002 | 02/04/2026 | Pendiente | 25,00 €", fila(lista(girada), 1));

        // A swipe refresh goes to the now-stopped server, so it must end in the download error
        // toast.
        deslizar(girada.findViewById(R.id.swipe_refresh_layout));
        esperar(() -> "Ha habido un problema al descargar los pedidos".equals(ShadowToast.getTextOfLatestToast()));
        servidor.iniciar(8787);
    }

    @Test
    public void losDetallesMuestranElPedidoSusDireccionesYProductos() throws Exception {
        Activity_DetallesPedidos d = detalles("ana@correo.example", "ana123", 0);

        assertEquals("1001", texto(d, R.id.txtNumeroPedido));
        // The fields are joined with spaces to compare them in one go; the total uses Spanish
        // grouping, as in 1.234,50 €.
        assertEquals("09/03/2026 10/03/2026 Enviado SEUR 24h 4,95 € Transferencia bancaria 0,00 € Entregar por la tarde ana@correo.example 1.234,50 €",
                texto(d, R.id.txtFechaPedido) + " " + texto(d, R.id.txtFechaModificacion) + " " + texto(d, R.id.txtEstadoPedido) + " "
                        + texto(d, R.id.txtMetodoEnvio) + " " + texto(d, R.id.txtCargoEnvio) + " " + texto(d, R.id.txtMetodoPago) + " "
                        + texto(d, R.id.txtCargoPago) + " " + texto(d, R.id.txtComentario) + " " + texto(d, R.id.txtEmail2) + " "
                        + texto(d, R.id.txtTotalTop));
        assertEquals("12345678Z | Ana | García | Calle Mayor, 1 | Castellón de la Plana | Castellón | 12001 | España | 600000001",
                textos(d.findViewById(R.id.lytFacturacion)));
        assertEquals("Pedro | García | 46001 | Valencia | Valencia | España", textos(d.findViewById(R.id.lytEnvio)));

        LinearLayout lineas = (LinearLayout) d.findViewById(R.id.lytLineasPedido);
        assertEquals(2, lineas.getChildCount());
        assertEquals("Monitor 27 pulgadas | 2 | 1.129,55 €", textos(lineas.getChildAt(1)));
        // The first product line's description is a link, and its first character carries a
        // URLSpan to the product page.
        TextView enlace = (TextView) lineas.getChildAt(0).findViewById(R.id.txtDescripProduct);
        assertEquals("http://www.tienda.example/teclado-mecanico-k70-precio",
                ((android.text.Spanned) enlace.getText()).getSpans(0, 1, android.text.style.URLSpan.class)[0].getURL());

        // Las secciones se pliegan con su botón y se despliegan con su título
        d.findViewById(R.id.btnFact).performClick();
        // btnFact hides the billing section and tapping its title shows it again; both controls
        // act on the same layout.
        assertEquals(View.GONE, d.findViewById(R.id.lytFacturacion).getVisibility());
        d.findViewById(R.id.lytTituloFacturacion).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lytFacturacion).getVisibility());

        // Enviado por SEUR con código: el botón abre su seguimiento
        d.findViewById(R.id.btnSeguimiento).performClick();
        // The expected URL is built with the same encriptarSeur call on the code and key, so the
        // test checks that the button passes the encrypted code, without fixing its value.
        assertEquals("http://seguimiento.example/?codigo=" + new Encriptar().encriptarSeur("ES123456789", "clave-tienda-ejemplo"),
                shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void sinDireccionDeEnvioSeEnviaALaDeFacturacionYSinSeurNoHaySeguimiento() throws Exception {
        Activity_DetallesPedidos d = detalles("ana@correo.example", "ana123", 1);
        // Order 1002 has no shipping address, so the shipping section repeats the billing name and
        // place; the comment is empty text and the tracking button is hidden.
        assertEquals("Ana | García | 12001 | Castellón de la Plana | Castellón | España", textos(d.findViewById(R.id.lytEnvio)));
        assertEquals("", texto(d, R.id.txtComentario));
        assertEquals(View.GONE, d.findViewById(R.id.btnSeguimiento).getVisibility());
    }

    @Test
    public void unPedidoDeSeurSinCodigoLoDice() throws Exception {
        Activity_DetallesPedidos d = detalles("luis@correo.example", "luis123", 0);
        d.findViewById(R.id.btnSeguimiento).performClick();
        // Luis's order goes by SEUR without a code, so the button writes the no-information
        // message into txtContestacionSeur.
        assertEquals("No disponemos de información sobre el seguimiento de este pedido", texto(d, R.id.txtContestacionSeur));
    }

    @Test
    public void elPedidoDeOtroClienteSeCierra() throws Exception {
        entrar(menu(2), "luis@correo.example", "luis123");
        // Luis is logged in and the details are opened with Ana's email and order, so the screen
        // shows the mismatch toast and finishes.
        Activity_DetallesPedidos d = abrir(Activity_DetallesPedidos.class,
                new Intent().putExtra("numeroPedido", "1001").putExtra("email", "ana@correo.example"));
        assertEquals("Este pedido no corresponde con el correo que te has logueado.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
    }

    @Test
    public void laCuentaDeLaTiendaVeElPedidoDeOtroCliente() throws Exception {
        entrar(menu(2), "admin@tienda.example", "admin123");
        // The store account is allowed to open Luis's order 1003, and its total loads.
        final Activity_DetallesPedidos d = abrir(Activity_DetallesPedidos.class,
                new Intent().putExtra("numeroPedido", "1003").putExtra("email", "luis@correo.example"));
        esperar(() -> texto(d, R.id.txtTotalTop).length() > 0);
        assertEquals("19,85 €", texto(d, R.id.txtTotalTop));
    }

    @Test
    public void unosDetallesQueNoSeLeenNoSeMuestran() throws Exception {
        lista(entrar(menu(2), "ana@correo.example", "ana123"));
        // After responder("[]", 0) the details reply cannot be read as an order; esperarTareas
        // lets the load finish, so the empty total shows nothing was applied.
        responder("[]", 0);
        Activity_DetallesPedidos d = abrir(Activity_DetallesPedidos.class,
                new Intent().putExtra("numeroPedido", "1001").putExtra("email", "ana@correo.example"));
        esperarTareas();
        assertEquals("", texto(d, R.id.txtTotalTop));
    }

    @Test
    public void sinConexionLosDetallesSeGuardanYAlVolverAvisanDeNuevo() throws Exception {
        lista(entrar(menu(2), "ana@correo.example", "ana123"));
        sinConexion();
        Intent intent = new Intent().putExtra("numeroPedido", "1001").putExtra("email", "ana@correo.example");
        Activity_DetallesPedidos d = abrir(Activity_DetallesPedidos.class, intent);
        Bundle estado = new Bundle();
        d.onSaveInstanceState(estado);

        // Recreating from the saved state while still offline shows the toast again, so two toasts
        // are counted in all.
        Robolectric.buildActivity(Activity_DetallesPedidos.class, intent).setup(estado);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No se ha podido cargar los detalles del pedido porque no hay conexión a Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alGirarLosDetallesVuelvenSinDescarga() throws Exception {
        Activity_DetallesPedidos d = detalles("ana@correo.example", "ana123", 0);
        Bundle estado = new Bundle();
        d.onSaveInstanceState(estado);
        servidor.parar();

        Activity_DetallesPedidos girada = Robolectric.buildActivity(Activity_DetallesPedidos.class, d.getIntent()).setup(estado).get();
        assertEquals("1.234,50 €", texto(girada, R.id.txtTotalTop));
        assertEquals(2, ((LinearLayout) girada.findViewById(R.id.lytLineasPedido)).getChildCount());
        // The restored details keep both product lines and the visible tracking button without
        // reaching the server.
        assertEquals(View.VISIBLE, girada.findViewById(R.id.btnSeguimiento).getVisibility());
        servidor.iniciar(8787);
    }

    /** Manda a la app un mensaje de GCM como lo manda el servicio y devuelve sus notificaciones. */
    private static java.util.List<Notification> push(String mensaje) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app, so only its own receiver gets the message
        // under MSG_KEY.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra(ApplicationConstants.MSG_KEY, mensaje));
        // Idling the looper lets the receiver run and start the service before that service intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), servicio.getComponent().getClassName());
        // El servicio atiende el mensaje en su hilo; aquí se le llama directamente
        Method atender = GCMNotificationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        atender.setAccessible(true);
        atender.invoke(Robolectric.buildService(GCMNotificationIntentService.class, servicio).create().get(), servicio);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The list comes from Robolectric's shadow NotificationManager, so it is empty when the
        // service posted nothing.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void unPushDePedidoNotificaYAbreSusDetalles() throws Exception {
        entrar(menu(2), "ana@correo.example", "ana123");
        // With Ana logged in, a push for her order 1001 gives a notification titled with the
        // number and a text for the status.
        Notification n = push("{\"numeroPedido\":\"1001\",\"estadoPedido\":\"Enviado\",\"email\":\"ana@correo.example\"}").get(0);

        assertEquals("Pedido: 1001", shadowOf(n).getContentTitle());
        assertEquals("Esta enviado", shadowOf(n).getContentText());
        // The notification's PendingIntent holds the intent it would launch, and opening it must
        // reach the same details.
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        final Activity_DetallesPedidos d = abrir(Activity_DetallesPedidos.class, abre);
        esperar(() -> texto(d, R.id.txtTotalTop).equals("1.234,50 €"));
    }

    @Test
    public void sinSesionUnPushNoNotifica() throws Exception {
        // Without a login first, the same message produces no notification.
        assertTrue(push("{\"numeroPedido\":\"1001\",\"estadoPedido\":\"Enviado\",\"email\":\"ana@correo.example\"}").isEmpty());
    }
}
