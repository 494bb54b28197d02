/*
 * Lists clients fetched from the server. onCreateView sets up the RecyclerView, shows the progress
 * bar and queues a GET request on the shared EntregaFetch queue. The response listener parses the
 * body with fetchClientes into the clientes field and calls handleResponse, which installs a
 * ClienteAdapter that reads that same list. The error listener and a null parse result both end in
 * displayError's alert. Tapping a row opens ClienteActivity with that client's id.
 */
package com.example.omar.entregas;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class ClientesFragment extends Fragment {

    protected final static String TAG = ClientesFragment.class.getSimpleName();

    protected ProgressBar progress_bar;
    protected TextView empty_text;

    private EntregaFetch entregaFetch;

    StringRequest clientesRequest;

    /**
     * Stays null until a response is parsed; the adapter reads it directly, so it must be non-null
     * before an adapter is set.
     */
    private List<Cliente> clientes;

    private RecyclerView recyclerView;
    private ClienteAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clientes_list, container, false);

        // Cargar el RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.clientes_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        updateUI();

        // Cargar progresbar
        progress_bar = (ProgressBar) view.findViewById(R.id.clientes_progress);
        // The bar is looked up and shown before the request is queued, because both listeners hide
        // it when Volley calls back after this method has returned.
        progress_bar.setVisibility(View.VISIBLE);

        // Tomar instancia del objeto hacer calls
        entregaFetch = EntregaFetch.getInstance(getActivity().getApplicationContext());

        // URL para obtener clientes
        String clientesURL = "https://entregas.example/api/clientes";

        // Procesar la URL con volley
        clientesRequest = new StringRequest(Request.Method.GET, clientesURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Desactivar progressbar
                progress_bar.setVisibility(View.INVISIBLE);

                Log.i(TAG, "Data: " + response);
                // Crear objeto para obtener todos los clientes
                clientes = entregaFetch.fetchClientes(response);
                handleResponse();
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Desactivar progressbar
                progress_bar.setVisibility(View.INVISIBLE);

                Log.e(TAG, "Se encontro un problema: ", volleyError);
                displayError();
            }}
        );

        // Procesar el request clientesRequest
        entregaFetch.addToRequestQueue(clientesRequest);

        return view;
    }

    private void updateUI() {
    }

    /**
     * Sets an adapter only for a non-null list, so getItemCount and onBindViewHolder never read a
     * null field; an empty list gives an adapter with zero rows and no alert.
     */
    private void handleResponse() {
        progress_bar.setVisibility(View.INVISIBLE);
        // Validar que regreso valores
        if (clientes == null) {
            displayError();
        } else {
            // Por cada cliente crear un item en la interfaz
            adapter = new ClienteAdapter();
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Desplegar un alert para errores de conexion
     */
    private void displayError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.error_message);
        builder.setPositiveButton(android.R.string.ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Row view for one client; it keeps the bound Cliente so a click knows which id to send.
     */
    private class ClienteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titulo;
        private Cliente cliente;

        public ClienteHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titulo = (TextView) itemView.findViewById(R.id.clientes_list_nombre);
        }

        public void bindCliente(Cliente c){
            cliente = c;
            // Shows the name, then the id in parentheses: nombre "Norte" with id "12" gives "Norte
            // (12)".
            titulo.setText(cliente.getNombre() + " (" + cliente.getId() + ")");
        }

        @Override
        public void onClick(View view) {
            // Passes only the id string, which ClienteActivity shows as received.
            Intent intent = ClienteActivity.newIntent(getActivity(),
                    cliente.getId());
            startActivity(intent);
        }
    }

    /**
     * Reads the clientes field on every call instead of holding its own copy, so it shows whatever
     * list that field holds.
     */
    private class ClienteAdapter extends RecyclerView.Adapter<ClienteHolder> {

        @Override
        public ClienteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.clientes_list_item, parent, false);
            return new ClienteHolder(view);
        }

        @Override
        public void onBindViewHolder(ClienteHolder holder, int position) {
            Cliente cliente = clientes.get(position);
            holder.bindCliente(cliente);
        }

        @Override
        public int getItemCount() {
            return clientes.size();
        }
    }
}
