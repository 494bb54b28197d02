/*
 * Runs the three-step delivery process screen: it loads one delivery by id, shows its steps in a
 * tabbed pager that cannot be swiped, and records the device position into the shared LoginLab.
 * onCreate resolves the delivery from the in-memory cache or its stored copy, then builds cancel
 * and confirm POST requests whose URLs carry that delivery's id. A dialog later reports the user's
 * choice through onDialogResponse, which queues the matching request. Success of either request
 * clears the task and returns to MainActivity; failure keeps the user here with a message.
 */
package com.example.omar.entregas;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.omar.entregas.login.LoginLab;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the dialog listener for onDialogResponse and as the code listener for CodigoFragment, so
 * fragments report back to this activity instead of holding their own state.
 */
public class ProcesoEntregaActivity extends AppCompatActivity implements Utils.DialogListener, CodigoFragment.CodigoSelectedListener{

    /**
     * Holds the last successful location fix; it stays null until getLastLocation's success
     * callback receives a non-null Location.
     */
    LatLng last;
    private EntregaFetch entregaFetch;
    /**
     * Built once in onCreate for the current delivery and only queued later by onDialogResponse.
     */
    private StringRequest cancelRequest, confirmRequest;
    protected static final String TAG = ProcesoEntregaActivity.class.getSimpleName();
    protected static final String DIALOG_CANCEL = "DialogCancel";
    protected static final String DIALOG_CONFIRM = "DialogConfirm";
    protected static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Equals REQUEST_LOCATION (both 0), so the permission result for this request is handled by
     * the REQUEST_LOCATION case in onRequestPermissionsResult.
     */
    protected static final int REQUEST_PERMISSION_LOCATION = 0;
    /**
     * REQUEST_CANCEL and REQUEST_CONFIRM are the response codes onDialogResponse switches on.
     */
    protected static final int REQUEST_CANCEL = 1;
    protected static final int REQUEST_CONFIRM = 2;
    protected static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    /**
     * Extra key shared by newIntent, which writes the id, and onCreate, which reads it back.
     */
    private static String EXTRA_ENTREGA_ID = "entrega_detalle_id";
    protected static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    protected static final int REQUEST_LOCATION = 0;
    private ImageView confirmar;
    private ImageButton cancelar;
    private Entrega entrega;
    private LockableViewPager pager;
    private ProcesoPagerAdapter adapter;
    private TabLayout tabs;
    private Locale locale;
    private LoginLab loginLab;
    private ProcesoEntregaFragment procesoFragment;
    private List<Foto> fotos;
    private CodigoFragment codigoFragment;
    /**
     * Last code reported by CodigoFragment through onCodigoSelected.
     */
    String codigo;
    /**
     * Selects the dialog in confirmarProceso; only the values "cancelar" and "confirmar" show one.
     */
    String accion;
    FusedLocationProviderClient fusedLocationClient;


    /**
     * Callers start this screen with the returned Intent so that onCreate can find the delivery id
     * under EXTRA_ENTREGA_ID.
     */
    public static Intent newIntent(Context c, int id) {
        Intent intent = new Intent(c, ProcesoEntregaActivity.class);
        intent.putExtra(EXTRA_ENTREGA_ID, id);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.entrega_proceso_pager);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locale = Utils.getCurrentLocale(this);

        // Default position until the device location is known
        loginLab = LoginLab.getInstance(this);
        // The defaults are written before getLastLocation so LoginLab holds coordinates even if
        // permission is denied or no fix arrives.
        loginLab.setLat(19.432623);
        loginLab.setLon(-99.133088);
        // Without permission this asks for it, and the grant comes back through
        // onRequestPermissionsResult, which calls getLastLocation again.
        getLastLocation();

        // A missing extra yields id 0.
        int entregaId = this.getIntent().getIntExtra(EXTRA_ENTREGA_ID, 0);

        entrega = EntregaLab.getInstance(this).getEntrega(entregaId);

        Entrega entregaDb = EntregaLab.getInstance(this).getEntregaDB(entregaId);

        // If the delivery has no stored copy, the cached one is saved, so a later start can
        // recover it from storage.
        if (entregaDb == null) {
            EntregaLab.getInstance(this).addEntrega(entrega);
        } else if (entrega == null) {
            // Nothing cached, e.g. the app was restarted: the stored copy serves the process
            entrega = entregaDb;
        }

        // The adapter receives the resolved delivery, so this must follow the cache and storage
        // lookup.
        adapter = new ProcesoPagerAdapter(this.getSupportFragmentManager(), this, entrega);

        pager = (LockableViewPager) findViewById(R.id.entrega_proceso_pager);
        tabs = (TabLayout) findViewById(R.id.entrega_proceso_tabs);

        pager.setAdapter(adapter);
        // Swiping between steps is disabled.
        pager.setSwipeable(false);

        // Tab labels come from getPageTitle, giving "1", "2" and "3".
        tabs.setupWithViewPager(pager);

        entregaFetch = EntregaFetch.getInstance(getApplicationContext());
        // Both URLs append the delivery's id string, so each request object only ever targets this
        // one delivery.
        String urlCancel = "https://deliveries.example/api/entregas/cancel/" + entrega.getIdString();
        String urlConfirm = "https://deliveries.example/api/entregas/confirm/" + entrega.getIdString();
        cancelRequest = new StringRequest(Request.Method.POST , urlCancel, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i(TAG, "Data: " + response);

                // A successful response leaves the process screen for MainActivity.
                iraMain();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Se encontro un problema: ", error);
                // On failure the user stays on this screen and sees a retry message.
                Utils.showMensaje("No se pudo cancelar la entrega, intente de nuevo", ProcesoEntregaActivity.this);
            }
        });

        confirmRequest = new StringRequest(Request.Method.POST , urlConfirm, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i(TAG, "Data: " + response);

                iraMain();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Se encontro un problema: ", error);
                Utils.showMensaje("No se pudo confirmar la entrega, intente de nuevo", ProcesoEntregaActivity.this);
            }
        });
    }


    /**
     * Registering this activity as the code listener makes CodigoFragment's selection arrive in
     * onCodigoSelected; fotos keeps the same list reference that ProcesoEntregaFragment exposes.
     */
    public void onAttachFragment (Fragment fragment) {
        if (fragment instanceof CodigoFragment) {
            codigoFragment = (CodigoFragment) fragment;
            codigoFragment.setCodigoListener(this);
        }

        if (fragment instanceof ProcesoEntregaFragment) {
            procesoFragment = (ProcesoEntregaFragment) fragment;
            fotos = procesoFragment.fotos;
        }
    }

    public void onCodigoSelected(String codigo) {

        this.codigo = codigo;

        Log.i(TAG,codigo);

    }

    /**
     * Handles results for both location permission requests, since both use request code 0.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(TAG,"Permission: " + requestCode);

        switch(requestCode) {

            case REQUEST_LOCATION: {
                // An empty grantResults array means the request was interrupted, so it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == GRANTED) {
                    Log.i(TAG, "Permission: granted");
                    getLastLocation();
                } else {
                    Log.i(TAG, " No Permission");
                    Utils.showMensaje("Necesita conceder el permiso requerido para completar el proceso",ProcesoEntregaActivity.this);
                }
            }
            break;
        }
    }

    private void getLastLocation() {

        // The fused client is only asked for a location once fine location permission is held;
        // otherwise permission is requested and this method runs again after a grant.
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Log.i(TAG,"Location: (LAT "+ location.getLatitude() + ", LONG " + location.getLongitude() + ")");

                                // The fix updates both the activity's last field and the shared
                                // LoginLab, replacing the defaults set in onCreate.
                                last = new LatLng(location.getLatitude(), location.getLongitude());

                                loginLab.setLat(location.getLatitude());
                                loginLab.setLon(location.getLongitude());

                                Log.i(TAG,"Location: (LAT "+ loginLab.getLat() + ", LONG " + loginLab.getLon() + ")");


                            } else {
                                Log.i(TAG, "Location disabled");
                                Utils.showMensaje("No se pudo determinar la posición, compruebe que este activada la localización.", ProcesoEntregaActivity.this);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i(TAG, "Location failed");
                            Utils.showMensaje("No se pudo determinar la posición.", ProcesoEntregaActivity.this);
                        }
                    });

        } else {

            Log.i(TAG,"Requesting Permission");
            // The request is asynchronous; nothing further happens here until
            // onRequestPermissionsResult is called.
            ActivityCompat.requestPermissions(ProcesoEntregaActivity.this, new String[] { LOCATION }, REQUEST_LOCATION);
        }
    }
    /**
     * Opens the cancel or confirm dialog, passing the last fix with longitude first and latitude
     * second; the dialog's answer returns through onDialogResponse.
     */
    private void confirmarProceso() {

        FragmentManager fm = this.getSupportFragmentManager();

        // A String switch; any other value of accion shows no dialog.
        switch(accion) {
            case "cancelar":
                ProcesoCancelFragment.newInstace(last.longitude, last.latitude).show(fm, DIALOG_CONFIRM);
                break;
            case "confirmar":
                ProcesoConfirmFragment.newInstace(last.longitude, last.latitude).show(fm, DIALOG_CONFIRM);
                break;
        }

    }

    /**
     * NEW_TASK together with CLEAR_TASK removes this screen from the back stack, so Back cannot
     * return to a finished or cancelled delivery.
     */
    private void iraMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void enableCompletarProceso() {
        cancelar.setEnabled(true);
        confirmar.setEnabled(true);

    }

    /**
     * Besides disabling both buttons, this requests location permission again; the result is
     * handled by the REQUEST_LOCATION case.
     */
    private void dissableCompletarProceso() {
        cancelar.setEnabled(false);
        confirmar.setEnabled(false);
        ActivityCompat.requestPermissions(ProcesoEntregaActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_PERMISSION_LOCATION);
    }

    /**
     * Response 2 queues the confirm request and 1 the cancel request; any other value is only
     * logged.
     */
    public void onDialogResponse(int response, Intent i) {
        Log.i(TAG, "Dialog response: " + response);

        switch (response) {

            case REQUEST_CONFIRM:
                entregaFetch.addToRequestQueue(confirmRequest);
                break;
            case REQUEST_CANCEL:
                entregaFetch.addToRequestQueue(cancelRequest);
                break;
        }
    }

    /**
     * Supplies the three process steps in order: photos/process, code, then signature, each built
     * for the same delivery id.
     */
    public class ProcesoPagerAdapter extends FragmentPagerAdapter {

        private Context context;
        private Entrega entrega;

        public ProcesoPagerAdapter(FragmentManager fm, Context c, Entrega entrg) {
            super(fm);
            context = c;
            entrega = entrg;
        }

        public View getTabView(int position) {
            // Inflated without a parent view, so the layout's root parameters are not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_fragment, null);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0 :
                    return ProcesoEntregaFragment.newInstace(entrega.getId());
                case 1:
                    return CodigoFragment.newInstace(entrega.getId());
                case 2:
                    return FirmaFragment.newInstace(entrega.getId());

            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at 3, matching the three cases handled in getItem.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "1";
                case 1:
                    return "2";
                case 2:
                    return "3";
                case 3:
                    return "4";
            }
            return null;
        }
    }
}
