/*
 * Mutable holder for one product line of an order: name, quantity, total and link. All are Strings
 * that start null; this is the settable counterpart of Lista_entrada_productos.
 */
package com.cybenex.Cybenex.clases;

public class ProductosPedido {

    private String producto;
    /**
     * Quantity is text, so a caller must parse it before any arithmetic.
     */
    private String cantidad;
    private String total;
    private String enlace;

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }
}
