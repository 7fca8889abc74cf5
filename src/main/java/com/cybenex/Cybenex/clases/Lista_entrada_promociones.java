/*
 * Holds one promotion entry in memory: two bitmaps, imagen and imgEstado, plus four strings for
 * title, description, txtDesde and txtHasta. Every field is set once by the constructor and can be
 * replaced through its setter, so a single instance can be reused or updated in place.
 */
package com.cybenex.Cybenex.clases;

import android.graphics.Bitmap;

public class Lista_entrada_promociones {
    /**
     * Both fields hold references to the caller's Bitmap objects, not copies, so recycling or
     * changing a bitmap elsewhere affects this entry too.
     */
    private Bitmap imagen, imgEstado;
    private String txtTitulo;
    private String txtDescripcion;
    private String txtDesde;
    private String txtHasta;

    /**
     * Arguments are stored as given, with no checks, so null values are kept and passed on to
     * whatever reads the getters.
     */
    public Lista_entrada_promociones(Bitmap imagen, Bitmap imgEstado, String txtTitulo, String txtDescripcion, String txtDesde, String txtHasta) {
        this.imagen = imagen;
        this.imgEstado= imgEstado;
        this.txtTitulo = txtTitulo;
        this.txtDescripcion = txtDescripcion;
        this.txtDesde = txtDesde;
        this.txtHasta = txtHasta;
    }

    public String getTxtTitulo() {
        return txtTitulo;
    }

    public void setTxtTitulo(String txtTitulo) {
        this.txtTitulo = txtTitulo;
    }

    public String getTxtDescripcion() {
        return txtDescripcion;
    }

    public void setTxtDescripcion(String txtDescripcion) {
        this.txtDescripcion = txtDescripcion;
    }

    public String getTxtDesde() {
        return txtDesde;
    }

    public void setTxtDesde(String txtDesde) {
        this.txtDesde = txtDesde;
    }

    public String getTxtHasta() {
        return txtHasta;
    }

    public void setTxtHasta(String txtHasta) {
        this.txtHasta = txtHasta;
    }

    public Bitmap getImagen() {
        return imagen;
    }

    public void setImagen(Bitmap imagen) {
        this.imagen = imagen;
    }

    public Bitmap getImgEstado() {
        return imgEstado;
    }

    public void setImgEstado(Bitmap imgEstado) {
        this.imgEstado = imgEstado;
    }
}
