/*
 * Drives Activity_Cuenta through PruebaApp's helpers against a test server. It covers a logged-in
 * user's email and newsletter box, subscribing and unsubscribing from two open screens, the
 * per-user notification setting, a reply with no newsletter state, and the boxes after a rotation.
 * pulsar clicks a box and waits until the latest toast equals the expected text, so each step
 * finishes before the next begins.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CuentaTest extends PruebaApp {

    private static CheckBox caja(Activity_Cuenta cuenta, int id) {
        return (CheckBox) cuenta.findViewById(id);
    }

    /** Pulsa la caja y espera al aviso que da. */
    private static void pulsar(Activity_Cuenta cuenta, int id, final String aviso) throws Exception {
        caja(cuenta, id).performClick();
        esperar(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void muestraElEmailYElBoletinQueTieneElServidor() throws Exception {
        final Activity_Cuenta ana = entrar(menu(3), "ana@correo.example", "ana123");
        assertEquals("ana@correo.example", ((TextView) ana.findViewById(R.id.txtEmailCuenta)).getText().toString());
        esperar(() -> caja(ana, R.id.chbBoletin).isChecked());
    }

    @Test
    public void elBoletinSeSuscribeYDesuscribeEnElServidor() throws Exception {
        Activity_Cuenta una = entrar(menu(3), "luis@correo.example", "luis123");
        // A second screen for the same user; its clicks come after una's changes, so the server
        // must answer them as repeats.
        Activity_Cuenta otra = menu(3);

        pulsar(una, R.id.chbBoletin, "Suscrito al boletín");
        // The server already holds the subscription made through una, so the expected toast is the
        // "already subscribed" one rather than a new subscription.
        pulsar(otra, R.id.chbBoletin, "Ya estabas suscrito al boletín");
        final Activity_Cuenta suscrito = menu(3);
        esperar(() -> caja(suscrito, R.id.chbBoletin).isChecked());

        pulsar(una, R.id.chbBoletin, "Desuscrito del boletín");
        pulsar(otra, R.id.chbBoletin, "Ya estabas desuscrito del boletín");

        // Sin conexión solo avisa
        sinConexion();
        // With no connection, the click gives its toast at once, so the assertion follows without
        // waiting.
        caja(una, R.id.chbBoletin).performClick();
        assertEquals("No puedes cambiar el estado de la suscripción porque no hay conexión a Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lasNotificacionesSeRecuerdanPorUsuario() throws Exception {
        Activity_Cuenta ana = entrar(menu(3), "ana@correo.example", "ana123");
        assertTrue(caja(ana, R.id.chbNotificaciones).isChecked());

        // Quitarlas borra el dispositivo en GCM y en el servidor
        pulsar(ana, R.id.chbNotificaciones, "Desactivadas las notificaciones");
        // Turning notifications off must remove the device from the server and clear the regId
        // stored in UserDetails.
        esperar(() -> servidor.getDispositivos().isEmpty());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", 0).getString("regId", ""));
        assertFalse(caja(menu(3), R.id.chbNotificaciones).isChecked());
        // Volver a ponerlas solo guarda la preferencia
        pulsar(ana, R.id.chbNotificaciones, "Activadas las notificaciones");
        assertTrue(servidor.getDispositivos().isEmpty());
        pulsar(ana, R.id.chbNotificaciones, "Desactivadas las notificaciones");

        // Otro usuario tiene las suyas
        ana.findViewById(R.id.btnCerrarSesion).performClick();
        // After logout a different user logs in and must see notifications on, which shows the
        // setting is kept per user rather than per device.
        Activity_Cuenta luis = entrar(ana, "luis@correo.example", "luis123");
        assertTrue(caja(luis, R.id.chbNotificaciones).isChecked());
    }

    @Test
    public void unaRespuestaSinEstadoDelBoletinLoDejaSinMarcar() throws Exception {
        final Activity_Cuenta ana = entrar(menu(3), "ana@correo.example", "ana123");
        esperar(() -> caja(ana, R.id.chbBoletin).isChecked());
        // From here on the reply carries no newsletter state, and a fresh screen must leave the
        // box unchecked once its tasks finish.
        responder("", 0);
        Activity_Cuenta cuenta = menu(3);
        esperarTareas();
        assertFalse(caja(cuenta, R.id.chbBoletin).isChecked());
    }

    @Test
    public void alGirarLasCajasGuardanSuEstado() throws Exception {
        final Activity_Cuenta ana = entrar(menu(3), "ana@correo.example", "ana123");
        esperar(() -> caja(ana, R.id.chbBoletin).isChecked());
        pulsar(ana, R.id.chbNotificaciones, "Desactivadas las notificaciones");
        Bundle estado = new Bundle();
        ana.onSaveInstanceState(estado);
        // The server is stopped after saving, so the rebuilt screen can only get the box states
        // from the Bundle.
        servidor.parar();

        Activity_Cuenta girada = Robolectric.buildActivity(Activity_Cuenta.class, ana.getIntent()).setup(estado).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(caja(girada, R.id.chbBoletin).isChecked());
        assertFalse(caja(girada, R.id.chbNotificaciones).isChecked());
        // Restarts the server on port 8787 so later tests find it again.
        servidor.iniciar(8787);
    }
}
