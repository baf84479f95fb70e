/*
 * Contract for storing and reading session data as a single string. The nested provider resolves
 * the implementation that is registered as a component of the default Firebase app.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.Firebase;
import com.google.firebase.FirebaseKt;

public interface SessionDatastore {

    SessionDatastoreProvider provider = SessionDatastoreProvider.instance;
    String getSessionData();
    void setSessionData(String sessionData);

    final class SessionDatastoreProvider {

        static final SessionDatastoreProvider instance = new SessionDatastoreProvider();

        public final SessionDatastore getSessionDatastore() {
            // Resolved on every call from the default Firebase app; a null result throws instead
            // of being returned.
            SessionDatastore datastore = FirebaseKt.getApp(Firebase.INSTANCE).get(SessionDatastore.class);
            Intrinsics.checkNotNullExpressionValue(datastore, "Firebase.app[SessionDatastore::class.java]");
            return datastore;
        }

        private SessionDatastoreProvider() {}

    }

}
