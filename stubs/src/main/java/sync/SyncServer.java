// Stand-in for the sync server that the mod's config/SyncManager talks to, which can't be reached here.
// Keeps per server key what each client posts (player, room code, position, cosmetics) and answers
// from it. Its paths and keys come from strings.StringDecoder, as the client's do. Listens on this
// machine's loopback, on the port given first on its command line (README: "Sync stand-in server").
package sync;

import static strings.StringDecoder.decode;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class SyncServer {
    /** Server key, then player uuid, then what that client posted last. */
    private final Map<String, Map<String, JsonObject>> clients = new LinkedHashMap<>();

    private SyncServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("sync stand-in listening on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
    }

    /** Starts on the loopback address; port 0 takes a free port. One thread answers, in order. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SyncServer state = new SyncServer();
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject reply;
        try {
            if (path.endsWith(decode(743))) {
                reply = profiles();
            } else {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                reply = post(path, request);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = null;
        }
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonObject profiles() {
        JsonArray list = new JsonArray();
        for (String serverKey : clients.keySet()) {
            JsonObject profile = new JsonObject();
            profile.addProperty(decode(744), serverKey);
            list.add(profile);
        }
        JsonObject reply = new JsonObject();
        reply.add(decode(743), list);
        return reply;
    }

    private JsonObject post(String path, JsonObject request) {
        String serverKey = request.get(decode(754)).getAsString();
        JsonObject player = request.getAsJsonObject(decode(755));
        String uuid = player.get(decode(739)).getAsString();
        Map<String, JsonObject> onServer = clients.computeIfAbsent(serverKey, key -> new LinkedHashMap<>());
        JsonObject self = onServer.computeIfAbsent(uuid, key -> new JsonObject());
        self.add(decode(755), player);
        for (String key : new String[] {decode(360), decode(752), decode(659)}) {
            if (request.has(key)) self.add(key, request.get(key));
        }
        // The account request opens a room with a new code; rename and position posts carry the code.
        if (path.endsWith(decode(745)) && !self.has(decode(360))) {
            self.addProperty(decode(360), UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT));
        } else if (path.endsWith(decode(747))) {
            self.remove(decode(360));
        }
        return reply(onServer, self);
    }

    /** Everyone on the server key is trusted, with their cosmetics; the room lists its members and their positions. */
    private static JsonObject reply(Map<String, JsonObject> onServer, JsonObject self) {
        JsonArray users = new JsonArray();
        JsonArray friends = new JsonArray();
        JsonArray markers = new JsonArray();
        for (JsonObject client : onServer.values()) {
            JsonObject player = client.getAsJsonObject(decode(755));
            JsonObject user = player.deepCopy();
            if (client.has(decode(659))) user.add(decode(659), client.get(decode(659)));
            users.add(user);
            if (!self.has(decode(360)) || !self.get(decode(360)).equals(client.get(decode(360)))) continue;
            friends.add(player);
            if (!client.has(decode(752))) continue;
            JsonObject marker = client.getAsJsonObject(decode(752)).deepCopy();
            marker.add(decode(766), player.get(decode(343)));
            marker.add(decode(767), player.get(decode(739)));
            markers.add(marker);
        }
        JsonObject reply = new JsonObject();
        reply.add(decode(738), users);
        if (self.has(decode(360))) {
            JsonObject session = new JsonObject();
            session.add(decode(360), self.get(decode(360)));
            session.add(decode(762), friends);
            session.add(decode(765), markers);
            reply.add(decode(337), session);
        }
        return reply;
    }
}
