/*
 * Hosts a signature drawing area with a clear button for one delivery, whose id newInstace stores
 * in the fragment arguments. The drawing is wiped by the clear button, and also in onPause and
 * onDetach, so a signature does not survive leaving the screen.
 */
package com.example.omar.entregas;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FirmaFragment extends Fragment {

    private static final String ARG_ENTREGA_ID = "entrega_id";

    private SimpleDrawingView firma;
    private ImageView clear;


    /**
     * Arguments are kept when the system recreates the fragment, unlike constructor parameters.
     */
    public static FirmaFragment newInstace(int entregaId) {

        Bundle args =new Bundle();
        args.putInt(ARG_ENTREGA_ID, entregaId);

        FirmaFragment fragment = new FirmaFragment();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int entregaId = getArguments().getInt(ARG_ENTREGA_ID);

    }

    @Override
    public void onPause() {
        // firma is assigned in onCreateView, which runs before any onPause of a fragment that has
        // a view.
        firma.delete();
        super.onPause();
    }

    @Override
    public void onDetach() {
        firma.delete();
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.entrega_proceso_firma, container, false);

        firma = (SimpleDrawingView)v.findViewById(R.id.firma_view);
        clear = (ImageView)v.findViewById(R.id.firma_clear);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                firma.delete();

            }
        });

        return v;
    }
}
