// Stand-in for Firebase Auth's FirebaseUser: the account named by the settings, signed in with Google.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Backend;
import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    FirebaseUser() {
    }

    public String getUid() {
        return Backend.UID;
    }

    public String getEmail() {
        return Backend.EMAIL;
    }

    public String getDisplayName() {
        return Backend.NAME;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(() -> "google.com");
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(Backend.token(getUid())));
    }

    /** Deleting the account signs it out. */
    public Task<Void> delete() {
        // The account stays, so a later sign-in gets the same uid, while Firebase Auth deletes the
        // account.
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
