/*
 * Exercises the side menu shared by the BaseActivity screens: row titles and icons, navigation
 * between screens, the Salir row and the back button, and the social links. Row 0 is the header
 * and rows 1 to 5 are the entries in the order listed in the first test. Row 6 holds the social
 * icons. Picking an entry finishes the current screen. Both ways of leaving the app leave
 * BaseActivity.isLaunch set to true.
 */
package com.cybenex.Cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends PruebaApp {

    /** Pulsa la fila del menú lateral (la 0 es la cabecera). */
    private static void pulsar(BaseActivity pantalla, int posicion) {
        // Building the row view and passing it with the same position and id reproduces a tap on
        // that row.
        ListView menu = pantalla.mDrawerList;
        View fila = menu.getAdapter().getView(posicion, null, menu);
        menu.performItemClick(fila, posicion, posicion);
    }

    @Test
    public void cadaFilaDelMenuAbreSuPantallaConSuTitulo() throws Exception {
        Activity_Promociones promociones = arrancar();
        ListView menu = promociones.mDrawerList;
        String[] filas = {"Promociones", "Pedidos", "Su cuenta", "Donde estamos", "Salir"};
        for (int i = 0; i < filas.length; i++) {
            // Rows are offset by one because of the header, so filas[0] is compared with position
            // 1.
            View fila = menu.getAdapter().getView(i + 1, null, menu);
            assertEquals(filas[i], textos(fila));
            assertNotNull(((ImageView) fila.findViewById(R.id.imvIcono)).getDrawable());
        }

        pulsar(promociones, 4);
        // Choosing another entry finishes the current screen rather than stacking the new one on
        // top of it.
        assertTrue(promociones.isFinishing());
        BaseActivity dondeEstamos = abrirSiguiente(promociones);
        assertTrue(dondeEstamos instanceof Activity_DondeEstamos);
        assertEquals("Donde estamos", dondeEstamos.txtTitulo.getText().toString());

        pulsar(dondeEstamos, 3);
        BaseActivity cuenta = abrirSiguiente(dondeEstamos);
        assertEquals("Su cuenta", cuenta.txtTitulo.getText().toString());

        pulsar(cuenta, 2);
        // From Su cuenta, the Pedidos row is only checked by the class of the next intent, not
        // opened.
        assertEquals(Activity_Pedidos.class.getName(), siguiente(cuenta).getComponent().getClassName());
    }

    @Test
    public void salirYAtrasCierranLaAppYElSiguienteArranqueAbrePromociones() throws Exception {
        Activity_Promociones promociones = arrancar();
        pulsar(promociones, 5);
        assertTrue(promociones.isFinishing());
        // Salir finishes the screen and leaves isLaunch set to true.
        assertTrue(BaseActivity.isLaunch);

        // isLaunch is cleared so Promociones can be opened directly with an empty promociones
        // list; pressing back must then set it again.
        BaseActivity.isLaunch = false;
        Activity_Promociones otra = abrir(Activity_Promociones.class, new Intent().putExtra("jsonPromociones", "{\"promociones\":[]}"));
        otra.onBackPressed();
        assertTrue(otra.isFinishing());
        assertTrue(BaseActivity.isLaunch);

        assertEquals("Promociones", arrancar().txtTitulo.getText().toString());
    }

    @Test
    public void lasRedesSocialesAbrenSusEnlaces() throws Exception {
        // Hay navegador pero no la app de Facebook: se abre su web
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric refuse intents that nothing resolves, so
        // registering a browser for ACTION_VIEW on http is what lets the web links open.
        instalar("com.navegador", Intent.ACTION_VIEW, null, "http");
        Activity_Promociones promociones = arrancar();
        // Position 6 is the row with the social icons; its view is built once and reused for all
        // three clicks.
        View social = promociones.mDrawerList.getAdapter().getView(6, null, promociones.mDrawerList);

        social.findViewById(R.id.imvFacebook).performClick();
        assertEquals("http://www.facebook.com/tiendaejemplo", shadowOf(promociones).getNextStartedActivity().getDataString());
        social.findViewById(R.id.imvYoutube).performClick();
        assertEquals("http://www.youtube.com/user/tiendaejemplo", shadowOf(promociones).getNextStartedActivity().getDataString());

        // Con la app de Facebook se abre en ella
        instalar("com.facebook.katana", Intent.ACTION_VIEW, null, "fb");
        social.findViewById(R.id.imvFacebook).performClick();
        assertEquals("fb://page/tiendaejemplo", shadowOf(promociones).getNextStartedActivity().getDataString());
    }
}
