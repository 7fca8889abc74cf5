/*
 * Checks the store-location screen reached through menu(4). It covers the address and
 * opening-hours texts, and whether a live map or a static image is shown, depending on whether the
 * maps package is installed. It also checks that a recreated screen refills itself from its saved
 * Bundle while the test server is stopped, and the toasts for a failed download and for no
 * connection. Tests that stop the server start it again on port 8787 at their end, so later tests
 * find it running.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DondeEstamosTest extends PruebaApp {

    /**
     * Waits until txtHorarioHtml has text, which marks the downloaded address and hours as
     * applied; reading the other fields earlier could see empty views.
     */
    private static Activity_DondeEstamos abrirConDatos() throws Exception {
        final Activity_DondeEstamos pantalla = menu(4);
        esperar(() -> texto(pantalla, R.id.txtHorarioHtml).length() > 0);
        return pantalla;
    }

    @Test
    public void muestraLaDireccionYElHorarioDeLaTienda() throws Exception {
        Activity_DondeEstamos p = abrirConDatos();

        assertEquals("Cybenex | Polígono Industrial El Collet | Calle Mayor, 12 | 12006 Castellón de la Plana | Castellón",
                texto(p, R.id.txtDireccionNombre) + " | " + texto(p, R.id.txtDireccionPoligono) + " | " + texto(p, R.id.txtDireccionDireccion)
                        + " | " + texto(p, R.id.txtDireccionPoblacion) + " | " + texto(p, R.id.txtDireccionProvincia));
        assertEquals("Lunes a viernes: 9:00 a 14:00 y de 16:00 a 19:00\n\nTeléfono: 964 000 000", texto(p, R.id.txtHorarioHtml));
    }

    @Test
    public void sinLaAppDeMapasSeVeElMapaEstatico() throws Exception {
        Activity_DondeEstamos p = abrirConDatos();
        SupportMapFragment mapa = (SupportMapFragment) p.getSupportFragmentManager().findFragmentById(R.id.map);

        // With no maps app installed, the map fragment's view has no parent, so the map is not on
        // screen and the static image is shown instead; the test expects its bitmap to be 240
        // pixels wide.
        assertNull(mapa.getView().getParent());
        BitmapDrawable estatico = (BitmapDrawable) ((ImageView) p.findViewById(R.id.transparent_image)).getDrawable();
        assertEquals(240, estatico.getBitmap().getWidth());
    }

    @Test
    public void conLaAppDeMapasElMapaSeCentraEnLaTienda() throws Exception {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Registering a package with this name in Robolectric's package manager is what makes the
        // screen treat the maps app as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        Activity_DondeEstamos p = abrirConDatos();
        TextView mapa = (TextView) p.getSupportFragmentManager().findFragmentById(R.id.map).getView();

        String centrado = "camera 39.96422, -0.07912, zoom 17.0\nmarker Cybenex (http://www.tienda.example/) at 39.96422, -0.07912, hue 210.0";
        assertEquals(centrado, mapa.getText().toString());
        // Pressing ibnIrPunto must leave camera and marker exactly as they were, since both
        // already point at the store.
        p.findViewById(R.id.ibnIrPunto).performClick();
        assertEquals(centrado, mapa.getText().toString());
    }

    @Test
    public void alGirarVuelveSinDescarga() throws Exception {
        Activity_DondeEstamos p = abrirConDatos();
        Bundle estado = new Bundle();
        // State is saved before the server is stopped, so the recreated screen can only show the
        // address by restoring it from the Bundle.
        p.onSaveInstanceState(estado);
        servidor.parar();

        // isLaunch is cleared before building the screen directly, as MenuTest also does before
        // opening a screen without arrancar.
        BaseActivity.isLaunch = false;
        Activity_DondeEstamos girada = Robolectric.buildActivity(Activity_DondeEstamos.class, p.getIntent()).setup(estado).get();
        // Idling the main looper lets the restored values reach the views before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Calle Mayor, 12", texto(girada, R.id.txtDireccionDireccion));
        servidor.iniciar(8787);
    }

    @Test
    public void sinServidorOSinConexionAvisa() throws Exception {
        servidor.parar();
        menu(4);
        esperar(() -> "Ha habido un problema al descargar la dirección y el horario".equals(ShadowToast.getTextOfLatestToast()));

        sinConexion();
        // The toast is read right after opening, with no esperar, so the no-connection notice has
        // to appear while the screen is being created.
        menu(4);
        assertEquals("No se ha podido cargar el mapa ni la dirección ni los horarios porque no hay conexión a Internet",
                ShadowToast.getTextOfLatestToast());
        servidor.iniciar(8787);
    }
}
