/*
 * Immutable menu entry that pairs a title with an icon drawable resource id; NavigationAdapter
 * reads it.
 */
package com.cybenex.Cybenex.clases;

public class Lista_entrada_drawer_item {
    private String titulo;
    private int icono;

    public Lista_entrada_drawer_item(String titulo, int icono) {
        this.titulo = titulo;
        this.icono = icono;
    }

    public String getTitulo() {
        return titulo;
    }

    public int getIcono() {
        return icono;
    }
}
