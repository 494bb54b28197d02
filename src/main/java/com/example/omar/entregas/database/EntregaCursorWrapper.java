package com.example.omar.entregas.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.example.omar.entregas.Entrega;

public class EntregaCursorWrapper extends CursorWrapper {

    public EntregaCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor is on, so the caller must position it first. The literal column
     * names must match EntregaDBSchema.Cols.
     */
    public Entrega getEntrega(){
        // This is the entrega's "id" column, not the "_id" row key.
        int id = getInt(getColumnIndex("id"));
        String destinatario_nombre = getString(getColumnIndex("destinatario_nombre"));
        String estado = getString(getColumnIndex("estado"));
        String destinatario_calle = getString(getColumnIndex("destinatario_calle"));
        String destinatario_colonia = getString(getColumnIndex("destinatario_colonia"));

        Entrega entrega = new Entrega();
        entrega.setId(id);
        entrega.setEstado(estado);
        entrega.setDestinatarioNombre(destinatario_nombre);
        entrega.setDestinatarioCalle(destinatario_calle);
        entrega.setDestinatarioColonia(destinatario_colonia);
        return entrega;
    }
}
