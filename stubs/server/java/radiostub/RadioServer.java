/*
 * Stand-in for the radio's servers, on this machine: the news API (GET /get-news,
 * GET /single-news/{ID} from news.json, POST /register-token), the now-playing API
 * (GET /current.php: the track on air by the clock from playlist.txt) and the audio streams
 * (GET /stream_64, /stream_128: endless bytes). Run alone with its main(), or in-process by the
 * tests and the start command.
 */
package radiostub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class RadioServer {

    private static final String[] STREAMS = {"/stream_64", "/stream_128"};
    private static RadioServer shared;

    /** The news items, as news.json gives them. */
    public final JsonArray news;
    /** Each registered token with its platform. */
    public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** Open connections per stream path. */
    public final Map<String, AtomicInteger> listeners = new ConcurrentHashMap<>();
    /** The clock that picks the track on air. */
    public volatile Clock clock = Clock.systemUTC();
    /** The tracks as playlist.txt gives them: artist, song, length in seconds; none is off air. */
    public final List<String[]> playlist = new CopyOnWriteArrayList<>();
    /** How many times the track on air was asked for. */
    public final AtomicInteger polls = new AtomicInteger();

    private RadioServer(int port, Path data) throws IOException {
        try (Reader reader = Files.newBufferedReader(data.resolve("news.json"), StandardCharsets.UTF_8)) {
            news = new JsonParser().parse(reader).getAsJsonArray();
        }
        for (String line : Files.readAllLines(data.resolve("playlist.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                playlist.add(line.split(";"));
            }
        }
        for (String stream : STREAMS) {
            listeners.put(stream, new AtomicInteger());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "radio-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/get-news", exchange -> {
            JsonObject answer = new JsonObject();
            answer.add("news", news);
            send(exchange, 200, answer);
        });
        server.createContext("/single-news/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/single-news/".length());
            for (JsonElement item : news) {
                if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                    JsonObject answer = new JsonObject();
                    answer.add("news", item);
                    send(exchange, 200, answer);
                    return;
                }
            }
            send(exchange, 404, status("not found"));
        });
        server.createContext("/register-token", this::registerToken);
        server.createContext("/current.php", exchange -> {
            polls.incrementAndGet();
            if (playlist.isEmpty()) {
                send(exchange, 503, status("off air"));
            } else {
                send(exchange, 200, onAir());
            }
        });
        server.createContext("/stream", this::stream);
        server.start();
    }

    /**
     * One server for the whole run: on the port of the system property stub.port, with news.json
     * and playlist.txt from the folder of stub.data.
     */
    public static synchronized RadioServer shared() throws IOException {
        if (shared == null) {
            shared = new RadioServer(Integer.getInteger("stub.port", 8089), Paths.get(System.getProperty("stub.data", "stubs/server")));
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        shared();
        System.out.println("radio stub server on port " + Integer.getInteger("stub.port", 8089));
    }

    private void registerToken(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, status("POST only"));
            return;
        }
        String token = null;
        int platform = 0;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
            if (pair[0].equals("token")) {
                token = value;
            } else if (pair[0].equals("platform")) {
                platform = Integer.parseInt(value);
            }
        }
        if (token == null || token.isEmpty()) {
            send(exchange, 400, status("no token"));
            return;
        }
        tokens.put(token, platform);
        send(exchange, 200, status("ok"));
    }

    /** The track that the clock falls in, the playlist played round the clock from the epoch. */
    private JsonObject onAir() {
        long total = 0;
        for (String[] track : playlist) {
            total += Long.parseLong(track[2]) * 1000;
        }
        long position = clock.millis() % total;
        for (String[] track : playlist) {
            long length = Long.parseLong(track[2]) * 1000;
            if (position < length) {
                JsonObject answer = new JsonObject();
                answer.addProperty("artist", track[0]);
                answer.addProperty("song", track[1]);
                answer.addProperty("refresh", length - position);
                return answer;
            }
            position -= length;
        }
        throw new IllegalStateException("the playlist changed");
    }

    /** Endless bytes at about 128 kbit/s until the listener goes. */
    private void stream(HttpExchange exchange) throws IOException {
        AtomicInteger count = listeners.get(exchange.getRequestURI().getPath());
        if (count == null) {
            send(exchange, 404, status("no such stream"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        exchange.sendResponseHeaders(200, 0);
        count.incrementAndGet();
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] chunk = new byte[2048];
            while (true) {
                out.write(chunk);
                out.flush();
                Thread.sleep(125);
            }
        } catch (IOException | InterruptedException gone) {
            // the listener closed the stream
        } finally {
            count.decrementAndGet();
            exchange.close();
        }
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
