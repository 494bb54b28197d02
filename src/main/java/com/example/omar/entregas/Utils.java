package com.example.omar.entregas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.Locale;

/**
 * Dialogos de mensajes y la interfaz con la que los dialogos responden a su fragment.
 */
public class Utils {

    public interface DialogListener {
        void onDialogResponse(int response, Intent intent);
    }

    /**
     * Mensaje con un boton OK que solo cierra el dialogo.
     */
    public static void showMensaje(String mensaje, Activity activity) {
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Mensaje cuyo OK responde al fragment con REQUEST_ACEPT_DIALOG; el fragment debe implementar
     * DialogListener.
     */
    public static void showMensajeFragment(String mensaje, final Fragment fragment) {
        new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialogTheme)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((DialogListener) fragment).onDialogResponse(ProcesoEntregaFragment.REQUEST_ACEPT_DIALOG, null);
                    }
                })
                .show();
    }

    /**
     * Alerta con OK solamente; no responde al fragment.
     */
    public static void showAlertFragment(String mensaje, Fragment fragment) {
        showMensaje(mensaje, fragment.getActivity());
    }

    public static Locale getCurrentLocale(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return c.getResources().getConfiguration().getLocales().get(0);
        }
        return c.getResources().getConfiguration().locale;
    }
}
