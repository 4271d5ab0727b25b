/*
 * Stand-in for the app's own server, which can't be had here. It answers the URLs the app calls
 * with JSON in the shape of the app's model classes: State ("success", "failed" with a Message,
 * "unlogin" when a call needs a user and the usertoken is missing or unknown, "islatest" when the
 * client's cached copy is current), Message, Data and CurrentTimeStamp. State lives in memory,
 * seeded from seed.json beside this class; each area's Api registers its URLs and keeps its own
 * state, so what one call adds or changes the next call shows. Payments always stay unpaid.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quanolio.weicai.model.RespAccount;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    /** One area of the server: registers its URLs and keeps its own state. */
    public interface Api {
        void register(StubServer server);
    }

    /** Answers one URL: returns the Data of a "success" reply, or throws Failed. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Ends a call with State "failed" and this message. */
    public static class Failed extends RuntimeException {
        public Failed(String message) {
            super(message);
        }
    }

    /** A signed-up user: the sign-in data and the account the app shows. */
    public static class User {
        public String id;
        public String phone;
        /** As the app sends it: the md5 of the typed password. */
        public String password;
        public String token;
        public RespAccount.DataBean account = new RespAccount.DataBean();
        /** The user name may be changed once; true once it has been. */
        public boolean userNameModified;
    }

    /** One request: its URL, parameters and, for signed-in routes, its user. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public User user;
        /** The route another area registered earlier under the same URL: calls that aren't this area's go there. */
        public Route previous;
        private String version;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public long longParam(String name, long def) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Marks the answer with a data version; a client that sends it back as timestamp gets "islatest". */
        public void version(String version) {
            this.version = version;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final byte[] NO_BODY = new byte[0];

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonObject seed;
    public final List<User> users;
    public final String url;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        users = GSON.fromJson(seed.get("users"), new TypeToken<List<User>>() {}.getType());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = StubServer.class.getResourceAsStream("placeholder.png")) {
            files.put("img/placeholder.png", readAll(in));
        }
        for (Api api : apis()) {
            api.register(this);
        }
    }

    /** Every area of the server. */
    private static List<Api> apis() {
        List<Api> apis = new ArrayList<>();
        apis.add(new CommonApi());
        apis.add(new TurntableApi());
        apis.add(new LotteryApi());
        apis.add(new HomeApi());
        apis.add(new AccountApi());
        apis.add(new BallApi());
        apis.add(new ShopApi());
        return apis;
    }

    /** Starts a stand-in on a free port of this machine. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(0);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** A URL that any signed-in or anonymous user may call. */
    public void route(String path, Route route) {
        add(path, route);
        needsUser.put(path, false);
    }

    /** A URL that needs a signed-in user; without one the answer is "unlogin". */
    public void userRoute(String path, Route route) {
        add(path, route);
        // Shared with a route that anyone may call: each area's handler checks for its user.
        needsUser.put(path, needsUser.getOrDefault(path, true));
    }

    /** A URL that two areas answer: the later one gets each call first and hands on what isn't its own. */
    private void add(String path, Route route) {
        Route older = routes.get(path);
        routes.put(path, older == null ? route : call -> {
            call.previous = older;
            return route.handle(call);
        });
    }

    /** Serves fixed bytes (a picture, a page, a zip) under this path. */
    public void file(String path, byte[] content) {
        files.put(path, content);
    }

    /** This area's part of seed.json, read into the given type. */
    public <T> T seed(String section, Type type) {
        return GSON.fromJson(seed.get(section), type);
    }

    /** The placeholder picture's URL; every image the stand-in names points here. */
    public String image() {
        return url + "img/placeholder.png";
    }

    public User userByToken(String token) {
        for (User user : users) {
            if (user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** Signs a user in: a new token each time. */
    public String newToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] file = files.get(path);
        if (file != null) {
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip"
                    : "text/html; charset=utf-8";
            // A part of the file, as file servers answer "Range: bytes=first-[last]" (downloaders ask so).
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] ends = range.substring(6).split("-", -1);
                int first = Integer.parseInt(ends[0]);
                int last = ends[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(ends[1]), file.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
                send(exchange, 206, type, java.util.Arrays.copyOfRange(file, first, last + 1));
                return;
            }
            send(exchange, 200, type, file);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Route route = routes.get(path);
        if (route == null) {
            send(exchange, 404, "text/plain", NO_BODY);
            return;
        }
        Call call = new Call(path, params);
        call.user = userByToken(params.get("usertoken"));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (needsUser.get(path) && call.user == null) {
            reply.put("State", "unlogin");
            reply.put("Message", "请先登录");
        } else {
            try {
                Object data = route.handle(call);
                if (call.version != null && call.version.equals(params.get("timestamp"))) {
                    reply.put("State", "islatest");
                } else {
                    reply.put("State", "success");
                    reply.put("Data", data);
                }
                reply.put("Message", "");
                if (call.version != null) {
                    reply.put("CurrentTimeStamp", call.version);
                }
            } catch (Failed e) {
                reply.put("State", "failed");
                reply.put("Message", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("State", "exception");
                reply.put("Message", "服务器异常");
            }
        }
        if (!reply.containsKey("CurrentTimeStamp")) {
            reply.put("CurrentTimeStamp", now());
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
