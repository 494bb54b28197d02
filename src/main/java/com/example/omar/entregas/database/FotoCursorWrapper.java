/*
 * Reads the fotos row the wrapped cursor is positioned on into a Foto, taking its _id key, caption
 * and the delivery id it belongs to, using FotoTable's column names.
 */
package com.example.omar.entregas.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.example.omar.entregas.Foto;
import com.example.omar.entregas.database.EntregaDBSchema.FotoTable;

public class FotoCursorWrapper extends CursorWrapper {
    public FotoCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public Foto getFoto(){
        int id = getInt(getColumnIndex(FotoTable.Cols.ID));
        // A null entrega_id reads back as 0 through getInt.
        int entrega_id = getInt(getColumnIndex(FotoTable.Cols.ENTREGA_ID));
        String caption = getString(getColumnIndex(FotoTable.Cols.CAPTION));
        Foto foto = new Foto();
        foto.setId(id);
        foto.setEntregaId(entrega_id);
        foto.setCaption(caption);
        return foto;
    }
}
