/*
 * Shows the details of one delivery. newInstace stores the id in the fragment arguments, and
 * onCreate uses it to look the Entrega up in EntregaLab. onCreateView, which runs after onCreate,
 * binds the layout's text views to that object's fields. The info icon opens MapsActivity.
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

public class EntregaFragment extends Fragment {

    private static final String ARG_ENTREGA_ID = "entrega_id";
    private Entrega entrega;

    protected TextView id;
    protected TextView estado;
    protected TextView fecha_creacion;
    protected TextView destinatario_nombre;
    protected TextView destinatario_calle;
    protected TextView destinatario_colonia;
    protected TextView remitente_calle;
    protected TextView remitente_colonia;
    /**
     * The only view given a click handler; the others just display text.
     */
    protected ImageView destinatario_info;

    /**
     * Keeping the id in the arguments Bundle lets it survive when the system recreates the
     * fragment. A fragment created any other way has null arguments, and onCreate fails.
     */
    public static EntregaFragment newInstace(int entregaId) {

        Bundle args = new Bundle();
        args.putInt(ARG_ENTREGA_ID, entregaId);

        EntregaFragment fragment = new EntregaFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the key written by newInstace and fetches the delivery once, in onCreate, so it is
        // ready before onCreateView binds it.
        int entregaId = getArguments().getInt(ARG_ENTREGA_ID);
        // Obtener el objeto que sera desplegado
        entrega = EntregaLab.getInstance(getActivity()).getEntrega(entregaId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.entrega_detalle, container, false);

        id = (TextView) v.findViewById(R.id.entrega_detalle_id);
        estado = (TextView) v.findViewById(R.id.entrega_detalle_estado);
        destinatario_nombre = (TextView) v.findViewById(R.id.entrega_detalle_destinatario_nombre);
        destinatario_calle = (TextView) v.findViewById(R.id.entrega_detalle_destinatario_calle);
        destinatario_colonia = (TextView) v.findViewById(R.id.entrega_detalle_destinatario_colonia);
        remitente_calle = (TextView) v.findViewById(R.id.entrega_detalle_remitente_calle);
        remitente_colonia = (TextView) v.findViewById(R.id.entrega_detalle_remitente_colonia);
        destinatario_info = (ImageView) v.findViewById(R.id.entrega_detalle_destinatario_info);
        fecha_creacion = (TextView) v.findViewById(R.id.entrega_detalle_destinatario_fecha);

        // The fields stay empty when getEntrega found no delivery for this id.
        if (entrega != null) {
            id.setText(entrega.getIdFormated());
            estado.setText(entrega.getEstado());
            destinatario_nombre.setText(entrega.getDestinatarioNombre());
            destinatario_calle.setText(entrega.getDestinatarioCalle());
            destinatario_colonia.setText(entrega.getDestinatarioColonia());
            remitente_calle.setText(entrega.getRemitenteCalle());
            remitente_colonia.setText(entrega.getRemitenteColonia());
            // The creation date is shown exactly as the string returned by getCreated_at, with no
            // formatting here.
            fecha_creacion.setText(entrega.getCreated_at());
        }

        // The map is opened with an intent that carries no delivery data, so MapsActivity gets no
        // address from this screen.
        destinatario_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MapsActivity.class);
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
