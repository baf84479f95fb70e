// Stand-in for the app's own HTTPS endpoints (backend.example, users.example, answers.example,
// functions.example, functions.puzzle-app.example), whose server can't be had: a small HTTP server
// on 127.0.0.1 that answers each one from the posted form and the Firebase stand-in's store.
// Setting: -Dendpoints.local=true; install() then starts it and points those hosts at it.
package endpoints;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.Backend;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

public final class EndpointServer {
    static final List<String> HOSTS = Arrays.asList("backend.example", "users.example", "answers.example",
            "functions.example", "functions.puzzle-app.example");
    private static HttpServer server;
    private static URL jdkHttps;

    /** The one place that reads the setting: without it nothing changes. */
    public static synchronized void install() throws Exception {
        if (!Boolean.getBoolean("endpoints.local")) return;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", EndpointServer::exchange);
            // each request on its own daemon thread, so one that waits does not hold up the others
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread d = new Thread(r);
                d.setDaemon(true);
                return d;
            }));
            // started from a daemon thread, so that its dispatcher thread is a daemon too
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
        }
        // Each Robolectric sandbox has its own copy of this class and store; the latest one answers.
        System.setProperty("endpoints.port", String.valueOf(server.getAddress().getPort()));
        if (jdkHttps == null) {
            jdkHttps = new URL("https://localhost/");
            try {
                URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new Rewriter() : null);
            } catch (Error setByAnEarlierSandbox) {
            }
        }
    }

    /** https://HOST/path of the hosts above goes to http://127.0.0.1:port/HOST/path; others go on as given. */
    static final class Rewriter extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String port = System.getProperty("endpoints.port");
            if (port == null || !HOSTS.contains(u.getHost())) return new URL(jdkHttps, u.toExternalForm()).openConnection();
            return new URL("http", "127.0.0.1", Integer.parseInt(port), "/" + u.getHost() + u.getFile()).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }

    /** An HTTP error status, which Volley hands to the caller's error listener. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String why) {
            super(why);
            this.code = code;
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            // the store is the app's: it is read and written on the main looper, as the app does
            FutureTask<String> task = new FutureTask<>(() -> answer(ex.getRequestURI().getPath(), form));
            new Handler(Looper.getMainLooper()).post(task);
            body = task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            Throwable c = e.getCause() != null ? e.getCause() : e;
            code = c instanceof Refusal ? ((Refusal) c).code : c instanceof RuntimeException ? 400 : 500;
            body = String.valueOf(c.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String path, Map<String, String> f) throws Exception {
        if (path.startsWith("/functions.puzzle-app.example/")) return addScore(f); // its path is a setting of the app
        switch (path) {
            case "/answers.example/saveAnswer":
                return saveAnswer(f);
            case "/functions.example/checkUttoronAnswer":
                return checkAnswer(f);
            case "/users.example/uservalidation.php":
            case "/backend.example/uservalidation.php":
                if (!doc("accounts", user(f.get("ojwt"))).get().getResult().exists()) throw new Refusal(404, "no such account");
                return "1";
            case "/backend.example/solvewithkey.php":
                return solveWithKey(f);
            case "/backend.example/addreview.php":
                return addReview(f);
        }
        throw new Refusal(404, path);
    }

    /** The uid of the one account whose ID token this is. */
    static String user(String token) {
        if (token == null || !token.equals(Backend.token(Backend.UID))) throw new Refusal(401, "unknown token");
        return Backend.UID;
    }

    static DocumentReference doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id);
    }

    static long num(DocumentSnapshot s, String field) {
        Long v = s.getLong(field);
        return v == null ? 0 : v;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Keeps a daily-challenge submission ("U") as the user's record of that game; 1 when kept, else 0. */
    static String saveAnswer(Map<String, String> f) {
        try {
            String game = f.get("dataKey"), value = f.get("dataValue");
            JSONArray safe = new JSONObject(value).optJSONArray("safeCells");
            List<Object> cells = new ArrayList<>();
            for (int i = 0; safe != null && i < safe.length(); i++) cells.add(safe.getString(i));
            if (game.isEmpty() || !"U".equals(f.get("jtype"))) return "0";
            doc("accounts/" + user(f.get("uid")) + "/utogames", game).set(map("id", game,
                    "dy", Integer.parseInt(f.get("dayId")), "flatAnswer", value, "safeCells", cells), SetOptions.merge());
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 4004: nothing submitted for this game; 4000: the submitted answers, checked once their day
     * has ended: percent of the answer.json letter cells right or safe, and the game's bonus.
     */
    static String checkAnswer(Map<String, String> f) throws Exception {
        String game = f.get("gameId");
        DocumentSnapshot s = doc("accounts/" + user(f.get("uid")) + "/utogames", game).get().getResult();
        String flat = s.getString("flatAnswer");
        if (flat == null) return new JSONObject().put("status", 4004).toString();
        long day = num(s, "dy");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        boolean checked = day > 0 && day < (c.get(Calendar.YEAR) - 1900) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        JSONObject result = new JSONObject().put("score", 0).put("bonus", 0).put("uans", flat);
        if (checked) {
            JSONArray model = new JSONObject(new String(Backend.files.get("bongcrossword/prod/uttoron/" + game + "/answer.json"), StandardCharsets.UTF_8)).getJSONArray("modelByChar");
            JSONObject mine = new JSONObject(flat);
            JSONArray answers = mine.getJSONArray("answers");
            String safe = String.valueOf(mine.optJSONArray("safeCells"));
            int cells = 0, right = 0;
            for (int i = 0; i < model.length(); i++) {
                if (model.isNull(i)) continue;
                cells++;
                if (answers.optString(i).trim().equals(model.getJSONObject(i).optString("value")) || safe.contains("\"" + i + "\"")) right++;
            }
            result.put("score", cells == 0 ? 0 : right * 100 / cells)
                    .put("bonus", num(doc("uttoron2/" + day + "/games", game).get().getResult(), "bns"));
        }
        return new JSONObject().put("status", 4000).put("checked", checked).put("result", result).toString();
    }

    /** Spends one magic key on a cell of a crossword; refused without a key to spend. */
    static String solveWithKey(Map<String, String> f) {
        DocumentReference stats = doc("accounts/" + user(f.get("ojwt")) + "/stats", "gamestats");
        if (Integer.parseInt(f.get("cid")) <= 0 || Integer.parseInt(f.get("cell")) < 0) throw new Refusal(400, "no such cell");
        long keys = num(stats.get().getResult(), "mk");
        if (keys < 1) throw new Refusal(403, "no key");
        stats.set(map("mk", keys - 1), SetOptions.merge());
        return "1";
    }

    /** Keeps a rating (1-5) and comment of a crossword, one per user. */
    static String addReview(Map<String, String> f) {
        String uid = user(f.get("ojwt"));
        int cross = Integer.parseInt(f.get("crsid")), rate = Integer.parseInt(f.get("ratenum"));
        if (cross <= 0 || rate < 1 || rate > 5) throw new Refusal(400, "no such rating");
        doc("reviews/" + cross + "/users", uid).set(map("ratenum", rate, "ratetxt", f.get("ratetxt")));
        return "1";
    }

    /**
     * Turns "units" of the 100%-score balance (mhr) into weekly bonus score at the rate of
     * ratechart/mhrScr: 1000 done, 3030 too little balance, 3060 over the week's limit, 3090 not now.
     */
    static String addScore(Map<String, String> f) {
        String uid = user(f.get("uid"));
        int units = Integer.parseInt(f.get("units"));
        DocumentSnapshot chart = doc("ratechart", "mhrScr").get().getResult();
        long cost = num(chart, "cost");
        if (cost <= 0 || units <= 0 || units % cost != 0) return "3090";
        DocumentReference stats = doc("accounts/" + uid + "/stats", "gamestats");
        long mhr = num(stats.get().getResult(), "mhr");
        if (mhr < units) return "3030";
        // the app's week key: that week's Monday as CYYMMDD in GMT+05:30
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        String week = String.valueOf((c.get(Calendar.YEAR) - 1900) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH));
        long limit = num(chart, "weekLimit"), score = units / cost * num(chart, "unit");
        Object ex = chart.get("weekLimitEx");
        for (Object w : ex instanceof List ? (List<?>) ex : Collections.emptyList()) {
            String[] wl = String.valueOf(w).split(",");
            if (wl[0].equals(week)) limit = Long.parseLong(wl[1]);
        }
        DocumentReference weekly = doc("scores/" + week + "/users", uid);
        DocumentSnapshot w = weekly.get().getResult();
        if (limit > 0 && num(w, "mBns") + score > limit) return "3060";
        stats.set(map("mhr", mhr - units), SetOptions.merge());
        weekly.set(map("mBns", num(w, "mBns") + score, "score", num(w, "score") + score), SetOptions.merge());
        return "1000";
    }
}
