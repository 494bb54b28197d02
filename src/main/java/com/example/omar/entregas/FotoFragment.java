/*
 * Shows one stored photo in a dialog and lets the user ask for its deletion. The factory packs a
 * photo id and an adapter position into the arguments. onCreateDialog reads them back, loads the
 * Foto record and its file through the EntregaLab singleton, and draws a scaled bitmap when that
 * file exists. The delete button builds an intent with ProcesoEntregaFragment.getDeleteFotoIntent
 * and hands it to the target fragment, which must be set before the dialog is shown and must
 * implement Utils.DialogListener.
 */
package com.example.omar.entregas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class FotoFragment extends DialogFragment {

    protected static final String TAG = FotoFragment.class.getSimpleName();

    private static final String ARG_FOTO_ID = "foto_id";
    private static final String ARG_ADAPTER_INDICE = "indice";
    /**
     * Request code sent with the delete intent, so the shared listener can tell this response
     * apart from the cancel (4) and confirm (5) dialogs.
     */
    private static final int DELETE_FOTO = 2;

    private ImageView seleccion;
    private Foto foto;

    /**
     * indice goes back unchanged in the delete intent.
     */
    public static FotoFragment newInstace(int fotoId, int indice)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_FOTO_ID, fotoId);
        args.putInt(ARG_ADAPTER_INDICE, indice);

        FotoFragment fotoFragment = new FotoFragment();
        fotoFragment.setArguments(args);

        return fotoFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The values are read from the arguments on every re-creation of the dialog, so they
        // survive a rotation, provided the fragment was built through newInstace.
        final int fotoId = getArguments().getInt(ARG_FOTO_ID);
        final int indice = getArguments().getInt(ARG_ADAPTER_INDICE);

        foto = EntregaLab.getInstance(getActivity()).getFotoDB(fotoId);
        // The file is looked up separately from the database record and stored on the Foto, so the
        // existence check below can use it.
        foto.setFile(EntregaLab.getInstance(getActivity()).getFotoFile(foto));

        Log.i(TAG, "Foto id: "+fotoId+", Indice: "+indice);

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.entrega_proceso_photo, null);

        seleccion =
                (ImageView) v.findViewById(R.id.photo_seleccion);

        // When the file is missing, the ImageView keeps what the layout gives it; the dialog still
        // opens and still offers deletion.
        if (foto.getFile() != null && foto.getFile().exists()){
            Bitmap bitmap = FotoUtils.getScaledBitmap(foto.getFile().getPath(), getActivity());
            seleccion.setImageBitmap(bitmap);
        } 

        // OK has a null listener and only closes the dialog; the negative button carries the
        // deletion.
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setView(v)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.dialog_foto_borrar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The final fotoId and indice are captured by this listener; the cast
                        // throws if the target fragment does not implement Utils.DialogListener.
                        Intent data = ProcesoEntregaFragment.getDeleteFotoIntent(fotoId, indice);
                        ((Utils.DialogListener) getTargetFragment())
                                .onDialogResponse(DELETE_FOTO, data);
                    }
                })
                .create();
    }
}
