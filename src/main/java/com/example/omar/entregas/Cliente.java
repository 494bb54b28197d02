/*
 * Holds one client's id and name as strings, read and written only through plain getters and
 * setters.
 */
package com.example.omar.entregas;

public class Cliente {

    private String id;
    private String nombre;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
