/*
 * Immutable row of the orders list: order number, creation and change dates, status and total, all
 * fixed in the constructor.
 */
package com.cybenex.Cybenex.clases;

public class Lista_entrada_pedidos {
    private String numero_pedido;
    /**
     * Both dates are kept as text, exactly as passed in.
     */
    private String fecha_creado;
    private String fecha_modificado;
    private String estado_pedido;
    /**
     * Boxed Double, so the total may be null, and unboxing a null, for example in arithmetic,
     * throws a NullPointerException.
     */
    private Double total_pedido;

    public Lista_entrada_pedidos(String numero_pedido, String fecha_creado, String fecha_modificado, String estado_pedido, Double total_pedido) {
        this.numero_pedido = numero_pedido;
        this.fecha_creado = fecha_creado;
        this.fecha_modificado = fecha_modificado;
        this.estado_pedido = estado_pedido;
        this.total_pedido = total_pedido;
    }

    public String getNumero_pedido() {
        return numero_pedido;
    }

    public String getFecha_creado() {
        return fecha_creado;
    }

    public String getFecha_modificado() {
        return fecha_modificado;
    }

    public String getEstado_pedido() {
        return estado_pedido;
    }

    public Double getTotal_pedido() {
        return total_pedido;
    }
}
