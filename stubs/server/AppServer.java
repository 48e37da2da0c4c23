// Stand-in for the app's server, started by the tests: HTTPS on 127.0.0.1:443, keys in surefire's argLine.
package server;

import com.sun.net.httpserver.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.net.ssl.SSLContext;
import org.json.*;

public class AppServer {
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<JSONObject>> inboxes = new HashMap<>();
    private final HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    private long lastCreatedAt, count;
    public volatile int requests;

    public AppServer() throws Exception {
        http.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext("/api/notifications/pending", ex -> {
            byte[] out = pending(ex.getRequestHeaders().getFirst("Cookie"), ex.getRequestURI().getQuery())
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(out.length == 0 ? 401 : 200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
    }

    /** Returns the token of the "session" cookie that the web app's sign-in sets. */
    public synchronized String signIn(String user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    public synchronized void post(String user, String text) {
        lastCreatedAt = Math.max(System.currentTimeMillis(), lastCreatedAt + 1);
        inboxes.computeIfAbsent(user, u -> new ArrayList<>())
                .add(new JSONObject(Map.of("id", "m" + ++count, "text", text, "createdAt", lastCreatedAt)));
    }

    private synchronized String pending(String cookie, String query) {
        requests++;
        String user = cookie == null ? null : sessions.get(cookie.replaceAll(".*session=([^;]*).*", "$1"));
        if (user == null) return "";
        long after = Long.parseLong(query.replace("after=", ""));
        JSONArray list = new JSONArray();
        for (JSONObject m : inboxes.getOrDefault(user, List.of())) {
            if (m.optLong("createdAt") > after) list.put(m);
        }
        return new JSONObject(Map.of("notifications", list)).toString();
    }

    public void stop() {
        http.stop(0);
    }
}
