// Stand-in for the courier app's delivery API backend, used by tests and the start launcher.
// Serves the app's routes on 127.0.0.1 port 443 (HTTPS) from stubs/server/data.json, keeping state
// in memory and recording every request so tests can check what the app sent; a test may make a
// route fail once, as a failing server would.
package deliveryapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;

public final class DeliveryApiServer {
    private static final String[] FIELDS = {"id", "status", "updated_at", "created_at", "dest_nombre",
            "dest_calle", "dest_colonia", "orig_calle", "orig_colonia"};
    private static final Pattern CHANGE = Pattern.compile("/api/entregas/(confirm|cancel)/(\\d+)");
    private static final Pattern UPLOAD = Pattern.compile("/api/(firma|fotos)/(\\d+)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static boolean started;
    private static final List<String> requests = new ArrayList<>();
    private static final List<Map<String, String>> usuarios = new ArrayList<>();
    private static final Map<Integer, Map<String, String>> entregas = new LinkedHashMap<>();
    private static final List<Map<String, String>> clientes = new ArrayList<>();
    private static final Map<String, List<Part>> partes = new LinkedHashMap<>();
    private static final Map<String, Integer> fallas = new LinkedHashMap<>();

    private DeliveryApiServer() {}

    public static final class Part {
        public final String name;
        public final String fileName; // null for a text part
        public final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** Starts the server once per JVM (idempotent; later calls do nothing). */
    public static synchronized void start() {
        if (started) return;
        loadData(System.getProperty("deliveryapi.data", "stubs/server/data.json"));
        // Servers made from a daemon thread get daemon dispatcher threads, so they never keep a JVM alive.
        Thread t = new Thread(DeliveryApiServer::bindAll, "deliveryapi-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    /** Each request received so far, as "METHOD /path" (e.g. "POST /api/login"), in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Current state of one delivery as a copy of its fields (plus the form fields of its last confirm/cancel), or null. */
    public static synchronized Map<String, String> entrega(int id) {
        Map<String, String> e = entregas.get(id);
        return e == null ? null : new LinkedHashMap<>(e);
    }

    /** Parts received by the multipart POSTs to /api/firma/{id} (kind "firma") or /api/fotos/{id} (kind "fotos"), in order. */
    public static synchronized List<Part> partes(String kind, int id) {
        return new ArrayList<>(partes.getOrDefault(kind + "/" + id, new ArrayList<>()));
    }

    /** The next request to this path (e.g. "/api/firma/5") answers with this error status and changes nothing. */
    public static synchronized void fallar(String path, int status) {
        fallas.put(path, status);
    }

    private static void loadData(String path) {
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement u : root.getAsJsonArray("usuarios")) usuarios.add(strings(u.getAsJsonObject()));
            for (JsonElement e : root.getAsJsonArray("entregas")) {
                Map<String, String> m = strings(e.getAsJsonObject());
                entregas.put(Integer.parseInt(m.get("id")), m);
            }
            for (JsonElement c : root.getAsJsonArray("clientes")) clientes.add(strings(c.getAsJsonObject()));
        } catch (IOException e) {
            throw new IllegalStateException("deliveryapi: cannot read data file " + path, e);
        }
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    private static void bindAll() {
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "deliveryapi");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            s.createContext("/", DeliveryApiServer::handle);
            s.setExecutor(pool);
            s.start();
        } catch (BindException e) {
            System.err.println("deliveryapi: port 443 already in use, assuming it is already served");
        } catch (Exception e) {
            throw new IllegalStateException("deliveryapi: cannot start on port 443", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Object[] answer = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), contentType, body);
            byte[] out = GSON.toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders((Integer) answer[0], out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** Returns {status, JSON body object}. */
    private static synchronized Object[] answer(String method, String path, String contentType, byte[] body) {
        requests.add(method + " " + path);
        Integer falla = fallas.remove(path);
        if (falla != null) return error(falla, "servidor", "Falla del servidor");
        boolean post = method.equals("POST");
        Matcher change = CHANGE.matcher(path);
        Matcher upload = UPLOAD.matcher(path);
        if (post && path.equals("/api/login")) {
            Map<String, String> form = form(body);
            for (Map<String, String> u : usuarios) {
                if (u.get("usuario").equals(form.get("usuario")) && u.get("clave").equals(form.get("clave"))) {
                    return new Object[] {200, Map.of("usuario", Map.of("usuario", u.get("usuario")))};
                }
            }
            return error(200, "clave", "Usuario o clave incorrectos");
        } else if (method.equals("GET") && path.equals("/api/entregas")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> e : entregas.values()) {
                Map<String, String> m = new LinkedHashMap<>();
                for (String f : FIELDS) m.put(f, e.get(f));
                list.add(m);
            }
            return new Object[] {200, Map.of("entregas", list)};
        } else if (method.equals("GET") && path.equals("/api/clientes")) {
            return new Object[] {200, Map.of("clientes", clientes)};
        } else if (post && change.matches()) {
            Map<String, String> e = entregas.get(Integer.parseInt(change.group(2)));
            if (e == null) return error(404, "id", "La entrega " + change.group(2) + " no existe");
            Map<String, String> form = form(body);
            form.remove("id");
            e.putAll(form);
            e.put("status", change.group(1).equals("confirm") ? "entregado" : "cancelado");
            e.put("updated_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return new Object[] {200, Map.of("entrega", new LinkedHashMap<>(e))};
        } else if (post && upload.matches()) {
            String boundary = contentType == null ? null : param(contentType, "boundary");
            if (boundary == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
                return error(400, "archivo", "Se esperaba multipart/form-data");
            }
            List<Part> parts = multipart(body, boundary);
            List<Map<String, Object>> recibidos = new ArrayList<>();
            for (Part p : parts) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("nombre", p.name);
                m.put("archivo", p.fileName);
                m.put("bytes", p.bytes.length);
                recibidos.add(m);
            }
            partes.computeIfAbsent(upload.group(1) + "/" + upload.group(2), k -> new ArrayList<>()).addAll(parts);
            return new Object[] {200, Map.of("recibidos", recibidos)};
        }
        return error(404, "ruta", "No existe " + method + " " + path);
    }

    private static Object[] error(int status, String elemento, String mensaje) {
        return new Object[] {status, Map.of("errores", List.of(Map.of("elemento", elemento, "mensaje", mensaje)))};
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Value of a header parameter such as boundary=... or name="...", or null. */
    private static String param(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may sit at the very start, without the CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start = indexOf(body, new byte[] {'\n'}, start) + 1; // rest of the delimiter line
            int next = indexOf(body, delim, start);
            int split = indexOf(body, headEnd, start);
            if (start == 0 || next < 0 || split < 0 || split > next) break;
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(20);
            }
            parts.add(new Part(param(disposition, "name"), param(disposition, "filename"),
                    Arrays.copyOfRange(body, split + 4, next)));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
