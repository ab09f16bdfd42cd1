package standin;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud archive server (api.example/cloud-storage), the server side of the
 * protocol GSCloudStorage describes: it registers users, keeps each user's two archive slots in
 * memory and returns, replaces and deletes archives. It is not tied to a transport: hand it the
 * method, the request target (path and query) and the body.
 */
public class CloudArchiveServer {

    /** One answer: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class Archive {
        String id;
        String title;
        String desc;
        long time;
        byte[] content;
    }

    private static final int SLOTS = 2;
    private final Gson gson = new Gson();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Archive[]> slots = new HashMap<>();
    private int nextId = 1;

    public synchronized Reply handle(String method, String target, byte[] body) {
        URI uri = URI.create(target);
        String path = uri.getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parse(uri.getRawQuery());
        if ("register".equals(action) && "POST".equals(method)) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            return register(params);
        }
        Archive[] archives = slots.get(users.get(params.get("token")));
        if (archives == null) {
            return json(401, "unknown token", null);
        }
        switch (action) {
            case "archives": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < SLOTS; i++) {
                    if (archives[i] != null) {
                        list.add(describe(archives[i], i));
                    }
                }
                Map<String, Object> data = new HashMap<>();
                data.put("archives", list);
                return json(0, "ok", data);
            }
            case "upload": {
                // the first empty slot, else the one holding the oldest archive
                int slot = -1;
                for (int i = 0; i < SLOTS && slot < 0; i++) {
                    if (archives[i] == null) {
                        slot = i;
                    }
                }
                if (slot < 0) {
                    slot = archives[0].time <= archives[1].time ? 0 : 1;
                }
                Archive archive = new Archive();
                archive.id = "archive-" + nextId++;
                archive.title = params.get("title");
                archive.desc = params.get("desc");
                archive.time = parseLong(params.get("time"));
                archive.content = body;
                archives[slot] = archive;
                return json(0, "ok", describe(archive, slot));
            }
            case "download":
            case "delete": {
                int slot = find(archives, params.get("id"));
                if (slot < 0) {
                    return json(404, "no archive " + params.get("id"), null);
                }
                if ("download".equals(action)) {
                    return new Reply(200, "application/octet-stream", archives[slot].content);
                }
                archives[slot] = null;
                return json(0, "ok", null);
            }
            default:
                return json(404, "unknown call " + path, null);
        }
    }

    private Reply register(Map<String, String> params) {
        String uid = params.get("channel_uid");
        if (uid == null || uid.isEmpty() || params.get("channel_token") == null || params.get("game_id") == null) {
            return json(400, "game_id, channel_uid and channel_token are required", null);
        }
        String user = params.get("game_id") + "/" + params.get("channel_id") + "/" + uid;
        if (!slots.containsKey(user)) {
            slots.put(user, new Archive[SLOTS]);
        }
        String token = UUID.randomUUID().toString();
        users.put(token, user);
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        return json(0, "ok", data);
    }

    private static int find(Archive[] archives, String id) {
        for (int i = 0; i < SLOTS; i++) {
            if (archives[i] != null && archives[i].id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, Object> describe(Archive archive, int slot) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", archive.id);
        map.put("title", archive.title);
        map.put("desc", archive.desc);
        map.put("slot", String.valueOf(slot + 1));
        map.put("size", archive.content.length);
        map.put("time", archive.time);
        return map;
    }

    private Reply json(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(map).getBytes(StandardCharsets.UTF_8));
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
