// Stand-in for the attribute config service (api.gamesdk.example/sdk-hot-deploy/businessPath/client/config,
// not part of the SDK): answers the config set here in the form AttriConfigResponse reads.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AttriConfigStandIn {

    public static final String HOST = "api.gamesdk.example";

    /** The attribute codes the device must withhold; a test may add some. */
    public final List<Integer> blockedField = new ArrayList<>();
    /** Code lists by key. */
    public final Map<String, List<Integer>> paramsMap = new LinkedHashMap<>();
    /** Which request path uses which key: maps with "pathName" and "paramsKey". */
    public final List<Map<String, String>> dataList = new ArrayList<>();

    private AttriConfigStandIn() {
    }

    private static AttriConfigStandIn current;

    /** The attribute config part of the running server. */
    public static synchronized AttriConfigStandIn get() {
        return current;
    }

    static synchronized void register(StandInServer server) {
        final AttriConfigStandIn service = new AttriConfigStandIn();
        current = service;
        server.register(HOST, "/sdk-hot-deploy/businessPath/client/config", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return service.answer(request);
            }
        });
    }

    synchronized StandInServer.Response answer(StandInServer.Request request) {
        String gameId = request.param("gameId");
        String productId = request.param("productId");
        if (gameId == null || gameId.isEmpty() || productId == null || productId.isEmpty()) {
            return StandInServer.Response.text(400, "gameId and productId are required");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("blockedField", new ArrayList<>(blockedField));
        data.put("paramsMap", new LinkedHashMap<>(paramsMap));
        data.put("dataList", new ArrayList<>(dataList));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("data", data);
        return StandInServer.Response.json(SdkApiStandIn.toJson(body));
    }
}
