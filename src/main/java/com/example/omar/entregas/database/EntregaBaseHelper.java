/*
 * Creates the local SQLite database with two tables, one row per delivery and one per photo, where
 * each photo row points at a delivery through an integer column. Table and column names come from
 * EntregaDBSchema, so the cursor wrappers read back exactly the names created here.
 */
package com.example.omar.entregas.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EntregaBaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "entregaBase.db";
    public static final int VERSION = 1;

    public EntregaBaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns listed without a type accept values of any kind; the id column is separate from
        // the autoincrement _id key.
        db.execSQL("create table " + EntregaDBSchema.EntregaTable.NAME + "( " +
                "_id integer primary key autoincrement, " + EntregaDBSchema.EntregaTable.Cols.ID +
                " integer, " + EntregaDBSchema.EntregaTable.Cols.ESTADO + ", " + EntregaDBSchema.EntregaTable.Cols.DESTINATARIO_NOMBRE +
                ", " + EntregaDBSchema.EntregaTable.Cols.DESTINATARIO_CALLE + ", " + EntregaDBSchema.EntregaTable.Cols.DESTINATARIO_COLONIA + ")"
        );
        // entrega_id links a photo to a delivery by value only, matching the delivery's id column.
        db.execSQL("create table " + EntregaDBSchema.FotoTable.NAME + "( " +
                "_id integer primary key autoincrement, " + EntregaDBSchema.FotoTable.Cols.CAPTION +
                ", " + EntregaDBSchema.FotoTable.Cols.ENTREGA_ID + " integer)" );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
