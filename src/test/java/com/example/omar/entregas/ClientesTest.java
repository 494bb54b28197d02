package com.example.omar.entregas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the clients list and a client's screen. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

    /** No screen of the app hosts ClientesFragment yet; this one holds it the way EntregaActivity holds its fragment. */
    public static class ClientesHost extends SingleFragmentActivity {
        @Override
        protected Fragment createFragment() {
            return new ClientesFragment();
        }
    }

    @Test
    public void listShowsNameAndIdAndOpensTheClient() throws Exception {
        AppDriver.freshApp();
        Activity host = Robolectric.buildActivity(ClientesHost.class).setup().get();
        RecyclerView recycler = host.findViewById(R.id.clientes_recycler);
        AppDriver.waitFor(() -> recycler.getAdapter() != null);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.clientes_progress).getVisibility());
        assertEquals(3, recycler.getAdapter().getItemCount());

        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Papelería La Esperanza (15)", ((TextView) first.findViewById(R.id.clientes_list_nombre)).getText().toString());
        first.performClick();
        Activity cliente = AppDriver.next(host);
        assertEquals("15", ((TextView) cliente.findViewById(R.id.cliente_detalle_nombre)).getText().toString());
    }
}
