/*
 * Lists deliveries in a RecyclerView with pull-to-refresh. The fragment is its own EntregaLab
 * listener: each created view and each swipe requests the list. onResponse replaces the contents
 * of the list the adapter reads, while onError hides the loading indicators and shows a dialog.
 * Tapping a row opens the pager at that delivery. Tapping the row's status icon opens the delivery
 * process for active deliveries, or shows when a cancelled or delivered one was closed.
 */
package com.example.omar.entregas;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EntregasFragment extends Fragment implements EntregaLab.EntregaLabListener, Utils.DialogListener, SwipeRefreshLayout.OnRefreshListener {

    protected static final String TAG = EntregasFragment.class.getSimpleName();


    private SwipeRefreshLayout swipe;
    private RecyclerView recyclerView;
    private EntregaAdapter adapter;
    private List<Entrega> entregas;
    EntregaLab entregaLab;
    protected TextView empty_text;
    protected ProgressBar progress_bar;



    public EntregasFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list and adapter are made once here, so a recreated view reattaches the same adapter
        // and rows.
        entregas = new ArrayList<>();
        adapter = new EntregaAdapter(entregas);
        entregaLab = EntregaLab.getInstance(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.entregas_list, container, false);

        swipe = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);

        recyclerView = (RecyclerView)view.findViewById(R.id.entregas_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        progress_bar = (ProgressBar) view.findViewById(R.id.entregas_progress);

        // A new request is made every time the view is built, for example when returning from the
        // back stack.
        entregaLab.getEntregas(this);


        return view;
    }

    @Override
    public void onRefresh() {

        Log.i(TAG, "Swipe up");
        swipe.setRefreshing(true);
        // Clearing the lab's cache first means getEntrega returns null until the new response
        // arrives.
        entregaLab.clearEntregas();
        entregaLab.getEntregas(this);

    }


    @Override
    public void onResponse(List<Entrega> entrgs) {

        Log.i(TAG, "Entregas recibidas");
        // The progress bar is only for the first load; later refreshes show the swipe indicator
        // instead.
        progress_bar.setVisibility(View.INVISIBLE);
        // Filling the same list in place keeps the adapter's reference valid; assigning a new list
        // would leave the adapter showing the old one.
        entregas.clear();
        entregas.addAll(entrgs);
        adapter.notifyDataSetChanged();
        swipe.setRefreshing(false);

    }

    @Override
    public void onError(String mensaje) {

        progress_bar.setVisibility(View.INVISIBLE);
        swipe.setRefreshing(false);
        // The rows already shown stay as they were.
        displayError();

    }

    private void displayError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.error_message);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onDialogResponse(int response, Intent intent) {

    }


    private class EntregaAdapter extends RecyclerView.Adapter<EntregaHolder> {

        private List<Entrega> mEntregas;

        public EntregaAdapter(List<Entrega> entregas) {
            mEntregas = entregas;
        }

        @Override
        public EntregaHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View view = li.inflate(R.layout.entregas_list_item, parent, false);

            return new EntregaHolder(view);
        }

        @Override
        public void onBindViewHolder(EntregaHolder holder, int position) {

            Entrega entrega = mEntregas.get(position);
            // The position is passed so the row can show a 1-based order number.
            holder.bindEntrega(entrega, position);

        }

        @Override
        public int getItemCount() {
            return mEntregas.size();
        }
    }


    private class EntregaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set on every bind, so both click handlers act on the delivery now shown, not the one the
         * holder was first bound to.
         */
        private Entrega entrega;
        private ImageView info;

        private TextView orden,
                nombre,
                id,
                direccion;

        public EntregaHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            id = (TextView) itemView.findViewById(R.id.entregas_list_id);
            orden = (TextView) itemView.findViewById(R.id.entregas_list_orden);
            direccion = (TextView) itemView.findViewById(R.id.entregas_list_direccion);
            nombre = (TextView) itemView.findViewById(R.id.entregas_list_nombre);
            info = (ImageView) itemView.findViewById(R.id.entregas_list_info);


        }

        public void bindEntrega(Entrega e, int pos) {

            entrega = e;
            nombre.setText(entrega.getDestinatarioNombre());
            id.setText(entrega.getIdFormated());
            // For example, position 0 shows "1".
            orden.setText(String.format("%d", pos + 1));
            direccion.setText(entrega.getDestinatarioCalle());

            switch (entrega.getEstado()) {

                case "cancelado":
                    info.setBackground(AppCompatResources.getDrawable(getActivity(), R.drawable.rectanglebutton_cancel));
                    info.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_clear_white_24dp));
                    break;
                case "entregado":
                    info.setBackground(AppCompatResources.getDrawable(getActivity(), R.drawable.rectanglebutton_confirm));
                    info.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_check));
                    break;
                default:
                    // A recycled holder may still show a cancelled or delivered look.
                    info.setBackground(null);
                    info.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_info));
                    break;

            }

            // A fresh listener on each bind reads the entrega field at tap time. States other than
            // the three listed do nothing.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (entrega.getEstado()) {
                        case "activo":
                            Intent intent = ProcesoEntregaActivity.newIntent(getActivity(), entrega.getId());
                            startActivity(intent);
                            break;
                        case "cancelado":
                            String mensaje = "Esta entrega fué cancelada en:\n" + entrega.getUpdated_at();
                            Utils.showMensajeFragment(mensaje, EntregasFragment.this);
                            break;
                        case "entregado":
                            mensaje = "Esta entrega fué completada en:\n" + entrega.getUpdated_at();
                            Utils.showMensajeFragment(mensaje, EntregasFragment.this);
                            break;
                    }
                }
            });

        }

        @Override
        public void onClick(View view) {
            // The pager fetches the list again itself and opens at this delivery's id.
            Intent intent = EntregaPagerActivity.newIntent(getActivity(), entrega.getId());
            startActivity(intent);
        }
    }
}
