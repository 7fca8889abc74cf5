/*
 * Fills each side-menu row with the icon and title of a Lista_entrada_drawer_item, using the
 * drawer_list_item layout through Lista_adaptador, which inflates or reuses the row and then calls
 * onEntrada.
 */
package com.cybenex.Cybenex.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.Cybenex.R;
import com.cybenex.Cybenex.clases.Lista_entrada_drawer_item;

import java.util.ArrayList;

/**
 * Filas del menú lateral: icono y título
 */
public class NavigationAdapter extends Lista_adaptador {

    public NavigationAdapter(Activity activity, ArrayList<Lista_entrada_drawer_item> items) {
        super(activity, R.layout.drawer_list_item, items);
    }

    @Override
    public void onEntrada(Object entrada, View view) {
        // Every entry must be a Lista_entrada_drawer_item or this cast fails.
        Lista_entrada_drawer_item item = (Lista_entrada_drawer_item) entrada;
        ((ImageView) view.findViewById(R.id.imvIcono)).setImageResource(item.getIcono());
        ((TextView) view.findViewById(R.id.txtTituloItem)).setText(item.getTitulo());
    }
}
