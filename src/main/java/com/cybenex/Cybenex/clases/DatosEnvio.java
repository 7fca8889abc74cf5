/*
 * Mutable holder for shipping details: name, surname, postal code, city, province and country.
 * Each is a String that stays null until its setter runs, and nothing checks what is stored.
 */
package com.cybenex.Cybenex.clases;

public class DatosEnvio {

    private String nombre;
    private String apellido;
    /**
     * Kept as text, so a postal code with leading zeros keeps them.
     */
    private String codigoPostal;
    private String ciudad;
    private String provincia;
    private String pais;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }
}
