// Stand-in for Play services' Auth (play-services-auth, not served here). There is no Google sign-in screen here:
// the sign-in intent names one that nothing answers, and a sign-in result fails unless a run has set up an
// account with setUpAccount (a hook for tests and runs, no part of the real API).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    private static volatile String accountEmail;

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = accountEmail;
            return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
        }
    };

    private Auth() {
    }

    /** Test/run hook: the account a sign-in returns from now on (null: sign-ins fail). */
    public static void setUpAccount(String email) {
        accountEmail = email;
    }
}
