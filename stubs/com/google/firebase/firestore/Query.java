// Stand-in for Firestore's Query: range filters, ordering, limit and paging over one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Backend;
import com.google.firebase.Beans;
import java.util.*;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<Object[]> filters, orders; // {field, "<" | "<=" | ">" | ">=", value}, {field, Direction}
    private long limit = -1;
    private DocumentSnapshot after;

    Query(String path) {
        this.path = path;
        filters = new ArrayList<>();
        orders = new ArrayList<>();
    }

    private Query(Query q) {
        path = q.path;
        filters = new ArrayList<>(q.filters);
        orders = new ArrayList<>(q.orders);
        limit = q.limit;
        after = q.after;
    }

    private Query where(String field, String op, Object value) {
        Query q = new Query(this);
        q.filters.add(new Object[]{field, op, Beans.toPlain(value)});
        return q;
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, "<=", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = new Query(this);
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query limit(long limit) {
        // Firestore throws IllegalArgumentException for a limit that isn't positive; here 0 gives
        // no documents and a negative limit means no limit.
        Query q = new Query(this);
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot document) {
        Query q = new Query(this);
        q.after = document;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : Backend.docs.entrySet()) {
            String p = e.getKey();
            if (p.startsWith(path + "/") && p.indexOf('/', path.length() + 1) < 0) {
                DocumentSnapshot d = new DocumentSnapshot(new DocumentReference(p), e.getValue());
                if (matches(d)) found.add(d);
            }
        }
        found.sort(this::compare);
        if (after != null) found.removeIf(d -> compare(d, after) <= 0);
        if (limit >= 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
        return Tasks.forResult(new QuerySnapshot(found));
    }

    // Without orderBy, results follow the first filtered field, as in Firestore.
    private List<Object[]> order() {
        return orders.isEmpty() && !filters.isEmpty()
                ? Collections.singletonList(new Object[]{filters.get(0)[0], Direction.ASCENDING}) : orders;
    }

    // A document lacking an ordered field is left out; a filter matches values of its own type only.
    private boolean matches(DocumentSnapshot d) {
        for (Object[] o : order()) if (d.get((String) o[0]) == null) return false;
        for (Object[] f : filters) {
            Object v = d.get((String) f[0]);
            String op = (String) f[1];
            if (v == null || Beans.rank(v) != Beans.rank(f[2])) return false;
            int c = Beans.compare(v, f[2]);
            if (!(op.startsWith("<") ? c < 0 : c > 0) && !(op.endsWith("=") && c == 0)) return false;
        }
        return true;
    }

    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        boolean desc = false;
        for (Object[] o : order()) {
            desc = o[1] == Direction.DESCENDING;
            int c = Beans.compare(a.get((String) o[0]), b.get((String) o[0]));
            if (c != 0) return desc ? -c : c;
        }
        int c = a.getId().compareTo(b.getId());
        return desc ? -c : c;
    }
}
