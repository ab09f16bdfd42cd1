// Stand-in for the SDK's own server (not part of the SDK): the API under /api/client/ on any host
// (Constants.httpList), device uploads and collect reports. Answers are computed from the requests
// and from the accounts, tokens and orders this server has seen.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkApiStandIn {

    public static final String API = "/api/client/";

    /** A platform account, made at its first open-id login. A non-zero code is answered to each login. */
    public static final class Account {
        public final String channelUid;
        public final String userId;
        public int age = 18;
        /** The real-name flag answered at login: 1 verified, 0 not. */
        public int authStats = 1;
        public int code;
        public String message = "";
        public long closeTime;
        public final List<Map<String, Object>> orders = new ArrayList<>();

        Account(String channelUid, String userId) {
            this.channelUid = channelUid;
            this.userId = userId;
        }
    }

    /** Protocol settings answered to every game. */
    public final Map<String, Object> protocol = new LinkedHashMap<>();
    /** Games whose heartbeat client (DC) is switched off in the SDK config. */
    public final List<String> dcOffGames = new ArrayList<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private int sequence;

    private SdkApiStandIn() {
        protocol.put("privacy_switch", 1);
        protocol.put("privacy_pop_switch", 0);
        protocol.put("user_agreement_switch", 1);
        protocol.put("user_pop_switch", 0);
        protocol.put("protocol_version", 1);
        protocol.put("reminder_pop_switch", 0);
        protocol.put("privacy_url", "https://game.sdkvendor.example/uosdk_privacy/h5/");
    }

    private static SdkApiStandIn current;

    /** The SDK API part of the running server. */
    public static synchronized SdkApiStandIn get() {
        return current;
    }

    static synchronized void register(StandInServer server) {
        final SdkApiStandIn api = new SdkApiStandIn();
        current = api;
        server.register(null, API, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return api.answer(request);
            }
        });
        StandInServer.Handler ok = new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.json("{\"code\":0,\"message\":\"ok\"}");
            }
        };
        server.register("infoc.example", "/", ok);
        server.register("device1.sdk-host.example", "/device/", ok);
        server.register("device3.sdk-host.example", "/device/", ok);
    }

    /** The account of a channel uid, made if new. */
    public synchronized Account account(String channelUid) {
        Account account = accounts.get(channelUid);
        if (account == null) {
            account = new Account(channelUid, String.valueOf(100001 + accounts.size()));
            accounts.put(channelUid, account);
        }
        return account;
    }

    synchronized StandInServer.Response answer(StandInServer.Request request) {
        String call = request.path.substring(API.length());
        Map<String, String> p = request.params();
        if (isEmpty(p.get("game_id")) || isEmpty(p.get("sign"))) {
            return StandInServer.Response.text(400, "game_id and sign are required");
        }
        switch (call) {
            case "protocol":
                return ok(new LinkedHashMap<>(protocol));
            case "hot_config": {
                // the domain that served this call goes first in the client's list
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("domains", request.scheme + "://" + request.header("Host"));
                return ok(data);
            }
            case "config": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("dc_switch", dcOffGames.contains(p.get("game_id")) ? 0 : 1);
                return ok(data);
            }
            case "report":
                return ok(new LinkedHashMap<String, Object>());
            case "login.openid":
                return login(p);
            default:
                break;
        }
        Account account = tokens.get(p.get("access_token"));
        if (account == null) return error(500004, "登录已失效，请重新登录");
        switch (call) {
            case "order.create":
                return createOrder(account, p);
            case "order.history":
                return history(account, p);
            case "unregister.init": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("ret", "账号 " + account.userId + " 注销后，游戏数据将无法恢复。");
                return ok(data);
            }
            case "unregister.apply": {
                if (account.closeTime > 0) return error(500101, "账号注销中");
                account.closeTime = System.currentTimeMillis() / 1000 + 15 * 24 * 3600;
                account.code = 500101;
                account.message = "账号注销中";
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("tips", "账号将于15天后注销");
                data.put("voucher_no", "V" + account.userId + (++sequence));
                data.put("close_time", account.closeTime);
                return ok(data);
            }
            default:
                return StandInServer.Response.text(404, "unknown call " + call);
        }
    }

    private StandInServer.Response login(Map<String, String> p) {
        String uid = p.get("uid");
        String session = p.get("session_id");
        if (isEmpty(uid) || isEmpty(session)) return error(500002, "渠道账号校验失败");
        Account account = account(uid);
        if (account.code != 0) return error(account.code, account.message);
        String token = "tk" + account.userId + "_" + (++sequence);
        tokens.put(token, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", account.userId);
        data.put("access_token", token);
        data.put("age", account.age);
        data.put("auth_stats", account.authStats);
        data.put("server_time", System.currentTimeMillis() / 1000);
        return ok(data);
    }

    private StandInServer.Response createOrder(Account account, Map<String, String> p) {
        int fee = parseInt(p.get("total_fee"), 0);
        if (fee <= 0) return error(500005, "订单金额错误");
        if (account.age < 18 && fee > 5000) return error(500015, "根据未成年人保护规定，单笔充值不能超过50元");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order_no", "BS" + account.userId + (++sequence));
        order.put("out_trade_no", p.get("out_trade_no"));
        order.put("product_id", p.get("product_id"));
        order.put("subject", p.get("subject"));
        order.put("money", fee);
        order.put("status", 0);
        order.put("create_time", System.currentTimeMillis() / 1000);
        account.orders.add(order);
        return ok(order);
    }

    private StandInServer.Response history(Account account, Map<String, String> p) {
        long since = System.currentTimeMillis() / 1000 - parseInt(p.get("query_period"), 30) * 24L * 3600;
        int max = Math.max(1, parseInt(p.get("max_results"), 20));
        int from = parseInt(p.get("page_token"), 0);
        List<Object> list = new ArrayList<>();
        int i = from;
        for (; i < account.orders.size() && list.size() < max; i++) {
            Map<String, Object> order = account.orders.get(i);
            if ((Long) order.get("create_time") >= since) list.add(order);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("has_more", i < account.orders.size());
        data.put("next_page_token", i < account.orders.size() ? String.valueOf(i) : "");
        return ok(data);
    }

    private static StandInServer.Response ok(Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("message", "ok");
        body.putAll(data);
        return StandInServer.Response.json(toJson(body));
    }

    private static StandInServer.Response error(int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        return StandInServer.Response.json(toJson(body));
    }

    /** JSON text of maps, lists, strings, numbers and booleans. */
    public static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(item));
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value == null) {
            sb.append("null");
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
