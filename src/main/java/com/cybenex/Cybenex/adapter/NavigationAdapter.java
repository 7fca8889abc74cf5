package com.cybenex.Cybenex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.Cybenex.R;
import com.cybenex.Cybenex.clases.Lista_entrada_drawer_item;

import java.util.ArrayList;

/**
 * Filas del menú lateral: icono y título
 */
public class NavigationAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Lista_entrada_drawer_item> items;

    public NavigationAdapter(Activity activity, ArrayList<Lista_entrada_drawer_item> items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
        }
        Lista_entrada_drawer_item item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.imvIcono)).setImageResource(item.getIcono());
        ((TextView) convertView.findViewById(R.id.txtTituloItem)).setText(item.getTitulo());
        return convertView;
    }
}
