// Stand-in for Google Sign-In's client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.firebase.Backend;

/**
 * The library's client also offers signOut, revokeAccess and silentSignIn, which are absent here.
 */
public class GoogleSignInClient {
    static final String ID = "googleSignInAccount.id", TOKEN = "googleSignInAccount.idToken";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(ID, Backend.UID)
                .putExtra(TOKEN, options.idToken ? Backend.token(Backend.UID) : null);
    }
}
