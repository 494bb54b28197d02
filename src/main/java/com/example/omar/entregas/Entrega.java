/*
 * Holds one delivery as plain values: a numeric id plus status, two timestamps and the recipient's
 * and sender's address parts as strings. The id has string converters in both directions and a
 * padded display form, while the other fields pass through unchanged, with no parsing or checks.
 */
package com.example.omar.entregas;

import java.util.Locale;

/**
 * Una entrega tal como la manda el servidor y como se guarda en la base local.
 */
public class Entrega {

    /**
     * Zero until set, as Java int fields default to it.
     */
    private int id;
    private String estado;
    /**
     * Both timestamps are kept as the text received; nothing here parses or compares them.
     */
    private String updated_at;
    private String created_at;
    private String destinatarioNombre;
    private String destinatarioCalle;
    private String destinatarioColonia;
    private String remitenteCalle;
    private String remitenteColonia;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdFromString(String id) {
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, and id
        // then keeps its old value.
        this.id = Integer.parseInt(id);
    }

    public String getIdString() {
        return Integer.toString(id);
    }

    /**
     * El id como lo muestran la lista y el detalle, por ejemplo 7 da "#000007".
     */
    public String getIdFormated() {
        // Locale.US keeps ASCII digits whatever the device locale; %06d pads to six digits but
        // never truncates, so 1234567 gives "#1234567".
        return String.format(Locale.US, "#%06d", id);
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDestinatarioNombre() {
        return destinatarioNombre;
    }

    public void setDestinatarioNombre(String destinatarioNombre) {
        this.destinatarioNombre = destinatarioNombre;
    }

    public String getDestinatarioCalle() {
        return destinatarioCalle;
    }

    public void setDestinatarioCalle(String destinatarioCalle) {
        this.destinatarioCalle = destinatarioCalle;
    }

    public String getDestinatarioColonia() {
        return destinatarioColonia;
    }

    public void setDestinatarioColonia(String destinatarioColonia) {
        this.destinatarioColonia = destinatarioColonia;
    }

    public String getRemitenteCalle() {
        return remitenteCalle;
    }

    public void setRemitenteCalle(String remitenteCalle) {
        this.remitenteCalle = remitenteCalle;
    }

    public String getRemitenteColonia() {
        return remitenteColonia;
    }

    public void setRemitenteColonia(String remitenteColonia) {
        this.remitenteColonia = remitenteColonia;
    }
}
