package com.example.omar.entregas;

/**
 * Un error que el servidor reporta: el elemento que fallo y su mensaje.
 */
public class Fallo {

    private String elemento;
    private String mensaje;

    public String getElemento() {
        return elemento;
    }

    public void setElemento(String elemento) {
        this.elemento = elemento;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
