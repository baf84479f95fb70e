// Stand-in for the Realtime Database's DatabaseReference: one node of the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Backend;
import com.google.firebase.Beans;
import java.util.*;

public class DatabaseReference {
    private final String[] keys;

    DatabaseReference(String[] keys) {
        this.keys = keys;
    }

    public DatabaseReference child(String path) {
        List<String> k = new ArrayList<>(Arrays.asList(keys));
        // Segments are not checked for '.', '#', '$', '[' or ']', while the Realtime Database
        // throws DatabaseException for them.
        for (String s : path.split("/")) if (!s.isEmpty()) k.add(s);
        return new DatabaseReference(k.toArray(new String[0]));
    }

    private Object value() {
        Object v = Backend.tree;
        for (String k : keys) v = v instanceof Map ? ((Map<?, ?>) v).get(k) : null;
        return v;
    }

    /** Writes copy-on-write along the path; null removes the node. */
    public Task<Void> setValue(Object value) {
        Object v = Beans.toPlain(value);
        // A value other than a map empties the whole tree here, while the Realtime Database stores
        // that value itself at the root.
        Backend.tree = keys.length == 0 ? (v instanceof Map ? (Map<String, Object>) v : new HashMap<>()) : put(Backend.tree, 0, v);
        Backend.changed();
        return Tasks.forResult(null);
    }

    private Map<String, Object> put(Object node, int i, Object v) {
        Map<String, Object> m = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = i == keys.length - 1 ? v : put(m.get(keys[i]), i + 1, v);
        if (child == null || child instanceof Map && ((Map<?, ?>) child).isEmpty()) m.remove(keys[i]);
        else m.put(keys[i], child);
        return m;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot s = new DataSnapshot(value());
        Backend.post(() -> listener.onDataChange(s));
    }

    /** Fires at once with the node's value, then after each change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Object[] last = {new Object()};
        Runnable w = () -> {
            Object now = value();
            if (!Objects.equals(now, last[0])) {
                last[0] = now;
                Backend.post(() -> listener.onDataChange(new DataSnapshot(now)));
            }
        };
        Backend.watchers.add(w);
        w.run();
        return listener;
    }
}
