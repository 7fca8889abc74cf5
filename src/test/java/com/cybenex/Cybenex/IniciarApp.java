package com.cybenex.Cybenex;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * La orden que arranca la app (README): abre Activity_SplashScreen como el lanzador del teléfono,
 * contra el servidor que esté escuchando en la dirección de strings.xml, e imprime la pantalla a la
 * que llega. No forma parte de las pruebas.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        BaseActivity.isLaunch = true;
        Activity_Promociones pantalla = PruebaApp.arrancar();
        final ListView lista = (ListView) pantalla.findViewById(R.id.listView);
        PruebaApp.esperar(() -> lista.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);

        System.out.println("== " + pantalla.txtTitulo.getText() + " ==");
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            System.out.println(PruebaApp.fila(lista, i));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
