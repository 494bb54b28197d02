/*
 * Feeds EntregaFetch's parsers JSON strings directly, with no requests, and pins how each reacts
 * to bad items. Deliveries keep what came before a bad one, clients give null, users are read only
 * from a nested object, and failures skip incomplete entries.
 */
package com.example.omar.entregas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 18: parsing the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class EntregaFetchTest {

    private EntregaFetch fetch;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        fetch = EntregaFetch.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String entrega(String id) {
        // A null id leaves the "id" key out entirely, which is what makes an item bad.
        return "{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"status\":\"activo\",\"updated_at\":\"u\",\"created_at\":\"c\",\"dest_nombre\":\"n\","
                + "\"dest_calle\":\"dc\",\"dest_colonia\":\"dl\",\"orig_calle\":\"oc\",\"orig_colonia\":\"ol\"}";
    }

    @Test
    public void entregasKeepTheItemsBeforeABadOneAndBadClientesGiveNull() {
        // Items 7, bad, 9: only 7 survives, so parsing stops at the first bad item and drops
        // everything after it.
        List<Entrega> entregas = fetch.fetchEntregas("{\"entregas\":[" + entrega("7") + "," + entrega(null) + "," + entrega("9") + "]}");
        assertEquals(1, entregas.size());
        assertEquals(7, entregas.get(0).getId());
        assertEquals("ol", entregas.get(0).getRemitenteColonia());

        List<Cliente> clientes = fetch.fetchClientes("{\"clientes\":[{\"id\":\"15\",\"nombre\":\"Norte\"}]}");
        assertEquals("Norte", clientes.get(0).getNombre());
        // Unlike deliveries, one client without nombre makes the whole result null.
        assertNull(fetch.fetchClientes("{\"clientes\":[{\"id\":\"15\",\"nombre\":\"Norte\"},{\"id\":\"16\"}]}"));

        // Text that is not JSON still gives an empty delivery list, while a missing clientes key
        // gives null.
        assertTrue(fetch.fetchEntregas("<html>").isEmpty());
        assertNull(fetch.fetchClientes("{}"));
    }

    @Test
    public void usuarioIsReadFromTheNestedObjectOnly() {
        assertEquals("ana", fetch.fetchUsuario("{\"usuario\":{\"usuario\":\"ana\"}}").getUsuario());
        // A Usuario object still comes back here; its name is null when usuario is not a nested
        // object.
        assertNull(fetch.fetchUsuario("{\"usuario\":\"ana\"}").getUsuario());
        assertNull(fetch.fetchUsuario("{\"errores\":[]}").getUsuario());
    }

    @Test
    public void fallosNeedElementoAndMensaje() {
        List<Fallo> fallos = fetch.fetchFallos("{\"errores\":[{\"elemento\":\"clave\",\"mensaje\":\"incorrecta\"},{\"mensaje\":\"sin elemento\"}]}");
        assertEquals(1, fallos.size());
        assertEquals("clave", fallos.get(0).getElemento());
        assertEquals("incorrecta", fallos.get(0).getMensaje());
    }
}
