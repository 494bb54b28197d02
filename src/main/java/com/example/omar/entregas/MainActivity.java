/*
 * Entry screen that checks for a session and, when one exists, shows three tabs. The user name
 * comes from the "usuario" extra that LoginActivity sends, which is then stored through
 * EntregaLab; without that extra it comes from the name already stored there. With no name at all
 * it redirects to LoginActivity before building any views. Otherwise it warns when offline and
 * connects a three-page adapter to the ViewPager and TabLayout. The logout menu item clears the
 * stored user and returns to the login screen.
 */
package com.example.omar.entregas;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    static final String KEY_SESION = "sesion";
    static final String KEY_USUARIO = "usuario";

    protected static final String TAG = MainActivity.class.getSimpleName();

    private SectionsPagerAdapter adapter;
    private ViewPager pager;
    private TabLayout tabs;
    private EntregaLab entregaLab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        entregaLab = EntregaLab.getInstance(this);
        String usuarioWs = entregaLab.getUsuario();

        // A fresh login replaces any stored user, and it stays stored for later launches.
        String loged = getIntent().getStringExtra("usuario");
        if (loged != null) {
            usuarioWs = loged;
            entregaLab.setUsuario(usuarioWs);
        }

        // Returning right after starting the login screen skips the pager setup, so adapter, pager
        // and tabs stay null in that case.
        if (usuarioWs == null) {
            iraLogin();
            return;
        }

        Log.i(TAG, "Usuario: "+usuarioWs);

        // This is only a warning: the tabs are still built without a network.
        if (!existeRed()) {
            Toast.makeText(this, "No hay acceso a la red",
                    Toast.LENGTH_LONG).show();
        }

        adapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        pager = (ViewPager)findViewById(R.id.main_viewpager);
        tabs = (TabLayout)findViewById(R.id.main_tabs);

        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
    }

    private void iraLogin() {
        Intent intent =
                new Intent(this, LoginActivity.class);
        // Clearing the task means Back from the login screen cannot reopen this activity after a
        // logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private boolean existeRed() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();

        return netinfo != null && netinfo.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.accion_logout) {
            entregaLab.clearUsuario();
            iraLogin();
        }
        // Super is still called after a logout, and its result is what this method returns.
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow getItem's order: 0 Entregas, 1 Colectas, 2 Clientes; any other
            // position gets null, which a getCount of 3 never asks for.
            switch (position) {
                case 0:
                    return "Entregas";
                case 1:
                    return "Colectas";
                case 2:
                    return "Clientes";
            }
            return null;
        }

        public SectionsPagerAdapter(FragmentManager fm, Context c) {
            super(fm);
            context = c;
        }

        public View getTabView(int position) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.activity_fragment, null);
            return v;
        }

        /**
         * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
         * that position, so each call returns a new instance.
         */
        @Override
        public Fragment getItem(int position) {
            // Colectas has no screen yet: an empty page.
            switch (position) {
                case 0:
                    return new EntregasFragment();
                case 1:
                    return new Fragment();
                case 2:
                    return new ClientesFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
