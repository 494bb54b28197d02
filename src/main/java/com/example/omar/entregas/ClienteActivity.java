/*
 * Shows one client screen: newIntent packs a string under the cliente_detalle_id extra, and
 * onCreate reads that same extra back into the cliente_detalle_nombre text view, so the screen
 * displays whatever string the caller passed.
 */
package com.example.omar.entregas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ClienteActivity extends AppCompatActivity {

    private static String EXTRA_CLIENTE_ID = "cliente_detalle_id";

    private TextView nombre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inicializar la interfaz
        setContentView(R.layout.cliente_detalle);

        nombre = (TextView) findViewById(R.id.cliente_detalle_nombre);

        Intent i = getIntent();
        // A null id stores a null extra, which setText shows as an empty field.
        nombre.setText(i.getStringExtra(EXTRA_CLIENTE_ID));
    }

    public static Intent newIntent(Context c, String id) {
        Intent i = new Intent(c, ClienteActivity.class);
        i.putExtra(EXTRA_CLIENTE_ID, id);
        return i;
    }
}
