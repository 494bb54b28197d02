package com.example.omar.entregas.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.example.omar.entregas.Foto;

public class FotoCursorWrapper extends CursorWrapper {
    public FotoCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the current row. entrega_id holds the value of an entrega's "id" column, not its
     * "_id".
     */
    public Foto getFoto(){
        int id = getInt(getColumnIndex("_id"));
        int entrega_id = getInt(getColumnIndex("entrega_id"));
        String caption = getString(getColumnIndex("caption"));
        Foto foto = new Foto();
        foto.setId(id);
        foto.setEntregaId(entrega_id);
        foto.setCaption(caption);
        return foto;
    }
}
