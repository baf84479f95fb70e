// Stand-in for Firestore's DocumentReference: reads and writes one document of the in-memory store.
package com.google.firebase.firestore;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Backend;
import com.google.firebase.Beans;
import java.util.*;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(path + "/" + name);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, Backend.docs.get(path));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public Task<Void> set(Object data) {
        write(data, false);
        return Tasks.forResult(null);
    }

    /** SetOptions.merge() is the only option there is here. */
    public Task<Void> set(Object data, SetOptions options) {
        write(data, true);
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        if (!Backend.docs.containsKey(path)) return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: " + path));
        // Dotted keys are stored as literal top-level fields and map values are merged into the
        // existing field, while Firestore's update reads dots as field paths and replaces a map
        // field whole.
        write(data, true);
        return Tasks.forResult(null);
    }

    /** Fires at once with the document, then after each change of it, until the activity ends. */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        Object[] last = {new Object()};
        Runnable[] self = new Runnable[1];
        Runnable w = self[0] = () -> {
            Map<String, Object> now = Backend.docs.get(path);
            // The watcher stops only once the activity is finishing or destroyed, while Firestore
            // detaches an activity-scoped listener when the activity stops.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Backend.watchers.remove(self[0]);
            } else if (!Objects.equals(now, last[0])) {
                last[0] = now;
                DocumentSnapshot s = new DocumentSnapshot(this, now);
                Backend.post(() -> listener.onEvent(s, null));
            }
        };
        Backend.watchers.add(w);
        w.run();
        return new ListenerRegistration() {};
    }

    /** Replaces (or with merge, merges into) the document; null data deletes it. */
    void write(Object data, boolean merge) {
        Map<String, Object> old = Backend.docs.get(path);
        if (data == null) Backend.docs.remove(path);
        else Backend.docs.put(path, merge(merge && old != null ? old : Collections.emptyMap(), (Map<String, Object>) Beans.toPlain(data)));
        Backend.changed();
    }

    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> changes) {
        Map<String, Object> m = new LinkedHashMap<>(base);
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            Object v = e.getValue(), b = m.get(e.getKey());
            if (v == FieldValue.DELETE) m.remove(e.getKey());
            else m.put(e.getKey(), v == FieldValue.TIMESTAMP ? new Date()
                    : v instanceof Map ? merge(b instanceof Map ? (Map<String, Object>) b : Collections.emptyMap(), (Map<String, Object>) v) : v);
        }
        return m;
    }
}
