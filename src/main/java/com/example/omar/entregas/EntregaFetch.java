package com.example.omar.entregas;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase singleton para crear request volley
 */

public class EntregaFetch {
    private static final String TAG = EntregaFetch.class.getSimpleName();

    private static final String KEY_ENTREGAS = "entregas";
    private static final String KEY_CLIENTES = "clientes";
    private static final String KEY_FALLOS = "errores";
    private static final String KEY_ELEMENTO = "elemento";
    private static final String KEY_MENSAJE = "mensaje";

    private static final String KEY_USUARIO = "usuario";

    private static final String KEY_NOMBRE = "nombre";
    private static final String KEY_ESTADO = "estado";

    private static final String KEY_ID = "id";
    private static final String KEY_CALLE = "calle";
    private static final String KEY_COLONIA = "colonia";
    private static final String KEY_DESTINATARIO = "direccion_dest";
    private static final String KEY_DESTINATARIO_NOMBRE = "destinatario_nombre";

    private RequestQueue queue;
    private ImageLoader imageLoader;
    private static EntregaFetch instance;

    /**
     * The application context keeps the queue from holding an activity alive, since the instance
     * is static.
     */
    private EntregaFetch(Context context) {
        // Crear queue con el context de la app
        queue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            // Without a sizeOf override this LruCache counts entries, not bytes: it holds at most
            // 20 bitmaps, evicting the least recently used first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     *
     * @param c Context usado para crear la instancia
     * @return EntregaFetch singleton
     */
    public static synchronized EntregaFetch getInstance(Context c) {
        // synchronized so that two threads cannot both see null and build two queues; later calls
        // ignore c.
        if (instance == null) {
            instance = new EntregaFetch(c);
        }
        return instance;
    }

    /**
     * Obtener el request queue
     * @return RequestQueue con la instanca default de la app
     */
    public RequestQueue getRequestQueue() {
        return queue;
    }

    /**
     * Agregar request a la queue
     * @param r Request a ser agregado
     * @param <T> Tipo de request Volley
     */
    public <T> void addToRequestQueue(Request<T> r) {
        getRequestQueue().add(r);
    }

    /**
     * Obtener el cargador de imagenes con cache
     * @return ImageLoader de volley
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Crea un objeto JSONObject para crear el JSONArray con los clientes
     * @param jsonString String con el JSON
     * @return Lista de clientes para llenar el adaptador
     */
    public List<Cliente> fetchClientes(String jsonString) {
        // Returns null when the JSON, its "clientes" array or one of its items cannot be read.
        List<Cliente> clientes = new ArrayList<>();

        try {
            // Crear JSONObject
            JSONObject body = new JSONObject(jsonString);
            parseClientes(clientes, body);
        } catch (JSONException e) {
            Log.e(TAG, "Se encontro un problema: ", e);
            return null;
        }
        return clientes;
    }

    /**
     * A partial list on a bad item, an empty list on bad JSON.
     */
    public List<Entrega> fetchEntregas(String jsonString) {
        List<Entrega> entregas = new ArrayList<>();

        try {
            JSONObject body = new JSONObject(jsonString);
            parseEntregas(entregas, body);
        } catch (JSONException e) {
            Log.e(TAG, "Se encontro un problema: ", e);
        }
        return entregas;
    }

    /**
     * Reads the "errores" array; each entry needs both "elemento" and "mensaje".
     */
    public List<Fallo> fetchFallos(String jsonString) {
        List<Fallo> fallos = new ArrayList<>();

        try {
            JSONObject body = new JSONObject(jsonString);
            parseFallos(fallos, body);
        } catch (JSONException e) {
            Log.e(TAG, "Se encontro un problema: ", e);
        }
        return fallos;
    }

    /**
     * Returns a Usuario even when parsing fails, with its usuario field left unset.
     */
    public Usuario fetchUsuario(String jsonString) {
        Usuario usuario = new Usuario();

        try {
            // Crear JSONObject
            JSONObject body = new JSONObject(jsonString);
            parseUsuario(usuario, body);
        } catch (JSONException e) {
            Log.e(TAG, "Se encontro un problema: " + e);
        }
        return usuario;
    }

    /**
     * Crea la lista de clientes
     * @param lista Lista con ningun dato
     * @param body Objeto JSON con los clientes
     * @throws JSONException si el JSON no tiene el formato esperado
     */
    private void parseClientes(List<Cliente> lista, JSONObject body) throws JSONException {
        //Crear JSONArray
        JSONArray data = body.getJSONArray(KEY_CLIENTES);

        // Copiar cada cliente en un objeto y agregar a la lista
        for(int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);

            Cliente nuevo = new Cliente();
            // getString throws JSONException when the key is absent, ending the loop at this item.
            nuevo.setId(item.getString(KEY_ID));
            nuevo.setNombre(item.getString(KEY_NOMBRE));

            lista.add(nuevo);
        }
    }

    private void parseEntregas(List<Entrega> lista, JSONObject body) throws JSONException {
        JSONArray data = body.getJSONArray(KEY_ENTREGAS);

        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);

            // Copiar cada entrega en un objeto y agregar a la lista
            Entrega nuevo = new Entrega();
            // Delivery fields are named by literals here, not by the KEY_ constants; a change in
            // the server field names must be made in these lines.
            nuevo.setIdFromString(item.getString("id"));
            nuevo.setEstado(item.getString("status"));
            nuevo.setUpdated_at(item.getString("updated_at"));
            nuevo.setCreated_at(item.getString("created_at"));
            nuevo.setDestinatarioNombre(item.getString("dest_nombre"));
            nuevo.setDestinatarioCalle(item.getString("dest_calle"));
            nuevo.setDestinatarioColonia(item.getString("dest_colonia"));
            nuevo.setRemitenteCalle(item.getString("orig_calle"));
            nuevo.setRemitenteColonia(item.getString("orig_colonia"));

            lista.add(nuevo);
        }
    }

    private void parseFallos(List<Fallo> lista, JSONObject body) throws JSONException {
        JSONArray data = body.getJSONArray(KEY_FALLOS);

        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);

            Fallo nuevo = new Fallo();
            nuevo.setElemento(item.getString(KEY_ELEMENTO));
            nuevo.setMensaje(item.getString(KEY_MENSAJE));

            lista.add(nuevo);
        }

    }

    private void parseUsuario(Usuario usuario, JSONObject body) throws JSONException {
        // Expects the user data nested under a "usuario" object, not at the top level.
        JSONObject data = body.getJSONObject(KEY_USUARIO);
        usuario.setUsuario(data.getString("usuario"));
    }

}
