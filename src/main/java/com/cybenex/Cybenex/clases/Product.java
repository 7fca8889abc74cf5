/*
 * Carries one shop product's text fields, three nullable prices and its image URLs, and turns them
 * into a Parcel and back. writeToParcel writes the fields in one fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together. The getters and setters store and return values with no checks, and the image array is
 * shared rather than copied.
 */
package com.cybenex.Cybenex.clases;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Datos de un producto de la tienda. Es Parcelable para pasarlo en un Intent a Activity_Fotos y
 * guardarlo en el Bundle al girar la pantalla.
 */
public class Product implements Parcelable {

    private String nombreProducto;
    private String descripcionProducto;
    private String fabricanteProducto;
    private String modeloProducto;
    private String slug;
    /**
     * Boxed Doubles, so any price may be null; writeValue and readValue carry that null across the
     * Parcel.
     */
    private Double precioProducto;
    private Double precioProductoIva;
    private Double precioGastosEnvioMin;
    private String disponibilidad;
    /**
     * Image URLs in display order. ImageSlideAdapter shows one page per entry and reads the
     * array's length, so it needs the array to be non-null.
     */
    private String[] imagenUrl;

    public Product() {
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it. Swapping two reads of the same
     * kind, such as two strings, would quietly put values in the wrong fields rather than fail.
     */
    protected Product(Parcel in) {
        nombreProducto = in.readString();
        descripcionProducto = in.readString();
        fabricanteProducto = in.readString();
        modeloProducto = in.readString();
        slug = in.readString();
        // readValue gives back an Object that may be null, so the cast keeps a missing price as
        // null instead of zero.
        precioProducto = (Double) in.readValue(Double.class.getClassLoader());
        precioProductoIva = (Double) in.readValue(Double.class.getClassLoader());
        precioGastosEnvioMin = (Double) in.readValue(Double.class.getClassLoader());
        disponibilidad = in.readString();
        // Pairs with writeStringArray below, which writes the length first and then each string.
        imagenUrl = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nombreProducto);
        dest.writeString(descripcionProducto);
        dest.writeString(fabricanteProducto);
        dest.writeString(modeloProducto);
        dest.writeString(slug);
        dest.writeValue(precioProducto);
        dest.writeValue(precioProductoIva);
        dest.writeValue(precioGastosEnvioMin);
        dest.writeString(disponibilidad);
        dest.writeStringArray(imagenUrl);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this public static field; it rebuilds a Product when an Intent extra or
     * a saved Bundle is read.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            // Used when a whole Product array is unparcelled; the slots start null and are filled
            // by createFromParcel.
            return new Product[size];
        }
    };

    public String getNombreProducto() {
        return nombreProducto;
    }

    public void setNombreProducto(String nombreProducto) {
        this.nombreProducto = nombreProducto;
    }

    public String getDescripcionProducto() {
        return descripcionProducto;
    }

    public void setDescripcionProducto(String descripcionProducto) {
        this.descripcionProducto = descripcionProducto;
    }

    public String getFabricanteProducto() {
        return fabricanteProducto;
    }

    public void setFabricanteProducto(String fabricanteProducto) {
        this.fabricanteProducto = fabricanteProducto;
    }

    public String getModeloProducto() {
        return modeloProducto;
    }

    public void setModeloProducto(String modeloProducto) {
        this.modeloProducto = modeloProducto;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Double getPrecioProducto() {
        return precioProducto;
    }

    public void setPrecioProducto(Double precioProducto) {
        this.precioProducto = precioProducto;
    }

    public Double getPrecioProductoIva() {
        return precioProductoIva;
    }

    public void setPrecioProductoIva(Double precioProductoIva) {
        this.precioProductoIva = precioProductoIva;
    }

    public Double getPrecioGastosEnvioMin() {
        return precioGastosEnvioMin;
    }

    public void setPrecioGastosEnvioMin(Double precioGastosEnvioMin) {
        this.precioGastosEnvioMin = precioGastosEnvioMin;
    }

    public String getDisponibilidad() {
        return disponibilidad;
    }

    public void setDisponibilidad(String disponibilidad) {
        this.disponibilidad = disponibilidad;
    }

    /**
     * Returns the stored array itself, so changes to its elements also show up in this product.
     */
    public String[] getImagenUrl() {
        return imagenUrl;
    }

    public void setImagenUrl(String[] imagenUrl) {
        this.imagenUrl = imagenUrl;
    }
}
