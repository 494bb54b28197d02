/*
 * Signs a user in against a web service and opens the main screen on success. onCreate builds one
 * Volley POST whose parameters are read from the two text fields only when Volley sends it. It
 * then wires the button to check the fields and queue that request through the EntregaFetch
 * singleton. The response text is parsed by EntregaFetch.fetchUsuario: a non-null user name starts
 * MainActivity with that name as the "usuario" extra and clears the task. A null name, a request
 * error and empty fields each show their own alert.
 */
package com.example.omar.entregas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    protected static final String URL = "https://delivery.example/api/login";
    protected static final String TAG = LoginActivity.class.getSimpleName();

    private EntregaFetch entregaFetch;
    /**
     * One request object is built in onCreate and queued again on each valid button press.
     */
    private StringRequest loginRequest;
    protected Button boton;
    protected EditText usuario, clave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        entregaFetch = EntregaFetch.getInstance(getApplicationContext());

        // The request is created before the fields are bound below; this works because getParams
        // runs only when the queue sends the request, by which time usuario and clave are set.
        loginRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "Data onResponse: " + response);
                        Usuario user = entregaFetch.fetchUsuario(response);
                        // A null name in the parsed response counts as a rejected login and is
                        // shown with login_error_mensaje_2, not the network error message.
                        if (user.getUsuario() != null) {
                            Intent intent =
                                    new Intent(LoginActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes this activity from the back stack,
                            // so Back from MainActivity does not return to the login form.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // MainActivity reads this extra and stores it as the session user.
                            intent.putExtra("usuario", user.getUsuario());
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(LoginActivity.this);
                            builder.setTitle(R.string.login_error_titulo)
                                    .setMessage(R.string.login_error_mensaje_2)
                                    .setPositiveButton(android.R.string.ok, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        Log.i(TAG, "Usuario: "+user.getUsuario());
                    }
                }, new Response.ErrorListener() {
            // Volley routes transport failures and HTTP error statuses here instead of onResponse;
            // all of them get the same generic error_message alert.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Se encontro un problema: " + error);
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle(R.string.login_error_titulo)
                        .setMessage(R.string.error_message)
                        .setPositiveButton(android.R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }) {
            // Volley sends these pairs as the form-encoded POST body; the text is taken at send
            // time, so it matches the fields when the request leaves the queue.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("usuario", usuario.getText().toString());
                params.put("clave", clave.getText().toString());

                return params;
            }
        };

        usuario = (EditText) findViewById(R.id.login_usuario);
        clave = (EditText) findViewById(R.id.login_clave);
        boton = (Button) findViewById(R.id.login_boton);

        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedUsuario = usuario.getText().toString();
                String selectedClave = clave.getText().toString();

                // Empty fields are rejected locally with login_error_mensaje and no request is
                // queued.
                if (selectedUsuario.isEmpty() || selectedClave.isEmpty()) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(R.string.login_error_titulo)
                            .setMessage(R.string.login_error_mensaje)
                            .setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    if (loginRequest != null) {
                        entregaFetch.addToRequestQueue(loginRequest);
                    }
                }
            }
        });
    }
}
