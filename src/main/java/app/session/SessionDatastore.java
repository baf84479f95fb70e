package app.session;

import sf.m_2;

import y9.c_2;
import y9.o_2;

public interface SessionDatastore {

    SessionDatastoreProvider provider = SessionDatastoreProvider.instance;
    String getSessionData();
    void setSessionData(String sessionData);

    /**
     * Exposed through the interface's provider field.
     */
    final class SessionDatastoreProvider {

        static final SessionDatastoreProvider instance = new SessionDatastoreProvider();

        /**
         * Performs the lookup on every call; nothing is cached here.
         */
        public final SessionDatastore getSessionDatastore() {
            Object obj = o_2.a(c_2.a).j(SessionDatastore.class);
            m_2.e(obj, "Firebase.app[SessionDatastore::class.java]");
            return (SessionDatastore) obj;
        }

        private SessionDatastoreProvider() {}

    }

}
