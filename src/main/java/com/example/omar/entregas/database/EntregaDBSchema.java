/*
 * Keeps every name as a constant grouped by table, each table's nested Cols class listing its
 * columns, so a renamed column changes in one place for the create statements and both cursor
 * wrappers.
 */
package com.example.omar.entregas.database;

/**
 * Table and column names, used when creating the tables, writing rows and reading them back.
 */
public class EntregaDBSchema {
    public static final class EntregaTable {
        public static final String NAME = "entregas";
        public static final class Cols {
            public static final String ID = "id";
            public static final String ESTADO = "estado";
            public static final String DESTINATARIO_NOMBRE = "destinatario_nombre";
            public static final String DESTINATARIO_CALLE = "destinatario_calle";
            public static final String DESTINATARIO_COLONIA = "destinatario_colonia";
        }
    }

    public static final class FotoTable {
        public static final String NAME = "fotos";
        public static final class Cols {
            /**
             * A photo's id is the autoincrement _id key, while a delivery's ID names a separate id
             * column.
             */
            public static final String ID = "_id";
            public static final String CAPTION = "caption";
            public static final String ENTREGA_ID = "entrega_id";
        }
    }
}
