package com.example.omar.entregas;

import java.io.File;

/**
 * Una foto de una entrega: su fila en la tabla fotos y su archivo en disco.
 */
public class Foto {

    private int id;
    private int entregaId;
    private String caption;
    private File file;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEntregaId(int entregaId) {
        this.entregaId = entregaId;
    }

    public String getEntregaIdString() {
        return Integer.toString(entregaId);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
