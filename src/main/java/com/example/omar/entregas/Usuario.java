/*
 * Holds one user's name, read and written through its single accessor pair.
 */
package com.example.omar.entregas;

public class Usuario {

    private String usuario;

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
