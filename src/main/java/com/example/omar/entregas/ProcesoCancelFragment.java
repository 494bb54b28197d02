/*
 * Asks the user to confirm a cancellation while showing a latitude and longitude. The factory
 * stores both coordinates as arguments, and onCreateDialog prints them into the
 * entrega_proceso_cancel layout. OK reports REQUEST_CANCEL, with no intent, to the target
 * fragment, which must implement Utils.DialogListener; Cancel only closes the dialog.
 */
package com.example.omar.entregas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ProcesoCancelFragment extends DialogFragment {

    private static final String ARG_LONGITUD = "longitud";
    private static final String ARG_LATITUD = "latitud";

    /**
     * Code 4 lets the shared listener tell this dialog apart from the photo delete (2) and the
     * confirm dialog (5).
     */
    protected static final int REQUEST_CANCEL = 4;

    private TextView coordenadas;

    /**
     * Longitude comes first here; swapping the arguments at a call site swaps the values shown
     * under each label.
     */
    public static ProcesoCancelFragment newInstace(double longitud, double latitud)
    {
        Bundle args = new Bundle();
        args.putDouble(ARG_LONGITUD, longitud);
        args.putDouble(ARG_LATITUD, latitud);

        ProcesoCancelFragment procesoCancelFragment = new ProcesoCancelFragment();
        procesoCancelFragment.setArguments(args);

        return procesoCancelFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        double latitud = getArguments().getDouble(ARG_LATITUD);
        double longitud = getArguments().getDouble(ARG_LONGITUD);

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.entrega_proceso_cancel, null);

        coordenadas = (TextView) v.findViewById(R.id.coordenadas);
        // The doubles are printed by string concatenation, so 19.5 shows as "Latitud: 19.5"; a
        // missing key reads as 0.0.
        coordenadas.setText("Latitud: "+latitud+"\nLongitud: "+longitud);

        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The listener gets only the request code; the data is null, so the receiver
                    // must not read the intent.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        (( Utils.DialogListener)getTargetFragment())
                                .onDialogResponse(REQUEST_CANCEL, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
