// Stand-in for Google Sign-In's options: only whether an ID token is asked for matters here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
    final boolean idToken;

    GoogleSignInOptions(boolean idToken) {
        this.idToken = idToken;
    }

    public static final class Builder {
        private boolean idToken;

        public Builder(GoogleSignInOptions options) {
            idToken = options.idToken;
        }

        /**
         * The client id is ignored; in the library it sets the ID token's audience.
         */
        public Builder requestIdToken(String serverClientId) {
            idToken = true;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idToken);
        }
    }
}
