// Stand-in for Google Sign-In's GoogleSignInOptions (no Google project here): what the account
// chooser is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * Asks for no profile here, though Play services' DEFAULT_SIGN_IN already requests the user's
     * ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String serverClientId;
    final boolean profile;
    final boolean email;

    private GoogleSignInOptions(String serverClientId, boolean profile, boolean email) {
        this.serverClientId = serverClientId;
        this.profile = profile;
        this.email = email;
    }

    public static class Builder {
        private String serverClientId;
        private boolean profile;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            profile = options.profile;
            email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, profile, email);
        }
    }
}
