// A small in-memory stand-in of the game's server, for running and testing the app.
// It answers every path the app calls with the app's {"status": ..., "data": ...} replies,
// computed from the requests on a state loaded from the classpath resource /seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * The HTTP side of the stand-in: every path under /img/ answers a small PNG (players and crests in
 * different colours); every other path goes to {@link Routes}. Answers are always HTTP 200.
 * The app sends the token of its login in the "token" header.
 */
public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Routes routes;
    private final byte[] playerImage = png(0x2E7D32);
    private final byte[] clubImage = png(0x1565C0);

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool();
        routes = new Routes(Game.fromSeedResource(), baseUrl());
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in with a fresh state from /seed.json; port 0 takes a free port. */
    public static StandInServer start(int port) {
        try {
            StandInServer standIn = new StandInServer(port);
            standIn.server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://localhost:PORT", the address to give the app as its BASEURL. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Port from args[0] (default 8080); prints the base URL and serves until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer standIn = start(port);
        System.out.println(standIn.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(exchange, "image/png", path.startsWith("/img/club/") ? clubImage : playerImage);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Routes.Reply reply;
            try {
                reply = routes.handle(path, exchange.getRequestHeaders().getFirst("token"), body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Routes.error("Error interno del servidor");
            }
            JsonObject json = new JsonObject();
            json.addProperty("status", reply.status());
            json.add("data", reply.data());
            send(exchange, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
