/*
 * Mutable holder for a promotion: code, image, name, description, start and end, a text form of
 * the end, status, visibility and link. All ten fields are Strings set one by one with no checks.
 * Dates and flags therefore arrive as text, and unset fields read as null.
 */
package com.cybenex.Cybenex.clases;

public class Promociones {

    private String codigo_promocion;
    private String imagen;
    private String nombre;
    private String descripcion;
    /**
     * Start and end are plain text; comparing them with the current date needs parsing by the
     * caller.
     */
    private String desde;
    private String hasta;
    /**
     * A separate display text for the end, kept apart from hasta; nothing here derives one from
     * the other.
     */
    private String hastaTexto;
    private String estado;
    /**
     * Visibility is text rather than a boolean, so callers compare string values.
     */
    private String visible;
    private String enlace;

    public String getCodigo_promocion() {
        return codigo_promocion;
    }

    public void setCodigo_promocion(String codigo_promocion) {
        this.codigo_promocion = codigo_promocion;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDesde() {
        return desde;
    }

    public void setDesde(String desde) {
        this.desde = desde;
    }

    public String getHasta() {
        return hasta;
    }

    public void setHasta(String hasta) {
        this.hasta = hasta;
    }

    public String getHastaTexto() {
        return hastaTexto;
    }

    public void setHastaTexto(String hastaTexto) {
        this.hastaTexto = hastaTexto;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }
}
