// Stand-in for Play services' GoogleSignInAccount (play-services-auth, not served here): the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** No profile photo is known here. */
    public Uri getPhotoUrl() {
        return null;
    }
}
