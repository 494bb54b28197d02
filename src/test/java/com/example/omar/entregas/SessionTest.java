/*
 * Checks the session flow between MainActivity and LoginActivity under Robolectric, with
 * DeliveryApiServer answering logins. A good login opens main and stores the user name, while a
 * wrong or empty password shows an error. A stored user reaches the tabs even offline, and logout
 * clears the user and sends the app back to login. AppDriver.next is used to follow from an
 * activity to the one it started.
 */
package com.example.omar.entregas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import deliveryapi.DeliveryApiServer;

/** Jobs 1 to 3: log in, start with or without a session, log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
    }

    /**
     * With no stored user, MainActivity is expected to start the login screen. The test follows to
     * that screen and types the credentials there.
     */
    private Activity login(String usuario, String clave) throws Exception {
        Activity login = AppDriver.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        AppDriver.typeLogin(login, usuario, clave);
        return login;
    }

    @Test
    public void goodUserOpensMainWithTheNameStored() throws Exception {
        Activity login = login("repartidor", "entrega123");
        // The login answer arrives later, so the test waits until some activity has been started
        // before following it.
        AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Activity main = AppDriver.next(login);
        assertTrue(main instanceof MainActivity);
        assertEquals("repartidor", EntregaLab.getInstance(main).getUsuario());
        // A successful login must not leave any dialog behind.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEmptyFieldSendsNothing() throws Exception {
        Activity login = login("repartidor", "otra");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppDriver.dialogText().contains(login.getString(R.string.login_error_mensaje_2)));
        // After a wrong password, the error dialog shows login_error_mensaje_2 and no activity is
        // started.
        assertNull(shadowOf(login).peekNextStartedActivity());

        AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The request count is taken after the first attempt. The empty-field try can then be
        // shown to add no request, since it fails locally with login_error_mensaje.
        int sent = DeliveryApiServer.requests().size();
        ((EditText) login.findViewById(R.id.login_clave)).setText("");
        login.findViewById(R.id.login_boton).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.dialogText().contains(login.getString(R.string.login_error_mensaje)));
        // The sleep gives any stray request time to reach the server before the counts are
        // compared.
        Thread.sleep(300);
        assertEquals(sent, DeliveryApiServer.requests().size());
    }

    @Test
    public void storedUserSeesTheEntregasTabEvenWithoutNetwork() throws Exception {
        AppDriver.storeUser("repartidor");
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, main must show a toast, start nothing, and still show the
        // Entregas and Colectas tabs over three pages.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No hay acceso a la red", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals("Entregas", tabs.getTabAt(0).getText());
        assertEquals("Colectas", tabs.getTabAt(1).getText());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof EntregasFragment);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void logoutClearsTheSessionAndAsksForLoginAgain() throws Exception {
        AppDriver.storeUser("repartidor");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.settle();

        // Logout must clear the stored user and start login. A new MainActivity built afterwards
        // must also go to login, so no session is left.
        shadowOf(main).clickMenuItem(R.id.accion_logout);
        assertNull(EntregaLab.getInstance(main).getUsuario());
        assertTrue(AppDriver.next(main) instanceof LoginActivity);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppDriver.next(again) instanceof LoginActivity);
    }
}
