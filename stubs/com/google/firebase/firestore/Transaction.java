// Stand-in for Firestore's Transaction: reads at once, writes when the function returns.
package com.google.firebase.firestore;

import com.google.firebase.Beans;
import java.util.ArrayList;
import java.util.List;

public class Transaction {
    private final List<Runnable> writes = new ArrayList<>();

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    /**
     * Firestore fails a transaction that reads after it writes; here reads and writes may come in
     * any order.
     */
    public DocumentSnapshot get(DocumentReference ref) throws FirebaseFirestoreException {
        return ref.snapshot();
    }

    public Transaction set(DocumentReference ref, Object data, SetOptions options) {
        Object plain = Beans.toPlain(data);
        writes.add(() -> ref.write(plain, true));
        return this;
    }

    public Transaction delete(DocumentReference ref) {
        writes.add(() -> ref.write(null, false));
        return this;
    }

    void commit() {
        for (Runnable w : writes) w.run();
    }
}
