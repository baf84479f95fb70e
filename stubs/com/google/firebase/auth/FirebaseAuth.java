// Stand-in for Firebase Auth: the one account of the settings (see com.google.firebase.Backend)
// signs in with a Google credential carrying its token; state changes reach the listeners on the
// main looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Backend;
import java.util.ArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final FirebaseUser USER = new FirebaseUser();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return Backend.signedIn ? USER : null;
    }

    public String getUid() {
        return Backend.signedIn ? Backend.UID : null;
    }

    public void addAuthStateListener(AuthStateListener l) {
        Backend.authListeners.add(l);
        Backend.post(() -> l.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener l) {
        Backend.authListeners.remove(l);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // A wrong token fails the task with IllegalArgumentException, while Firebase Auth fails it
        // with FirebaseAuthInvalidCredentialsException.
        if (!Backend.token(Backend.UID).equals(credential.idToken)) {
            return Tasks.forException(new IllegalArgumentException("The credential is not the signed-in account's"));
        }
        setSignedIn(true);
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() {
        setSignedIn(false);
    }

    private void setSignedIn(boolean in) {
        Backend.signedIn = in;
        for (AuthStateListener l : new ArrayList<>(Backend.authListeners)) Backend.post(() -> l.onAuthStateChanged(this));
    }
}
