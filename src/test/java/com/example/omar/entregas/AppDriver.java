package com.example.omar.entregas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.omar.entregas.login.LoginLab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import deliveryapi.DeliveryApiServer;

/**
 * Drives the app as a person would under Robolectric: a fresh app with the delivery API stand-in,
 * the activities it starts, and the main looper until the network answers.
 */
class AppDriver {

    /**
     * Starts the API stand-in and forgets what static caches hold of an earlier test's application:
     * the app's singletons and FileProvider's roots.
     */
    static void freshApp() throws Exception {
        DeliveryApiServer.start();
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (Class<?> c : new Class<?>[]{EntregaLab.class, EntregaFetch.class, LoginLab.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    Object old = f.get(null);
                    if (old instanceof EntregaLab) {
                        java.lang.reflect.Field database = c.getDeclaredField("database");
                        database.setAccessible(true);
                        ((android.database.sqlite.SQLiteDatabase) database.get(old)).close();
                    } else if (old instanceof EntregaFetch) {
                        ((EntregaFetch) old).getRequestQueue().stop();
                    }
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the network answers arrive there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        settle();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The activity that this one started, created and shown as Android would, or null. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Types the user and password into the login screen and presses its button. */
    static void typeLogin(Activity login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.login_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.login_clave)).setText(clave);
        login.findViewById(R.id.login_boton).performClick();
    }

    /** Logs a user in the way LoginActivity leaves it: stored in the session. */
    static void storeUser(String usuario) {
        EntregaLab.getInstance(RuntimeEnvironment.getApplication()).setUsuario(usuario);
    }

    /** Fetches the deliveries list into EntregaLab, as the list screen does before any detail opens. */
    static void loadEntregas() throws InterruptedException {
        final boolean[] done = {false};
        EntregaLab.getInstance(RuntimeEnvironment.getApplication()).getEntregas(new EntregaLab.EntregaLabListener() {
            @Override
            public void onResponse(List<Entrega> entregas) {
                done[0] = true;
            }

            @Override
            public void onError(String mensaje) {
                throw new AssertionError(mensaje);
            }
        });
        waitFor(() -> done[0]);
    }

    /** What the newest dialog shows, its buttons included. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : String.join("|", texts(dialog.getWindow().getDecorView()));
    }

    /** Taps a button of the newest dialog (DialogInterface.BUTTON_POSITIVE, ...). */
    static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle();
    }

    /** Texts that a person sees on the screen, hints of empty fields included. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
