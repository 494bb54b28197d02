/*
 * Drives the deliveries screens against the local DeliveryApiServer, which serves six deliveries;
 * the second is cancelled and the third completed. setUp gives each test a fresh app, a stored
 * user and a MainActivity whose list has finished loading. The tests then check row texts and
 * icons by drawable resource id, the row and icon actions, the pager, the detail screen and the
 * map marker.
 */
package com.example.omar.entregas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.omar.entregas.login.LoginLab;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import deliveryapi.DeliveryApiServer;

/** Jobs 4 to 8: the deliveries list, its row actions, the pager, the detail and the map. */
@RunWith(RobolectricTestRunner.class)
public class EntregasTest {

    private MainActivity main;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.storeUser("repartidor");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        recycler = main.findViewById(R.id.entregas_recycler);
        // The progress view leaving VISIBLE is the sign that the first fetch ended; every test
        // relies on the list being loaded.
        AppDriver.waitFor(() -> main.findViewById(R.id.entregas_progress).getVisibility() != View.VISIBLE);
    }

    private View row(int position) {
        // Only rows that are laid out have a holder, so the positions used are among the first
        // rows.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int drawableId(android.graphics.drawable.Drawable drawable) {
        // getCreatedFromResId names the resource a drawable came from; a missing drawable counts
        // as 0, so "no background" can be asserted as 0.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void listShowsEachDeliveryAndPullToRefreshReloads() throws Exception {
        assertEquals(6, recycler.getAdapter().getItemCount());
        View first = row(0);
        assertEquals("1", text(first, R.id.entregas_list_orden));
        assertEquals("#000001", text(first, R.id.entregas_list_id));
        assertEquals("María Fernanda López", text(first, R.id.entregas_list_nombre));
        assertEquals("Av. Álvaro Obregón 121", text(first, R.id.entregas_list_direccion));
        assertEquals(0, drawableId(first.findViewById(R.id.entregas_list_info).getBackground()));

        // Row 1 is delivery 2, cancelled, and row 2 is delivery 3, completed; each ended state
        // swaps both the info icon's background and its image.
        View cancelado = row(1).findViewById(R.id.entregas_list_info);
        assertEquals(R.drawable.rectanglebutton_cancel, drawableId(cancelado.getBackground()));
        assertEquals(R.drawable.ic_clear_white_24dp, drawableId(((android.widget.ImageView) cancelado).getDrawable()));
        View entregado = row(2).findViewById(R.id.entregas_list_info);
        assertEquals(R.drawable.rectanglebutton_confirm, drawableId(entregado.getBackground()));
        assertEquals(R.drawable.ic_check, drawableId(((android.widget.ImageView) entregado).getDrawable()));

        // Counts the GET /api/entregas requests the server has logged, so waiting for the count to
        // grow proves onRefresh sent a new one.
        long gets = DeliveryApiServer.requests().stream().filter("GET /api/entregas"::equals).count();
        // The first fragment of the activity's manager is taken to be the list fragment.
        EntregasFragment fragment = (EntregasFragment) main.getSupportFragmentManager().getFragments().get(0);
        fragment.onRefresh();
        AppDriver.waitFor(() -> DeliveryApiServer.requests().stream().filter("GET /api/entregas"::equals).count() > gets);
        assertEquals(6, recycler.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowDropsTheEndedLook() {
        RecyclerView.ViewHolder cancelado = recycler.findViewHolderForAdapterPosition(1);
        // Binding the cancelled row's holder to position 0's active delivery must clear the ended
        // look, since holders are reused across rows.
        recycler.getAdapter().bindViewHolder(cancelado, 0);
        android.widget.ImageView info = cancelado.itemView.findViewById(R.id.entregas_list_info);
        assertNull(info.getBackground());
        assertEquals(R.drawable.ic_info, drawableId(info.getDrawable()));
    }

    @Test
    public void infoIconOpensTheProcessOrTellsWhenItEnded() throws Exception {
        row(0).findViewById(R.id.entregas_list_info).performClick();
        Intent proceso = shadowOf(main).getNextStartedActivity();
        assertEquals(ProcesoEntregaActivity.class.getName(), proceso.getComponent().getClassName());
        // getIntExtra's default of 0 keeps a missing extra from passing as delivery 1.
        assertEquals(1, proceso.getIntExtra("entrega_detalle_id", 0));

        row(1).findViewById(R.id.entregas_list_info).performClick();
        // An ended delivery shows a dialog with its updated_at instead of opening the process, and
        // pressing OK still starts nothing.
        assertTrue(AppDriver.dialogText().contains("cancelada en:\n" + DeliveryApiServer.entrega(2).get("updated_at")));
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rowOpensThePagerOnThatDeliveryAndItsDetail() throws Exception {
        row(2).performClick();
        AppCompatActivity pager = (AppCompatActivity) AppDriver.next(main);
        // Waits until the pager holds all six deliveries before checking that it opened on
        // position 2, whose subtitle is the delivery id 3.
        AppDriver.waitFor(() -> ((ViewPager) pager.findViewById(R.id.entrega_pager)).getAdapter().getCount() == 6);
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.entrega_pager)).getCurrentItem());
        assertEquals("3", pager.getSupportActionBar().getSubtitle());

        // The action on a completed delivery answers with the completed dialog.
        pager.findViewById(R.id.entrega_proceso_accion).performClick();
        assertTrue(AppDriver.dialogText().contains("completada en:\n" + DeliveryApiServer.entrega(3).get("updated_at")));
    }

    @Test
    public void detailShowsEveryFieldAndItsInfoIconOpensTheMap() throws Exception {
        // Delivery 4 comes from the list loaded in setUp; each field is compared with the server's
        // own data.
        Activity detalle = Robolectric.buildActivity(EntregaActivity.class,
                EntregaActivity.newIntent(main, 4)).setup().get();
        View v = detalle.getWindow().getDecorView();
        assertEquals("#000004", text(v, R.id.entrega_detalle_id));
        assertEquals("activo", text(v, R.id.entrega_detalle_estado));
        assertEquals("Carlos Alberto Mendoza", text(v, R.id.entrega_detalle_destinatario_nombre));
        assertEquals("Av. Presidente Masaryk 407", text(v, R.id.entrega_detalle_destinatario_calle));
        assertEquals(DeliveryApiServer.entrega(4).get("dest_colonia"), text(v, R.id.entrega_detalle_destinatario_colonia));
        assertEquals(DeliveryApiServer.entrega(4).get("orig_calle"), text(v, R.id.entrega_detalle_remitente_calle));
        assertEquals(DeliveryApiServer.entrega(4).get("orig_colonia"), text(v, R.id.entrega_detalle_remitente_colonia));
        assertEquals(DeliveryApiServer.entrega(4).get("created_at"), text(v, R.id.entrega_detalle_destinatario_fecha));

        v.findViewById(R.id.entrega_detalle_destinatario_info).performClick();
        // The info icon beside the recipient starts MapsActivity.
        assertTrue(AppDriver.next(detalle) instanceof MapsActivity);
    }

    @Test
    public void detailOfADeliveryThatIsNotCachedOpensEmpty() {
        // An id absent from the loaded list, and any id after clearEntregas, opens with empty
        // fields instead of failing.
        Activity gone = Robolectric.buildActivity(EntregaActivity.class, EntregaActivity.newIntent(main, 99)).setup().get();
        assertEquals("", text(gone.getWindow().getDecorView(), R.id.entrega_detalle_id));
        EntregaLab.getInstance(main).clearEntregas();
        Activity cleared = Robolectric.buildActivity(EntregaActivity.class, EntregaActivity.newIntent(main, 4)).setup().get();
        assertEquals("", text(cleared.getWindow().getDecorView(), R.id.entrega_detalle_estado));
    }

    @Test
    public void pagerActionWaitsUntilTheDeliveriesArrive() {
        // With the queue stopped no deliveries arrive, so the action button must do nothing rather
        // than start the process.
        EntregaFetch.getInstance(main).getRequestQueue().stop();
        Activity pager = Robolectric.buildActivity(EntregaPagerActivity.class, EntregaPagerActivity.newIntent(main, 3)).setup().get();
        pager.findViewById(R.id.entrega_proceso_accion).performClick();
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    private static GoogleMap mapOf(MapsActivity maps) {
        // A one-element array lets the lambda hand back the map; settle runs the looper so the
        // callback has fired before the map is read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppDriver.settle();
        return map[0];
    }

    @Test
    public void mapMarksTheLastPositionOnlyWhenThereIsOne() throws Exception {
        GoogleMap empty = mapOf(Robolectric.buildActivity(MapsActivity.class).setup().get());
        assertTrue(empty.getMarkers().isEmpty());
        // Without a stored position the map gets no marker and no camera target.
        assertNull(empty.getCameraTarget());

        // The position is stored before the activity is built, because onMapReady reads it when
        // the map becomes ready; delta 0 demands exact values.
        LoginLab.getInstance(RuntimeEnvironment.getApplication()).setLat(19.4);
        LoginLab.getInstance(RuntimeEnvironment.getApplication()).setLon(-99.1);
        GoogleMap map = mapOf(Robolectric.buildActivity(MapsActivity.class).setup().get());
        assertEquals(19.4, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(-99.1, map.getCameraTarget().longitude, 0);
    }
}
