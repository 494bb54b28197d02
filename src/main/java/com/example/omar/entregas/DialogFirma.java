/*
 * Signature dialog that reports its outcome to the fragment set as its target. onViewCreated wires
 * a drawing area to clear, cancel and confirm controls. Cancel sends FIRMA_CANCEL with no intent.
 * Confirm packs the drawing's bitmap into an intent through
 * ProcesoEntregaFragment.getConfirmFirmaIntent and sends FIRMA_CONFIRM. In both cases the listener
 * is called before the dialog is dismissed.
 */
package com.example.omar.entregas;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class DialogFirma extends DialogFragment {
    protected final static String TAG = DialogFirma.class.getSimpleName();

    private static final String ARG_SERVICIO = "servicio";
    private SimpleDrawingView firma;
    private ImageView clear;
    protected Button cancelar;
    protected Button confirmar;

    /**
     * Result codes passed as the first argument of onDialogResponse, one per button.
     */
    protected static final int FIRMA_CANCEL = 6;
    protected static final int FIRMA_CONFIRM = 7;

    /**
     * Creates the dialog with no arguments. Callers must set a target fragment that implements
     * Utils.DialogListener before it is shown, or the button handlers fail on the cast or on the
     * null target.
     */
    public static DialogFirma newInstace() {
        DialogFirma fragment = new DialogFirma();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.entrega_proceso_firma, container, false);

        // Extender el dialogo a lo ancho
        getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firma = (SimpleDrawingView) view.findViewById(R.id.firma_view);

        clear = (ImageView) view.findViewById(R.id.firma_clear);
        // Clearing only acts on the drawing; the dialog stays open and no result is sent.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firma.delete();
            }
        });

        cancelar = (Button) view.findViewById(R.id.firma_cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Regresar al fragment para evaluar firma
                ((Utils.DialogListener) getTargetFragment()).onDialogResponse(FIRMA_CANCEL, null);
                // Cerrar el dialogo
                getDialog().dismiss();
            }
        });

        confirmar = (Button) view.findViewById(R.id.firma_confirmar);
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is taken at click time, so it holds whatever was drawn when confirm
                // is pressed.
                Intent i = ProcesoEntregaFragment.getConfirmFirmaIntent(firma.getBitmap());
                // Regresar al fragment para evaluar firma
                ((Utils.DialogListener) getTargetFragment()).onDialogResponse(FIRMA_CONFIRM, i);
                // Cerrar el dialogo
                getDialog().dismiss();
            }
        });
    }


}
