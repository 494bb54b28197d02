/*
 * Shows a delivery's barcode step. Tapping the scan image launches the ZXing scanner, and the
 * scanned text comes back through onActivityResult, where it is shown in the text view and passed
 * to the listener. The host builds the fragment with newInstace, which stores the delivery id in
 * its arguments. The host must call setCodigoListener before a scan returns, since the result is
 * handed to the listener directly.
 */
package com.example.omar.entregas;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Pagina del proceso que lee el codigo de barras de la entrega y lo pasa al listener.
 */
public class CodigoFragment extends Fragment {

    private static final String ARG_ENTREGA_ID = "entrega_id";

    private TextView codigo;
    private CodigoSelectedListener listener;

    public interface CodigoSelectedListener {
        void onCodigoSelected(String codigo);
    }

    public static CodigoFragment newInstace(int entregaId) {
        Bundle args = new Bundle();
        args.putInt(ARG_ENTREGA_ID, entregaId);

        CodigoFragment fragment = new CodigoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void setCodigoListener(CodigoSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.entrega_proceso_codigo, container, false);

        codigo = (TextView) v.findViewById(R.id.codigo_texto);

        ImageView scan = (ImageView) v.findViewById(R.id.codigo_scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // forSupportFragment routes the scanner's result to this fragment's
                // onActivityResult instead of only the activity's.
                IntentIntegrator.forSupportFragment(CodigoFragment.this).initiateScan();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null when requestCode is not the scanner's, so unrelated
        // results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // Sin contenido el escaneo fue cancelado
        if (result != null && result.getContents() != null) {
            codigo.setText(result.getContents());
            listener.onCodigoSelected(result.getContents());
        }
    }
}
