// Stand-in server for tests and the example run (not part of the SDK); see the class comment.
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud archive server (api.example/cloud-storage), the server side of the
 * protocol GSCloudStorage describes: it registers users, keeps each user's two archive slots in
 * memory and returns, replaces and deletes archives. StandInServer.start registers it for
 * api.example/cloud-storage.
 */
public class CloudArchiveServer implements StandInServer.Handler {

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

    static void register(StandInServer server) {
        server.register("api.example", "/cloud-storage", new CloudArchiveServer());
    }

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request request) {
        String path = request.path;
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = request.params();
        if ("register".equals(action)) {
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
                archive.content = request.body;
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
                    return new StandInServer.Response(200, "application/octet-stream", archives[slot].content);
                }
                archives[slot] = null;
                return json(0, "ok", null);
            }
            default:
                return json(404, "unknown call " + path, null);
        }
    }

    private StandInServer.Response register(Map<String, String> params) {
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

    private StandInServer.Response json(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return StandInServer.Response.json(gson.toJson(map));
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
