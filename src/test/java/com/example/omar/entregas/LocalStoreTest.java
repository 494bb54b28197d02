/*
 * Checks the local store under Robolectric: EntregaLab's delivery and photo records and its stored
 * user name, and LoginLab's favourites list. Each test starts from AppDriver.freshApp() and then
 * reads and writes through the EntregaLab singleton for the application context.
 */
package com.example.omar.entregas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.example.omar.entregas.login.LoginLab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Job 17: EntregaLab's SQLite tables and LoginLab's stored values. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private Context context;
    private EntregaLab lab;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        context = RuntimeEnvironment.getApplication();
        lab = EntregaLab.getInstance(context);
    }

    /**
     * Only the id, the estado and a name derived from the id are set, e.g. id 40 gives "Nombre
     * 40", so each lookup can be matched to the id it was stored under.
     */
    private static Entrega entrega(int id, String estado) {
        Entrega entrega = new Entrega();
        entrega.setId(id);
        entrega.setEstado(estado);
        entrega.setDestinatarioNombre("Nombre " + id);
        return entrega;
    }

    @Test
    public void entregasAreAddedFoundByTheirOwnIdAndUpdated() {
        assertNull(lab.getEntregaDB(40));
        lab.addEntrega(entrega(40, "activo"));
        lab.addEntrega(entrega(41, "activo"));
        // This is a new object that carries the same id 41, so the record is expected to be
        // replaced by id: the count stays 2 and only entrega 41 changes estado.
        lab.updateEntrega(entrega(41, "entregado"));

        assertEquals(2, lab.getEntregasDB().size());
        assertEquals("activo", lab.getEntregaDB(40).getEstado());
        assertEquals("Nombre 40", lab.getEntregaDB(40).getDestinatarioNombre());
        assertEquals("entregado", lab.getEntregaDB(41).getEstado());
    }

    @Test
    public void fotosTakeTheReservedIdBelongToTheirEntregaAndAreDeleted() {
        Foto foto = new Foto();
        // Consecutive calls are expected to reserve consecutive ids, n then n+1. The photo's file
        // name is expected to be "IMG_" followed by that id.
        foto.setId(lab.getNextFotoId());
        foto.setEntregaId(40);
        assertNull(lab.getFotoDB(foto.getId()));
        lab.addFoto(foto);
        Foto otra = new Foto();
        otra.setId(lab.getNextFotoId());
        otra.setEntregaId(41);
        lab.addFoto(otra);

        assertEquals(foto.getId() + 1, otra.getId());
        assertEquals(1, lab.getFotosDB(40).size());
        assertEquals(foto.getId(), lab.getFotosDB(40).get(0).getId());
        assertEquals("IMG_" + foto.getId(), lab.getFotoFile(foto).getName());

        // Deleting entrega 40's photo must leave the photo of entrega 41 in place.
        lab.deleteFoto(foto.getId());
        assertNull(lab.getFotoDB(foto.getId()));
        assertEquals(1, lab.getFotosDB(41).size());
    }

    @Test
    public void favoritosSurviveANewInstanceAndClearingTheSessionRemovesTheUser() throws Exception {
        List<String> favoritos = Arrays.asList("4", "5");
        LoginLab.getInstance(context).setFavoritos(favoritos);
        lab.setUsuario("repartidor");
        // A second freshApp runs here, and afterwards the favourites and the user name are
        // expected to be read back from storage.
        AppDriver.freshApp();
        assertEquals(favoritos, LoginLab.getInstance(context).getFavoritos());
        assertEquals("repartidor", EntregaLab.getInstance(context).getUsuario());

        EntregaLab.getInstance(context).clearUsuario();
        assertNull(EntregaLab.getInstance(context).getUsuario());
    }
}
