/*
 * Turns a row of the entregas table into an Entrega object, so callers work with typed objects
 * instead of column reads. Column lookups use the names in EntregaDBSchema, so the query behind
 * the wrapped cursor must select those columns.
 */
package com.example.omar.entregas.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.example.omar.entregas.Entrega;
import com.example.omar.entregas.database.EntregaDBSchema.EntregaTable;

public class EntregaCursorWrapper extends CursorWrapper {

    public EntregaCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor is on, so the caller must position it first.
     */
    public Entrega getEntrega(){
        // This is the delivery's id column, not the _id key; getColumnIndex returns -1 when a
        // column is absent from the cursor, so all five columns must be in the projection.
        int id = getInt(getColumnIndex(EntregaTable.Cols.ID));
        String destinatario_nombre = getString(getColumnIndex(EntregaTable.Cols.DESTINATARIO_NOMBRE));
        String estado = getString(getColumnIndex(EntregaTable.Cols.ESTADO));
        String destinatario_calle = getString(getColumnIndex(EntregaTable.Cols.DESTINATARIO_CALLE));
        String destinatario_colonia = getString(getColumnIndex(EntregaTable.Cols.DESTINATARIO_COLONIA));

        Entrega entrega = new Entrega();
        entrega.setId(id);
        entrega.setEstado(estado);
        entrega.setDestinatarioNombre(destinatario_nombre);
        entrega.setDestinatarioCalle(destinatario_calle);
        entrega.setDestinatarioColonia(destinatario_colonia);
        return entrega;
    }
}
