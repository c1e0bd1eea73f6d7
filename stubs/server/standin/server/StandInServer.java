// Stand-in for the app's REST backend, which can't be had: a small working replacement on the JDK's
// HttpServer at 127.0.0.1. It serves the API under /VivaJacutinga/resources (Api, state in Store,
// seeded from stubs/server/seed.json or -Dstandin.seed), the admin endpoint under /VivaJacutinga/admin,
// and an S3 stand-in under /s3/<bucket>/<key> (PUT stores a file in memory, GET serves it back; a
// never-uploaded /s3/seed/<name>.png is a generated solid-colour picture for the seed's image URLs).
// Run: mvn -q test-compile exec:java -Dexec.mainClass=standin.server.StandInServer -Dexec.classpathScope=test
package standin.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    private record Blob(byte[] bytes, String type) {}

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private final Map<String, Blob> s3 = new ConcurrentHashMap<>();
    private volatile boolean verbose;

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the state of the seed file. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the stand-in server on port " + port, e);
        }
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            store = Store.load(Path.of(System.getProperty("standin.seed", "stubs/server/seed.json")), s3Url());
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        api = new Api(store);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/VivaJacutinga/", this::serveApi);
        http.createContext("/s3/", this::serveS3);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String apiUrl() { return "http://127.0.0.1:" + port() + Api.API; }

    public String s3Url() { return "http://127.0.0.1:" + port() + "/s3"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println("Stand-in backend running.");
        System.out.println("  API: " + server.apiUrl() + "   (-Dvivajacutinga.ws.url=" + server.apiUrl() + ")");
        System.out.println("  S3:  " + server.s3Url() + "   (-Dvivajacutinga.s3.url=" + server.s3Url() + ")");
        System.out.println("  Admin: POST http://127.0.0.1:" + server.port() + Api.ADMIN + "/inbox/responder {\"inboxId\":n,\"texto\":\"...\"}");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- API

    private void serveApi(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = raw.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(raw);
            synchronized (store) {
                out = api.handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
            }
        } catch (Api.Fail f) {
            status = f.status;
            out = f.getMessage();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            status = 400;
            out = "Requisição inválida: " + e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = "Erro interno do servidor: " + e;
        }
        boolean json = out instanceof JsonElement;
        String text = json ? new GsonBuilder().disableHtmlEscaping().create().toJson((JsonElement) out) : String.valueOf(out);
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        send(ex, status, text.getBytes(StandardCharsets.UTF_8),
                (json ? "application/json" : "text/plain") + "; charset=utf-8");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- S3 stand-in

    private void serveS3(HttpExchange ex) throws IOException {
        // Requests are taken without any signature or credential check, unlike S3, which rejects
        // unsigned requests to a bucket that is not public.
        String key = ex.getRequestURI().getPath().substring("/s3/".length());   // <bucket>/<key>
        String method = ex.getRequestMethod();
        if (verbose) System.out.println(method + " " + ex.getRequestURI());
        // POST is handled like PUT here and stores the raw body, unlike S3, where a POST upload is
        // a multipart form; either way the reply is 200 with an empty body and no ETag header,
        // which S3 returns for an upload.
        if (method.equals("PUT") || method.equals("POST")) {
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            s3.put(key, new Blob(bytes, type != null ? type : "application/octet-stream"));
            send(ex, 200, new byte[0], "text/plain");
            return;
        }
        // DELETE and every method other than GET and HEAD get 405 here, while S3 deletes the
        // object on DELETE.
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 405, "Método não permitido".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            return;
        }
        Blob blob = s3.get(key);
        if (blob == null && key.startsWith("seed/") && key.endsWith(".png")) blob = s3.computeIfAbsent(key, StandInServer::placeholderPng);
        if (blob == null) send(ex, 404, ("Objeto não encontrado: " + key).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        else send(ex, 200, blob.bytes, blob.type);
    }

    /** A 64x64 PNG of one colour picked from the name. */
    private static Blob placeholderPng(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Blob(png.toByteArray(), "image/png");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
