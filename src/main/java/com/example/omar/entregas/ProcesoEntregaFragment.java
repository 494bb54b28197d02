/*
 * Runs the on-screen steps of completing or cancelling one delivery (entrega), loaded from
 * EntregaLab by the id given in the fragment arguments. The user gathers photos with the camera, a
 * barcode through a ZXing scan, a signature from a dialog, and the receiver's name. Dialogs report
 * back through onDialogResponse, and their response codes choose what happens next. A confirmation
 * runs as a chain of Volley requests: the confirm POST, then the signature upload, then the photo
 * upload, with each step starting only from the success callback of the one before. The fotos list
 * is shared by the fragment, EntregaLab and PhotoAdapter, so every change to it is mirrored in the
 * database and reported to the adapter.
 */
package com.example.omar.entregas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.omar.entregas.login.LoginLab;
import com.example.omar.entregas.utils.VolleyMultipartRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Utils.DialogListener so the cancel, confirm, signature and photo dialogs can hand
 * their outcome back through onDialogResponse, together with an optional result Intent.
 */
public class ProcesoEntregaFragment extends Fragment
        implements Utils.DialogListener {
    protected static final String TAG = ProcesoEntregaFragment.class.getSimpleName();

    private static final String ARG_ENTREGA_ID = "entrega_id";

    protected TextView id;
    protected TextView destinatario_nombre;
    protected TextView codigo_texto;
    /**
     * Set once in onCreate and read by almost every later step, including the request URLs, so it
     * must not be null after onCreate.
     */
    private Entrega entrega;
    private LoginLab loginLab;
    private EntregaFetch entregaFetch;
    /**
     * Both requests are built once per onCreateView, with the entrega id already placed in the
     * URL; they are only enqueued when the matching dialog response arrives.
     */
    private StringRequest confirmRequest, cancelRequest;

    protected static final String DIALOG_CANCEL = "DialogCancel";
    protected static final String DIALOG_CONFIRM = "DialogConfirm";

    /**
     * Used both as the target request code given to the cancel and confirm dialogs and as case
     * values in onDialogResponse.
     */
    protected static final int REQUEST_CANCEL = 4;
    protected static final int REQUEST_CONFIRM = 5;

    private ImageButton cancelar;
    private ImageView confirmar;
    private ImageView getCodigo;
    private ImageView getFirma;
    /**
     * The confirm button only proceeds when this is non-null; it is filled by the FIRMA_CONFIRM
     * branch of onDialogResponse.
     */
    public Bitmap firma;
    private ImageView firmaImage;
    private TextView recibe;

    private static final String DIALOG_FOTO = "DialogFoto";
    private static final int DELETE_FOTO = 2;
    private static final String EXTRA_FOTO_ID = "foto_id";
    private static final String EXTRA_INDICE = "indice";
    private static final int REQUEST_FOTO = 0;

    private static final String DIALOG_FIRMA = "DialogFirma";
    protected static final int FIRMA_CANCEL = 6;
    /**
     * FIRMA_CANCEL only logs, while FIRMA_CONFIRM stores the bitmap carried under EXTRA_FIRMA.
     */
    protected static final int FIRMA_CONFIRM = 7;
    private static final String EXTRA_FIRMA = "firma";

    protected static final int REQUEST_CANCEL_DIALOG = 11;
    protected static final int REQUEST_CONFIRM_DIALOG = 12;
    protected static final int REQUEST_ACEPT_DIALOG = 13;

    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private ImageView addFoto;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    /**
     * One capture Intent is reused for every photo; each call to tomarFoto overwrites its
     * EXTRA_OUTPUT with the file of the current next_foto.
     */
    private final Intent takeFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    private TextView empty_fotos;

    /**
     * The photo that the next camera capture will write into: it holds a fresh id from EntregaLab
     * and a file derived from that id, and it is replaced after each successful capture.
     */
    private Foto next_foto;
    /**
     * The same list object is passed to PhotoAdapter, so adding or removing here changes what the
     * adapter shows, as long as the matching notify call follows.
     */
    public List<Foto> fotos;

    /**
     * Stores the id in the arguments Bundle; onCreate reads it back with getArguments, so the
     * fragment has to be created through this factory.
     */
    public static ProcesoEntregaFragment newInstace(int entregaId) {
        Bundle args = new Bundle();
        args.putInt(ARG_ENTREGA_ID, entregaId);
        ProcesoEntregaFragment fragment = new ProcesoEntregaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the result that the FIRMA_CONFIRM branch reads: the Bitmap goes in as a Parcelable
     * extra under EXTRA_FIRMA.
     */
    public static Intent getConfirmFirmaIntent(Bitmap firma) {
        Intent i = new Intent();
        i.putExtra(EXTRA_FIRMA, firma);

        return i;
    }

    /**
     * Packs the photo id as a long and its list position as an int; the DELETE_FOTO branch reads
     * both back, using -1 when either one is absent.
     */
    public static Intent getDeleteFotoIntent(long fotoId, int indice) {
        Intent i = new Intent();
        i.putExtra(EXTRA_FOTO_ID, fotoId);
        i.putExtra(EXTRA_INDICE, indice);

        return i;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: entrega has to be loaded before fotos, which uses its id, and getNextFoto
        // reads both entrega and fotos.
        int entregaId = getArguments().getInt(ARG_ENTREGA_ID);
        entrega = EntregaLab.getInstance(getActivity()).getEntregaDB(entregaId);

        fotos = EntregaLab.getInstance(getActivity()).getFotosDB(entrega.getId());

        getNextFoto();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.entrega_proceso, container, false);

        loginLab = LoginLab.getInstance(getContext());

        id = (TextView) v.findViewById(R.id.entrega_proceso_id);
        destinatario_nombre = (TextView) v.findViewById(R.id.entrega_proceso_destinatario_nombre);
        codigo_texto = (TextView) v.findViewById(R.id.entrega_proceso_codigo);

        // The views are filled from the entrega loaded in onCreate, which is called before
        // onCreateView.
        id.setText(entrega.getIdFormated());
        destinatario_nombre.setText(entrega.getDestinatarioNombre());

        addFoto = (ImageView) v.findViewById(R.id.entrega_proceso_add_foto);
        getCodigo = (ImageView) v.findViewById(R.id.codigo);
        getFirma = (ImageView) v.findViewById(R.id.firma);

        firmaImage = (ImageView) v.findViewById(R.id.firmaImage);

        empty_fotos = (TextView) v.findViewById(R.id.empty_fotos);
        recibe = (TextView) v.findViewById(R.id.recibe);

        // Called here, after empty_fotos is found, so the "no photos" label matches the photos
        // loaded in onCreate.
        checkFotosSize();

        cancelar = (ImageButton) v.findViewById(R.id.entrega_proceso_cancel);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                // The current longitude and latitude from LoginLab are passed to the cancel dialog
                // as doubles.
                DialogFragment dialog = ProcesoCancelFragment.newInstace(loginLab.getLon().doubleValue(), loginLab.getLat().doubleValue());

                dialog.setTargetFragment(ProcesoEntregaFragment.this, REQUEST_CANCEL);
                dialog.show(fm, DIALOG_CONFIRM);
            }
        });

        confirmar = (ImageView) v.findViewById(R.id.entrega_proceso_confirmar);
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Data: " + codigo_texto.getText().toString());
                // Checks run in a fixed order and stop at the first missing item: signature, then
                // scanned code, then receiver name. matches("") is true only for empty text, so
                // even a single space passes.
                if (firma == null) {
                    String mensaje = "Debe recolectar la firma para completar la entrega";
                    Utils.showAlertFragment(mensaje, ProcesoEntregaFragment.this);
                } else if (codigo_texto.getText().toString().matches("")) {
                    String mensaje = "Debe recolectar el código de barras para completar la entrega";
                    Utils.showAlertFragment(mensaje, ProcesoEntregaFragment.this);
                } else if (recibe.getText().toString().matches("")) {
                    String mensaje = "Debe recolectar el nombre de quien recibe para completar la entrega";
                    Utils.showAlertFragment(mensaje, ProcesoEntregaFragment.this);
                } else {
                    FragmentManager fm = getFragmentManager();
                    // The confirm request is not sent here. It is enqueued only when the dialog
                    // answers with REQUEST_CONFIRM.
                    DialogFragment dialog = ProcesoConfirmFragment.newInstace(loginLab.getLon().doubleValue(), loginLab.getLat().doubleValue());

                    dialog.setTargetFragment(ProcesoEntregaFragment.this, REQUEST_CONFIRM);
                    dialog.show(fm, DIALOG_CONFIRM);
                }
            }
        });
        entregaFetch = EntregaFetch.getInstance(getContext());

        String urlCancel = "https://delivery.example/api/entregas/cancel/" + entrega.getIdString();
        String urlConfirm = "https://delivery.example/api/entregas/confirm/" + entrega.getIdString();

        cancelRequest = new StringRequest(Request.Method.POST, urlCancel,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "Data: " + response);
                        // After a successful cancel, the locally cached deliveries are cleared
                        // before the success message is shown.
                        EntregaLab.getInstance(getActivity()).clearEntregas();
                        String mensaje = "La entrega fué cancelada con éxito";
                        Utils.showMensajeFragment(mensaje, ProcesoEntregaFragment.this);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Se encontro un problema: ", error);
                        String mensaje = "No se pudo cancelar la entrega, intente de nuevo";
                        Utils.showAlertFragment(mensaje, ProcesoEntregaFragment.this);
                    }
                }
        );

        confirmRequest = new StringRequest(Request.Method.POST, urlConfirm,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "Data: " + response);
                        // Second step of the confirm chain: the signature upload starts only after
                        // the server accepts the confirmation, and a failure here ends the chain
                        // with an alert.
                        EntregaLab.getInstance(getActivity()).clearEntregas();
                        upload_firma();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Se encontro un problema: ", error);
                        String mensaje = "No se pudo confirmar la entrega, intente de nuevo";
                        Utils.showAlertFragment(mensaje, ProcesoEntregaFragment.this);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("latitud", loginLab.getLat().toString());
                params.put("longitud", loginLab.getLon().toString());
                params.put("codigo", codigo_texto.getText().toString());
                params.put("recibe", recibe.getText().toString());

                return params;
            }
        };

        addFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When camera permission is missing, it is requested first;
                // onRequestPermissionsResult then starts the capture if the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    tomarFoto();
                }

            }
        });

        getCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan result comes back through onActivityResult and is handled by its
                // IntentIntegrator branch.
                IntentIntegrator.forSupportFragment(ProcesoEntregaFragment.this).initiateScan();
            }
        });

        getFirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                DialogFirma dialog = DialogFirma.newInstace();
                dialog.setTargetFragment(ProcesoEntregaFragment.this, DELETE_FOTO);
                dialog.show(fm, DIALOG_FIRMA);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.entrega_proceso_photo_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // The grid has three columns, and the adapter wraps the same fotos list the fragment
        // changes.
        adapter = new PhotoAdapter(fotos);
        recyclerView.setAdapter(adapter);

        return v;
    }

    /**
     * Takes the next id from EntregaLab and asks it for the file that goes with that id. A null
     * file is handled later in tomarFoto, which then only logs.
     */
    private void getNextFoto() {
        next_foto = new Foto();
        next_foto.setId(EntregaLab.getInstance(getActivity()).getNextFotoId());
        next_foto.setEntregaId(entrega.getId());
        next_foto.setFile(EntregaLab.getInstance(getActivity()).getFotoFile(next_foto));

        Log.i(TAG, "Fotos Entrega " + entrega.getId() + ": " + fotos.size());
        Log.i(TAG, "Siguiente Foto: " + next_foto.getFile().getName());
    }

    private void checkFotosSize() {
        // The label is hidden with INVISIBLE, so it keeps its space in the layout.
        if(fotos.size() == 0) {
            empty_fotos.setVisibility(View.VISIBLE);
        } else {
            empty_fotos.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_CAMERA_PERMISSION) {
            // The capture starts only when the first result is a grant; an empty result array, as
            // when the request is interrupted, does nothing.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tomarFoto();
            }
        }
    }

    /**
     * Asks the camera app to write the full-size image into next_foto's file instead of returning
     * a thumbnail.
     */
    public void tomarFoto() {
        if (next_foto.getFile() == null) {
            Log.i(TAG, "No se pudo crear la foto.");
        } else {
            Uri uri;
            // From API 25 on, a content URI from FileProvider is used, and its authority string
            // has to match the provider declared for the app; older versions pass a plain file
            // URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(getContext(), "com.example.omar.entregas.provider", next_foto.getFile());
            } else {
                uri = Uri.fromFile(next_foto.getFile());
            }

            takeFoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The read grant lets the camera app use the content URI; the same flag is added again
            // on the reused Intent each time, which has no further effect.
            takeFoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // If no app can handle the capture Intent, nothing is started and the fragment only
            // logs.
            if (takeFoto.resolveActivity(getActivity().getPackageManager()) == null) {
                Log.i(TAG, "No se pudo crear el archivo.");
            } else {
                startActivityForResult(takeFoto, REQUEST_FOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped here, including a cancelled scan, so the
        // "Scan: canceled" log below is reached only for an OK result with no content.
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (requestCode == REQUEST_FOTO) {
            // Saved to the database and to the list, then reported at the last position; for
            // example, with two photos the list grows to three and item 2 is inserted. getNextFoto
            // must follow, or the next capture would reuse the same id and file.
            EntregaLab.getInstance(getActivity()).addFoto(next_foto);
            fotos.add(next_foto);
            checkFotosSize();
            adapter.notifyItemInserted(fotos.size() - 1);
            getNextFoto();
        } else {
            // Any request code other than REQUEST_FOTO is handed to IntentIntegrator, which
            // returns null for results that are not its own scan.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null) {
                    Log.i(TAG, "Scan: canceled");
                } else {
                    Log.i(TAG, "Scan: " + result.getContents());
                    codigo_texto.setText(result.getContents());
                }
            }
        }

    }

    @Override
    public void onDialogResponse(int response, Intent intent) {
        // Dispatches on the code sent back by a dialog; codes not listed here are ignored.
        switch (response) {
            case REQUEST_CANCEL:
                Log.i(TAG, "Dialog response: cancel");
                entregaFetch.addToRequestQueue(cancelRequest);
                break;
            case REQUEST_CONFIRM:
                Log.i(TAG, "Dialog response: confirm");
                entregaFetch.addToRequestQueue(confirmRequest);
                break;
            case REQUEST_ACEPT_DIALOG:
                Log.i(TAG, "Dialog response: confirm succes");
                // Reached after the success message is acknowledged; it leaves this screen for a
                // fresh main task.
                iraMain();
                break;
            case DELETE_FOTO:
                // the foto id is stored as a long by getDeleteFotoIntent
                int fotoId = (int) intent.getLongExtra(EXTRA_FOTO_ID, -1);
                int indice = intent.getIntExtra(EXTRA_INDICE, -1);
                EntregaLab.getInstance(getActivity()).deleteFoto(fotoId);
                fotos.remove(indice);
                checkFotosSize();
                adapter.notifyItemRemoved(indice);
                Log.i(TAG, "Foto id: " + fotoId + ", Indice: " + indice);
                Log.i(TAG, "Fotos Entrega " + entrega.getId() + ": " + fotos.size());
                Log.i(TAG, "Siguiente Foto: " + next_foto.getFile().getName());
                break;
            case FIRMA_CANCEL:
                Log.i(TAG, "Dialog response: firma cancel");
                break;
            case FIRMA_CONFIRM:
                Log.i(TAG, "Dialog response: firma confirm");
                // The bitmap is kept in firma, which unlocks the confirm check, and is also shown
                // in firmaImage, whose contents are what upload_firma sends.
                firma = intent.getParcelableExtra(EXTRA_FIRMA);
                firmaImage.setImageBitmap(firma);
                break;
        }
    }

    /**
     * Sends the signature as a multipart PNG part named "firma". Its success callback starts
     * upload_fotos, and its error callback shows an alert and stops the chain.
     */
    private void upload_firma() {
        Log.i(TAG, "Uploading firma ... ");
        String urlUpload = "https://delivery.example/api/firma/" + entrega.getIdString();
        VolleyMultipartRequest firmaRequest = new VolleyMultipartRequest(
                Request.Method.POST,
                urlUpload,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String response_string = new String(response.data);
                        Log.i(TAG, "Data onResponse: " + response_string);

                        upload_fotos();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String mensaje = "No se pudo enviar la firma, intente de nuevo";
                        Utils.showAlertFragment(mensaje, ProcesoEntregaFragment.this);
                    }
                }
        ) {
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                // The bytes come from what firmaImage currently shows, through
                // FotoUtils.imageViewToByte, and not from the firma field.
                params.put("firma", new DataPart("FIRMA.png", FotoUtils.imageViewToByte(firmaImage)));

                return params;
            }
        };

        // Passes 0 as the initial timeout, together with Volley's default retry count and backoff
        // multiplier.
        firmaRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        entregaFetch.addToRequestQueue(firmaRequest);
    }

    /**
     * Final step of the confirm chain: it uploads every photo in one multipart request, and only
     * its success shows the confirmation message.
     */
    private void upload_fotos() {
        Log.i(TAG, "Uploading fotos ... ");
        String urlUpload = "https://delivery.example/api/fotos/" + entrega.getIdString();
        VolleyMultipartRequest fotosRequest = new VolleyMultipartRequest(
                Request.Method.POST,
                urlUpload,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String response_string = new String(response.data);
                        Log.i(TAG, "Data onResponse: " + response_string);
                        String mensaje = "La entrega fué confirmada con éxito";
                        Utils.showMensajeFragment(mensaje, ProcesoEntregaFragment.this);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String mensaje = "No se pudieron enviar las fotos, intente de nuevo";
                        Utils.showAlertFragment(mensaje, ProcesoEntregaFragment.this);
                    }
                }
        ) {
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                int i = 0;
                // Parts are indexed by list position while file names use the photo id; for
                // example, photos with ids 7 and 9 become imagenes[0]=IMG_7.png and
                // imagenes[1]=IMG_9.png. An empty list sends no parts.
                for(Foto foto : fotos) {
                    // Each file is decoded through FotoUtils.getScaledBitmap with 800 and 600
                    // before being encoded, so the originals on disk are left unchanged.
                    Bitmap bitmap = FotoUtils.getScaledBitmap(foto.getFile().getPath(), 800, 600);
                    params.put("imagenes[" + i + "]", new DataPart("IMG_" + foto.getId() + ".png", FotoUtils.bitmapToByte(bitmap)));
                    i++;
                }

                return params;
            }
        };

        fotosRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        entregaFetch.addToRequestQueue(fotosRequest);
    }

    private void iraMain() {
        Intent main = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the current task's activities, so the back
        // button cannot return to this delivery.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
    }

    /**
     * One grid cell: it shows a scaled thumbnail and, when tapped, opens FotoFragment for that
     * photo, which reports back with DELETE_FOTO.
     */
    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Foto mFoto;
        private ImageView fotoView;

        public PhotoHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.entrega_proceso_photo_item, container, false));
            fotoView = (ImageView) itemView.findViewById(R.id.entrega_proceso_foto_view);

            itemView.setOnClickListener(this);
        }

        public void bindPhoto(Foto foto) {
            mFoto = foto;
            // The file is resolved again from EntregaLab on every bind, and the image is set only
            // when that file exists on disk.
            mFoto.setFile(EntregaLab.getInstance(getActivity()).getFotoFile(mFoto));

            if (mFoto.getFile() != null && mFoto.getFile().exists()) {
                Bitmap bitmap = FotoUtils.getScaledBitmap(mFoto.getFile().getPath(), getActivity());
                fotoView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives NO_POSITION while the item is being removed or laid out,
            // and the tap is ignored then so a stale index is never sent to the delete dialog.
            int indice = getAdapterPosition();
            if(indice != RecyclerView.NO_POSITION) {
                FragmentManager fm = getFragmentManager();
                FotoFragment dialog = FotoFragment.newInstace(mFoto.getId(), indice);
                dialog.setTargetFragment(ProcesoEntregaFragment.this, DELETE_FOTO);
                dialog.show(fm, DIALOG_FOTO);
            }
        }
    }

    /**
     * Keeps a reference to the caller's list instead of a copy, so the notify calls in the
     * fragment are what keep the grid in step with fotos.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        private List<Foto> mFotos;

        public PhotoAdapter(List<Foto> fotos) {
            mFotos = fotos;
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new PhotoHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            Foto foto = mFotos.get(position);
            holder.bindPhoto(foto);
        }

        @Override
        public int getItemCount() {
            return mFotos.size();
        }
    }
}
