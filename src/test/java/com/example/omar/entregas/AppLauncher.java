package com.example.omar.entregas;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start on its host here (see README): launches MainActivity as the phone's launcher
 * does, with the delivery API stand-in running, and prints each screen it lands on. With
 * -Dusuario= and -Dclave= it logs in through the login screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppDriver.freshApp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.example.omar.entregas", MainActivity.class.getName());
        Activity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        AppDriver.settle();
        for (Activity next; (next = AppDriver.next(screen)) != null; ) {
            screen = next;
        }
        print(screen);

        String usuario = System.getProperty("usuario");
        String clave = System.getProperty("clave");
        if (screen instanceof LoginActivity && usuario != null && clave != null) {
            AppDriver.typeLogin(screen, usuario, clave);
            final Activity login = screen;
            AppDriver.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    || org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
            Activity main = AppDriver.next(login);
            if (main == null) {
                System.out.println("Login rechazado: " + AppDriver.dialogText());
                return;
            }
            AppDriver.waitFor(() -> main.findViewById(R.id.entregas_progress).getVisibility() != android.view.View.VISIBLE);
            print(main);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        List<String> texts = AppDriver.texts(screen.getWindow().getDecorView());
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
