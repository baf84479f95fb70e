// Stand-in for Cloud Firestore, working on the in-memory documents of com.google.firebase.Backend.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** The store lives in memory, so its persistence setting has nothing to keep. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Runs the function at once; its writes land together when it returns without throwing. */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        Transaction t = new Transaction();
        try {
            // Firestore may run the function again when the documents it read change; here it runs
            // once, and the returned Task is already complete.
            T result = function.apply(t);
            t.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
