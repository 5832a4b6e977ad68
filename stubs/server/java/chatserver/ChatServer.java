package chatserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the customer-service server, which can't be had, on loopback. HTTP at baseUrl:
 * the SDK's login (action=SdkGuestLgn) and logout (action=SdkGuestLogout), the console's message
 * to a visitor (action=console&visitor_id=..&msg=..), and the files of a folder under /files/.
 * Socket.IO at socketUrl, on the "com_eiisys_sdk" event: {"cmd": "visitor_config", ..} is kept,
 * {"cmd": "chat_list", "visitor_id": ..} is answered with the visitor's messages, and
 * {"cmd": "exit_chat", "visitor_id": ..} is recorded. Each of these ties the socket to the visitor,
 * so that a console message reaches it as a "message" event.
 */
public class ChatServer {
    public final String baseUrl, socketUrl;
    /** The visitor ids given out. */
    public final Set<String> visitors = ConcurrentHashMap.newKeySet();
    /** The last config that the SDK sent, by visitor id. */
    public final Map<String, Map<String, Object>> visitorConfigs = new ConcurrentHashMap<>();
    /** The messages to each visitor, oldest first. */
    public final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    /** The visitors who left the chat. */
    public final Set<String> exits = ConcurrentHashMap.newKeySet();

    private final Map<String, SocketIOClient> sockets = new ConcurrentHashMap<>();
    private final File files;
    private final HttpServer http;
    private final SocketIOServer io;
    private final Gson gson = new Gson();

    public ChatServer(File files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/web";

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            config.setPort(free.getLocalPort());
        }
        io = new SocketIOServer(config);
        io.addEventListener("com_eiisys_sdk", Map.class, (client, data, ack) -> onSdkMessage(client, data));
        io.start();
        socketUrl = "http://127.0.0.1:" + config.getPort();
    }

    public void stop() {
        io.stop();
        http.stop(0);
    }

    private void onSdkMessage(SocketIOClient client, Map<?, ?> data) {
        String visitorId = String.valueOf(data.get("visitor_id"));
        sockets.put(visitorId, client);
        switch (String.valueOf(data.get("cmd"))) {
            case "visitor_config":
                visitorConfigs.put(visitorId, new HashMap<>((Map<String, Object>) data));
                break;
            case "chat_list":
                Map<String, Object> answer = new HashMap<>();
                answer.put("cmd", "chat_list");
                answer.put("visitor_id", visitorId);
                answer.put("messages", messages.getOrDefault(visitorId, Collections.emptyList()));
                client.sendEvent("com_eiisys_sdk", answer);
                break;
            case "exit_chat":
                exits.add(visitorId);
                break;
            default:
                break;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            File file = new File(files, new File(path).getName());
            if (!file.isFile()) {
                reply(exchange, 404, new byte[0]);
            } else {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Map<String, Object> answer = new HashMap<>();
        switch (query.getOrDefault("action", "")) {
            case "SdkGuestLgn":
                if (query.getOrDefault("arg", "").isEmpty()) {
                    answer.put("code", 1);
                    answer.put("msg", "arg is empty");
                    break;
                }
                String visitorId = query.get("token");
                // type 0 logs in a known visitor again; anyone else is a new visitor.
                if (!"0".equals(query.get("type")) || !visitors.contains(visitorId)) {
                    visitorId = "v" + UUID.randomUUID().toString().replace("-", "");
                    visitors.add(visitorId);
                }
                answer.put("code", 0);
                answer.put("visitor_id", visitorId);
                break;
            case "SdkGuestLogout":
                answer.put("code", 0);
                break;
            case "console":
                post(query.get("visitor_id"), query.get("msg"));
                answer.put("code", 0);
                break;
            default:
                reply(exchange, 404, new byte[0]);
                return;
        }
        reply(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** An agent's message to a visitor: kept, and pushed to the visitor's socket when connected. */
    private void post(String visitorId, String text) {
        Map<String, Object> message = new HashMap<>();
        message.put("from", "agent");
        message.put("content", text);
        messages.computeIfAbsent(visitorId, id -> Collections.synchronizedList(new ArrayList<>())).add(message);
        SocketIOClient client = sockets.get(visitorId);
        if (client != null && client.isChannelOpen()) {
            client.sendEvent("message", message);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
