// Stand-in for Firestore's WriteBatch: the writes land together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Beans;
import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final List<Runnable> writes = new ArrayList<>();

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        Object plain = Beans.toPlain(data);
        writes.add(() -> ref.write(plain, true));
        return this;
    }

    public WriteBatch delete(DocumentReference ref) {
        writes.add(() -> ref.write(null, false));
        return this;
    }

    /**
     * Firestore refuses a second commit of a batch; here a second commit runs every write again.
     */
    public Task<Void> commit() {
        for (Runnable w : writes) w.run();
        return Tasks.forResult(null);
    }
}
