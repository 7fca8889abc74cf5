/*
 * Runs the launch screen against PruebaApp's test server. Once with the server up, it checks the
 * title, the menu and three promotion rows. Once with the server stopped, it checks that a failed
 * download only shows a warning.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ArranqueTest extends PruebaApp {

    @Test
    public void elLanzadorAbrePromocionesConSuMenuYTitulo() throws Exception {
        final Activity_Promociones promociones = arrancar();
        final ListView lista = (ListView) promociones.findViewById(R.id.listView);

        assertEquals("Promociones", promociones.txtTitulo.getText().toString());
        assertEquals(5, promociones.mDrawerList.getAdapter().getCount() - 2);
        // Waits for the list adapter before counting rows, since it may still be null right after
        // launch.
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getCount());
        System.out.println(fila(lista, 0));
    }

    @Test
    public void sinServidorMuestraSuAvisoYNoFalla() throws Exception {
        servidor.parar();
        final Activity_Promociones promociones = arrancar();

        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ha habido un problema al descargar las promociones", ShadowToast.getTextOfLatestToast());
        assertTrue(!promociones.isFinishing());
    }
}
