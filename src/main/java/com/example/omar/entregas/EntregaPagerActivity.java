/*
 * Shows deliveries one per page in a ViewPager, opening at the delivery whose id came in the
 * launching Intent. The page list starts empty and is filled by an asynchronous
 * EntregaLab.getEntregas response. The adapter holds the same list object, so appending to it and
 * notifying the adapter is what creates the pages. A button acts on the current page's delivery
 * according to its state, and the action bar subtitle follows the selected page.
 */
package com.example.omar.entregas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class EntregaPagerActivity extends AppCompatActivity implements Utils.DialogListener{

    protected static final String TAG = EntregaPagerActivity.class.getSimpleName();
    private static String EXTRA_ENTREGA_ID = "entrega_detalle_id";


    private ImageView proceso;
    private ViewPager pager;
    private EntregaPageAdapter adapter;
    private List<Entrega> entregas;
    private int entregaId;
    private EntregaLab.EntregaLabListener listener;

    /**
     * The id is a delivery id, matched against getId in onResponse, not a page position.
     */
    public static Intent newIntent(Context c, int id) {

        Intent intent = new Intent(c, EntregaPagerActivity.class);
        intent.putExtra(EXTRA_ENTREGA_ID ,id);
        return intent;

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.entrega_pager);

        // Defaults to 0 when the extra is missing; the pager then stays on the first page unless a
        // delivery has id 0.
        entregaId = getIntent().getIntExtra(EXTRA_ENTREGA_ID, 0);

        proceso =(ImageView)findViewById(R.id.entrega_proceso_accion);
        proceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // No page to act on until the entregas arrive.
                if (entregas.isEmpty()) {
                    return;
                }

                // The pager position indexes the same list the adapter pages over, so it picks the
                // visible delivery.
                Entrega entrega = entregas.get(pager.getCurrentItem());

                // Any state other than these three makes the tap do nothing.
                switch (entrega.getEstado()) {
                    case "activo":
                        Intent intent = ProcesoEntregaActivity.newIntent(EntregaPagerActivity.this, entrega.getId());
                        startActivity(intent);
                        break;
                    case "cancelado":
                        String mensaje = "Esta entrega fué cancelada en:\n" + entrega.getUpdated_at();
                        Utils.showMensaje(mensaje, EntregaPagerActivity.this);
                        break;
                    case "entregado":
                        mensaje = "Esta entrega fué completada en:\n" + entrega.getUpdated_at();
                        Utils.showMensaje(mensaje, EntregaPagerActivity.this);
                        break;
                }
                
            }
        });


        // Created here, before any click can run, because clicks arrive only after onCreate
        // returns.
        entregas = new ArrayList<>();

        FragmentManager fm = getSupportFragmentManager();
        pager = (ViewPager)findViewById(R.id.entrega_pager);
        adapter = new EntregaPageAdapter(fm, entregas);
        pager.setAdapter(adapter);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows the 1-based page number; page 0 shows "1".
                getSupportActionBar().setSubtitle(Integer.toString(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        listener = new EntregaLab.EntregaLabListener() {
            @Override
            public void onResponse(List<Entrega> entrgs) {
                Log.i(TAG, "entregas recibidas");

                // Appends to the shared list. Each activity instance asks for the list only once,
                // in onCreate.
                entregas.addAll(entrgs);
                adapter.notifyDataSetChanged();

                // Runs after the notify so the target page exists before setCurrentItem jumps to
                // it; the subtitle then shows the delivery id instead of the page number.
                for(int i = 0; i < entregas.size(); i++){

                    Entrega entrega = entregas.get(i);

                    if (entrega.getId() == entregaId){
                        pager.setCurrentItem(i);
                        getSupportActionBar().setSubtitle(entrega.getIdString());
                        break;
                    }

                }

            }

            @Override
            public void onError(String mensaje) {

            }
        };

        EntregaLab.getInstance(this).getEntregas(listener);

    }

    @Override
    public void onDialogResponse(int response, Intent intent) {

    }

    /**
     * FragmentStatePagerAdapter saves and destroys pages that are off screen and asks getItem
     * again when they return.
     */
    public class EntregaPageAdapter extends FragmentStatePagerAdapter{

        private List<Entrega> mEntregas;

        public EntregaPageAdapter(FragmentManager fm, List<Entrega> entregas){
            super(fm);
            mEntregas = entregas;
        }

        @Override
        public Fragment getItem(int position) {

            Entrega entrega = mEntregas.get(position);
            // Each page fragment is built from the delivery id alone.
            return EntregaFragment.newInstace(entrega.getId());

        }

        @Override
        public int getCount() {
            return mEntregas.size();
        }

    }


}
