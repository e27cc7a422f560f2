// Stand-in for the app's live-chat server, which cannot be had: a socket.io server (netty-socketio)
// that puts each client in the room it joins, relays its messages to the room and its likes to the
// others there, and keeps each message in the state's "chatHistory" (answered by LiveApis.chatHistory).
package stub.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class ChatServer {
    private static SocketIOServer server;
    private static boolean started;

    private ChatServer() {
    }

    /**
     * Starts once per JVM, on 127.0.0.1 and the port of the app's socket setting. Netty takes a few
     * seconds to come up, so it does on a thread of its own and the HTTP stand-in need not wait.
     */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread thread = new Thread(ChatServer::listen, "chat-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static void listen() {
        Configuration config = new Configuration();
        config.setHostname(BackendServer.HOST);
        config.setPort(URI.create(com.velmetia.middleplugin.utils.AppConfig.SOCKET_URL).getPort());
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        // joinRoom {userId, userName (URL-encoded), facePhoto, roomId}: the room greets the newcomer.
        server.addEventListener("joinRoom", Map.class, (client, data, ack) -> {
            String roomId = String.valueOf(data.get("roomId"));
            client.set("userId", String.valueOf(data.get("userId")));
            client.set("userName", decode(String.valueOf(data.get("userName"))));
            client.set("facePhoto", String.valueOf(data.get("facePhoto")));
            client.set("roomId", roomId);
            client.joinRoom(roomId);
            server.getRoomOperations(roomId).sendEvent("sys", (String) client.get("userName"));
        });
        // message {msgContent}: kept in the history, then sent to the whole room with its sender.
        server.addEventListener("message", Map.class, (client, data, ack) -> {
            String roomId = client.get("roomId");
            if (roomId == null) {
                return;
            }
            long now = System.currentTimeMillis();
            String content = String.valueOf(data.get("msgContent"));
            JsonObject log = new JsonObject();
            log.addProperty("roomId", roomId);
            log.addProperty("ts", now / 1000);
            log.addProperty("msgContent", content);
            log.addProperty("userName", (String) client.get("userName"));
            log.addProperty("facePhoto", (String) client.get("facePhoto"));
            log.addProperty("userId", (String) client.get("userId"));
            synchronized (BackendServer.class) {
                BackendServer.list("chatHistory").add(log);
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("msgContent", encode(content));
            message.put("userName", encode(client.get("userName")));
            message.put("facePhoto", client.get("facePhoto"));
            message.put("userId", client.get("userId"));
            message.put("msgTime", now);
            server.getRoomOperations(roomId).sendEvent("message", message);
        });
        // zan: the others in the room are told who liked; the sender shows its own like itself.
        server.addEventListener("zan", Map.class, (client, data, ack) -> {
            String roomId = client.get("roomId");
            if (roomId != null) {
                server.getRoomOperations(roomId).sendEvent("zan", client, (String) client.get("userId"));
            }
        });
        server.start();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
