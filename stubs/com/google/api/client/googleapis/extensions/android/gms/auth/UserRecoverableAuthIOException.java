// Stand-in for google-api-client-android's UserRecoverableAuthIOException (not usable here: it needs
// play-services-auth): a request needs the user's consent, which the intent asks for.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    private final Intent intent;

    public UserRecoverableAuthIOException(Intent intent) {
        super("User consent needed");
        this.intent = intent;
    }

    public final Intent getIntent() {
        return new Intent(intent);
    }
}
