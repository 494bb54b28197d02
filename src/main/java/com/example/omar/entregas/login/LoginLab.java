/*
 * Keeps the app's session state in one process-wide instance obtained through getInstance. Phone
 * number, PIN, subscription, two verification flags and a favorites list persist in a private
 * SharedPreferences file, while coordinates and the access flag live only in memory and reset
 * whenever the instance is rebuilt in a new process. Favorites are loaded once from JSON when the
 * instance is built. String getters return an empty string for a missing key, and each setter
 * writes synchronously with commit before returning.
 */
package com.example.omar.entregas.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LoginLab {
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static LoginLab loginLab;
    private static final String TAG = LoginLab.class.getSimpleName();
    private Context context;
    private SharedPreferences sesion;
    /**
     * In memory only; both stay null until set.
     */
    private Number lat, lon;
    private List<String> favoritos;
    /**
     * In memory only; starts false each time the instance is built.
     */
    private Boolean acceso;

    static final String KEY_PIN = "pin";
    static final String KEY_CELULAR = "celular";
    static final String KEY_SUBSCRIPCION = "subscripcion";
    static final String KEY_SESION = "sesion";
    static final String KEY_FAVORITOS = "favoritos";
    static final String KEY_DIRECCION = "direccion";


    public static LoginLab getInstance(Context context){
        if(loginLab == null){
            loginLab = new LoginLab(context);
        }
        return loginLab;
    }

    private LoginLab(Context c){
        // Holds the application context rather than the caller's, since this instance outlives any
        // activity passed in.
        context = c.getApplicationContext();
        sesion = context.getSharedPreferences(KEY_SESION, Context.MODE_PRIVATE);
        acceso = false;
        Gson gson = new Gson();
        String json = sesion.getString(KEY_FAVORITOS, "");
        // The anonymous TypeToken subclass keeps the generic List<String> type that erasure would
        // otherwise lose.
        Type type = new TypeToken<List<String>>(){}.getType();
        // On first launch the stored value is the empty default, for which Gson returns null, so
        // the next line supplies an empty list.
        favoritos = gson.fromJson(json, type);
        if(favoritos == null) favoritos = new ArrayList<>();
    }

    public Number getLat() {
        return lat;
    }

    public void setLat(Number lat) {
        this.lat = lat;
    }

    public Number getLon() {
        return lon;
    }

    public void setLon(Number lon) {
        this.lon = lon;
    }

    public List<String> getFavoritos() {
        return favoritos;
    }

    /**
     * Only the stored JSON changes; the in-memory favoritos field keeps the list loaded at
     * construction.
     */
    public void setFavoritos(List<String> favoritos) {
        Gson gson = new Gson();
        String json = gson.toJson(favoritos);
        sesion.edit().putString(KEY_FAVORITOS, json).commit();
    }

    public void clearDireccion() {
        sesion.edit().putString(KEY_DIRECCION, "").commit();
    }

    public Boolean checkAcceso(){
        return acceso;
    }

    public void removeAcceso(){
        acceso = false;
    }

    public void grantAcceso(){
        acceso = true;
    }

    /**
     * Stored under a literal key rather than a KEY_ constant, and false when never set.
     */
    public Boolean getVerificando(){
        return sesion.getBoolean("verificando", false);
    }

    /**
     * putBoolean takes a primitive, so passing a null Boolean throws NullPointerException on
     * unboxing.
     */
    public void setVerificando( Boolean verificando){
        sesion.edit().putBoolean("verificando", verificando).commit();
    }

    public Boolean getVerificandoRestore(){
        return sesion.getBoolean("verificando_restore", false);
    }

    public void setVerificandoRestore( Boolean verificando_restore){
        sesion.edit().putBoolean("verificando_restore", verificando_restore).commit();
    }

    public String getPin(){
        return sesion.getString(KEY_PIN, "");
    }

    public void setPin(String pin){
        sesion.edit().putString(KEY_PIN, pin).commit();
    }

    /**
     * Writing "" instead of removing the key makes getPin return the same value it returns when
     * nothing was ever stored.
     */
    public void clearPin() {
        sesion.edit().putString(KEY_PIN, "").commit();
    }

    public String getSubscripcion(){
        return sesion.getString(KEY_SUBSCRIPCION, "");
    }

    public void setSubscripcion(String subscripcion){
        sesion.edit().putString(KEY_SUBSCRIPCION, subscripcion).commit();
    }

    public void clearSubscripcion() {
        sesion.edit().putString(KEY_SUBSCRIPCION, "").commit();
    }

    public String getCelular(){
        return sesion.getString(KEY_CELULAR, "");
    }

    public void setCelular(String celular){
        sesion.edit().putString(KEY_CELULAR, celular).commit();
    }

    public void clearCelular() {
        sesion.edit().putString(KEY_CELULAR, "").commit();
    }
}
