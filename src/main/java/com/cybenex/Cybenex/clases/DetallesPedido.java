/*
 * Mutable holder for one order's details: creation and change dates, shipping and payment methods
 * with their charges, status, total, comment, tracking number and customer email. Every field is a
 * String, so the charges and the total stay as text here, while Lista_entrada_pedidos keeps its
 * total as a Double. The setters store values unchecked, and unset fields read as null.
 */
package com.cybenex.Cybenex.clases;

public class DetallesPedido {

    /**
     * Dates are plain strings, so any ordering or formatting is up to whoever reads them.
     */
    private String fechaCreado;
    private String fechaModificado;
    private String metodoEnvio;
    /**
     * Text, not a number; a caller that adds it to cargoPago or compares it with the total has to
     * parse it first.
     */
    private String cargoEnvio;
    private String metodoPago;
    private String cargoPago;
    private String estadoPedido;
    private String totalPedido;
    private String comentario;
    private String numeroSeur;
    private String email;

    public String getFechaCreado() {
        return fechaCreado;
    }

    public void setFechaCreado(String fechaCreado) {
        this.fechaCreado = fechaCreado;
    }

    public String getFechaModificado() {
        return fechaModificado;
    }

    public void setFechaModificado(String fechaModificado) {
        this.fechaModificado = fechaModificado;
    }

    public String getMetodoEnvio() {
        return metodoEnvio;
    }

    public void setMetodoEnvio(String metodoEnvio) {
        this.metodoEnvio = metodoEnvio;
    }

    public String getCargoEnvio() {
        return cargoEnvio;
    }

    public void setCargoEnvio(String cargoEnvio) {
        this.cargoEnvio = cargoEnvio;
    }

    public String getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(String metodoPago) {
        this.metodoPago = metodoPago;
    }

    public String getCargoPago() {
        return cargoPago;
    }

    public void setCargoPago(String cargoPago) {
        this.cargoPago = cargoPago;
    }

    public String getEstadoPedido() {
        return estadoPedido;
    }

    public void setEstadoPedido(String estadoPedido) {
        this.estadoPedido = estadoPedido;
    }

    public String getTotalPedido() {
        return totalPedido;
    }

    public void setTotalPedido(String totalPedido) {
        this.totalPedido = totalPedido;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getNumeroSeur() {
        return numeroSeur;
    }

    public void setNumeroSeur(String numeroSeur) {
        this.numeroSeur = numeroSeur;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
