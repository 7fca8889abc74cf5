/*
 * Immutable row of an order's product list, holding name, quantity, total and link as Strings. It
 * carries the same four fields as ProductosPedido but fixes them in the constructor.
 */
package com.cybenex.Cybenex.clases;

public class Lista_entrada_productos {
    private String producto;
    private String cantidad;
    private String total;
    private String enlace;

    public Lista_entrada_productos(String producto, String cantidad, String total, String enlace) {
        this.producto = producto;
        this.cantidad = cantidad;
        this.total = total;
        this.enlace = enlace;
    }

    public String getProducto() {
        return producto;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getTotal() {
        return total;
    }

    public String getEnlace() {
        return enlace;
    }
}
