// Stand-in for the network-probe config service (api.gamesdk.example/sdk-hot-deploy) and a probe
// target (not part of the SDK): the config names targets on this same server.
package standin;

import com.calvalio.networkprobe.utils.AESUtils;

public final class ProbeConfigStandIn {

    public static final String HOST = "api.gamesdk.example";

    private ProbeConfigStandIn() {
    }

    static void register(StandInServer server) {
        server.register(HOST, "/sdk-hot-deploy/netcheck/config/safe", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                // an HTTP and a download target, both on the host the request came to
                String target = "http://" + request.host + "/probe";
                String config = "{\"configs\":[{\"protocol\":1,\"host\":\"" + target + "\"},"
                        + "{\"protocol\":6,\"host\":\"" + target + "\"}],\"checkInfo\":{\"switchStatus\":0}}";
                return StandInServer.Response.json("{\"code\":0,\"data\":\"" + AESUtils.getInstance().encrypt(config) + "\"}");
            }
        });
        server.register(HOST, "/probe", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.text(200, "ok");
            }
        });
    }
}
