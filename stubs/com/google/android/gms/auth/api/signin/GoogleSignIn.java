// Stand-in for Google Sign-In: the sign-in intent carries the settings' account (see
// com.google.firebase.Backend); handing it back as the activity result signs that account in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInClient.ID);
        // A plain Exception here, where the library gives an ApiException with this status code.
        return id == null ? Tasks.forException(new Exception("12501: sign-in cancelled"))
                : Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInClient.TOKEN)));
    }
}
