/*
 * Hosts an EntregaFragment for one delivery: newIntent stores the int id as an extra, and
 * createFragment reads it back when the host asks for its fragment.
 */
package com.example.omar.entregas;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class EntregaActivity extends SingleFragmentActivity {

    private static String EXTRA_ENTREGA_ID = "entrega_detalle_id";

    @Override
    protected Fragment createFragment() {
        // Obtener ID de la clase que lo invoco
        Intent i = getIntent();
        // A missing extra yields id 0, which is passed on unchanged.
        int entregaId = i.getIntExtra(EXTRA_ENTREGA_ID, 0);
        return EntregaFragment.newInstace(entregaId);
    }

    public static Intent newIntent(Context c, int id) {
        Intent i = new Intent(c, EntregaActivity.class);
        i.putExtra(EXTRA_ENTREGA_ID, id);
        return i;
    }
}
