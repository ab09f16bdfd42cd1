// Stand-in for the log platform (line1-log.gamesdk.example) that Track reports to (not part of the SDK):
// it hands out the upload config and keeps the logs it receives, by topic.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TrackStandIn {

    public static final String HOST = "line1-log.gamesdk.example";

    /** The upload config answered as "data" to every config request; a test may change it. */
    public final Map<String, Object> config = new LinkedHashMap<>();
    private final Map<String, List<String>> logs = new LinkedHashMap<>();

    private TrackStandIn() {
        config.put("batchCount", 10);
        config.put("cacheThreshold", 20);
        config.put("interval", 15);
        config.put("localFactor", 2);
        config.put("logEnable", "true");
        config.put("logLevel", "4");
        config.put("maxinterval", 300);
    }

    private static TrackStandIn current;

    /** The log platform part of the running server. */
    public static synchronized TrackStandIn get() {
        return current;
    }

    static synchronized void register(StandInServer server) {
        final TrackStandIn platform = new TrackStandIn();
        current = platform;
        server.register(HOST, "/collector/admin/config", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                synchronized (platform) {
                    Map<String, Object> body = new LinkedHashMap<>();
                    body.put("code", 0);
                    body.put("data", new LinkedHashMap<>(platform.config));
                    return StandInServer.Response.json(SdkApiStandIn.toJson(body));
                }
            }
        });
        server.register(HOST, "/collector/api/report", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return platform.report(request);
            }
        });
    }

    /** The logs received under the topic (each one JSON object's text), oldest first. */
    public synchronized List<String> logs(String topicId) {
        List<String> list = logs.get(topicId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    synchronized StandInServer.Response report(StandInServer.Request request) {
        String appId = request.header("appId");
        String topicId = request.header("topicId");
        if (appId == null || appId.isEmpty() || topicId == null || topicId.isEmpty()) {
            return StandInServer.Response.text(400, "appId and topicId headers are required");
        }
        JsonArray received;
        try {
            received = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("logs");
        } catch (RuntimeException e) {
            received = null;
        }
        if (received == null) {
            return StandInServer.Response.text(400, "body must be {\"logs\":[...]}");
        }
        List<String> list = logs.get(topicId);
        if (list == null) {
            list = new ArrayList<>();
            logs.put(topicId, list);
        }
        for (JsonElement log : received) {
            list.add(log.toString());
        }
        return StandInServer.Response.json("{\"code\":0,\"count\":" + received.size() + "}");
    }
}
