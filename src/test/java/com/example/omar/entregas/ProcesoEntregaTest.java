/*
 * Drives ProcesoEntregaActivity under Robolectric after AppDriver loads the deliveries, with
 * DeliveryApiServer answering and recording uploads. The helpers act out what the user and other
 * apps would do: launch can grant fine location and plant a GPS fix, scan answers the barcode
 * scanner, takePhoto acts as the camera writing into the uri it was handed, sign draws in the
 * signature dialog, and swipe sends a touch gesture. Each interaction is followed by
 * AppDriver.settle before anything is checked. The tests then inspect EntregaLab and LoginLab
 * storage, dialog text, views, and the fields the server received.
 */
package com.example.omar.entregas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.omar.entregas.login.LoginLab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import deliveryapi.DeliveryApiServer;

/** Jobs 9 to 15: the delivery process, its photos, barcode, signature, confirm and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ProcesoEntregaTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        app = RuntimeEnvironment.getApplication();
        // Deliveries are loaded into the fresh app, and the tests open ids 4, 5 and 6 from them.
        AppDriver.loadEntregas();
    }

    /**
     * The permission and the last-known fix must be in place before the activity is built, because
     * setup() creates it and the tests expect 20.67 and -103.35 to reach LoginLab at that point.
     * When locationGranted is false, no fix is planted.
     */
    private ProcesoEntregaActivity launch(int id, boolean locationGranted) {
        if (locationGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(20.67);
            location.setLongitude(-103.35);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        // setup() takes the activity through create, start and resume. The intent comes from the
        // activity's own newIntent, so it carries the delivery id the way the app passes it.
        ProcesoEntregaActivity activity = Robolectric.buildActivity(ProcesoEntregaActivity.class,
                ProcesoEntregaActivity.newIntent(app, id)).setup().get();
        AppDriver.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a DOWN at fromX, then ten MOVE events spaced evenly toward toX at 10 ms intervals,
     * then an UP at 120 ms. For example, 20 to 200 moves through 38, 56, and so on up to 200,
     * while y drifts from 100 to 110.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // (toX - fromX) is a float, so the division by 10 keeps fractions instead of
            // truncating.
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 100 + i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 110, 0));
        AppDriver.settle();
    }

    /** A barcode scan answered by zxing's scanner with this code. */
    private static void scan(Activity activity, int scanIcon, String code) {
        activity.findViewById(scanIcon).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // The click must start zxing's CaptureActivity for a result. The reply then carries the
        // code under zxing's "SCAN_RESULT" extra.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        AppDriver.settle();
    }

    /** The camera app writes its photo into the uri it was given and answers OK. */
    private void takePhoto(Activity activity) throws Exception {
        // The permission and a handler for ACTION_IMAGE_CAPTURE are registered before the click,
        // so the capture intent resolves to an activity in Robolectric's package manager.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        activity.findViewById(R.id.entrega_proceso_add_foto).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The output uri must use the app's provider authority. Its last path segment is taken as
        // the file name in the external Pictures dir, where four bytes are written before
        // answering OK with no data.
        Uri uri = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.omar.entregas.provider", uri.getAuthority());
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppDriver.settle();
    }

    /** Draws a stroke on the signature dialog and confirms it. */
    private static void sign(ProcesoEntregaActivity activity) {
        activity.findViewById(R.id.firma).performClick();
        AppDriver.settle();
        // The dialog is found by its fragment tag, and one stroke from x 20 to 200 is drawn before
        // confirming.
        DialogFragment firma = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFirma");
        swipe(firma.getView().findViewById(R.id.firma_view), 20, 200);
        firma.getView().findViewById(R.id.firma_confirmar).performClick();
        AppDriver.settle();
    }

    @Test
    public void processStoresTheDeliveryOnceAndTakesTheDeviceLocation() {
        ProcesoEntregaActivity activity = launch(4, true);
        // Opened again with nothing cached, as after the app was restarted: the stored copy serves.
        EntregaLab.getInstance(app).clearEntregas();
        launch(4, true);
        long stored = EntregaLab.getInstance(app).getEntregasDB().stream().filter(e -> e.getId() == 4).count();
        assertEquals(1, stored);
        // The id is shown as "#" plus six zero-padded digits, so 4 becomes "#000004".
        assertEquals("#000004", text(activity, R.id.entrega_proceso_id));
        assertEquals(20.67, LoginLab.getInstance(app).getLat().doubleValue(), 0);
        assertEquals(-103.35, LoginLab.getInstance(app).getLon().doubleValue(), 0);

        TabLayout tabs = activity.findViewById(R.id.entrega_proceso_tabs);
        LockableViewPager pager = activity.findViewById(R.id.entrega_proceso_pager);
        assertEquals(3, tabs.getTabCount());
        // A swipe from x 300 to 10 is expected to leave the pager on page 0, while selecting tab 2
        // does move it.
        swipe(pager, 300, 10);
        assertEquals(0, pager.getCurrentItem());
        tabs.getTabAt(2).select();
        AppDriver.settle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void refusedLocationKeepsTheDefaultPositionAndSaysWhy() {
        ProcesoEntregaActivity activity = launch(4, false);
        // Without the grant, the activity asks for fine location at start, and the latitude stays
        // at the default the test expects.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(19.432623, LoginLab.getInstance(app).getLat().doubleValue(), 0);

        // The denial is delivered by calling the callback directly, and the dialog must then say
        // that the permission is needed.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.settle();
        assertTrue(AppDriver.dialogText().contains("Necesita conceder el permiso"));
    }

    @Test
    public void photoIsStoredShownAndDeleted() throws Exception {
        ProcesoEntregaActivity activity = launch(4, true);
        RecyclerView grid = activity.findViewById(R.id.entrega_proceso_photo_recycler);
        takePhoto(activity);
        assertEquals(1, EntregaLab.getInstance(app).getFotosDB(4).size());
        assertEquals(1, grid.getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_fotos).getVisibility());

        // Tapping the photo opens a dialog whose negative button deletes it. Afterwards the stored
        // rows and the adapter are both empty and the empty view is visible again.
        grid.getChildAt(0).performClick();
        AppDriver.settle();
        AppDriver.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, EntregaLab.getInstance(app).getFotosDB(4).size());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_fotos).getVisibility());
    }

    @Test
    public void signatureIsShownAndClearErasesTheStrokes() {
        ProcesoEntregaActivity activity = launch(4, true);
        sign(activity);
        BitmapDrawable signed = (BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.firmaImage)).getDrawable();
        // Robolectric bitmaps record drawing calls in their description, so "LINE_TO" shows that
        // the stroke reached the signed image.
        assertTrue(shadowOf(signed.getBitmap()).getDescription().contains("LINE_TO"));
        assertTrue(signed.getBitmap().getWidth() > 200);

        activity.findViewById(R.id.firma).performClick();
        AppDriver.settle();
        DialogFragment firma = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFirma");
        SimpleDrawingView view = firma.getView().findViewById(R.id.firma_view);
        swipe(view, 20, 200);
        // After clear, the view's bitmap description must hold no LINE_TO, so clear has to erase
        // what the swipe drew.
        firma.getView().findViewById(R.id.firma_clear).performClick();
        assertFalse(shadowOf(view.getBitmap()).getDescription().contains("LINE_TO"));
    }

    @Test
    public void scannedCodesReachTheProcessAndTheActivity() {
        ProcesoEntregaActivity activity = launch(4, true);
        // The code from the process screen's scan icon fills entrega_proceso_codigo. The code
        // scanned on tab 1 fills that tab's field and the activity's codigo field.
        scan(activity, R.id.codigo, "7501031311309");
        assertEquals("7501031311309", text(activity, R.id.entrega_proceso_codigo));

        ((TabLayout) activity.findViewById(R.id.entrega_proceso_tabs)).getTabAt(1).select();
        AppDriver.settle();
        scan(activity, R.id.codigo_scan, "4006381333931");
        assertEquals("4006381333931", text(activity, R.id.codigo_texto));
        assertEquals("4006381333931", activity.codigo);
    }

    @Test
    public void confirmAsksForEachItemThenSendsEverything() throws Exception {
        AppDriver.storeUser("repartidor");
        ProcesoEntregaActivity activity = launch(5, true);
        View confirmar = activity.findViewById(R.id.entrega_proceso_confirmar);
        // Each click reports the first missing item, in a fixed order: signature, then barcode,
        // then receiver name. The photo is taken without its own prompt being checked.
        confirmar.performClick();
        assertTrue(AppDriver.dialogText().contains("Debe recolectar la firma"));
        sign(activity);
        confirmar.performClick();
        assertTrue(AppDriver.dialogText().contains("Debe recolectar el código de barras"));
        scan(activity, R.id.codigo, "7501031311309");
        confirmar.performClick();
        assertTrue(AppDriver.dialogText().contains("Debe recolectar el nombre de quien recibe"));
        ((TextView) activity.findViewById(R.id.recibe)).setText("Ana Sofía");
        takePhoto(activity);

        confirmar.performClick();
        AppDriver.settle();
        // The confirm dialog shows the position that was read at launch.
        assertTrue(AppDriver.dialogText().contains("Latitud: 20.67\nLongitud: -103.35"));
        // A failed signature or photo upload is said, and confirming again sends it.
        DeliveryApiServer.fallar("/api/firma/5", 500);
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("No se pudo enviar la firma"));
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        DeliveryApiServer.fallar("/api/fotos/5", 500);
        confirmar.performClick();
        AppDriver.settle();
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("No se pudieron enviar las fotos"));
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        confirmar.performClick();
        AppDriver.settle();
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("La entrega fué confirmada con éxito"));
        // The server holds every field as a string, and the coordinates match the fix planted by
        // launch.
        assertEquals("entregado", DeliveryApiServer.entrega(5).get("status"));
        assertEquals("7501031311309", DeliveryApiServer.entrega(5).get("codigo"));
        assertEquals("Ana Sofía", DeliveryApiServer.entrega(5).get("recibe"));
        assertEquals("20.67", DeliveryApiServer.entrega(5).get("latitud"));
        assertEquals("-103.35", DeliveryApiServer.entrega(5).get("longitud"));
        // The signature arrives as a part with file name FIRMA.png and non-empty bytes. The photo
        // is the first entry of the "imagenes" array.
        DeliveryApiServer.Part firma = DeliveryApiServer.partes("firma", 5).get(0);
        assertEquals("FIRMA.png", firma.fileName);
        assertTrue(firma.bytes.length > 0);
        DeliveryApiServer.Part foto = DeliveryApiServer.partes("fotos", 5).get(0);
        assertEquals("imagenes[0]", foto.name);
        assertNotNull(foto.fileName);

        // Dismissing the success dialog leads to MainActivity, whose list is expected to reach 6
        // items, with item 4 showing the confirmed background.
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        MainActivity main = (MainActivity) AppDriver.next(activity);
        RecyclerView list = main.findViewById(R.id.entregas_recycler);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Scrolling first lets position 4 be laid out, because findViewHolderForAdapterPosition
        // returns null for a position with no bound holder.
        list.scrollToPosition(4);
        AppDriver.settle();
        View info = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.entregas_list_info);
        assertEquals(R.drawable.rectanglebutton_confirm, shadowOf(info.getBackground()).getCreatedFromResId());
    }

    @Test
    public void cancelTellsTheServerAndReturnsToMain() throws Exception {
        // Cancelling delivery 6 shows the position first. Confirming sets the server status to
        // "cancelado", and dismissing the success dialog starts MainActivity.
        ProcesoEntregaActivity activity = launch(6, true);
        activity.findViewById(R.id.entrega_proceso_cancel).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.dialogText().contains("Latitud: 20.67"));
        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("La entrega fué cancelada con éxito"));
        assertEquals("cancelado", DeliveryApiServer.entrega(6).get("status"));

        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
