/*
 * Keeps delivery data from two separate sources and serves both through one shared instance. The
 * first source is a remote list, fetched as a string with Volley, parsed by EntregaFetch and
 * cached in memory. The second is a local SQLite database with a delivery table and a photo table,
 * read through cursor wrappers. getEntrega only searches the in-memory cache, so it finds nothing
 * until a getEntregas response has arrived, and nothing again after clearEntregas. The database
 * methods never touch that cache. The logged-in user name is kept in a private SharedPreferences
 * file.
 */
package com.example.omar.entregas;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.omar.entregas.database.EntregaBaseHelper;
import com.example.omar.entregas.database.EntregaCursorWrapper;
import com.example.omar.entregas.database.EntregaDBSchema.EntregaTable;
import com.example.omar.entregas.database.EntregaDBSchema.FotoTable;
import com.example.omar.entregas.database.FotoCursorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EntregaLab {

    private static final String TAG = EntregaLab.class.getSimpleName();

    private static final String URL = "https://deliveries.example/api/entregas";
    /**
     * KEY_SESION names the preferences file and KEY_USUARIO the key inside it.
     */
    static final String KEY_USUARIO = "usuario";
    static final String KEY_SESION = "sesion";

    /**
     * Created by the first getInstance call; later calls ignore their Context argument.
     */
    private static EntregaLab entregaLab;

    private EntregaFetch entregaFetch;
    private SharedPreferences sesion;
    private StringRequest entregasRequest;

    private List<Entrega> entregas;

    private SQLiteDatabase database;
    private Context context;

    public static EntregaLab getInstance(Context context) {
        if (entregaLab == null) {
            entregaLab = new EntregaLab(context);
        }

        return entregaLab;
    }

    private EntregaLab(Context c) {

        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        context = c.getApplicationContext();

        // The writable database is opened once and used by every query and write below for the
        // life of the singleton.
        database = new EntregaBaseHelper(context).getWritableDatabase();

        sesion = context.getSharedPreferences(KEY_SESION, Context.MODE_PRIVATE);

        entregaFetch = EntregaFetch.getInstance(context);
    }

    public interface EntregaLabListener {
        void onResponse(List<Entrega> entregas);

        void onError(String mensaje);
    }

    /**
     * Opens the same preferences file as sesion; returns null when no user was stored or after
     * clearUsuario.
     */
    public String getUsuario() {
        return context.getSharedPreferences(KEY_SESION, Context.MODE_PRIVATE).getString(KEY_USUARIO, null);
    }

    public void setUsuario(String usuarioName) {
        // commit writes synchronously, so the name is on disk when this returns.
        sesion.edit().putString(KEY_USUARIO, usuarioName).commit();
    }

    public void clearUsuario() {
        // Clears the whole preferences file, not just the user key.
        sesion.edit().clear().commit();
    }

    public void clearEntregas() {
        // Only drops the cache; getEntrega returns null until the next getEntregas response
        // refills it.
        entregas = null;
    }

    public <T> void getEntregas(final T target) {

    }


    /**
     * Queues an asynchronous GET, and Volley calls the listener later. The body is parsed by
     * EntregaFetch and replaces the cached list, and that same list object is handed to the
     * listener.
     */
    public void getEntregas(final EntregaLabListener listener) {


        entregasRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Data: " + response);
                // The cache is replaced before the listener runs, so getEntrega called from inside
                // onResponse already sees the new list.
                entregas = entregaFetch.fetchEntregas(response);
                listener.onResponse(entregas);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the VolleyError's text reaches the listener, and the previous cache is left
                // as it was.
                listener.onError(error.toString());
            }
        });


        // The request joins the queue held by EntregaFetch; entregasRequest only remembers the
        // latest one.
        entregaFetch.addToRequestQueue(entregasRequest);
    }


    /**
     * Linear search over the list cached by the last successful getEntregas response; returns null
     * when no id matches or nothing is cached.
     */
    public Entrega getEntrega(int id) {
        if (entregas == null) {
            return null;
        }
        for (Entrega entrega : entregas) {
            if (entrega.getId() == id)
                return entrega;
        }

        return null;
    }

    public File getFotoFile(Foto foto) {
        // Null when external storage is unavailable, so callers must check. A photo with id 7 maps
        // to a file named IMG_7, with no extension, in the app's pictures directory.
        File externalFilerDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (externalFilerDir == null) {
            return null;
        }

        return new File(externalFilerDir, "IMG_" + foto.getId());
    }


    /**
     * The delivery's own id goes into the id column, which getEntregaDB and updateEntrega later
     * match with "id = ?".
     */
    private static ContentValues getContentValues(Entrega entrega) {

        ContentValues values = new ContentValues();

        values.put(EntregaTable.Cols.ID, entrega.getId());
        values.put(EntregaTable.Cols.ESTADO, entrega.getEstado());
        values.put(EntregaTable.Cols.DESTINATARIO_NOMBRE, entrega.getDestinatarioNombre());
        values.put(EntregaTable.Cols.DESTINATARIO_CALLE, entrega.getDestinatarioCalle());
        values.put(EntregaTable.Cols.DESTINATARIO_COLONIA, entrega.getDestinatarioColonia());

        return values;
    }

    /**
     * Only the delivery id, as a string, and the caption are written; the photo's _id is assigned
     * by SQLite on insert.
     */
    private static ContentValues getFotoValues(Foto foto) {

        ContentValues values = new ContentValues();

        values.put(FotoTable.Cols.ENTREGA_ID, foto.getEntregaIdString());
        values.put(FotoTable.Cols.CAPTION, foto.getCaption());

        return values;
    }


    /**
     * Returns every delivery row in whatever order SQLite yields, since there is no ORDER BY; an
     * empty table gives an empty list.
     */
    public List<Entrega> getEntregasDB() {


        List<Entrega> entregasDB = new ArrayList<>();
        EntregaCursorWrapper cursor = queryEntregas(null, null);

        try {

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                entregasDB.add(cursor.getEntrega());
                cursor.moveToNext();
            }


        } finally {

            cursor.close();

        }

        return entregasDB;

    }


    public List<Foto> getFotosDB(int entrega_id){

        List<Foto> fotosDB = new ArrayList<>();
        // The delivery id is bound as text, matching how getFotoValues stores it.
        FotoCursorWrapper cursor = queryFotos("entrega_id = ?", new String[] { Integer.toString(entrega_id) });

        try{

            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                fotosDB.add(cursor.getFoto());
                cursor.moveToNext();
            }

        }finally {

            cursor.close();

        }

        return fotosDB;

    }


    public int getNextFotoId() {

        long id;
        // insert returns -1 on failure instead of throwing, and the cast to int keeps that -1.
        database.beginTransaction();

        try {

            // The transaction is never marked successful, so the insert is rolled back
            // and only the generated row id is kept.
            ContentValues contentValues = getFotoValues(new Foto());
            id = database.insert(FotoTable.NAME, null, contentValues);

        } finally {

            database.endTransaction();

        }
        return (int) id;
    }


    public Foto getFotoDB(int foto_id){


        // Matches the _id primary key column, not the delivery id.
        FotoCursorWrapper cursor = queryFotos("_id = ?", new String[] {Integer.toString(foto_id)} );

        Foto foto;

        try{

            if (cursor.getCount() == 0) {

                Log.i(TAG, "DB Foto not found : " + foto_id);
                // Returning from inside try still runs finally, so the cursor is closed on this
                // path too.
                return null;

            }

            cursor.moveToFirst();
            foto = cursor.getFoto();

        }finally {

            cursor.close();

        }

        return foto;
    }


    public Entrega getEntregaDB(int entrega_id){

        // Matches the delivery's own id column; null is returned when no row has it.
        EntregaCursorWrapper cursor = queryEntregas("id = ?", new String[] { Integer.toString(entrega_id )} );

        Entrega entrega;

        try{

            if (cursor.getCount() == 0) {

                Log.i(TAG, "DB Entrega not found : " + entrega_id);
                return null;

            }

            cursor.moveToFirst();
            entrega = cursor.getEntrega();

        }finally {

            cursor.close();

        }

        return entrega;

    }

    public void addEntrega(Entrega entrega) {

        ContentValues values = getContentValues(entrega);
        // insert signals failure, such as a duplicate key, by returning -1; the result is not
        // checked, so the log line below prints either way.
        database.insert(EntregaTable.NAME, null, values);

        Log.i(TAG, "DB Entrega added : " + entrega.getIdString());

    }

    public void addFoto(Foto foto) {

        ContentValues values = getFotoValues(foto);
        database.insert(FotoTable.NAME, null, values);

        Log.i(TAG, "DB Foto added : " + foto.getId());

    }

    public void deleteFoto(int fotoId) {

        // Removes only the row; the image file given by getFotoFile is not touched here.
        database.delete(FotoTable.NAME, "_id = ?" ,new String[]{ Integer.toString(fotoId) });
        Log.i(TAG, "DB Foto deleted : " + fotoId);

    }

    public void updateEntrega(Entrega entrega) {

        String idString = entrega.getIdString();
        ContentValues values = getContentValues(entrega);

        // Overwrites every mapped column of the row with the same delivery id; if no row matches,
        // nothing is inserted.
        database.update(EntregaTable.NAME, values, "id = ?", new String[]{idString});

    }


    private EntregaCursorWrapper queryEntregas(String whereClause, String[] whereArgs) {

        // A null projection fetches all columns, and a null whereClause returns every row.
        Cursor cursor = database.query(EntregaTable.NAME, null, whereClause, whereArgs, null, null, null);

        return new EntregaCursorWrapper(cursor);

    }

    private FotoCursorWrapper queryFotos(String whereClause, String[] whereArgs) {

        Cursor cursor = database.query(FotoTable.NAME,null,   whereClause, whereArgs, null, null, null);

        return  new FotoCursorWrapper(cursor);

    }

    private class Mensaje {
        private String usuario, mensaje;
    }


}
