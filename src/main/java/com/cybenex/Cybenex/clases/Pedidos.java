/*
 * Mutable holder for one order's number, created and modified fields, state, email and total. It
 * has no explicit constructor, so every field stays null until its setter runs.
 */
package com.cybenex.Cybenex.clases;

public class Pedidos {

    private String numero_pedido;
    private String fecha_creado;
    private String fecha_modificado;
    private String estado_pedido;
    private String email;
    /**
     * Declared as the boxed Double, so it can be null; assigning getTotal_pedido() to a primitive
     * double while it is unset throws NullPointerException.
     */
    private Double total_pedido;


    public String getNumero_pedido() {
        return numero_pedido;
    }

    public void setNumero_pedido(String numero_pedido) {
        this.numero_pedido = numero_pedido;
    }

    public String getFecha_creado() {
        return fecha_creado;
    }

    public void setFecha_creado(String fecha_creado) {
        this.fecha_creado = fecha_creado;
    }

    public String getFecha_modificado() {
        return fecha_modificado;
    }

    public void setFecha_modificado(String fecha_modificado) {
        this.fecha_modificado = fecha_modificado;
    }

    public String getEstado_pedido() {
        return estado_pedido;
    }

    public void setEstado_pedido(String estado_pedido) {
        this.estado_pedido = estado_pedido;
    }

    public Double getTotal_pedido() {
        return total_pedido;
    }

    public void setTotal_pedido(Double total_pedido) {
        this.total_pedido = total_pedido;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
