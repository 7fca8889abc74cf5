/*
 * Drives the login flow against the test server: reaching the orders list from the side menu
 * through Activity_Login, rejecting an empty field locally and a wrong password from the server,
 * and logging out. A successful login leaves one entry in servidor.getDispositivos(), keyed by the
 * regId stored under UserDetails and mapped to the email. Logging out empties that map and makes
 * the menu ask for a login again.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends PruebaApp {

    @Test
    public void alEntrarDesdeElMenuSeVenLosPedidosDelCliente() throws Exception {
        Activity_Promociones promociones = arrancar();
        ListView menu = promociones.mDrawerList;
        // Position 2 of the side menu is Pedidos, since row 0 is the header; with no session, the
        // screen that opens next is handed to entrar to log in.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        Activity_Pedidos sinSesion = abrirSiguiente(promociones);

        Activity_Pedidos pedidos = entrar(sinSesion, "ana@correo.example", "ana123");
        ListView lista = (ListView) pedidos.findViewById(R.id.listView);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(fila(lista, 0).startsWith("1001"));

        // El servidor guarda el dispositivo con el regId que la app registró en GCM
        String regId = RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", 0).getString("regId", "");
        // The regId saved in preferences must start with the project id and be the single key the
        // server stored, mapped to the email just used.
        assertTrue(regId.startsWith(ApplicationConstants.GOOGLE_PROJ_ID));
        assertEquals(Map.of(regId, "ana@correo.example"), servidor.getDispositivos());
    }

    @Test
    public void unCampoVacioOUnaContraseñaErroneaNoEntran() throws Exception {
        Activity_Login login = abrirSiguiente(menu(2));
        EditText email = (EditText) login.findViewById(R.id.edtEmail);
        View boton = login.findViewById(R.id.btnLogin);

        email.setText("ana@correo.example");
        // Only the email is filled, so the click must be refused with the empty-field toast.
        boton.performClick();
        assertEquals("Debes introducir el email y la contraseña", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edtPassword)).setText("otra");
        boton.performClick();
        // A wrong password is only rejected once the server replies, so the toast is waited for;
        // the login screen stays open and no device is registered.
        esperar(() -> "Email o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(servidor.getDispositivos().isEmpty());
    }

    @Test
    public void cerrarSesionBorraElDispositivoYVuelveAPedirElLogin() throws Exception {
        Activity_Cuenta cuenta = entrar(menu(3), "luis@correo.example", "luis123");
        assertEquals(1, servidor.getDispositivos().size());

        cuenta.findViewById(R.id.btnCerrarSesion).performClick();
        // The device is removed on the server asynchronously, so the test polls until the map is
        // empty before checking which screen follows.
        esperar(() -> servidor.getDispositivos().isEmpty());
        assertEquals(Activity_Login.class.getName(), siguiente(cuenta).getComponent().getClassName());

        // Opening Pedidos again from the menu leads to Activity_Login, which shows the session was
        // cleared.
        assertEquals(Activity_Login.class.getName(), siguiente(menu(2)).getComponent().getClassName());
    }
}
