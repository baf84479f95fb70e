// The in-memory back end behind the Firebase stand-ins (one per process), the signed-in account's
// settings, and the loader of seed data. A seed folder holds (each part optional):
//   firestore.json  {"collection/docId": {fields...}, "accounts/u1/stats/gamestats": {...}, ...}
//   database.json   the Realtime Database tree as one JSON object
//   storage/        files, each stored under its path relative to this folder
// Settings (system properties): signin.uid, signin.email, signin.name name the one account that
// signs in; signin.signedIn=true starts with it signed in.
package com.google.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    public static final String UID = System.getProperty("signin.uid", "user1");
    public static final String EMAIL = System.getProperty("signin.email", "player@example.com");
    public static final String NAME = System.getProperty("signin.name", "Rina Das");

    public static boolean signedIn = Boolean.getBoolean("signin.signedIn");
    public static final List<FirebaseAuth.AuthStateListener> authListeners = new ArrayList<>();
    /** Firestore documents by path. A stored map is never changed: a write puts a new one. */
    public static final Map<String, Map<String, Object>> docs = new TreeMap<>();
    /** The Realtime Database tree; written copy-on-write too. */
    public static Map<String, Object> tree = new HashMap<>();
    public static final Map<String, byte[]> files = new HashMap<>();
    /** Snapshot and value listeners; each one fires when what it watches has changed. */
    public static final List<Runnable> watchers = new ArrayList<>();

    /** Empties the store, drops every listener and sets the sign-in state back to its setting. */
    public static void reset() {
        docs.clear();
        tree = new HashMap<>();
        files.clear();
        watchers.clear();
        authListeners.clear();
        signedIn = Boolean.getBoolean("signin.signedIn");
    }

    public static void load(File dir) throws Exception {
        File f = new File(dir, "firestore.json");
        if (f.exists()) firestore(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        f = new File(dir, "database.json");
        if (f.exists()) database(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        Path root = new File(dir, "storage").toPath();
        if (Files.isDirectory(root)) {
            for (Iterator<Path> it = Files.walk(root).iterator(); it.hasNext(); ) {
                Path p = it.next();
                if (Files.isRegularFile(p)) files.put(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
            }
        }
    }

    public static void firestore(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            docs.put(k, (Map<String, Object>) plain(o.get(k)));
        }
        changed();
    }

    public static void database(String json) throws Exception {
        tree = (Map<String, Object>) plain(new JSONObject(json));
        changed();
    }

    private static Object plain(Object j) throws Exception {
        if (j instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> it = ((JSONObject) j).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, plain(((JSONObject) j).get(k)));
            }
            return m;
        }
        if (j instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) j).length(); i++) l.add(plain(((JSONArray) j).get(i)));
            return l;
        }
        return j == JSONObject.NULL ? null : Beans.toPlain(j);
    }

    public static void changed() {
        for (Runnable w : new ArrayList<>(watchers)) w.run();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The Firebase ID token (and Google ID token) of an account: a plain string made from its uid. */
    public static String token(String uid) {
        return "token-" + uid;
    }

    public static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
