/*
 * Checks the clients tab end to end against the local DeliveryApiServer. With a stored user,
 * MainActivity's third tab lists three clients once loaded, and the first row shows name and id.
 * Tapping that row opens a screen whose name field holds that id.
 */
package com.example.omar.entregas;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the clients list in MainActivity's Clientes tab, and a client's screen. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

    @Test
    public void listShowsNameAndIdAndOpensTheClient() throws Exception {
        AppDriver.freshApp();
        AppDriver.storeUser("repartidor");
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = host.findViewById(R.id.main_tabs);
        assertEquals("Clientes", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        AppDriver.settle();
        RecyclerView recycler = host.findViewById(R.id.clientes_recycler);
        // waitFor pumps the main looper until the adapter exists, which this test uses as the sign
        // that loading finished.
        AppDriver.waitFor(() -> recycler.getAdapter() != null);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.clientes_progress).getVisibility());
        assertEquals(3, recycler.getAdapter().getItemCount());

        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Papelería La Esperanza (15)", ((TextView) first.findViewById(R.id.clientes_list_nombre)).getText().toString());
        first.performClick();
        Activity cliente = AppDriver.next(host);
        // The client screen's name field is expected to show "15", the id from the first row.
        assertEquals("15", ((TextView) cliente.findViewById(R.id.cliente_detalle_nombre)).getText().toString());
    }
}
