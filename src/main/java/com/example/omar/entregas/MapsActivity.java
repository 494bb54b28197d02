/*
 * Shows a map and, once it is ready, marks and centers the last position held in the LoginLab
 * singleton. onCreate only requests the map; all map work happens in the onMapReady callback.
 */
package com.example.omar.entregas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.omar.entregas.login.LoginLab;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Mapa con la ultima posicion conocida del repartidor.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync delivers the map later through onMapReady; it cannot be used before that.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // La posicion la guarda ProcesoEntregaActivity; sin ella solo se muestra el mapa
        LoginLab loginLab = LoginLab.getInstance(this);
        // Both coordinates must be present; with only one stored, no marker is added and the
        // camera stays put.
        if (loginLab.getLat() != null && loginLab.getLon() != null) {
            LatLng posicion = new LatLng(loginLab.getLat().doubleValue(), loginLab.getLon().doubleValue());
            googleMap.addMarker(new MarkerOptions().position(posicion).title("Posición actual"));
            // newLatLng moves the center but keeps the current zoom.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        }
    }
}
